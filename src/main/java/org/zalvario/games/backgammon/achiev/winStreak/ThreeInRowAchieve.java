/*
 * Marks an achievement as met when a game ends with a non-null winType while the current win
 * streak of the statistics manager is at least 3, and supplies the resource ids for its label,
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
 * серия из 3 побед
 */
public class ThreeInRowAchieve extends Achievement {

    @Override
    public int getLabelId() {
        return R.string.achieve_2inrow_label;
    }

    @Override
    public int getKeyId() {
        return R.string.achieve_2inrow_key;
    }

    @Override
    public int getNameId() {
        return R.string.achieve_2inrow_name;
    }

    @Override
    public int getIconId() {
        return R.drawable.achieve_w3;
    }

    @Override
    public boolean onGameOver(int botStatsId, DescUtils.WinType winType, ArrayList<GameMove> gameMoves, int[] diceValues, BotStatisticManager statisticManager, ArrayList<BotAchieveManager.DescState> achievements) {
        // The winType check comes first and short-circuits, so a null winType gives false without
        // reading the streak; a streak of 2 fails, while 3 or more passes.
        return (winType != null) && statisticManager.getWinsStreak() >= 3;
    }
}
