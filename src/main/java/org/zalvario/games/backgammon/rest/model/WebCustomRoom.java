/*
 * Custom room entry that sorts by user name ignoring case, with null names placed before all
 * others.
 */
package org.zalvario.games.backgammon.rest.model;

public class WebCustomRoom implements Comparable<WebCustomRoom> {

    public String user;
    public int rating;
    public boolean pass;

    @Override
    public int compareTo(WebCustomRoom another) {
        return user == null ? (another.user == null ? 0 : -1) : another.user == null ? 1 : this.user.compareToIgnoreCase(another.user);
    }
}
