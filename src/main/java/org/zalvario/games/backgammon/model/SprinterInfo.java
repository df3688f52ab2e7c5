/*
 * Plain data holder for a username, a rating, a position number and a day, week or month period.
 */
package org.zalvario.games.backgammon.model;

public class SprinterInfo {

    public int rating;

    public int no;

    public String username;

    public Period period;

    public enum Period {
        day, week, month
    }

}
