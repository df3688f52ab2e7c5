/*
 * Holds mutable static fields that any screen reads and writes with no synchronisation, plus two
 * helpers. play maps a raw sound id onto a SoundManager call, and readRawTextFile defers to Utils.
 * Each field starts at its declared default whenever the process starts, and nothing here saves
 * them.
 */
package org.zalvario.games.backgammon;

import android.content.Context;
import android.graphics.drawable.Drawable;

import org.zalvario.games.backgammon.utils.SoundManager;
import org.zalvario.games.backgammon.utils.Utils;

/**
 * Static state shared by the older screens: the preference flags they read on resume, the ad ids,
 * the bot statistics and the socket game server's host.
 */
public class Lib {
	public static Context context;
	public static Drawable background;

	/**
	 * Sound, hints and popups start on and dices starts off until a screen overwrites them.
	 */
	public static boolean sound = true;
	public static boolean hints = true;
	public static boolean popups = true;
	public static boolean dices = false;

	public static String inmobiID = "";
	public static int oceanSiteID;
	public static int oceanZoneID;
	public static boolean oceantest;
	public static String mUserId = "";
	public static float mUnits;

	/**
	 * Bot game counters, kept only in memory by this class.
	 */
	public static long stat_total;
	public static long stat_win;
	public static long stat_win_mars;
	public static long stat_loose;
	public static long stat_loose_mars;

	/** Host of the socket game server (port 667): the system property backgammon.socket.host. */
	public static String serverName = System.getProperty("backgammon.socket.host", "localhost");

	/**
	 * Plays one of the game's raw sounds through SoundManager when the older "sound" setting is on;
	 * other ids play nothing.
	 */
	public static void play(Context context, int rawId) {
		// The flag is checked before the id, so with sound off even a known id such as
		// R.raw.placed makes no call.
		if (!sound) return;
		if (rawId == R.raw.placed) SoundManager.playPlaced();
		else if (rawId == R.raw.roll_table) SoundManager.playDices();
		else if (rawId == R.raw.winner) SoundManager.playWinner();
		else if (rawId == R.raw.looser) SoundManager.playLoser();
		else if (rawId == R.raw.playerin) SoundManager.playPlayerIn();
	}

	public static String readRawTextFile(Context context, int resId) {
		return Utils.readRawTextFile(context, resId);
	}
}
