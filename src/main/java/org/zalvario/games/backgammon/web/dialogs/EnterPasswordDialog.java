/*
 * Asks for a password and returns it, with a caller-supplied bundle, to the target fragment
 * through IEnterPasswordListener. The caller's bundle is nested under one key in the arguments, so
 * it comes back unchanged with the password. OK ignores empty input and a target that does not
 * implement the listener, leaving the dialog open; otherwise it reports and closes.
 */
package org.zalvario.games.backgammon.web.dialogs;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.graphics.RoundedShadowDrawable;

public class EnterPasswordDialog extends DialogFragment {

    public interface IEnterPasswordListener {
        void onPasswordTyped(String password, Bundle args);
    }

    public static final String TAG = "EnterPasswordDialog";
    private static final String ARG_BUNDLE = "bundle";

    private EditText mEditText;

    /**
     * args may be null; it is stored as given and handed back as the second argument of
     * onPasswordTyped.
     */
    public static EnterPasswordDialog newInstance(Bundle args) {
        EnterPasswordDialog dialog = new EnterPasswordDialog();
        Bundle bundle =  new Bundle();
        bundle.putBundle(ARG_BUNDLE, args);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        setRetainInstance(true);
    }

    View.OnClickListener mOnOk= new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String s = mEditText.getText().toString();
            // Both conditions must hold before the dialog closes; OK with an empty field does
            // nothing. getArguments is expected to be set here, as newInstance does.
            if (!TextUtils.isEmpty(s) && getTargetFragment() instanceof IEnterPasswordListener) {
                IEnterPasswordListener listener = (IEnterPasswordListener) getTargetFragment();
                listener.onPasswordTyped(s, getArguments().getBundle(ARG_BUNDLE));
                dismiss();
            }
        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().setCanceledOnTouchOutside(true);

        View v = inflater.inflate(R.layout.enter_room_dialog_layout, container);
        v.findViewById(R.id.aa_enter_pass_dialog_button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        mEditText = v.findViewById(R.id.aa_enter_pass_dialog_password_edit);
        v.findViewById(R.id.aa_enter_pass_dialog_button_ok).setOnClickListener(mOnOk);
        return v;
    }

    /**
     * Runs on every resume, so the wooden background is applied again whenever the dialog window
     * is recreated.
     */
    @Override
    public void onResume() {
        super.onResume();
        final Dialog dialog = getDialog();
        if (dialog != null) {
            Bitmap b = BitmapFactory.decodeResource( getResources(), R.drawable.aa_web_wood_pattern);
            int corner = (int)getResources().getDimension(R.dimen.aa_dialog_stroke_width);
            RoundedShadowDrawable drawable = new RoundedShadowDrawable(b, corner, getResources());
            Window w = dialog.getWindow();
            w.setBackgroundDrawable(drawable);
            dialog.setCanceledOnTouchOutside(true);
        }
    }

    public void show(FragmentManager fm) {
        this.show(fm, TAG);
    }
    /**
     * For a retained instance the dismiss message is cleared, so the old dialog's teardown sends
     * no dismiss callback to this fragment.
     */
    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }

}
