/*
 * Holds a room's two player names, password flag, password, time and number.
 */
package org.zalvario.games.backgammon;

public class Room {
    public String firstPlayer;
    public String secondPlayer;
    public boolean isPassword;
    public String password;
    public int time;
    public int no;
}
