/*
 * Keeps every achievement in one of two groups, still locked or already obtained, and unlocks
 * locked ones as a game against the bot is played. The constructor reads each achievement's unlock
 * time from shared preferences and puts it into a group by whether that time is zero. During a
 * game, onMove records each move and board and asks each locked achievement whether it was earned.
 * onGameOver asks again with the final board, the win type and the statistics manager. Anything
 * earned leaves the locked list, joins the obtained set and has its time stored by save, while the
 * move and board history can travel through a Bundle and is reset by clear.
 */
package org.zalvario.games.backgammon.achiev;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.zalvario.games.backgammon.achiev.gameCount.Games1000Achieve;
import org.zalvario.games.backgammon.achiev.gameCount.Games100Achieve;
import org.zalvario.games.backgammon.achiev.gameCount.Games10Achieve;
import org.zalvario.games.backgammon.achiev.gameCount.GamesAchieve;
import org.zalvario.games.backgammon.achiev.ingame.BlockAchieve;
import org.zalvario.games.backgammon.achiev.ingame.ColdBloodAchieve;
import org.zalvario.games.backgammon.achiev.ingame.CounterattackAchieve;
import org.zalvario.games.backgammon.achiev.ingame.GambitAchieve;
import org.zalvario.games.backgammon.achiev.ingame.GunAchieve;
import org.zalvario.games.backgammon.achiev.ingame.HitAchieve;
import org.zalvario.games.backgammon.achiev.ingame.HostageAchieve;
import org.zalvario.games.backgammon.achiev.ingame.LuckAchieve;
import org.zalvario.games.backgammon.achiev.ingame.PacifistAchieve;
import org.zalvario.games.backgammon.achiev.ingame.SkyScraperAchieve;
import org.zalvario.games.backgammon.achiev.ingame.StrategistAchievement;
import org.zalvario.games.backgammon.achiev.ingame.TankAchieve;
import org.zalvario.games.backgammon.achiev.ingame.TrioLuckAchieve;
import org.zalvario.games.backgammon.achiev.ingame.VergeAchievement;
import org.zalvario.games.backgammon.achiev.ingame.WillToWinAchieve;
import org.zalvario.games.backgammon.achiev.winCount.AmateurAchieve;
import org.zalvario.games.backgammon.achiev.winCount.FirstWinAchieve;
import org.zalvario.games.backgammon.achiev.winCount.LegendAchieve;
import org.zalvario.games.backgammon.achiev.winCount.MasterAchieve;
import org.zalvario.games.backgammon.achiev.winCount.NoviceAchieve;
import org.zalvario.games.backgammon.achiev.winCount.PersistentAchieve;
import org.zalvario.games.backgammon.achiev.winCount.WinnerAchieve;
import org.zalvario.games.backgammon.achiev.winStreak.FiveInRowAchieve;
import org.zalvario.games.backgammon.achiev.winStreak.TenInRowAchieve;
import org.zalvario.games.backgammon.achiev.winStreak.ThreeInRowAchieve;
import org.zalvario.games.backgammon.achiev.winType.MarsTrioAchieve;
import org.zalvario.games.backgammon.achiev.winType.WinHomeMars25Achieve;
import org.zalvario.games.backgammon.achiev.winType.WinHomeMars5Achieve;
import org.zalvario.games.backgammon.achiev.winType.WinHomeMarsAchieve;
import org.zalvario.games.backgammon.achiev.winType.WinKoks100Achieve;
import org.zalvario.games.backgammon.achiev.winType.WinKoks10Achieve;
import org.zalvario.games.backgammon.achiev.winType.WinKoksAchieve;
import org.zalvario.games.backgammon.achiev.winType.WinMars100Achieve;
import org.zalvario.games.backgammon.achiev.winType.WinMars10Achieve;
import org.zalvario.games.backgammon.achiev.winType.WinMarsAchieve;
import org.zalvario.games.backgammon.engine.BotStatisticManager;
import org.zalvario.games.backgammon.rest.model.GameMove;
import org.zalvario.games.backgammon.settings.PreferenceUtils;
import org.zalvario.games.backgammon.utils.DescUtils;

import timber.log.Timber;

public class BotAchieveManager {

    private final String TAG = "BotAchieveManager";
    /**
     * Bundle keys shared by saveToBundle and loadFromBundle; both sides must use the same strings
     * or the restored game history is empty.
     */
    private final String BUNDLE_ACHIEVE_LIST_KEY = "achieve list";
    private final String BUNDLE_ACHIEVE_DESC_HISTORY_KEY = "achieve desc history";
    protected final String IS_KEY = "is_";

    private SharedPreferences preferences;
    private Resources resources;

    //УПРАВЛЕНИЕ СТАТИСТИКОЙ
    private BotStatisticManager botStatisticManager;

    //СОСТОЯНИЕ
    private ArrayList<GameMove> moves;
    /**
     * Board snapshots, one per move whose isMove() is true, so this list can be shorter than
     * moves; each entry is a copy taken at that moment.
     */
    private ArrayList<DescState> descHistory;

