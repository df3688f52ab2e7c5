/*
 * Player profile and statistics decoded from short JSON keys. It holds totals for each win kind,
 * ladder positions, and rating changes for the day, week and month.
 */
package org.zalvario.games.backgammon.rest.model;

import com.google.gson.annotations.SerializedName;

public class UserProfile {

    @SerializedName("p")
    public Integer ladderPosition;
    /**
     * The counters start at 0, so a profile whose JSON omits them still reads as zero.
     */
    @SerializedName("w")
    public Integer wins = 0;
    @SerializedName("wm")
    public Integer winsMars = 0;
    @SerializedName("wk")
    public Integer winsKoks = 0;
    @SerializedName("whm")
    public Integer winsHomeMars = 0;
    @SerializedName("ls")
    public Integer loses = 0;
    @SerializedName("lv")
    public Integer leaves = 0;

    @SerializedName("r")
    public Integer rating = 0;

    @SerializedName("n")
    public String username;
    public String email;
    public String password;
    @SerializedName("av")
    public String avatarUrl;

    @SerializedName("a")
    public int authorities;



    public Long _id;

    @SerializedName("d")
    public Long dateCreated;

    @SerializedName("dp")
    public int dayPosition;

    @SerializedName("wp")
    public int weekPosition;

    @SerializedName("mp")
    public int monthPosition;


    @SerializedName("dd")
    public int dayDiff;

    @SerializedName("wd")
    public int weekDiff;

    @SerializedName("md")
    public int monthDiff;


    @SerializedName("rn")
    public boolean canChangeLogin;

    @Override
    public String toString() {
        // Shows only email, username and authorities; the password field is left out of the text.
        return "UserProfile{" +
                "email='" + email + '\'' +
                ", username='" + username + '\'' +
                ", authorities=" + authorities +
                '}';
    }

    public boolean isPremium() {
        return false;
    }

    public boolean isNeverWin() {
        // Counts only the four win totals, so a profile with losses and leaves but no wins of any
        // kind is never-win.
        return wins == 0 && winsMars == 0 && winsKoks == 0 && winsHomeMars == 0;
    }
}
