/*
 * Builds alert or prompt dialogs with a rounded, wood-textured background. The factories store the
 * title, message, a caller bundle and flags in the arguments; onCreate copies them into fields,
 * and onCreateView picks the prompt layout when an OK button or a bottom cancel button is
 * requested, and the alert layout otherwise. OK dismisses the dialog and then calls onOk on the
 * target fragment if it implements AlertDialogListener, or else on the activity, handing back the
 * stored bundle. The instance is retained across configuration changes.
 */
package org.zalvario.games.backgammon.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.graphics.RoundedShadowDrawable;

public class StyledAlertDialog extends DialogFragment {
	public static final String TAG = "StyledAlertDialog";

	public static final String ARG_TITLE = "title";
	public static final String ARG_MESSAGE = "message";
	public static final String ARG_OK_BUTTON = "ok button";
	public static final String ARG_CANCEL_BUTTON_BOTTOM = "cancel button bottom";
	public static final String ARG_BUNDLE = "bundle";
	public static final String ARG_ID = "id";

	private String mTitle;
	private String mMessage;
	private Bundle mBundle;

	public static StyledAlertDialog newAlertInstance(String title, String message, Bundle bundle) {
		final StyledAlertDialog dialog = new StyledAlertDialog();
		final Bundle args = new Bundle();
		args.putString(ARG_TITLE, title);
		args.putString(ARG_MESSAGE, message);
		args.putBundle(ARG_BUNDLE, bundle);
		dialog.setArguments(args);
		return dialog;
	}

	/**
	 * A bottom cancel without OK still uses the prompt layout, but its OK button is hidden in
	 * onCreateView.
	 */
	public static StyledAlertDialog newAlertInstance(String title, String message, Bundle bundle, boolean cancelButtonBottom) {
		final StyledAlertDialog dialog = new StyledAlertDialog();
		final Bundle args = new Bundle();
		args.putString(ARG_TITLE, title);
		args.putString(ARG_MESSAGE, message);
		args.putBundle(ARG_BUNDLE, bundle);
		args.putBoolean(ARG_CANCEL_BUTTON_BOTTOM, cancelButtonBottom);
		dialog.setArguments(args);
		return dialog;
	}

	public static StyledAlertDialog newPromptInstance(String title, String message, Bundle bundle) {
		final StyledAlertDialog result = newAlertInstance(title, message, bundle);
		// Adds the flag to the same arguments bundle that newAlertInstance attached, so it is seen
		// in onCreateView.
		result.getArguments().putBoolean(ARG_OK_BUTTON, true);
		return result;
	}

	/**
	 * The only factory that stores an id; that id is what an activity listener receives in onOk.
	 */
	public static StyledAlertDialog newPromptInstance(String title, String message, int _id, Bundle bundle) {
		final StyledAlertDialog result = newAlertInstance(title, message, bundle);
		result.getArguments().putBoolean(ARG_OK_BUTTON, true);
		result.getArguments().putInt(ARG_ID, _id);
		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setStyle(STYLE_NO_TITLE, 0);

		// Keeps the fragment across configuration changes; onDestroyView clears the dismiss
		// message so that tearing down the view then does not also dismiss the retained dialog.
		setRetainInstance(true);

		final Bundle args = getArguments();
		if(args != null) {
			mTitle	 = args.getString(ARG_TITLE);
			mMessage = args.getString(ARG_MESSAGE);
			mBundle	 = args.getBundle(ARG_BUNDLE);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Reads the flags straight from the arguments, which every factory sets. OK visible takes
		// precedence over the bottom-cancel flag when both are set.
		boolean isOKVisible = getArguments().getBoolean(ARG_OK_BUTTON, false);
		boolean isCancelButtonBottom = getArguments().getBoolean(ARG_CANCEL_BUTTON_BOTTOM, false);
		View v = inflater.inflate((isOKVisible || isCancelButtonBottom) ?
						R.layout.aa_prompt_dialog_layout : R.layout.aa_alert_dialog_layout,
				container, false);
		((TextView) v.findViewById(R.id.aa_alert_title)).setText(mTitle);
		((TextView) v.findViewById(R.id.aa_alert_message)).setText(mMessage);

		// If OK is visible, set an OnClickListener to dismiss and notify
		if(isOKVisible) {
			v.findViewById(R.id.aa_alert_button_ok).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Dismisses before notifying, so a listener that opens another dialog is not
					// stacked on this one.
					dismissAllowingStateLoss();
					notifyOnOk();
				}
			});
		} else if (isCancelButtonBottom){
			v.findViewById(R.id.aa_alert_button_ok).setVisibility(View.GONE);
		}

		// Cancel only dismisses the dialog
		v.findViewById(R.id.aa_alert_button_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismissAllowingStateLoss();
			}
		});

		return v;
	}

	/**
	 * A target fragment receives its target request code, while an activity receives ARG_ID, which
	 * is 0 unless the id-taking prompt factory was used. If neither implements the listener, OK
	 * only closes the dialog.
	 */
	private void notifyOnOk() {
		if(getTargetFragment() instanceof AlertDialogListener) {
			((AlertDialogListener) getTargetFragment())
					.onOk(getTargetRequestCode(), mBundle);
		} else if(getActivity() instanceof AlertDialogListener) {
			((AlertDialogListener) getActivity())
					.onOk(getArguments().getInt(ARG_ID, 0), mBundle);
		}
	}

	@Override
	public void onResume() {
		super.onResume() ;

		Dialog dialog = getDialog();
		if(dialog != null) {
			// The texture is decoded again on each resume and wrapped with the dimension-based
			// stroke width to form the window background.
			Bitmap texture = BitmapFactory.decodeResource(getResources(), R.drawable.aa_web_wood_pattern) ;
			int strokeWidth = (int)getResources().getDimension(R.dimen.aa_dialog_stroke_width);
			RoundedShadowDrawable bDrawable = new RoundedShadowDrawable(texture,strokeWidth,getResources());
			dialog.getWindow().setBackgroundDrawable(bDrawable);
			// Unlike the wait and Bluetooth dialogs, a touch outside cancels this one.
			dialog.setCanceledOnTouchOutside(true);
		}
	}

	@Override
	public void onDestroyView() {
		Dialog dialog = getDialog();
		if (dialog != null && getRetainInstance())
			dialog.setDismissMessage(null);
		super.onDestroyView();
	}

	public void show(FragmentManager fm) {
		show(fm, TAG);
	}

	public interface AlertDialogListener {
		public abstract void onOk(int targetRequestCode, Bundle bundle);
	}
}
