/*
 * Marks an achievement as met when a game ends with a non-null winType, and supplies the resource
 * ids for its icon, key, label and name.
 */
package org.zalvario.games.backgammon.achiev.winCount;

import java.util.ArrayList;

import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.achiev.Achievement;
import org.zalvario.games.backgammon.achiev.BotAchieveManager;
import org.zalvario.games.backgammon.engine.BotStatisticManager;
import org.zalvario.games.backgammon.rest.model.GameMove;
import org.zalvario.games.backgammon.utils.DescUtils;

/**
 * Первая кровь
 */
public class FirstWinAchieve extends Achievement {
    @Override
    public int getIconId() {
        return R.drawable.achieve_p1;
    }

    @Override
    public int getKeyId() {
        return R.string.achieve_first_win_key;
    }

    @Override
    public int getLabelId() {
        return R.string.achieve_first_win_label;
    }

    @Override
    public int getNameId() {
        return R.string.achieve_first_win_name;
    }

    @Override
    public boolean onGameOver(int botStatsId, DescUtils.WinType winType, ArrayList<GameMove> gameMoves, int[] diceValues, BotStatisticManager statisticManager, ArrayList<BotAchieveManager.DescState> achievements) {
        // Statistics, moves and dice are ignored: any non-null winType makes this true, whatever
        // kind of win it names, and null makes it false, so the first game passing a non-null
        // winType meets it.
        return winType != null;
    }
}
