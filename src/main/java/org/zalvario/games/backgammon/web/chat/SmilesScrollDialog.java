/*
 * Shows every smiley in a grid inside a dialog without a title, and passes the tapped key to a
 * listener. A tap goes from the grid's click listener to notifySmileClicked. That method tries the
 * target fragment first and the hosting activity second, so whichever implements
 * SmileSelectedListener gets the key. The close button dismisses the dialog, and onResume makes a
 * touch outside cancel it.
 */
package org.zalvario.games.backgammon.web.chat;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import org.zalvario.games.backgammon.R;

public class SmilesScrollDialog extends DialogFragment {

    public static final String TAG = "SmilesScrollDialog";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_TITLE, 0);

        // The fragment is not kept across configuration changes.
        setRetainInstance(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.aa_smile_diaglog_layout, container, false);

        v.findViewById(R.id.aa_smiles_close_button).setOnClickListener(closeView -> dismiss());

        GridView gv = (GridView) v.findViewById(R.id.aa_smiles_grid_view);
        final SmileAdapter smileAdapter = new SmileAdapter(getActivity());
        gv.setAdapter(smileAdapter);
        gv.setOnItemClickListener((parent, itemView, position, id) -> {
            // Position is checked against the count first, because getItem past the end of the key
            // list would throw.
            if (position < smileAdapter.getCount()) {
                String key = (String) smileAdapter.getItem(position);
                notifySmileClicked(key);
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Window setup waits until the dialog exists, and it is skipped when getDialog returns
        // null.
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setCanceledOnTouchOutside(true);
        }
    }

    /**
     * Shows the dialog under TAG, so the fragment manager can find it by that tag.
     */
    public void show(FragmentManager fragmentManager) {
        super.show(fragmentManager, TAG);
    }

    public interface SmileSelectedListener {
        void onSmileSelected(String key);
    }

    private void notifySmileClicked(String key) {
        // The target fragment wins when both it and the activity implement the listener. If
        // neither does, the tap is ignored.
        if (getTargetFragment() instanceof SmileSelectedListener) {
            ((SmileSelectedListener) getTargetFragment()).onSmileSelected(key);
        } else if (getActivity() instanceof SmileSelectedListener) {
            ((SmileSelectedListener) getActivity()).onSmileSelected(key);
        }
    }
}
