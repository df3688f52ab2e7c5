/*
 * Hosts the game screen. onCreate measures the display, initialises DrawMaster, inflates the
 * layout, starts a game on the GameView and attaches a Score with generated player names. onStop
 * and onResume toggle gView.onPause, and each resume reloads user preferences into Lib. The
 * options menu and back key route to new-game, exit, rotate, settings and sponsor actions. Banners
 * form a fallback chain: InMobi is tried first, and its failure creates the AdServerView once.
 * Three visibility methods resize the two containers so that at most one banner shows at a time.
 */
package org.zalvario.games.backgammon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.adserver.adview.AdServerView;
import com.adserver.adview.AdServerViewCore;
import com.inmobi.androidsdk.IMAdInterstitial;
import com.inmobi.androidsdk.IMAdInterstitialListener;
import com.inmobi.androidsdk.IMAdListener;
import com.inmobi.androidsdk.IMAdRequest;
import com.inmobi.androidsdk.IMAdView;

import org.zalvario.games.backgammon.ui.activities.SettingsActivity;

public class WAndroid extends Activity {
	GameView gView;
	/**
	 * Menu item ids; onOptionsItemSelected switches on these, so they must stay distinct from 0
	 * and Menu.FIRST + 2.
	 */
	private static final int MENU_ROTATE = 4;
	private static final int MENU_SETTINGS = 5;
	private static final int MENU_AD = 6;

	private int screenWidth;
	private int screenHeight;

	LinearLayout mainLayout;
	LinearLayout adLayout;
	LinearLayout adOceanLayout;
	private AdServerView adServerView;

	private Score score;

