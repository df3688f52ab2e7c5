/*
 * Lets the player choose how to surrender. Four buttons map to the DescUtils.WinType values
 * Standard, Mars, Koks and HomeMars, which are passed to the hosting RestGameActivity before the
 * dialog closes, while Cancel only closes it. The button panel gets a rounded background, the
 * window is made transparent, and a touch outside does not close the dialog.
 */
package org.zalvario.games.backgammon.web.dialogs;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.graphics.RoundedBackGround;
import org.zalvario.games.backgammon.utils.DescUtils;
import org.zalvario.games.backgammon.utils.Utils;
import org.zalvario.games.backgammon.web.RestGameActivity;

public class GiveUpDialog extends DialogFragment {
    public static final String TAG = "GiveUpDialog";
    /**
     * A public no-argument constructor lets the framework re-create the fragment.
     */
    public GiveUpDialog() {
        super();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        setRetainInstance(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the dialog fragment places the returned view in its window
        // itself.
        View v = inflater.inflate(R.layout.aa_give_up_dialog, container, false);

        v.findViewById(R.id.give_up_dlg_standard).setOnClickListener(v1 -> notifyActivity(DescUtils.WinType.Standard));
        v.findViewById(R.id.give_up_dlg_mars).setOnClickListener(v12 -> notifyActivity(DescUtils.WinType.Mars));
        v.findViewById(R.id.give_up_dlg_koks).setOnClickListener(v13 -> notifyActivity(DescUtils.WinType.Koks));
        v.findViewById(R.id.give_up_dlg_home_mars).setOnClickListener(v14 -> notifyActivity(DescUtils.WinType.HomeMars));
        v.findViewById(R.id.aa_button_cancel).setOnClickListener(v15 -> dismissAllowingStateLoss());
        Utils.setBackgroundSDKIndepented(v.findViewById(R.id.aa_give_up_button_group), new RoundedBackGround(getResources(), getResources().getDimension(R.dimen.game_slide_menu_light_back_margin)));
        return v;
    }

    private void notifyActivity(DescUtils.WinType winType) {
        // Does nothing while the fragment is detached; the cast requires the host to be a
        // RestGameActivity, and any other host throws ClassCastException.
        if (getActivity() == null) {
            return;
        }
        ((RestGameActivity)getActivity()).onSurrenderTypeSelected(winType);
        // dismissAllowingStateLoss lets the dialog close even after the activity's state has been
        // saved.
        dismissAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Outside touches are ignored, so a surrender choice is only made or cancelled with
            // the buttons.
            getDialog().setCanceledOnTouchOutside(false);
        }
    }

}
