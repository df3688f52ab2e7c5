/*
 * Login screen for online play. It shows the saved login and password, checks the login, and sends
 * a login request over the shared socket through SendMessage. Server replies reach onRecievMsg
 * through AANetwork.currentActivity, which onResume points at this activity. A reply either shows
 * an error dialog or opens RoomsActivity, and error dialogs appear only while the activity is not
 * paused. The activity also holds two banner slots and shows one by giving it wrap-content height
 * and the other zero height, falling back from InMobi to AdServerView when an InMobi request
 * fails.
 */
package org.zalvario.games.backgammon;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.adserver.adview.AdServerView;
import com.adserver.adview.AdServerViewCore;
import com.inmobi.androidsdk.IMAdInterstitial;
import com.inmobi.androidsdk.IMAdInterstitialListener;
import com.inmobi.androidsdk.IMAdListener;
import com.inmobi.androidsdk.IMAdRequest;
import com.inmobi.androidsdk.IMAdRequest.ErrorCode;
import com.inmobi.androidsdk.IMAdView;

import org.zalvario.games.backgammon.ui.activities.SettingsActivity;

import java.net.Socket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WInternet extends InetActivity {
	/**
	 * Filled from the saved preferences in onResume and from the edit fields in savepreferences;
	 * being static, other classes can read it without a reference to this activity.
	 */
	public static String login;
	public static String pass;
	/**
	 * Prefix on every outgoing request and expected at the start of every server reply;
	 * WatchServerAnswer splits incoming text on this same value.
	 */
	public static final String STR_GAME_STRING = "bgmn";
	/**
	 * Shared socket handed to SendMessage in openConnection; set to null in onDestroy and when a
	 * login is cancelled.
	 */
	public static Socket socket = null;
	EditText editLogin;
	EditText editPass;
	ImageButton imagebuttonEnter;
	SendMessage sndMsg;
	WatchServerAnswer service;
	/**
	 * Created in onCreateDialog and released by dismissProgress; null whenever no progress dialog
	 * is held.
	 */
	public ProgressDialog progress;
	final int PROGRESS_DLG_ID = 1;
	/**
	 * Guards startService so RecieveMessages is started at most once per activity instance, since
	 * nothing here sets it back to false.
	 */
	private boolean servicestarting = false;
	// ads
	LinearLayout mainLayout;

	private IMAdView mIMAdView;
	private IMAdRequest mAdRequest;
	LinearLayout adLayout;

	private IMAdInterstitial mIMAdInterstitial;
	private boolean inmobiready = false;
	/**
	 * Set by the AdServerView download callbacks and read when an InMobi request fails, to decide
	 * whether the fallback banner can be shown at once.
	 */
	private boolean adServerADready = false;

	private AdServerView adServerView;
	LinearLayout adOceanLayout;
	/**
	 * True between onPause and onResume; printError shows nothing while it is set.
	 */
	boolean onPause = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.winternet_layout);
		// Portrait is forced on creation; the rotate menu action can switch it later.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		Display display = getWindowManager().getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();

		LinearLayout layout = (LinearLayout) findViewById(R.id.LinearLayoutLogin);
        // DrawMaster has to be initialised with the screen size before getBackgroud is called a
        // few lines below.
        DrawMaster.init(this, screenWidth, screenHeight);
		if (layout == null)
			Log.e("щтскуфеу", "лайаут null");
		layout.setBackgroundDrawable(DrawMaster.getBackgroud());
		
		imagebuttonEnter = (ImageButton) findViewById(R.id.idEnterButton);
		imagebuttonEnter.setOnClickListener(onStartPress);
		editLogin = (EditText) findViewById(R.id.editLogin);
		editPass = (EditText) findViewById(R.id.editPassword);
		AANetwork.init(this);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// Both banner containers are looked up here so the ad methods can resize them later.
		adLayout = (LinearLayout) findViewById(R.id.adsLayout);
		adOceanLayout = (LinearLayout) findViewById(R.id.adOceanLayout);
	}

	/** Creating options menu */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 7, 0, getResources().getString(R.string.menu_sponsor))
				.setIcon(R.drawable.menu_sponsor);

		menu.add(0, 5, 0, getResources().getString(R.string.menu_settings))
				.setIcon(R.drawable.menu_settings);

		menu.add(0, 4, 0, getResources().getString(R.string.menu_rotate))
				.setIcon(R.drawable.menu_rotate);
		
		menu.add(0, 3, 0, getResources().getString(R.string.menu_exittomenu))
		        .setIcon(R.drawable.menu_exit);

		return super.onCreateOptionsMenu(menu);
	}

	/** Set options menu action */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the ids 3 to 7 added in onCreateOptionsMenu are handled here; any other item goes
		// to the superclass, and its result is returned.
		boolean processed = true;
		switch (item.getItemId()) {
		case 7:
			show_sponsor();
			break;
		case 5:
			show_settings();
			break;
		case 4:
			rotateScreen();
			break;
		case 3:
			showaskforexit();
			break;
		default:
			processed = super.onOptionsItemSelected(item);
		}

		return processed;
	}

    private void showaskforexit() {
        AlertDialog.Builder showAsk = new AlertDialog.Builder(this);
        showAsk.setIcon(android.R.drawable.ic_dialog_alert);
        showAsk.setMessage(R.string.askfromexit);
        showAsk.setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitToMainMenu();
                    }
                }).setNegativeButton(R.string.no, null)
                .show();
    }
	
	public void exitToMainMenu(){
	    finish();
	}
	
	private void show_sponsor() {
		Intent intent = new Intent();
		intent.setClass(getBaseContext(), Ad_Remove.class);
		startActivity(intent);
	}

	/**
	 * Picks the orientation opposite to the current window shape: a 480x800 display (height
	 * greater) is switched to landscape, and anything else, including a square one, to portrait.
	 */
	private void rotateScreen() {
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int width = display.getWidth(); // deprecated
		int height = display.getHeight(); // deprecated
		if (height > width) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

	}

	private void show_settings() {
		Intent intent = new Intent();
		intent.setClass(getBaseContext(), SettingsActivity.class);
		startActivity(intent);
	}

	OnClickListener onStartPress = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The short-login warning fires only for a login that matches the pattern. For
			// example, "ab" gives loginalert, while "a b" or an empty field gives notvalidlogin
			// because the pattern needs at least one character. A login such as "bob12" is saved
			// and sent.
			if ((editLogin.getText().toString().length() < 4)
					&& (isLoginValid(editLogin.getText().toString()))) {
				printError(getString(R.string.loginalert));
			} else if (!isLoginValid(editLogin.getText().toString())) {
				printError(getString(R.string.notvalidlogin));
			} else {
				// Saving comes before connecting so that onResume restores the entered values even
				// if the login fails.
				savepreferences();
				openConnection(editLogin.getText().toString() + "~"
						+ editPass.getText().toString());
			}
		}
	};

	/**
	 * Builds the login request and sends it on a background task. For login "bob12", password "x",
	 * version code 200 and operator "Op", the message is "bgmnlgbob12~x~200~Op".
	 */
	private void openConnection(String msg) {
		// Stays 200 if the package info lookup throws.
		int versionNumber = 200;
		try {
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionNumber = pinfo.versionCode;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }	
		
		SocketData data = new SocketData();
		data.sock = socket;
		data.ctx = this;
		TelephonyManager tel = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String operatorName = tel.getNetworkOperatorName();
		
		data.message = STR_GAME_STRING + "lg" + msg + "~"+versionNumber+"~"+operatorName;
		data.activeActivity = 1; // 1 - login screen
		sndMsg = new SendMessage();
		sndMsg.execute(data);
	}

	public void startService() {

		if (servicestarting == false) {
			startService(new Intent(WInternet.this, RecieveMessages.class));
			servicestarting = true;
		}

	}

	/**
	 * Shows a modal error dialog whose single Ok button only closes it; because cancelable is
	 * false, the back key does not dismiss it.
	 */
	private void printError(String sError) {
		if (!onPause) {
			String title = getString(R.string.errortitle);

			String message = sError;

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(title).setMessage(message).setCancelable(false)

			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int id) {

				}

			});

			AlertDialog alert = builder.create();

			alert.show();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case PROGRESS_DLG_ID:
			progress = new ProgressDialog(this);
			progress.setMessage(getString(R.string.dlgconnect));
			break;
		default:
			break;
		}
		return progress;
	}

	/**
	 * Cancelling the connect dialog stops the pending send, stops the receiving service and drops
	 * the shared socket.
	 */
	DialogInterface.OnCancelListener oncancellogin = new DialogInterface.OnCancelListener() {
		@Override
		public void onCancel(DialogInterface dialog) {
			sndMsg.cancel(true);
			stopService(new Intent(WInternet.this, RecieveMessages.class));
			socket = null;
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		onPause = false;
		// getPreferences(0) opens this activity's private preference file, the same one
		// savepreferences writes to, so the last entered credentials reappear.
		SharedPreferences settings = getPreferences(0);
		login = settings.getString("login", "");
		pass = settings.getString("pass", "");
		editLogin.setText(login);
		editPass.setText(pass);
		// Routes replies from WatchServerAnswer to this activity's onRecievMsg and onNetworkError.
		AANetwork.currentActivity = this;

		// Game options come from the app-wide default preferences, with sound, hints and popups on
		// and dices off when they have not been set yet.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		Lib.sound = new Boolean(prefs.getBoolean("sound", true));
		Lib.hints = new Boolean(prefs.getBoolean("hints", true));
		Lib.popups = new Boolean(prefs.getBoolean("popups", true));
		Lib.dices = new Boolean(prefs.getBoolean("dices", false));

		AnimatedDices.init(getResources());
	}

	/**
	 * Copies the edit fields into the static login and pass and stores them with a synchronous
	 * commit.
	 */
	public void savepreferences() {
		SharedPreferences settings = getPreferences(0);
		SharedPreferences.Editor editor = settings.edit();
		login = editLogin.getText().toString();
		pass = editPass.getText().toString();
		editor.putString("login", login);
		editor.putString("pass", pass);
		editor.commit();
	}

	private void showRoomsActivity() {
		Intent intent = new Intent();
		intent.setClass(getBaseContext(), RoomsActivity.class);
		startActivity(intent);
	}

	@Override
	public void onDestroy() {
		// The progress dialog is dismissed before the activity window goes away.
		dismissProgress();
		// разрегистрируемся
		Log.e(" Winternet ", "onDestroy");

		// Stops the receiving service and clears the static socket shared with openConnection.
		stopService(new Intent(WInternet.this, RecieveMessages.class));
		socket = null;

		super.onDestroy();

	}
	
	/**
	 * Does nothing when no dialog is held; afterwards progress is null, so a second call has no
	 * effect.
	 */
	public void dismissProgress() {
		if (progress != null) {
			progress.dismiss();
			progress = null;
		}
	}

	@Override
	public void onPause() {
		onPause = true;
		super.onPause();
	}

	@Override
	public void onRecievMsg(String msg) {
		if (msg.length() >= 7) {
			if (msg.substring(0, 4).equals(STR_GAME_STRING)) {
				if (msg.substring(4, 6).equals("lg")) {// реакция на сообщение
														// логирования
					String res = msg.substring(6, msg.length());
					if (res.equals("0")) {
						printError(getBaseContext().getResources().getString(
								R.string.alertloginerror));
					} else {
						if (res.equals("-1")) {
							printError(getBaseContext().getResources().getString(
							        R.string.wrongvers));														
						} else {
						dismissProgress();
						showRoomsActivity();						
						}
						
					}

				}
			}
		}

	}

	/**
	 * The whole string must consist of one or more ASCII letters, digits or underscores, so an
	 * empty string fails; the pattern is compiled again on every call.
	 */
	public boolean isLoginValid(String str) {
		Pattern p = Pattern.compile("[a-zA-Z_0-9]+");
		Matcher m = p.matcher(str);
		return m.matches();
	}

	/**
	 * Gives the InMobi slot weight 1, sets up a non-test request that refreshes every 120 seconds
	 * and reports to mIMAdListener, and creates an interstitial keyed by Lib.inmobiID.
	 */
	private void addBanners() {
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, (float) 1.0);
		
		adLayout.setLayoutParams(lp);
		mIMAdView = (IMAdView) findViewById(R.id.imAdview);
		mAdRequest = new IMAdRequest();
		mAdRequest.setTestMode(false);
		mIMAdView.setIMAdRequest(mAdRequest);
		mIMAdView.setRefreshInterval(120);
		mIMAdView.setIMAdListener(mIMAdListener);
		mIMAdInterstitial = new IMAdInterstitial(this, Lib.inmobiID);
		mIMAdInterstitial.setImAdInterstitialListener(mIMAdInListener);
	}

	/**
	 * Creates the fallback banner only once, at a fixed 320x50 size with a 120-second update time.
	 * It then hides both slots until a download result decides which one to show.
	 */
	private void adAdOcean() {


		if (adServerView == null) {
			adServerView = new AdServerView(this, Integer.valueOf(Lib.oceanSiteID), Integer.valueOf(Lib.oceanZoneID));
			adServerView.setId(1);
			adServerView.setMinSizeX(320);
			adServerView.setMinSizeY(50);
			adServerView.setMaxSizeX(320);
			adServerView.setMaxSizeY(50);
			adServerView.setUpdateTime(120);
			// тестовый режим по настройке Lib.oceantest
			adServerView.setTest(Lib.oceantest);
			adServerView.setLayoutParams(new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			adOceanLayout.addView(adServerView);
			adServerView.setOnAdDownload(adDownload);
		}

		setAllAdInVisible();
	}

	// получаем сообщение, когда запролученна новой реклама и уже принят из сети
	AdServerViewCore.OnAdDownload adDownload = new AdServerViewCore.OnAdDownload() {

		@Override
		public void error(AdServerView arg0, String arg1) {
			Log.e("Server AD error", arg1);
			adServerADready = false;

		}

		@Override
		public void end(AdServerView arg0) {
			// A finished download marks the fallback ready and shows it; an error only clears the
			// flag and leaves the slots as they are.
			adServerADready = true;
			setServerAdVisible();

		}

		@Override
		public void begin(AdServerView arg0) {


		}
	};

	private IMAdListener mIMAdListener = new IMAdListener() {
        @Override
        public void onShowAdScreen(IMAdView adViewInMobi) {
            Log.i("InMobiAndroidSDK_3.0.1", "InMobiAdActivity-> onShowAdScreen, adView: " + adViewInMobi);
        }

        @Override
        public void onDismissAdScreen(IMAdView adViewInMobi) {
            Log.i("InMobiAndroidSDK_3.0.1", "InMobiAdActivity-> onDismissAdScreen, adView: " + adViewInMobi);
        }

        @Override
        public void onAdRequestFailed(IMAdView adViewInMobi, ErrorCode errorCode) {
            Log.i("InMobiAndroidSDK_3.0.1", "InMobiAdActivity-> onAdRequestFailed, adView: " + adViewInMobi + " ,errorCode: " + errorCode);
            // здесь показываем озоновую рекламу если не удалось прочесть из сети.

            adAdOcean();
            // The fallback is created first, which hides both slots; it is then shown at once if
            // an earlier download has already succeeded.
            inmobiready = false;
            if (adServerADready) {
                setServerAdVisible();
            } else {
                setAllAdInVisible();
            }


        }

        @Override
        public void onAdRequestCompleted(IMAdView adViewInMobi) {
            Log.i("InMobiAndroidSDK_3.0.1", "InMobiAdActivity-> onAdRequestCompleted, adView: " + adViewInMobi);
            // A successful InMobi request takes the banner area back from the fallback.
            inmobiready = true;
            setInMobiAdVisible();
        }
    };

	// /////////////////////////////////////////////////// inmobi
	private IMAdInterstitialListener mIMAdInListener = new IMAdInterstitialListener() {
        @Override
        public void onShowAdScreen(IMAdInterstitial adInterstitial) {
            Log.i("InMobiAndroidSDK_3.0.1", "InMobiAdActivity-> onShowAdScreen, adInterstitial: " + adInterstitial);
        }

        @Override
        public void onDismissAdScreen(IMAdInterstitial adInterstitial) {
            Log.i("InMobiAndroidSDK_3.0.1", "InMobiAdActivity-> onDismissAdScreen, adInterstitial: " + adInterstitial);
        }

        @Override
        public void onAdRequestFailed(IMAdInterstitial adInterstitial, ErrorCode errorCode) {
            Log.i("InMobiAndroidSDK_3.0.1", "InMobiAdActivity-> onAdRequestFailed, adInterstitial: " + adInterstitial + " ,errorCode: " + errorCode);
        }

        @Override
        public void onAdRequestLoaded(IMAdInterstitial adInterstitial) {
            Log.i("InMobiAndroidSDK_3.0.1", "InMobiAdActivity-> onAdRequestLoaded, adInterstitial: " + adInterstitial);
        }
    };

	/**
	 * Each of these three methods sets both slots: a visible slot wraps its content, a hidden slot
	 * gets height 0, and both slots get weight 0.
	 */
	public void setInMobiAdVisible() {
		adLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, (float) 0.0));
		adOceanLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0, (float) 0.0));

	}

	public void setServerAdVisible() {
		adLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0, (float) 0.0));
		adOceanLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, (float) 0.0));

	}

	public void setAllAdInVisible() {
		adLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0, (float) 0.0));
		adOceanLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0, (float) 0.0));

	}

	@Override
	public void onNetworkError(String msg) {
		// Called from WatchServerAnswer when its read loop ends with an exception.
		Toast.makeText(this, "Server dont respons ", 8).show();
	}
}
