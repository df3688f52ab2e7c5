/*
 * Asks whether a new room needs a password and hands the answer to the target fragment through
 * ICreateRoomController. The password field is shown only while the check box is ticked. OK passes
 * the typed text, or an empty string when the box is unticked, and then closes. If the target
 * fragment does not implement the interface, OK does nothing and the dialog stays open.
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
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.graphics.RoundedShadowDrawable;

public class CreateRoomDialog extends DialogFragment {

    private static final String TAG = "CreateRoomDialog";
    private EditText mPassEditText;
    private CheckBox mPassCheckBox;

    public interface ICreateRoomController {
        /**
         * Receives the typed text, or an empty string when no password was asked for.
         */
        void requestCreateGame(String pass);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // Retained, so the fragment survives configuration changes while its dialog window is
        // rebuilt.
        setRetainInstance(true);
    }

    View.OnClickListener mOnOk= new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!(getTargetFragment() instanceof CreateRoomDialog.ICreateRoomController)) {
                return;
            }

            ICreateRoomController listener = (ICreateRoomController) getTargetFragment();
            if (mPassCheckBox.isChecked()) {
                // A ticked box with an empty field also yields an empty string, the same result as
                // an unticked box.
                String s = mPassEditText.getText().toString();
                listener.requestCreateGame(s);
            } else {
                listener.requestCreateGame("");
            }
            dismiss();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().setCanceledOnTouchOutside(true);
        View v = inflater.inflate(R.layout.create_room_dialog_layout, container);
        mPassEditText = v.findViewById(R.id.aa_create_room_dialog_password_edit);
        mPassCheckBox = v.findViewById(R.id.aa_create_room_dialog_password_check);
        // Only visibility follows the box; text typed earlier stays in the field and is sent again
        // if the box is re-ticked.
        mPassCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            mPassEditText.setVisibility(isChecked?View.VISIBLE:View.GONE);
        });

        v.findViewById(R.id.aa_create_room_dialog_button_ok).setOnClickListener(mOnOk);
        v.findViewById(R.id.aa_create_room_dialog_button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        final Dialog dialog = getDialog();
        if (dialog != null) {
            // This background bitmap comes from the woodui library resources, not this app's own
            // drawables.
            Bitmap b = BitmapFactory.decodeResource( getResources(), library.apai.mobi.woodui.R.drawable.wui_bg_wood_ver_light);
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
     * Clearing the dismiss message on a retained instance keeps the old dialog's teardown from
     * reporting a dismissal to this fragment.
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