    //ЛОГИКА
    private ArrayList<Achievement> achievements;
    /**
     * After construction each achievement sits in exactly one of achievements (locked) and this
     * set (obtained); onMove and onGameOver move entries from the first to the second.
     */
    private Set<Achievement> obtainedAchievements;
    /**
     * One shared instance per achievement for the whole process; the constructor writes name and
     * date into these same objects, so every manager works on the same instances.
     */
    static final List<Achievement> ALL_ACHIEVEMENT;

    static {
        ALL_ACHIEVEMENT = new ArrayList<>();
        ALL_ACHIEVEMENT.add(new GamesAchieve());
        ALL_ACHIEVEMENT.add(new Games10Achieve());
        ALL_ACHIEVEMENT.add(new Games100Achieve());
        ALL_ACHIEVEMENT.add(new Games1000Achieve());
        ALL_ACHIEVEMENT.add(new BlockAchieve());
        ALL_ACHIEVEMENT.add(new ColdBloodAchieve());
        ALL_ACHIEVEMENT.add(new LuckAchieve());
        ALL_ACHIEVEMENT.add(new SkyScraperAchieve());
        ALL_ACHIEVEMENT.add(new StrategistAchievement());
        ALL_ACHIEVEMENT.add(new TankAchieve());
        ALL_ACHIEVEMENT.add(new TrioLuckAchieve());
        ALL_ACHIEVEMENT.add(new VergeAchievement());
        ALL_ACHIEVEMENT.add(new WillToWinAchieve());
        ALL_ACHIEVEMENT.add(new CounterattackAchieve());
        ALL_ACHIEVEMENT.add(new GambitAchieve());
        ALL_ACHIEVEMENT.add(new GunAchieve());
        ALL_ACHIEVEMENT.add(new HitAchieve());
        ALL_ACHIEVEMENT.add(new HostageAchieve());
        ALL_ACHIEVEMENT.add(new PacifistAchieve());
        ALL_ACHIEVEMENT.add(new AmateurAchieve());
        ALL_ACHIEVEMENT.add(new FirstWinAchieve());
        ALL_ACHIEVEMENT.add(new LegendAchieve());
        ALL_ACHIEVEMENT.add(new MasterAchieve());
        ALL_ACHIEVEMENT.add(new NoviceAchieve());
        ALL_ACHIEVEMENT.add(new PersistentAchieve());
        ALL_ACHIEVEMENT.add(new WinnerAchieve());
        ALL_ACHIEVEMENT.add(new FiveInRowAchieve());
        ALL_ACHIEVEMENT.add(new TenInRowAchieve());
        ALL_ACHIEVEMENT.add(new ThreeInRowAchieve());
        ALL_ACHIEVEMENT.add(new MarsTrioAchieve());
        ALL_ACHIEVEMENT.add(new WinHomeMarsAchieve());
        ALL_ACHIEVEMENT.add(new WinHomeMars5Achieve());
        ALL_ACHIEVEMENT.add(new WinHomeMars25Achieve());
        ALL_ACHIEVEMENT.add(new WinKoksAchieve());
        ALL_ACHIEVEMENT.add(new WinKoks10Achieve());
        ALL_ACHIEVEMENT.add(new WinKoks100Achieve());
        ALL_ACHIEVEMENT.add(new WinMarsAchieve());
        ALL_ACHIEVEMENT.add(new WinMars10Achieve());
        ALL_ACHIEVEMENT.add(new WinMars100Achieve());
    }

    /**
     * A stored time of 0L, which is also the default for a missing key, means the achievement is
     * not yet obtained and goes into the locked list scanned by onMove and onGameOver.
     */
    public BotAchieveManager(Resources resources, BotStatisticManager botStatisticManager) {
        this.botStatisticManager = botStatisticManager;
        preferences = PreferenceUtils.get().getLibPreferences();
        this.resources = resources;

        moves = new ArrayList<>();
        descHistory = new ArrayList<>();

        achievements = new ArrayList<>();
        obtainedAchievements = new HashSet<>();
        for (Achievement a: ALL_ACHIEVEMENT) {
            // The string behind the key resource id is the preferences key; save writes under the
            // same string, so changing that resource detaches an achievement from its stored time.
            String keyString = resources.getString(a.getKeyId());
            a.setName(resources.getString(a.getNameId()));
            a.setDate(preferences.getLong(keyString, 0L));
            if (a.getDate() == 0) {
                achievements.add(a);
            } else {
                obtainedAchievements.add(a);
            }
        }
    }

