/*
 * Base activity for a backgammon game screen. It keeps the screen on, hides the system bars in
 * immersive mode, and hides them again after focus returns or the bars reappear. It passes
 * lifecycle events, saved state and game-view creation to the GameController that the subclass
 * supplies. It creates ads when the layout has a status-bar ads container. Slide-menu events
 * become dialogs, screen launches or controller calls. Back navigation first closes an open menu,
 * then leaves a finished game, undoes moves, or asks before exiting.
 */
package org.zalvario.games.backgammon.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import apai.mobi.woodui.dialog.WuiAlertDialog;

import com.badlogic.gdx.backends.android.AndroidFragmentApplication;

import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.achiev.BotAchieveActivity;
import org.zalvario.games.backgammon.ad.AdsController;
import org.zalvario.games.backgammon.ad.InterstitialAdHelper;
import org.zalvario.games.backgammon.controles.GameController;
import org.zalvario.games.backgammon.graphics.GameViewAdapter;
import org.zalvario.games.backgammon.settings.BackgroundManager;
import org.zalvario.games.backgammon.settings.PreferenceUtils;
import org.zalvario.games.backgammon.ui.views.SlideMenu;
import org.zalvario.games.backgammon.ui.views.StatusBar;

public abstract class AbstractGameActivity extends AppCompatActivity implements AndroidFragmentApplication.Callbacks, SlideMenu.SlideMenuListener {
	private static final String TAG = "AbstractGameActivity";
	protected AdsController adsController;
	/**
	 * Any message hides the system UI. The no-argument Handler binds to the looper of the thread
	 * that constructs the activity. Scheduling and cancelling both use message what 0.
	 */
	protected final Handler hideHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			hideSystemUI();
		}
	};
	protected SlideMenu slideMenu;
	protected StatusBar statusBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// A non-null bundle means the activity is being recreated, so the controller reads back
		// what onSaveInstanceState stored. The null check guards against a subclass whose
		// controller is not ready yet.
		if(savedInstanceState!=null) {
			if(getGameController()!=null)
				getGameController().restoreState(savedInstanceState);
		}
		PreferenceUtils.setupLang(getBaseContext());
		uiVisibilityChangePre30SDK();
	}

	private void uiVisibilityChangePre30SDK() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
			return; // only needed below Android P
		View rootView = getWindow().getDecorView().getRootView();
		final Rect r = new Rect();
		// Below Android P this listener runs whenever the bar visibility flags change. If the
		// fullscreen bit is clear, a hide is scheduled 300 ms later; otherwise any pending hide is
		// dropped.
		getWindow().getDecorView().setOnSystemUiVisibilityChangeListener( uiVisibility -> {
			rootView.getWindowVisibleDisplayFrame(r);
			if((uiVisibility & View.SYSTEM_UI_FLAG_FULLSCREEN)==0)
				// 0 means the system bars are visible again
				delayedHide(300);
			else
				hideHandler.removeMessages(0);
		});
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Log.d("MainActivity", "onWindowFocusChanged : " + hasFocus);
		// Gaining focus, for example after a dialog closes, re-hides the bars after 300 ms. Losing
		// focus cancels the pending hide, so it never fires while another window has focus.
		if (hasFocus) {
			delayedHide(300);
		} else
			hideHandler.removeMessages(0);
	}

	protected void delayedHide(int delayMillis) {
		// Removing first means repeated calls restart the 300 ms wait instead of queueing several
		// hides.
		hideHandler.removeMessages(0);
		hideHandler.sendEmptyMessageDelayed(0, delayMillis);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// adsController is created only when the inflated layout contains status_bar_ads_layout;
		// otherwise the field is left unchanged.
		ViewGroup statusBarAdsLayout = findViewById(R.id.status_bar_ads_layout);
		if(statusBarAdsLayout!=null)
			adsController = new AdsController(this, statusBarAdsLayout);
	}

	protected void hideSystemUI() {
		// API 30 and above use the insets controller; older versions fall back to the system UI
		// visibility flags.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
			hideSystemUI30();
		else
			hideSystemUIPre30();
	}

	protected void hideSystemUIPre30() {
		// Set the sticky IMMERSIVE flag.
		// Set the content to appear under the system bars so that the content
		// doesn't resize when the system bars hide and show.
		WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN);
	}

	protected void hideSystemUI30() {
		Log.d("RestGameActivity", "hideSystemUI()");
		WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
		WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
		controller.hide(WindowInsetsCompat.Type.systemBars());
		// A swipe shows the bars temporarily, and the system hides them again on its own.
		controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		// The base context is wrapped with the locale from preferences, so resources resolve in
		// the chosen language from the start.
		super.attachBaseContext(PreferenceUtils.getLocalisedContext(newBase));
	}

	@Override
	public void onBackPressed() {
		// The order matters: an open menu is closed and nothing else happens. A finished game
		// shows an interstitial and exits. Otherwise the exit dialog appears only when cancelMoves
		// returns false.
		if (slideMenu!=null && slideMenu.isOpen()) {
			slideMenu.hide(true);
			return;
		}
		if(getGameController().isGameOverState()) {
			InterstitialAdHelper.get().show(this);
			exitToMainMenu();
		}
		else
		if(!getGameController().cancelMoves())
			showAskForExit();
	}

	public abstract GameController getGameController();

	/**
	 * Unlike onLeaveGame, this destroys the controller before finishing with RESULT_OK.
	 */
	public void exitToMainMenu() {
		if(getGameController()!=null)
			getGameController().destruct();
		setResult(Activity.RESULT_OK);
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The menu is looked up here, so the subclass must set its layout in onCreate. onResume
		// uses slideMenu without a null check and relies on this running first.
		slideMenu = findViewById(R.id.slide_menu);
		slideMenu.setListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(getGameController()!=null) {
			// The controller holds this activity only between onResume and onPause, when it is
			// cleared again.
			getGameController().setActivity(this);
			getGameController().onResume();
		}
		// Visibility is read on every resume, so a change made in SettingsActivity applies on
		// return.
		if(PreferenceUtils.get().isSlideMenu())
			slideMenu.setVisibility(View.VISIBLE);
		else
			slideMenu.setVisibility(View.GONE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(getGameController()!=null){
			getGameController().setActivity(null);
			getGameController().onPause();
		}
	}

	protected void showAskForExit() {
		new WuiAlertDialog.Builder()
				.setTitle(getString(R.string.exit))
				.setMessage(getString(R.string.askfromexit))
				.setLightTheme(BackgroundManager.get().isLightTheme())
				.setPositiveButton(dialog -> {
					onLeaveGame();
					finish();
				}).create(this).show();
	}

	protected void askStartNewGame() {
		new WuiAlertDialog.Builder()
				.setTitle(getString(R.string.newgame))
				.setMessage(getString(R.string.askfornewgame))
				.setLightTheme(BackgroundManager.get().isLightTheme())
				.setPositiveButton( dialog -> {
					this.restartGame();
				}).create(this).show();
	}


	public void restartGame() {
		getGameController().restartGame();
	}

	public void onLeaveGame() {
		setResult(Activity.RESULT_OK);
		finish();
	}

	@Override
	public void exit() {
	}

	@Override
	public void onUndo() {
		getGameController().cancelMoves();
	}

	@Override
	public void onNewGame() {
		askStartNewGame();
	}

	@Override
	public void onSettings() {
		startActivity(new Intent(this, SettingsActivity.class));
	}

	@Override
	public void onExitGame() {
		showAskForExit();
	}

	/**
	 * Left empty here so subclasses can override it.
	 */
	@Override
	public void onGiveUp() {

	}

	@Override
	public void onReport() {

	}

	@Override
	public void onAchieves() {
		startActivity(new Intent(this, BotAchieveActivity.class));
	}

	@Override
	public void onStatistic() {
		startActivity(new Intent(this, StatisticsActivity.class));
	}

	@Override
	public void onDragStart() {
	}

	@Override
	public void onDragEnd() {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the listener drops the lambda that captures the root view and rect.
		getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.d(TAG, "onSaveInstanceState");
		// Whatever is written here is read back by restoreState in onCreate.
		getGameController().saveState(outState);
	}

	public void onGameViewCreated(GameViewAdapter gameView) {
		// The controller becomes the view listener and gets the stage before onViewCreated runs.
		// Inversion and border availability are then applied to the stage from the controller and
		// preferences.
		gameView.setViewListener(getGameController());
		getGameController().setGameStage(gameView.getGameStage());
		getGameController().onViewCreated();
		gameView.getGameStage().setInvertedPosition(getGameController().isInverted());
		gameView.getGameStage().getFishkas().setAvailableOnBorder(PreferenceUtils.get().isAvailableOnBorder());
	}
}
