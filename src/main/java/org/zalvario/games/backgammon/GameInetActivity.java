/*
 * Runs an online backgammon table. A swipeable RealViewSwitcher holds the game board and a chat
 * screen. Every incoming network text goes through onRecievMsg, which looks at its "bgmn" prefix
 * and passes it to the chat list, to the opponent join, leave and ready handlers, or to GameView
 * move calls. Outgoing text goes through sendSystemMessage or addChatMessage, which add the prefix
 * and hand it to a SendMessage task on the shared WInternet socket. Static state in Table, Chat,
 * Lib and DiceButton is changed here as players join, get ready or leave. Banner ads try InMobi
 * first, fall back to an AdOcean view, and are shown or hidden by resizing their containers.
 */
package org.zalvario.games.backgammon;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.adserver.adview.AdServerView;
import com.adserver.adview.AdServerViewCore;
import com.inmobi.androidsdk.IMAdInterstitial;
import com.inmobi.androidsdk.IMAdInterstitialListener;
import com.inmobi.androidsdk.IMAdListener;
import com.inmobi.androidsdk.IMAdRequest;
import com.inmobi.androidsdk.IMAdView;

import org.zalvario.games.backgammon.ui.activities.SettingsActivity;

import java.util.ArrayList;

public class GameInetActivity extends InetActivity {

	GameView gameView;

	/**
	 * Set when a chat line arrives from the network and cleared at the end of onCreate; it is
	 * static, so other classes can read it without holding this activity.
	 */
	static public boolean newMessages = false;

	ListView list;

	EditText edMessage;

	ChatAdapter m_adapter;

	Typeface mTypeface;

	TextView textViewChatTitle;

	LinearLayout adLayout;
	LinearLayout adOceanLayout;

	LinearLayout layout;
	LinearLayout mainLayout;

	ImageButton btSendMsg;

	private Score score;

	View gameScreen;
	View chatScreen;

	RealViewSwitcher realViewSwitcher;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The fullscreen flag and the no-title feature are both applied before setContentView,
		// because Android rejects requestWindowFeature once content has been added.
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The switcher's first child, gameScreen, is the board and its second child, chatScreen,
		// is the chat; the order of the addView calls sets the order of the swipe pages.
		realViewSwitcher = new RealViewSwitcher(getApplicationContext());

		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		gameScreen = vi.inflate(R.layout.game_inet_layout, null);
		realViewSwitcher.addView(gameScreen);
		chatScreen = vi.inflate(R.layout.chat_layout, null);
		realViewSwitcher.addView(chatScreen);

		setContentView(realViewSwitcher);

		getResources();
		realViewSwitcher.setOnScreenSwitchListener(onScreenSwitchListener);

		edMessage = ((EditText) chatScreen.findViewById(R.id.edit_text_out));
		edMessage.setFocusable(true);

		textViewChatTitle = ((TextView) chatScreen
				.findViewById(R.id.textViewChatTitle));
		textViewChatTitle.setTextColor(Color.RED);
		textViewChatTitle.setTypeface(DrawMaster.mTypeface);
		String chatTitleStr = new StringBuilder().append(
				getResources().getString(R.string.chattitle)).append(" ")
				.append(Table.number).append(" :").toString();
		textViewChatTitle.setText(chatTitleStr);

