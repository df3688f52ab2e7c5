/*
 * A dialog fragment built from a user name and a message text held in its arguments. The title
 * names the user, and the message is quoted as a chat line unless it equals the user name. Cancel
 * or a touch outside only closes the dialog. The instance is retained across configuration
 * changes, and its window gets a rounded wood-textured background on each resume.
 */
package org.zalvario.games.backgammon.web.dialogs;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.graphics.RoundedShadowDrawable;
import org.zalvario.games.backgammon.model.chat.ChatMessage;
import org.zalvario.games.backgammon.utils.ChatUtils;
import org.zalvario.games.backgammon.web.service.SessionService;

/**
 * Confirms a complaint about a user and can quote the message being complained about. OK sends the
 * complaint (the server takes the user only; the reason is not sent) and closes; the success toast
 * comes with the server's answer.
 */
public class CompliainDialog  extends DialogFragment {


    public static final String TAG = "EnterPasswordDialog";
    private static final String ARG_TEXT = "text";
    private static final String ARG_USER = "user";

    private EditText mEditText;

    /**
     * Both values go into the arguments bundle so they survive re-creation of the fragment;
     * passing text equal to user shows no quote.
     */
    public static CompliainDialog newInstance(String user, String text) {
        CompliainDialog dialog = new CompliainDialog();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_USER, user);
        bundle.putString(ARG_TEXT, text);
        dialog.setArguments(bundle);
        return dialog;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar; a theme of 0 keeps the default theme for that style.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        setRetainInstance(true);
    }
    View.OnClickListener mOnOk = (View v) ->{
        SessionService.get().sendComplain(getArgUser());
        dismiss();
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().setCanceledOnTouchOutside(true);
        View v = inflater.inflate(R.layout.complain_dialog_layout, container);
        v.findViewById(R.id.aa_enter_pass_dialog_button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        ((TextView)v.findViewById(R.id.title)).setText(getString(R.string.web_profile_claim_prompt, getArgUser()));
        mEditText = v.findViewById(R.id.reason);
        TextView messageView = v.findViewById(R.id.message);
        String user = getArgUser();
        String text = getArgText();
        // The user argument must be present, since equals is called on it; when text matches the
        // user name the message view is removed from the layout.
        if (user.equals(text)) {
            messageView.setVisibility(View.GONE);
        } else {
            // The styled text returned by ChatUtils is kept as a spannable buffer so its spans
            // render.
            messageView.setText(ChatUtils.constructSpanned(user, ChatMessage.MessageType.GLOBAL, "", text), TextView.BufferType.SPANNABLE);
        }

        v.findViewById(R.id.aa_enter_pass_dialog_button_ok).setOnClickListener(mOnOk);
        return v;
    }


    /**
     * This getter and getArgUser attach an empty bundle when none is set, so they return null
     * instead of failing when the dialog was not made through newInstance.
     */
    private String getArgText() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            arguments = new Bundle();
            setArguments(arguments);
        }
        return arguments.getString(ARG_TEXT);
    }

    private String getArgUser() {
        Bundle arguments = getArguments();
        if (arguments == null) {
            arguments = new Bundle();
            setArguments(arguments);
        }
        return arguments.getString(ARG_USER);
    }

    public void show(FragmentManager fm) {
        this.show(fm, TAG);
    }
    /**
     * For a retained instance the dialog's dismiss message is cleared, so tearing down the old
     * dialog during a configuration change sends no dismiss callback to this fragment.
     */
    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        final Dialog dialog = getDialog();
        if (dialog != null) {
            // A new bitmap and drawable are built on every resume; the dialog stroke width
            // dimension is passed as the corner size.
            Bitmap b = BitmapFactory.decodeResource( getResources(), R.drawable.aa_web_wood_pattern);
            int corner = (int)getResources().getDimension(R.dimen.aa_dialog_stroke_width);
            RoundedShadowDrawable drawable = new RoundedShadowDrawable(b, corner, getResources());
            Window w = dialog.getWindow();
            w.setBackgroundDrawable(drawable);
            dialog.setCanceledOnTouchOutside(true);
        }
    }

}
