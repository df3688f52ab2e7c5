/*
 * Base for the web screens: it records whether the activity is in the foreground between onResume
 * and onPause, and uses that flag to skip showing the wait dialog while the screen is not visible.
 * The wait dialog is shown and later found again by the fixed tag "WaitProgressDialog", so any
 * subclass that shows its own dialog under that tag is also closed by cancelWaitDialog.
 */
package org.zalvario.games.backgammon.web;

import android.view.Gravity;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.ui.dialogs.WaitProgressDialog;

import timber.log.Timber;

public abstract class BaseWebActivity extends AppCompatActivity {
	protected boolean isFronted;

	@Override
	protected void onResume() {
		super.onResume();
		Timber.d("onResume");
		isFronted = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		Timber.d("onPause");
		isFronted = false;
	}

	protected void showCenteredToast(String msg) {
			Toast t1 = Toast.makeText(this, msg, Toast.LENGTH_LONG);
			t1.setGravity(Gravity.CENTER, 0, 0);
			t1.show();
		}

	protected void showCenteredToast(int id) {
		showCenteredToast(getString(id));
	}

	public void showWaitDialog(String label) {
		if (!isFronted)
			return;
		WaitProgressDialog dialog = WaitProgressDialog.newInstance(label, null);
		dialog.show(getSupportFragmentManager(), "WaitProgressDialog");
	}


	public void cancelWaitDialog() {
		Fragment frag = getSupportFragmentManager().findFragmentByTag("WaitProgressDialog");
		if (frag == null) {
			return;
		}
		// Dismissing with state loss allowed lets this run after onSaveInstanceState, for example
		// from a late network callback, without throwing.
		if (frag instanceof DialogFragment) {
			DialogFragment df = (DialogFragment) frag;
			df.dismissAllowingStateLoss();
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.none, R.anim.web_profile_exit);
	}
}