    /**
     * Анализ состояния доски и возврат полученных ачивок
     *
     * @param color   - цвет
     * @param move - ход
     * @param desc - состояние доски
     * @return - полученные ачивки
     */
    public List<Achievement> onMove(int color, GameMove move, int[] desc) {
        Timber.d("onMove :" + move + " \n " + Arrays.toString(desc) + " playerColor:" + color);
        List<Achievement> newAchieves = new ArrayList<>();

        // Every move is recorded, but a board snapshot is added only when isMove() is true.
        moves.add(move);
        if (move.isMove()) {
            descHistory.add(new DescState(desc));
        }

        int[] prevDesc;
        // With two or more snapshots the previous board is the second-to-last one; with snapshots
        // A, B, C it is B. With fewer, a copy of the start position is passed, so the shared
        // START_DESC array itself is never handed to an achievement.
        if (descHistory.size() > 1) {
            prevDesc = descHistory.get(descHistory.size() - 2).desc;
        } else {
            prevDesc = Arrays.copyOf(DescUtils.START_DESC, DescUtils.START_DESC.length);
        }

        // Walking from the end lets remove(i) run inside the loop without skipping items: removing
        // index 5 only shifts entries above 5, which were already visited.
        for (int i = achievements.size() - 1; i >= 0; --i) {
            Achievement a = achievements.get(i);
            if (a.onMove(color, moves, desc, prevDesc)) {
                achievements.remove(i);
                newAchieves.add(a);
            }
        }

        if (newAchieves.size() > 0) {
            Timber.d("ACHIEVES:" + newAchieves.toString());
        }

        // Runs even when nothing was earned; then no key is written.
        save(newAchieves);
        return newAchieves;
    }

    void save(List<Achievement> newAchieves) {
        // All achievements earned in one call share this single timestamp, which also becomes
        // their in-memory date.
        long currentDate = System.currentTimeMillis();
        obtainedAchievements.addAll(newAchieves);
        SharedPreferences.Editor prefsEdit = preferences.edit();
        for (Achievement a: newAchieves) {
            a.setDate(currentDate);
            String keyString = resources.getString(a.getKeyId());
            prefsEdit.putLong(keyString, currentDate);
        }
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        prefsEdit.apply();
    }

    /**
     * Анализ состояния доски и возврат полученных ачивок
     *
     * @param color   - цвет
     * @param desc - описание
     * @param win - тип победы
     * @return - полученные ачивки
     */

    public List<Achievement> onGameOver(int color, int[] desc, DescUtils.WinType win) {
        // Same backward scan as onMove, but achievements also receive the win type, the statistics
        // manager and the whole board history; one earned here is never checked again.
        List<Achievement> newAchieves =  new ArrayList<>();
        for (int i = achievements.size() - 1; i >= 0; --i) {
            Achievement a = achievements.get(i);
            if (a.onGameOver(color, win, moves, desc, botStatisticManager, descHistory)) {
                achievements.remove(i);
                newAchieves.add(a);
            }
        }
        save(newAchieves);
        return newAchieves;
    }

    /**
     * Returns the static list itself, shared by all managers, in the order it was filled.
     */
    public List<Achievement> getAllAchievements() {
        return ALL_ACHIEVEMENT;
    }

    /**
     * Returns the live set, which later save calls keep adding to.
     */
    public Set<Achievement> getObtainedAchievements() {
        return obtainedAchievements;
    }

    /**
     * Only per-game state is stored; the locked and obtained groups are rebuilt from preferences
     * by the constructor.
     */
    public void saveToBundle(Bundle bundle) {
        bundle.putParcelableArrayList(BUNDLE_ACHIEVE_LIST_KEY, moves);
        bundle.putParcelableArrayList(BUNDLE_ACHIEVE_DESC_HISTORY_KEY, descHistory);
    }

    public void loadFromBundle(Bundle bundle) {
        // Replaces both lists with the ones in the bundle, which is expected to come from
        // saveToBundle.
        moves = bundle.getParcelableArrayList(BUNDLE_ACHIEVE_LIST_KEY);
        descHistory = bundle.getParcelableArrayList(BUNDLE_ACHIEVE_DESC_HISTORY_KEY);
    }

    /**
     * Linear search over the shared list by key resource id; returns that shared instance, or null
     * if no achievement uses the id.
     */
    public static Achievement findByKey(int keyResId) {
        for (Achievement a: ALL_ACHIEVEMENT) {
            if (a.getKeyId() == keyResId) {
                return a;
            }
        }
        return null;
    }

    /**
     * Resets only the per-game history; which achievements are obtained stays unchanged.
     */
    public void clear() {
        moves.clear();
        descHistory.clear();
    }

    /**
     * Wraps one board array so the history can be put into a Bundle as a Parcelable list.
     */
    public static class DescState implements Parcelable {
        public int desc[];

        public DescState() {}

        /**
         * Copies the array so later changes to the caller's board do not alter the stored history.
         */
        public DescState(int[] testing) {
            desc = Arrays.copyOf(testing, testing.length);
        }

        /**
         * Reads back the array written by writeToParcel; reads must follow the same order as
         * writes.
         */
        public DescState(Parcel source) {
            desc = source.createIntArray();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeIntArray(desc);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Android uses this field to rebuild DescState objects from a parcel.
         */
        public static final Parcelable.Creator<DescState> CREATOR = new Parcelable.Creator<DescState>() {
            public DescState createFromParcel(Parcel in) {
                return new DescState(in);
            }

            public DescState[] newArray(int size) {
                return new DescState[size];
            }
        };
    }
}
