/*
 * Keeps the player's results against the bot in the library SharedPreferences. The constructor
 * loads every counter, saveWin and saveLose change them in memory and write them back with apply,
 * and the getters return the in-memory values. There are three groups: per-type win counts and
 * losses, which reset clears; overall win counts, which reset leaves alone; and streaks, which a
 * loss clears.
 */
package org.zalvario.games.backgammon.engine;

import android.content.SharedPreferences;
import android.util.Log;

import org.zalvario.games.backgammon.settings.PreferenceUtils;
import org.zalvario.games.backgammon.utils.DescUtils;

public class BotStatisticManager {

    private static final String STAT_WIN = "wins";
    private static final String STAT_WIN_MARS = "win_mars";
    private static final String STAT_WIN_HOME_MARS = "win_home_mars";
    private static final String STAT_WIN_KOKS = "win_koks";
    private static final String STAT_WIN_STREAKS = "win_streak";
    private static final String STAT_WIN_MARS_STREAKS = "win_mars_streak";
    private static final String STAT_WIN_KOKS_STREAKS = "win_koks_streak";
    private static final String STAT_WIN_HOME_MARS_STREAKS = "win_home_mars_streak";
    /**
     * The stored key is spelled loose; renaming it would leave already saved losses under the old
     * key.
     */
    private static final String STAT_LOSE = "loose";
    private static final String STAT_LOSE_TILL_END_OVERALL = "lose_till_end_overall";
    private static final String STAT_WIN_OVERALL = "win_overall";
    private static final String STAT_WIN_MARS_OVERALL = "win_mars_overall";
    private static final String STAT_WIN_HOME_MARS_OVERALL = "win_home_mars_overall";
    private static final String STAT_WIN_KOKS_OVERALL = "win_koks_overall";
    private SharedPreferences preferences;

    /**
     * Counts Standard wins only; mars, home mars and koks wins have their own counters, and
     * getAllWins adds all four.
     */
    private long wins;
    private long winsMars;
    private long winsHomeMars;
    private long winsKoks;
    private int winsMarsStreak;
    private int winsKoksStreak;
    private int winsHomeMarsStreak;
    /**
     * Counts consecutive wins of any type, while each typed streak counts consecutive wins of its
     * own type only.
     */
    private long winsStreak;
    private long loses;
    /**
     * Overall counters grow with each win of their type, and reset does not clear them.
     */
    private int winsOverall;
    private int winsMarsOverall;
    private int winsHomeMarsOverall;
    private int winsKoksOverall;
    /**
     * Incremented only by saveLose(false), never when tillEnd is true.
     */
    private int loseTillEndOverall;

    public BotStatisticManager() {
        preferences = PreferenceUtils.get().getLibPreferences();
        wins = preferences.getLong(STAT_WIN, 0);
        winsMars = preferences.getLong(STAT_WIN_MARS, 0);
        winsHomeMars = preferences.getLong(STAT_WIN_HOME_MARS, 0);
        winsKoks = preferences.getLong(STAT_WIN_KOKS, 0);
        winsStreak = preferences.getLong(STAT_WIN_STREAKS, 0);
        winsKoksStreak = preferences.getInt(STAT_WIN_KOKS_STREAKS, 0);
        winsMarsStreak = preferences.getInt(STAT_WIN_MARS_STREAKS, 0);
        winsHomeMarsStreak = preferences.getInt(STAT_WIN_HOME_MARS_STREAKS, 0);
        winsOverall = preferences.getInt(STAT_WIN_OVERALL, 0);
        winsKoksOverall = preferences.getInt(STAT_WIN_KOKS_OVERALL, 0);
        winsMarsOverall = preferences.getInt(STAT_WIN_MARS_OVERALL, 0);
        winsHomeMarsOverall = preferences.getInt(STAT_WIN_HOME_MARS_OVERALL, 0);
        loses = preferences.getLong(STAT_LOSE, 0);
        loseTillEndOverall = preferences.getInt(STAT_LOSE_TILL_END_OVERALL, 0);

        // migrate old counters into the overall ones
        boolean save = false;
        // Seeds an overall counter from its plain counter when only the plain one is set, for
        // example wins 7 and winsOverall 0 give winsOverall 7. Once seeded, it stays nonzero, so
        // later constructions do not copy again.
        if (winsOverall == 0 && wins != 0) {
            winsOverall = (int) wins;
            save = true;
        }
        if (winsMarsOverall == 0 && winsMars != 0) {
            winsMarsOverall = (int) winsMars;
            save = true;
        }
        if (winsHomeMarsOverall == 0 && winsHomeMars != 0) {
            winsHomeMarsOverall = (int) winsHomeMars;
            save = true;
        }
        if (winsKoksOverall == 0 && winsKoks != 0) {
            winsKoksOverall = (int) winsKoks;
            save = true;
        }
        // Writes only when something was seeded, so a plain construction leaves preferences
        // untouched.
        if (save) {
            save();
        }
    }

