/*
 * Row model for the user table that Cupboard builds; each public field becomes a column and _id is
 * the key. The second constructor copies a UserProfile from the REST layer field by field.
 */
package org.zalvario.games.backgammon.db.model;

import java.util.Date;

import nl.qbusict.cupboard.annotation.Index;

import org.zalvario.games.backgammon.rest.model.UserProfile;

public class StoredUser {

    public Long _id;

    /**
     * Unique index: two rows cannot hold the same name, which lets UserProvider treat a name as
     * the row's key.
     */
    @Index(unique = true)
    public String name;

    public Integer rating;

    public String avatarUrl;

    public Integer authorities;

    public Integer ladderPosition;

    public Date dateCreated;

    /**
     * The win and loss counters start at 0 only for rows built with the empty constructor; the
     * profile constructor overwrites them with the profile's values.
     */
    public Integer wins = 0;

    public Integer winsMars = 0;

    public Integer winsKoks = 0;

    public Integer winsHomeMars = 0;

    public Integer loses = 0;

    public Integer leaves = 0;

    public Integer premium;

    public StoredUser() {
    }

    public StoredUser(UserProfile profile) {
        name = profile.username;
        avatarUrl = profile.avatarUrl;
        authorities = profile.authorities;
        wins = profile.wins;
        winsMars = profile.winsMars;
        winsKoks = profile.winsKoks;
        winsHomeMars = profile.winsHomeMars;
        loses = profile.loses;
        leaves = profile.leaves;
        ladderPosition = profile.ladderPosition;
        rating = profile.rating;
        // Date(long) reads the profile value as milliseconds since the epoch.
        dateCreated = new Date(profile.dateCreated);
    }

    public boolean isPremium() {
        return false;
    }
}
