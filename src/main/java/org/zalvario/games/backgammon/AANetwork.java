/*
 * Holds the two-letter command codes exchanged over the network, a static slot for the activity
 * currently handling network traffic, and a connectivity check. The check reads a Context that
 * only init stores, so init must run before isNetworkAvailable is called.
 */
package org.zalvario.games.backgammon;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class AANetwork {
	public static final String CMD_AUTHORIZATION = "lg";
	public static final String CMD_EXIT = "ex";
	public static final String CMD_SYSTEM = "sm"; 
	
	public static final String CMD_NEWGAME = "ng"; 
	public static final String CMD_READYCHECK = "rc"; 
	public static final String CMD_FIRST_MOVE_CHECK = "rm"; 
	
	public static final String CMD_CREATE_ROOM = "cr";
	public static final String CMD_JOIN_ROOM = "jn";
	public static final String CMD_UPDATE_LIST_ROOMS = "ls";
	
	public static final String CMD_ENEMY_IN = "ip";
	public static final String CMD_ENEMY_OUT = "ep";
	public static final String CMD_ENEMY_LOGOUT = "to";

	public static final String CMD_GAME_PLAYER_THROW = "gm";
	public static final String CMD_GAME_PLAYER_TURN = "tn";
	
	public static final String CMD_YOU_MOVE = "ym";
	public static final String CMD_ENEMY_MOVE = "em";
	
	public static final String CMD_PING = "pg";
	public static final String CMD_CHAT = "mm";
	public static final String CMD_END_GAME = "wn";
	/**
	 * Stays null until init runs, and isNetworkAvailable would then throw a NullPointerException
	 * on the getSystemService call.
	 */
	private static Context context = null;
	
	public static InetActivity currentActivity = null;
	
	public static void init(Context mcontext){
		context = mcontext;
	}
	
	public static boolean isNetworkAvailable() { 
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE); 
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo(); 
		// True whenever the system reports any active network; its connected state is not checked.
		return activeNetworkInfo != null; 
	} 

}
