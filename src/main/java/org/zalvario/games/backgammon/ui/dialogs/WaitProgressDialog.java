/*
 * Shows a waiting dialog with animated dice on a surface view, a message, a cancel button and an
 * optional countdown appended to the message. The countdown is measured from an uptime timestamp
 * stored in the arguments by the factory, so time before display already counts. A Handler created
 * in onCreate reposts the update each second until the count reaches zero. Cancel notifies both
 * the activity and the target fragment when they implement CancelListener, then dismisses unless
 * disabled. Dice rendering runs only between onResume and onPause.
 */
package org.zalvario.games.backgammon.ui.dialogs;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.graphics.RoundedShadowDrawable;
import org.zalvario.games.backgammon.graphics.mygl.WaitDicesRender;
import org.zalvario.games.backgammon.ui.views.SurfaceView30Fps;

public class WaitProgressDialog extends DialogFragment {
	public static final String TAG = "WaitProgressDialog";
	private static final String BUNDLE_ARG_MESSAGE = "message";
	private static final String BUNDLE_ARG_BUNDLE = "bundle";
	private static final String BUNDLE_ARG_COUNT_DOWN = "countdown";
	private static final String BUNDLE_ARG_CREATE_TIME = "create time";

	private TextView mMessage ;
	private SurfaceView30Fps mSurfaceView ;
	private boolean dismissOnCancel = true;

	private Handler mHandler;
	/**
	 * Computes the remaining whole seconds from the stored creation time. For example, with a
	 * 10-second countdown created 3.5 s ago: 3500 / 1000 = 3, so 7 is shown and the update
	 * reposts. Once 10 s have passed the value is 0 or less, so the plain message is shown and the
	 * loop stops.
	 */
	Runnable mUpdateRunnable = new Runnable() {
		@Override
		public void run() {
			long time = SystemClock.uptimeMillis()-getArguments().getLong(BUNDLE_ARG_CREATE_TIME) ;
			long displayedValue = getCountDown()-time/1000;

			if(displayedValue>0) {
				mMessage.setText(getMessage() + displayedValue );

				mHandler.postDelayed(mUpdateRunnable,1000);
			} else {
				mMessage.setText(getMessage());
			}
		}
	};

	public static WaitProgressDialog newInstance(String message, Bundle bundle) {
		final WaitProgressDialog dialog = new WaitProgressDialog();
		final Bundle args = new Bundle() ;
		args.putString(BUNDLE_ARG_MESSAGE,message) ;
		args.putBundle(BUNDLE_ARG_BUNDLE, bundle) ;
		dialog.setArguments(args);
		return dialog ;
	}

	/**
	 * Records the creation time at construction, so the countdown starts when the instance is
	 * made, not when it is shown.
	 */
	public static WaitProgressDialog newInstanceWithCountDown(String message,int seconds, Bundle bundle) {
		final WaitProgressDialog dialog = new WaitProgressDialog() ;
		final Bundle gamargs = new Bundle() ;
		gamargs.putString(BUNDLE_ARG_MESSAGE, message);
		gamargs.putBundle(BUNDLE_ARG_BUNDLE, bundle) ;
		gamargs.putInt(BUNDLE_ARG_COUNT_DOWN, seconds) ;
		gamargs.putLong(BUNDLE_ARG_CREATE_TIME, SystemClock.uptimeMillis());
		dialog.setArguments(gamargs) ;
		return dialog ;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.wait_dialog_layout, container, false);

		mSurfaceView = (SurfaceView30Fps)v.findViewById(R.id.aa_wait_dialog_surface);
		// The renderer must be set here, before onResume calls start on the surface.
		mSurfaceView.setRenderer(new WaitDicesRender(getActivity(),1));

		final String message = getArguments().getString(BUNDLE_ARG_MESSAGE) ;
		mMessage = ((TextView)v.findViewById(R.id.aa_wait_dialog_messge)) ;
		mMessage.setText(message);

		v.findViewById(R.id.aa_wait_dialog_cancel).setOnClickListener(cancelView -> {
			// Both listeners are checked independently, so one cancel can notify both the activity
			// and the target fragment.
			if (getActivity() instanceof CancelListener) {
				((CancelListener) getActivity()).onCancel(
						getArguments().getBundle(BUNDLE_ARG_BUNDLE));
			}
			if (getTargetFragment() instanceof CancelListener) {
				((CancelListener) getTargetFragment()).onCancel(
						getArguments().getBundle(BUNDLE_ARG_BUNDLE));
			}
			// When disabled, the dialog stays up after cancel and the listener decides when to
			// close it.
			if (dismissOnCancel) {
				dismiss();
			}
		});

		// Starts the countdown only when one was requested; newInstance leaves it at 0 and stores
		// no creation time.
		if(getCountDown()>0) mUpdateRunnable.run();

		return v;
	}

	private int getCountDown() {
		return getArguments().getInt(BUNDLE_ARG_COUNT_DOWN, 0) ;
	}

	private String getMessage() {
		return getArguments().getString(BUNDLE_ARG_MESSAGE) ;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE, 0);
		// Created in onCreate on the UI thread, so the countdown runnable posts there and can
		// touch the message view.
		mHandler = new Handler() ;
	}

	@Override
	public void onResume() {
		super.onResume();
		Dialog dialog = getDialog();
		if(dialog != null) {
			Bitmap texture = BitmapFactory.decodeResource(getResources(), library.apai.mobi.woodui.R.drawable.wui_bg_wood_ver_light) ;
			int strokeWidth = (int)getResources().getDimension(R.dimen.aa_dialog_stroke_width);
			RoundedShadowDrawable bDrawable = new RoundedShadowDrawable(texture,strokeWidth,getResources());
			dialog.getWindow().setBackgroundDrawable(bDrawable);

			// Touching outside must not close the wait dialog; only the cancel button does.
			dialog.setCanceledOnTouchOutside(false);
		}
		mSurfaceView.start(); ;
	}

	@Override
	public void onPause() {
		super.onPause();
		mSurfaceView.stop();
	}

	public void setDismissOnCancel(boolean _val) {
		dismissOnCancel = _val ;
	}

	/**
	 * Works only once onCreateView has assigned the message view.
	 */
	public void setMessage(String _message) {
		mMessage.setText(_message); ;
	}

	public void setMessage(int _id) {
		mMessage.setText(_id); ;
	}
	
	/**
	 * Листенер на нажатие кнопки "стоп" во время ожидания
	 *
	 */
	public interface CancelListener {
		public abstract void onCancel(Bundle _toPass);
	}
}
