/*
 * Marks an achievement as met when a game ends with a non-null winType while the current win
 * streak of the statistics manager is at least 10, and supplies the resource ids for its label,
 * key, name and icon.
 */
package org.zalvario.games.backgammon.achiev.winStreak;

import java.util.ArrayList;

import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.achiev.Achievement;
import org.zalvario.games.backgammon.achiev.BotAchieveManager;
import org.zalvario.games.backgammon.engine.BotStatisticManager;
import org.zalvario.games.backgammon.rest.model.GameMove;
import org.zalvario.games.backgammon.utils.DescUtils;

/**
 * серия из 10 побед
 */
public class TenInRowAchieve extends Achievement {

    @Override
    public int getLabelId() {
        return R.string.achieve_10inrow_label;
    }

    @Override
    public int getKeyId() {
        return R.string.achieve_10inrow_key;
    }

    @Override
    public int getNameId() {
        return R.string.achieve_10inrow_name;
    }

    @Override
    public int getIconId() {
        return R.drawable.achieve_w10;
    }

    @Override
    public boolean onGameOver(int botStatsId, DescUtils.WinType winType, ArrayList<GameMove> gameMoves, int[] diceValues, BotStatisticManager statisticManager, ArrayList<BotAchieveManager.DescState> achievements) {
        // For an int streak, greater than 9 means at least 10: a streak of 9 fails and 10 passes;
        // a null winType gives false before the streak is read.
        return (winType != null) && statisticManager.getWinsStreak() > 9;
    }
}
