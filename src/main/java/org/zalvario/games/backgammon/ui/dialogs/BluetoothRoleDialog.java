/*
 * Shows a title-less, transparent dialog in which the user picks a Bluetooth role: server, client
 * or exit. Each button forwards the choice to the hosting activity, which is cast to
 * BlueToothActivity, and then dismisses the dialog. The host must therefore be that activity.
 * Touching outside the dialog does not close it, but a cancel such as the back key is handled as
 * the exit choice.
 */
package org.zalvario.games.backgammon.ui.dialogs;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.ui.activities.BlueToothActivity;

public class BluetoothRoleDialog extends DialogFragment
{
	public static final String TAG = "BluetoothRoleDialog";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE,R.style.TransparetDialog);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.bt_role_choose_dlg_layout,container,false);
		v.findViewById(R.id.bt_role_dialog_server).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onServerChoose();
				// Allowing state loss lets the dialog dismiss even after the host has saved its
				// state, without an IllegalStateException.
				dismissAllowingStateLoss();
			}
		});
		v.findViewById(R.id.bt_role_dialog_client).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onClientChoose();
				dismissAllowingStateLoss();
			}
		});
		v.findViewById(R.id.bt_role_dialog_exit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onExit();
				dismissAllowingStateLoss();
			}
		});
		return v;
	}
	
	private void onServerChoose(){
		// The fragment can be detached when a click or cancel arrives; in that case the choice is
		// dropped.
		if(getActivity() != null)
			((BlueToothActivity)getActivity()).onServerChoose();
	}
	
	private void onClientChoose(){
		if(getActivity() != null)
			((BlueToothActivity)getActivity()).onClientChoose();
	}
	
	private void onExit(){
		if(getActivity() != null)
			((BlueToothActivity)getActivity()).onExitChoose();
	}

	@Override
	public void onResume() {
		super.onResume();
		if(getDialog() != null) {
			// Set in onResume because the Dialog is created by then; a stray touch outside must
			// not skip the role choice.
			getDialog().setCanceledOnTouchOutside(false);
		}
	}

	@Override
	public void onCancel(DialogInterface dialogInterface) {
		super.onCancel(dialogInterface);
		// Routes a cancel to the same exit path as the exit button, so the host is always told
		// when the user leaves.
		onExit();
	}
}
