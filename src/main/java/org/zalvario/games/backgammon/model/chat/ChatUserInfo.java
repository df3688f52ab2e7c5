/*
 * Chat user list entry decoded from short JSON keys, holding a login, a Role bit mask and a
 * rating. Entries sort by login ignoring case, and each role check tests one Role bit in roles.
 */
package org.zalvario.games.backgammon.model.chat;

import com.google.gson.annotations.SerializedName;

public class ChatUserInfo implements Comparable<ChatUserInfo> {

    private static final String BANNED_COLOR = "#9d9d9d";

    @SerializedName("u")
    private String login;

    @SerializedName("a")
    private int roles;

    @SerializedName("r")
    private int rating;

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    @Override
    public int compareTo(ChatUserInfo o) {
       // Ignores case, so "alice" sorts before "Bob", although plain String order puts every
       // uppercase letter first.
       return  login.compareToIgnoreCase(o.getLogin());
    }

    public boolean isAnimator() {
        return (roles & Role.ROLE_ANIMATOR.id) != 0;
    }

    public boolean isStar() {
        return rating >= 1550;
    }

    public boolean isPremium() {
        return (roles & Role.ROLE_PREMIUM.id) != 0;
    }

    public boolean isAdmin() { return (roles & Role.ROLE_ADMIN.id) != 0; }

    public boolean isBanned() {
        return false;
    }

}