    public void saveWin(DescUtils.WinType winType) {
        Log.e("APAI", "save win " + winType);
        // Any win type extends this streak; the switch then extends or clears the typed ones.
        // Mars, Mars, Standard gives winsStreak 3 and winsMarsStreak 0.
        winsStreak++;
        switch (winType) {
            case Standard:
                wins++;
                winsOverall++;
                // Standard wins have no typed streak, so all three are cleared.
                winsHomeMarsStreak = winsKoksStreak = winsMarsStreak = 0;
                break;
            case Mars:
                winsMarsStreak++;
                winsHomeMarsStreak = winsKoksStreak = 0;
                winsMars++;
                winsMarsOverall++;
                break;
            case HomeMars:
                winsHomeMarsStreak++;
                winsKoksStreak = winsMarsStreak = 0;
                winsHomeMars++;
                winsHomeMarsOverall++;
                break;
            case Koks:
                winsKoksStreak++;
                winsHomeMarsStreak = winsMarsStreak = 0;
                winsKoks++;
                winsKoksOverall++;
                break;
        }
        save();
    }

    public void reset() {
        // Clears only the plain counters; overall counters, streaks and loseTillEndOverall keep
        // their values, and getGamesPlayed restarts at 0.
        loses = wins = winsMars = winsKoks = winsHomeMars = 0;
        save();
    }

    private void save() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(STAT_WIN, wins);
        editor.putLong(STAT_WIN_MARS, winsMars);
        editor.putLong(STAT_WIN_HOME_MARS, winsHomeMars);
        editor.putLong(STAT_WIN_KOKS, winsKoks);
        editor.putInt(STAT_WIN_OVERALL, winsOverall);
        editor.putInt(STAT_WIN_MARS_OVERALL, winsMarsOverall);
        editor.putInt(STAT_WIN_HOME_MARS_OVERALL, winsHomeMarsOverall);
        editor.putInt(STAT_WIN_KOKS_OVERALL, winsKoksOverall);
        editor.putLong(STAT_WIN_STREAKS, winsStreak);
        editor.putInt(STAT_WIN_MARS_STREAKS, winsMarsStreak);
        editor.putInt(STAT_WIN_HOME_MARS_STREAKS, winsHomeMarsStreak);
        editor.putInt(STAT_WIN_KOKS_STREAKS, winsKoksStreak);
        editor.putLong(STAT_LOSE, loses);
        editor.putInt(STAT_LOSE_TILL_END_OVERALL, loseTillEndOverall);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }

    public void saveLose(boolean tillEnd) {
        // Writes only the keys a loss changes, rather than calling save.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(STAT_LOSE, ++loses);
        // A loss ends every streak, the overall one and the three typed ones.
        winsStreak = winsKoksStreak = winsHomeMarsStreak = winsMarsStreak = 0;
        editor.putLong(STAT_WIN_STREAKS, 0);
        editor.putInt(STAT_WIN_KOKS_STREAKS, 0);
        editor.putInt(STAT_WIN_MARS_STREAKS, 0);
        editor.putInt(STAT_WIN_HOME_MARS_STREAKS, 0);
        if (!tillEnd) {
            loseTillEndOverall++;
            editor.putInt(STAT_LOSE_TILL_END_OVERALL, loseTillEndOverall);
        }
        editor.apply();
    }

    public long getLoses() {
        return loses;
    }

    public long getWins() {
        return wins;
    }

    /**
     * Built from the plain counters, so it counts only games since the last reset, including
     * losses.
     */
    public long getGamesPlayed() {
        return wins + winsMars + winsHomeMars + winsKoks+ loses;
    }

    public long getAllWins() {
        return wins + winsMars + winsHomeMars  + winsKoks;
    }

    public long getWinsMars() {
        return winsMars;
    }

    public long getWinsKoks() {
        return winsKoks;
    }

    public long getWinsHomeMars() {
        return winsHomeMars;
    }

    public int getWinsOverall() {
        return winsOverall;
    }

    public int getWinsMarsOverall() {
        return winsMarsOverall;
    }

    public int getWinsKoksOverall() {
        return winsKoksOverall;
    }

    public int getWinsHomeMarsOverall() {
        return winsHomeMarsOverall;
    }

    public long getWinsStreak() {
        return winsStreak;
    }

    public int getWinsMarsStreak() {
        return winsMarsStreak;
    }

    public int getWinsKoksStreak() {
        return winsKoksStreak;
    }

    public int getWinsHomeMarsStreak() {
        return winsHomeMarsStreak;
    }

    public int getLoseTillEndOverall() {
        return loseTillEndOverall;
    }
}
