/*
 * Marks an achievement as met once the four win counters of the statistics manager add up to at
 * least 25, and supplies the resource ids for its label, key, name and icon.
 */
package org.zalvario.games.backgammon.achiev.winCount;

import java.util.ArrayList;

import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.achiev.Achievement;
import org.zalvario.games.backgammon.achiev.BotAchieveManager;
import org.zalvario.games.backgammon.engine.BotStatisticManager;
import org.zalvario.games.backgammon.rest.model.GameMove;
import org.zalvario.games.backgammon.utils.DescUtils;

public class AmateurAchieve extends Achievement {

    @Override
    public int getLabelId() {
        return R.string.achieve_amateur_label;
    }

    @Override
    public int getKeyId() {
        return R.string.achieve_amateur_key;
    }

    @Override
    public int getNameId() {
        return R.string.achieve_amateur_name;
    }

    @Override
    public int getIconId() {
        return R.drawable.achieve_p25;
    }

    @Override
    public boolean onGameOver(int botStatsId, DescUtils.WinType winType, ArrayList<GameMove> gameMoves, int[] diceValues, BotStatisticManager statisticManager, ArrayList<BotAchieveManager.DescState> achievements) {
        // Only the statistics manager is read, so how this game ended does not matter; e.g. 20 + 3
        // + 1 + 1 = 25 passes, while a total of 24 does not.
        return (statisticManager.getWinsOverall() + statisticManager.getWinsMarsOverall() + statisticManager.getWinsHomeMarsOverall() + statisticManager.getWinsKoksOverall()) >= 25;
    }
}
