/*
 * Holds the current online table's state in static fields shared by the rooms screen and the game
 * screen; clear resets them, with playercolor -1 meaning no colour chosen.
 */
package org.zalvario.games.backgammon;

public class Table 
{
	public static int playercolor;
	public static String firstPlayerName;
	public static String secondPlayerName;
	public static String number;
	public static boolean firstReady  = false;
	public static boolean secondReady = false;
	
	public static int timeout = 0;
	
	public static void clear(){
		number = "";
		firstPlayerName = "";
		secondPlayerName = "";
		playercolor = -1;
		firstReady  = false;
		secondReady = false;
		timeout = 0;
	}
}