	private IMAdRequest mAdRequest;
	private IMAdInterstitial mIMAdInterstitial;
	private IMAdView mIMAdView;
	private boolean inmobiready = false;
	/**
	 * Set by the adDownload callbacks and read when InMobi fails, to decide whether the server
	 * banner can be shown instead.
	 */
	private boolean adServerADready = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		// The display size is read before any layout exists, so DrawMaster gets the full device
		// dimensions.
		DrawMaster.init(this, screenWidth, screenHeight);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Android requires window features to be requested before setContentView, which is why
		// this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.game_inet_layout);
		gView = (GameView) findViewById(R.id.gameView);
		gView.newGame(1);
		score = new Score(findViewById(R.id.score_lay));
		if (score == null) {
			Log.e("не нашли", "score_lay");
		} else {
			// Each name is the tableheadplayer string plus " 1" for white or " 2" for black;
			// refreshNames runs only after both are set.
			score.nameWhite = getResources().getString(
					R.string.tableheadplayer)
					+ " 1";
			score.nameBlack = getResources().getString(
					R.string.tableheadplayer)
					+ " 2";
			score.refreshNames();
		}
		gView.score = score;
		// Static context used by setTot and other callers; it must be assigned before any of them
		// run.
		Lib.context = this;
		LinearLayout ll = (LinearLayout) findViewById(R.id.gameinetlayout);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Starts in landscape; rotateScreen can switch orientation later from the menu.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		adLayout = (LinearLayout) findViewById(R.id.adsLayout);
		adOceanLayout = (LinearLayout) findViewById(R.id.adOceanLayout);
		// Must run after both ad containers are found, because addBanners and setAllAdInVisible
		// set their layout params.
		addBanners();
	}

	/**
	 * Needs Lib.context to be set by onCreate first. It writes the statistics to the "hitable"
	 * preferences.
	 */
	public static void setTot() {
		SharedPreferences settings = Lib.context.getSharedPreferences(
				"hitable", 0);
		SharedPreferences.Editor editor = settings.edit();
		// Stores one more than the in-memory total without changing Lib.stat_total; with
		// stat_total at 9, "tot_games" becomes 10.
		editor.putLong("tot_games", Lib.stat_total + 1L);
		editor.putLong("win", Lib.stat_win);
		editor.putLong("win_mars", Lib.stat_win_mars);
		editor.putLong("loose", Lib.stat_loose);
		editor.putLong("loose_mars", Lib.stat_loose_mars);
		editor.commit();
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	final static int MENU_SPONCOR = 7;

	public boolean onCreateOptionsMenu(Menu menu) {

		// Item ids are 0, 7, 5, 4 and Menu.FIRST + 2 (3, since Menu.FIRST is 1); each must match a
		// case in onOptionsItemSelected.
		menu.add(Menu.NONE, 0, Menu.NONE,
				getResources().getString(R.string.menu_newgame)).setIcon(
				R.drawable.menu_newgame);
		menu.add(Menu.NONE, MENU_SPONCOR, Menu.NONE,
				getResources().getString(R.string.menu_sponsor)).setIcon(
				R.drawable.menu_sponsor);
		menu.add(Menu.NONE, MENU_SETTINGS, Menu.NONE,
				getResources().getString(R.string.menu_settings)).setIcon(
				R.drawable.menu_settings);
		menu.add(Menu.NONE, MENU_ROTATE, Menu.NONE,
				getResources().getString(R.string.menu_rotate)).setIcon(
				R.drawable.menu_rotate);
		menu.add(Menu.NONE, Menu.FIRST + 2, Menu.NONE,
				getResources().getString(R.string.menu_exittomenu)).setIcon(
				R.drawable.menu_exit);
		return super.onCreateOptionsMenu(menu);
	}

	private void show_settings() {
		Intent settings = new Intent();
		settings.setClass(getBaseContext(), SettingsActivity.class);
		startActivity(settings);
	}

	protected void onResume() {
		super.onResume();
		// Clears the flag that onStop sets, so the view resumes after the activity becomes visible
		// again.
		gView.onPause = false;
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Defaults: sound, hints and popups on, dices off. Rereading them on every resume picks up
		// changes made in SettingsActivity after returning.
		Lib.sound = new Boolean(prefs.getBoolean("sound", true));
		Lib.hints = new Boolean(prefs.getBoolean("hints", true));
		Lib.popups = new Boolean(prefs.getBoolean("popups", true));
		Lib.dices = new Boolean(prefs.getBoolean("dices", false));
		// Re-initialised on every resume, after the Lib flags above are refreshed.
		AnimatedDices.init(getResources());
	}

	public void onStop() {
		super.onStop();
		gView.onPause = true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0:
			askStartNewGame();
			break;
		case Menu.FIRST + 2:
			showaskforexit();
			break;
		case MENU_ROTATE:
			rotateScreen();
			break;
		case MENU_SETTINGS:
			show_settings();
			break;
		case MENU_SPONCOR:
			show_sponsor();
			break;
		default:
			// Unknown ids go to the superclass; handled ones fall through to return true, which
			// consumes the event.
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	private void show_sponsor() {
		Intent ad_rmin = new Intent();
		ad_rmin.setClass(getBaseContext(), Ad_Remove.class);
		startActivity(ad_rmin);
	}

	private void rotateScreen() {
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE))
				.getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		// Toggles based on the current shape. A 480x800 display requests landscape, and an 800x480
		// or square one requests portrait.
		if (height > width) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	private void show_rules() {
		Intent rules = new Intent();
		rules.setClass(getBaseContext(), WAndroid_rulesActivity.class);
		startActivity(rules);
	}

	private void show_rules2() {
		Intent rules = new Intent();
		rules.setClass(getBaseContext(), WAndroid_rules2Activity.class);
		startActivity(rules);
	}

	public void exitToMainMenu() {
		finish();
	}

	public void onBackPressed() {
		// Back first undoes a move when the GameView allows it, and only asks about exiting when
		// nothing can be undone.
		if (gView.canUndo) {
			gView.doUndo();
		} else {
			showaskforexit();
		}
	}

	private void showaskforexit() {
		AlertDialog.Builder aboutb = new AlertDialog.Builder(this);
		aboutb.setIcon(android.R.drawable.ic_dialog_alert);
		aboutb.setMessage(R.string.askfromexit);
		// Yes calls exitToMainMenu, which finishes the activity; No has a null listener, so it
		// only dismisses the dialog.
		aboutb.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						exitToMainMenu();
					}
				}).setNegativeButton(R.string.no, null).show();
	}

	private void askStartNewGame() {
		AlertDialog.Builder aboutb = new AlertDialog.Builder(this);
		aboutb.setIcon(android.R.drawable.ic_dialog_alert);
		aboutb.setMessage(R.string.askfornewgame);
		aboutb.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Confirming restarts through the same newGame(1) call used in onCreate.
						gView.newGame(1);
					}
				}).setNegativeButton(R.string.no, null).show();
	}

	public void onDestroy() {
		super.onDestroy();
	}

	private void addBanners()
	{
		// This weight-1 layout is replaced by setAllAdInVisible at the end of the method, so the
		// container stays collapsed until an ad loads.
		adLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		mIMAdView = (IMAdView) findViewById(R.id.imAdview);

		mAdRequest = new IMAdRequest();

		mAdRequest.setTestMode(false);

		// Apply the request to Ad View
		mIMAdView.setIMAdRequest(mAdRequest);
		// The InMobi banner refreshes itself on this interval, and each refresh reports to
		// mIMAdListener again.
		mIMAdView.setRefreshInterval(120);

		// Set IMAdListener for the events for which you want to get
		// callbacks.
		mIMAdView.setIMAdListener(mIMAdListener);
		Log.e("ad", "try Inmobi");

		// Only the listener is attached here; the interstitial is not loaded by this method.
		mIMAdInterstitial = new IMAdInterstitial(this, Lib.inmobiID);
		mIMAdInterstitial.setImAdInterstitialListener(mIMAdInListener);
		setAllAdInVisible();
	}

	AdServerViewCore.OnAdDownload adDownload = new AdServerViewCore.OnAdDownload() {
		@Override
		public void error(AdServerView sender, String text) {
			// Logs a fixed message when the error text is null, because Log.e needs a message
			// string.
			if (text == null)
				Log.e("Server AD error", "arg1=null");
			else
				Log.e("Server AD error", text);
			adServerADready = false;
		}

		@Override
		public void end(AdServerView sender) {
			// A finished download marks the server banner ready and switches the display to it.
			adServerADready = true;
			setServerAdVisible();
		}

		@Override
		public void begin(AdServerView sender) {
			Log.e("AdServerView", "send request to the server");
		}
	};

	private void adAdOcean() {
		// Every InMobi failure calls this, and the null check keeps a single AdServerView in
		// adOceanLayout.
		if (adServerView == null) {
			// Integer.valueOf throws NumberFormatException if the site or zone id strings are not
			// numeric.
			adServerView = new AdServerView(this, Integer
					.valueOf(Lib.oceanSiteID), Integer
					.valueOf(Lib.oceanZoneID));
			adServerView.setId(1);
			// Min and max are both 320x50, which fixes the banner at that size.
			adServerView.setMinSizeX(320);
			adServerView.setMinSizeY(50);
			adServerView.setMaxSizeX(320);
			adServerView.setMaxSizeY(50);
			adServerView.setUpdateTime(120);
			adServerView.setTest(Lib.oceantest);
			android.view.ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			adServerView.setLayoutParams(layoutParams);

			adOceanLayout.addView(adServerView);
			adServerView.setOnAdDownload(adDownload);
		}
		// Collapses both containers; onAdRequestFailed then restores the server banner if it is
		// already ready.
		setAllAdInVisible();
	}

	public void setAllAdInVisible() {
		// A height of 0 with weight 0 collapses a container, and WRAP_CONTENT in the two methods
		// below shows it again.
		adLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 0, 0));
		adOceanLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 0, 0));
	}

	public void setInMobiAdVisible() {
		adLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 0));
		adOceanLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 0, 0));
	}

	public void setServerAdVisible() {
		adLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 0, 0));
		adOceanLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 0));
	}

	// ------------------------------------------------------------
	// InMobi
	// ------------------------------------------------------------
	private IMAdListener mIMAdListener = new IMAdListener() {
		public void onShowAdScreen(IMAdView adViewInMobi) {
			Log
					.i("InMobiAndroidSDK_3.0.1",
							"InMobiAdActivity-> onShowAdScreen, adView: "
									+ adViewInMobi);
		}

		public void onDismissAdScreen(IMAdView adViewInMobi) {
			Log
					.i("InMobiAndroidSDK_3.0.1",
							"InMobiAdActivity-> onDismissAdScreen, adView: "
									+ adViewInMobi);
		}

		public void onAdRequestFailed(IMAdView adViewInMobi,
				IMAdRequest.ErrorCode errorCode) {
			Log.i("InMobiAndroidSDK_3.0.1",
					"InMobiAdActivity-> onAdRequestFailed, adView: "
							+ adViewInMobi + " ,errorCode: " + errorCode);
			// Order matters. adAdOcean hides everything first, then the flag check brings back the
			// server banner if an earlier download ended. Otherwise nothing shows until
			// adDownload.end fires.
			adAdOcean();
			inmobiready = false;
			if (adServerADready)
				setServerAdVisible();
			else
				setAllAdInVisible();
		}

		public void onAdRequestCompleted(IMAdView adView) {
			Log
					.i("InMobiAndroidSDK_3.0.1",
							"InMobiAdActivity-> onAdRequestCompleted, adView: "
									+ adView);
			// A loaded InMobi banner takes the slot and collapses the server container.
			inmobiready = true;
			setInMobiAdVisible();
		}
	};

	private IMAdInterstitialListener mIMAdInListener = new IMAdInterstitialListener() {
		// The interstitial callbacks only log; none of them changes banner visibility.
		public void onShowAdScreen(IMAdInterstitial adInterstitial) {
			Log
					.i("InMobiAndroidSDK_3.0.1",
							"InMobiAdActivity-> onShowAdScreen, adInterstitial: "
									+ adInterstitial);
		}

		public void onDismissAdScreen(IMAdInterstitial adInterstitial) {
			Log
					.i("InMobiAndroidSDK_3.0.1",
							"InMobiAdActivity-> onDismissAdScreen, adInterstitial: "
									+ adInterstitial);
		}

		public void onAdRequestFailed(IMAdInterstitial adInterstitial,
				IMAdRequest.ErrorCode errorCode) {
			Log.i("InMobiAndroidSDK_3.0.1",
					"InMobiAdActivity-> onAdRequestFailed, adInterstitial: "
							+ adInterstitial + " ,errorCode: " + errorCode);
		}

		public void onAdRequestLoaded(IMAdInterstitial adInterstitial) {
			Log
					.i("InMobiAndroidSDK_3.0.1",
							"InMobiAdActivity-> onAdRequestLoaded, adInterstitial: "
									+ adInterstitial);
		}
	};
}
