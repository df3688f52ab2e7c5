/*
 * One leaderboard entry, which Gson reads from JSON under the short keys u and r and Cupboard
 * stores as a row.
 */
package org.zalvario.games.backgammon.db.model;

import com.google.gson.annotations.SerializedName;

import org.zalvario.games.backgammon.model.SprinterInfo;

public class TopListUser {

    @SerializedName("u")
    public String username;
    /**
     * transient keeps Gson from reading or writing position.
     */
    public transient int position;
    @SerializedName("r")
    public int rating;
    public Long _id;

    public TopListUser(){

    }
    public TopListUser(String username, int rating) {
        this.username = username;
        this.rating = rating;
    }

    public TopListUser(SprinterInfo sprinterInfo) {
        username = sprinterInfo.username;
        // Shifts to a one-based position: sprinter no 0 becomes position 1.
        position = sprinterInfo.no +1;
        rating = sprinterInfo.rating;
    }
}