		list = ((ListView) chatScreen.findViewById(R.id.listView1));
		list.setFocusable(true);
		// The list's touches are copied to the switcher so a swipe that starts over the chat list
		// still changes screens; returning false lets the list keep scrolling as usual.
		list.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				realViewSwitcher.onTouchEvent(event);
				return false;
			}
		});

		mTypeface = DrawMaster.mTypeface;

		btSendMsg = ((ImageButton) chatScreen.findViewById(R.id.button_send));
		btSendMsg.setOnClickListener(onSendMsg);

		adLayout = (LinearLayout) findViewById(R.id.adsLayout);
		adOceanLayout = (LinearLayout) findViewById(R.id.adOceanLayout);

		// The entry announcement goes out twice: a chat line such as "bgmnmmsys~alice <chatenter
		// text>" and a system message "bgmnsmip" plus the login, which the opponent's onRecievMsg
		// sends to onOponentLogin.
		addBanners();
		Chat.clear();
		addChatMessage("sys", new StringBuilder().append(WInternet.login)
				.append(" ").append(getResources().getString(R.string.chatenter))
				.toString());
		sendSystemMessage("smip" + WInternet.login);

		gameView = (GameView) gameScreen.findViewById(R.id.gameView);
		score = new Score((View) findViewById(R.id.score_lay));
		score.nameWhite = Table.firstPlayerName;
		score.nameBlack = Table.secondPlayerName;
		score.refreshNames();
		gameView.score = this.score;
		// gameType 2 marks a network game, and gameState -1 means no opponent is ready yet; when
		// the local player already sits as colour 1, an opponent is present, so the ready dialog
		// opens and the state becomes -2.
		gameView.gameType = 2;
		gameView.gameState = -1;
		Desc.newGame();

		if (Table.playercolor == 1) {
			gameView.showReadyDialog();
			gameView.invalidate();
			gameView.gameState = -2;
		}
		newMessages = false;
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item ids 7, 5, 4 and 3 must match the cases in onOptionsItemSelected.
		menu.add(0, 7, 0,
				getResources().getString(R.string.menu_sponsor)).setIcon(
				R.drawable.menu_sponsor);
		menu.add(0, 5, 0,
				getResources().getString(R.string.menu_settings)).setIcon(
				R.drawable.menu_settings);
		menu.add(0, 4, 0,
				getResources().getString(R.string.menu_rotate)).setIcon(
				R.drawable.menu_rotate);
		menu.add(0, 3, 0,
				getResources().getString(R.string.menu_exittomenu)).setIcon(
				R.drawable.menu_exit);
		return super.onCreateOptionsMenu(menu);
	}

	private void show_settings() {
		Intent intent = new Intent();
		intent.setClass(getBaseContext(), SettingsActivity.class);
		startActivity(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem mnuItem) {
		boolean result = true;
		switch (mnuItem.getItemId()) {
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
			// Any id not listed above goes to the superclass, so its result is returned in place
			// of true.
			result = super.onOptionsItemSelected(mnuItem);
			break;
		}
		return result;
	}

	private void show_sponsor() {
		Intent intent = new Intent();
		intent.setClass(getBaseContext(), Ad_Remove.class);
		startActivity(intent);
	}

	/**
	 * Toggles orientation by comparing display sizes: on a 480x800 screen the height is greater,
	 * so landscape is requested; otherwise portrait is requested.
	 */
	private void rotateScreen() {
		Display getOrient = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
		int orientation = getOrient.getWidth();
		int orientationn = getOrient.getHeight();
		if (orientationn > orientation) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	public void exitToMainMenu() {
		finish();
	}

	View.OnClickListener onSendMsg = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Blank input sends nothing. In the typed text, "bgmn" is replaced by "nr ds", so no
			// chat line can contain the prefix that onRecievMsg matches as a protocol command.
			if (edMessage.getText().length() > 0) {
				String msg = edMessage.getText().toString();
				addChatMessage(WInternet.login, msg.replace("bgmn", "nr ds"));
				edMessage.setText("");
			}
		}
	};

	/**
	 * Sends the line as "bgmnmm" + author + "~" + message and also adds it to the local Chat, so
	 * the sender sees their own line without waiting for an echo. The list is then sorted and
	 * rebuilt.
	 */
	private void addChatMessage(String author, String message) {
		SocketData data = new SocketData();
		data.ctx = this;
		data.sock = WInternet.socket;
		data.message = "bgmnmm" + author + "~" + message;
		SendMessage snd = new SendMessage();
		snd.execute(data);
		Chat.add(author, message);
		Chat.sort();
		upDateChatList();
	}

	int screenWidth;
	int screenHeight;

	private final RealViewSwitcher.OnScreenSwitchListener onScreenSwitchListener = new RealViewSwitcher.OnScreenSwitchListener() {
		@Override
		public void onScreenSwitched(final int screen) {
			Log.d("RealViewSwitcher", "switched to screen: " + screen);
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Registers this activity as the current one on every resume, so network callbacks reach
		// the screen in front. The four Lib flags are reloaded from preferences because
		// SettingsActivity may have changed them.
		AANetwork.currentActivity = this;
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		Lib.sound = new Boolean(prefs.getBoolean("sound", true));
		Lib.hints = new Boolean(prefs.getBoolean("hints", true));
		Lib.popups = new Boolean(prefs.getBoolean("popups", true));
		Lib.dices = new Boolean(prefs.getBoolean("dices", false));
		AnimatedDices.init(this.getResources());
	}

	@Override
	public void onRecievMsg(String msg) {
		Log.e("onRecievMsg", msg);
		// A ping "bgmnpg" is answered at once with the same text and goes no further.
		if (msg.equals("bgmnpg")) {
			SocketData data = new SocketData();
			data.sock = WInternet.socket;
			data.message = "bgmnpg";
			SendMessage snd = new SendMessage();
			snd.execute(data);
			return;
		}
		// Eight-character command prefixes are matched without regard to case. Checking the join,
		// leave and ready prefixes here first means they are handled before the chat test below.
		if (msg.length() >= 8) {
			if (msg.substring(0, 8).equalsIgnoreCase("bgmnsmto")) {
				onOponentLeave();
				return;
			}
			if (msg.substring(0, 8).equalsIgnoreCase("bgmnsmip")) {
				onOponentLogin(msg.substring(8, msg.length()));
				return;
			}
			if (msg.substring(0, 8).equalsIgnoreCase("bgmnsmep")) {
				onOponentLeave();
				return;
			}
			if (msg.substring(0, 8).equalsIgnoreCase("bgmnsmrc")) {
				onOponentReady();
				return;
			}
		}
		// Length above 5 ensures substring(0, 6) cannot throw; "bgmnmmbob~hi" passes "bob~hi" on
		// to onRecieveChatMsg.
		if (msg.length() > 5) {
			if (msg.substring(0, 6).equalsIgnoreCase("bgmnmm")) {
				onRecieveChatMsg(msg.substring(6, msg.length()));
				newMessages = true;
				return;
			}
		}
		// Anything shorter than eight characters that was not a ping or chat line is ignored,
		// which also keeps the substring(0, 8) calls below in range.
		if (msg.length() < 8) {
			return;
		}
		if (msg.substring(0, 8).equalsIgnoreCase("bgmnsmto")) {
			onOponentLeave();
			return;
		}
		if (msg.substring(0, 8).equalsIgnoreCase("bgmnsmip")) {
			onOponentLogin(msg.substring(8, msg.length()));
			return;
		}
		if (msg.substring(0, 8).equalsIgnoreCase("bgmnsmep")) {
			onOponentLeave();
			return;
		}
		if (msg.substring(0, 8).equalsIgnoreCase("bgmnsmrc")) {
			onOponentReady();
			return;
		}
		if (msg.substring(0, 8).equalsIgnoreCase("bgmnsmgm")) {
			try {
				// Integer.decode also accepts forms such as "0x1F" or "#1F". "bgmnsmgm12" gives
				// 12, and a text that is not a number is logged and dropped.
				gameView.onOponentMove(Integer.decode(
						msg.substring(8, msg.length())).intValue());
			} catch (NumberFormatException e) {
				Log.e("onRecievMsg", "bad move: " + msg);
			}
			return;
		}
		// Only the two characters after the prefix are read, each as one digit, so "bgmnsmtn35"
		// calls onOponentMove(3, 5); the length test keeps substring(9, 10) in range.
		if (msg.substring(0, 8).equalsIgnoreCase("bgmnsmtn")
				&& msg.length() >= 10) {
			try {
				gameView.onOponentMove(
						Integer.decode(msg.substring(8, 9)).intValue(),
						Integer.decode(msg.substring(9, 10)).intValue());
			} catch (NumberFormatException e) {
				Log.e("onRecievMsg", "bad move: " + msg);
			}
		}
		// The rest of the text after the eight-character prefix goes unparsed to GameView, which
		// decides its meaning.
		if (msg.substring(0, 8).equalsIgnoreCase("bgmnsmem")) {
			gameView.onOponentMove(msg.substring(8, msg.length()));
		}
		if (msg.substring(0, 8).equalsIgnoreCase("bgmnsmym")) {
			gameView.setYouMove(msg.substring(8, msg.length()));
		}
		if (msg.substring(0, 8).equalsIgnoreCase("bgmnsmng")) {
			gameView.newGame(2);
		}
	}

	@Override
	public void onNetworkError(String string) {
	}

	/**
	 * Splits on "~" and keeps only the first two parts: "bob~hi~there" shows "hi" from "bob". A
	 * text with no "~" adds nothing, but the list is still sorted and rebuilt.
	 */
	private void onRecieveChatMsg(String msg) {
		String ath, cmsg;
		String[] arr = msg.split("~");
		if (arr.length > 1) {
			ath = arr[0];
			cmsg = arr[1];
			Chat.add(ath, cmsg);
		}
		Chat.sort();
		upDateChatList();
	}

	@Override
	public void onBackPressed() {
		// Back first undoes a move when GameView allows it; only when no undo is possible does it
		// ask to leave the room.
		if (gameView.canUndo) {
			gameView.doUndo();
		} else {
			showaskforexit();
		}
	}

	/**
	 * The leave line and "bgmnex" are sent before Table.clear(), because the chat line is built
	 * from WInternet.login while the session is still set up. super.onBackPressed then closes the
	 * activity.
	 */
	public void onExitGameRoom() {
		addChatMessage("sys", new StringBuilder().append(WInternet.login)
				.append(" ").append(getResources().getString(R.string.chatleave))
				.toString());
		sendSystemMessage("ex");
		gameView.stopTask();
		Table.clear();
		super.onBackPressed();
	}

	private void showaskforexit() {
		AlertDialog.Builder showAsk = new AlertDialog.Builder(this);
		showAsk.setIcon(android.R.drawable.ic_dialog_alert);
		showAsk.setMessage(R.string.askfromexit);
		showAsk.setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						onExitGameRoom();
					}
				}).setNegativeButton(R.string.no, null).show();
	}

	/**
	 * Every touch that reaches the activity itself is consumed, so nothing reaches the default
	 * handling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return true;
	}

	/**
	 * A new adapter is built over Chat.messages on each call rather than notifying the old one, so
	 * the list always shows the current contents after sorting.
	 */
	private void upDateChatList() {
		m_adapter = new ChatAdapter(this, R.layout.messagerow, Chat.messages);
		m_adapter.setNotifyOnChange(true);
		list.setAdapter(m_adapter);
	}

	/**
	 * Draws each Message as a row with time, author and text in the DrawMaster typeface; rows by
	 * "sys" hide the author label and use magenta.
	 */
	public class ChatAdapter extends ArrayAdapter<Message> {
		private ArrayList<Message> items;

		public ChatAdapter(Context context, int textViewResourceId,
				ArrayList<Message> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Recycled row views are reused and only inflated when the list gives none, so every
			// field is set again below for each position.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.messagerow, null);
			}
			Message curRow = items.get(position);
			if (curRow != null) {
				TextView textview1 = (TextView) v.findViewById(R.id.msgTime);
				TextView textview2 = (TextView) v.findViewById(R.id.msgAuth);
				TextView textview3 = (TextView) v.findViewById(R.id.msgText);
				textview1.setText(curRow.strtime);
				textview1.setTextColor(Color.YELLOW);

				if (curRow.author.equals("sys")) {
					textview2.setText("");
				} else {
					textview2.setText(new StringBuilder().append(curRow.author)
							.append(":").toString());
				}
				textview3.setText(curRow.msg);
				if (curRow.author.equals("sys")) {
					textview2.setTextColor(Color.rgb(255, 13, 255));
					textview3.setTextColor(Color.rgb(255, 13, 255));
				} else {
					textview2.setTextColor(Color.rgb(33, 146, 161));
					textview3.setTextColor(Color.WHITE);
				}
				textview1.setTypeface(mTypeface);
				textview2.setTypeface(mTypeface);
				textview3.setTypeface(mTypeface);
			}
			return v;
		}
	}

	/**
	 * Adds only the "bgmn" prefix, so "ex" goes out as "bgmnex" and "smip" plus the login as
	 * "bgmnsmip" plus the login.
	 */
	public void sendSystemMessage(String msg) {
		SocketData data = new SocketData();
		data.ctx = this;
		data.sock = WInternet.socket;
		data.message = "bgmn" + msg;
		SendMessage snd = new SendMessage();
		snd.execute(data);
	}

	/**
	 * A joining opponent becomes the second player, and the game waits in state -2 for both ready
	 * signals.
	 */
	public void onOponentLogin(String login) {
		Table.secondPlayerName = login;
		gameView.gameState = -2;
		gameView.showReadyDialog();
		gameView.invalidate();
	}

	/**
	 * Resets the table to the local player alone: first seat, colour 0, opponent not ready. The
	 * running GameView task is stopped and the dice button returns to state 0.
	 */
	public void onOponentLeave() {
		Table.secondPlayerName = "";
		Table.firstPlayerName = WInternet.login;
		Table.playercolor = 0;
		Table.secondReady = false;
		gameView.cancelReady();
		gameView.stopTask();
		gameView.gameState = -1;
		gameView.invalidate();
		DiceButton.state = 0;
		if (gameView.gameState == 1) {
			gameView.showGameOverDialg(Table.playercolor);
		}
	}

	/**
	 * The ready flag set is the opponent's seat: with local colour 0 the opponent is second,
	 * otherwise first. A new network game starts only once both flags are true.
	 */
	public void onOponentReady() {
		if (Table.playercolor == 0) {
			Table.secondReady = true;
		} else {
			Table.firstReady = true;
		}
		if (Table.secondReady && Table.firstReady) {
			gameView.newGame(2);
		}
	}

	private IMAdView mIMAdView;

	private IMAdRequest mAdRequest;

	private IMAdInterstitial mIMAdInterstitial;

	private boolean inmobiready = false;
	
	/**
	 * The InMobi banner refreshes every 120 seconds. Both ad containers start with zero height,
	 * and a container only becomes visible when an ad callback reports a load.
	 */
	private void addBanners() {
		adLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		mIMAdView = (IMAdView) findViewById(R.id.imAdview);
		mAdRequest = new IMAdRequest();
		mAdRequest.setTestMode(false);
		mIMAdView.setIMAdRequest(mAdRequest);
		mIMAdView.setRefreshInterval(120);
		mIMAdView.setIMAdListener(mIMAdListener);

		Log.e("ad", "try Inmobi");
		mIMAdInterstitial = new IMAdInterstitial(this, Lib.inmobiID);
		mIMAdInterstitial.setImAdInterstitialListener(mIMAdInListener);
		setAllAdInVisible();
	}

	private boolean adServerADready = false;

	private AdServerView adServerView;

	/**
	 * The AdOcean view is built once, at a fixed 320x50 size with a 120-second update. Later calls
	 * only hide both containers again until its download callback shows it.
	 */
	private void adAdOcean() {
		if (adServerView == null) {
			adServerView = new AdServerView(this,
					Integer.valueOf(Lib.oceanSiteID),
					Integer.valueOf(Lib.oceanZoneID));
			adServerView.setId(1);
			adServerView.setMinSizeX(320);
			adServerView.setMinSizeY(50);
			adServerView.setMaxSizeX(320);
			adServerView.setMaxSizeY(50);
			adServerView.setUpdateTime(120);
			adServerView.setTest(Lib.oceantest);
			adServerView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			adOceanLayout.addView(adServerView);
			adServerView.setOnAdDownload(adDownload);
		}
		setAllAdInVisible();
	}

	AdServerViewCore.OnAdDownload adDownload = new AdServerViewCore.OnAdDownload() {
		@Override
		public void end(AdServerView paramAdServerView) {
			// A finished AdOcean download records that an ad is ready and swaps the visible
			// container to it.
			adServerADready = true;
			setServerAdVisible();
		}

		@Override
		public void begin(AdServerView paramAdServerView) {
			Log.e("AdServerView", "send request to the server");
		}

		@Override
		public void error(AdServerView arg0, String error) {
			Log.e("Server AD error", error);
			adServerADready = false;
		}
	};

	/**
	 * Ads are hidden by setting the container height to 0 rather than by changing view visibility;
	 * the two set*Visible methods give one container WRAP_CONTENT height and the other 0.
	 */
	public void setAllAdInVisible() {
		adLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 0, 0));
		adOceanLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 0, 0));
	}

	public void setInMobiAdVisible() {
		adLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0));
		adOceanLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 0, 0));
	}

	public void setServerAdVisible() {
		adLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 0, 0));
		adOceanLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0));
	}

	private IMAdListener mIMAdListener = new IMAdListener() {

		@Override
		public void onShowAdScreen(IMAdView adViewInMobi) {
			Log.i("InMobiAndroidSDK_3.0.1", "InMobiAdActivity-> onShowAdScreen, adView: "
					+ adViewInMobi);
		}

		@Override
		public void onDismissAdScreen(IMAdView adViewInMobi) {
			Log.i("InMobiAndroidSDK_3.0.1", "InMobiAdActivity-> onDismissAdScreen, adView: "
					+ adViewInMobi);
		}

		@Override
		public void onAdRequestFailed(IMAdView adViewInMobi,
				IMAdRequest.ErrorCode errorCode) {
			Log.i("InMobiAndroidSDK_3.0.1",
					"InMobiAdActivity-> onAdRequestFailed, adView: "
							+ adViewInMobi + " ,errorCode: " + errorCode);
			adAdOcean();
			inmobiready = false;
			if (adServerADready) {
				setServerAdVisible();
			} else {
				setAllAdInVisible();
			}
		}

		@Override
		public void onAdRequestCompleted(IMAdView adViewInMobi) {
			Log.i("InMobiAndroidSDK_3.0.1",
					"InMobiAdActivity-> onAdRequestCompleted, adView: "
							+ adViewInMobi);
			inmobiready = true;
			setInMobiAdVisible();
		}
	};

	/**
	 * The interstitial callbacks only write to the log and change no layout or state.
	 */
	private IMAdInterstitialListener mIMAdInListener = new IMAdInterstitialListener() {

		@Override
		public void onShowAdScreen(IMAdInterstitial adInterstitial) {
			Log.i("InMobiAndroidSDK_3.0.1",
					"InMobiAdActivity-> onShowAdScreen, adInterstitial: "
							+ adInterstitial);
		}

		@Override
		public void onDismissAdScreen(IMAdInterstitial adInterstitial) {
			Log.i("InMobiAndroidSDK_3.0.1",
					"InMobiAdActivity-> onDismissAdScreen, adInterstitial: "
							+ adInterstitial);
		}

		@Override
		public void onAdRequestFailed(IMAdInterstitial adInterstitial,
				IMAdRequest.ErrorCode errorCode) {
			Log.i("InMobiAndroidSDK_3.0.1",
					"InMobiAdActivity-> onAdRequestFailed, adInterstitial: "
							+ adInterstitial + " ,errorCode: " + errorCode);

		}

		@Override
		public void onAdRequestLoaded(IMAdInterstitial adInterstitial) {
			Log.i("InMobiAndroidSDK_3.0.1",
					"InMobiAdActivity-> onAdRequestLoaded, adInterstitial: "
							+ adInterstitial);
		}

	};

}
