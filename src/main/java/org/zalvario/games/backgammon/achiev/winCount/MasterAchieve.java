/*
 * Marks an achievement as met once the four win counters of the statistics manager add up to at
 * least 500, and supplies the resource ids for its label, key, name and icon.
 */
package org.zalvario.games.backgammon.achiev.winCount;

import java.util.ArrayList;

import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.achiev.Achievement;
import org.zalvario.games.backgammon.achiev.BotAchieveManager;
import org.zalvario.games.backgammon.engine.BotStatisticManager;
import org.zalvario.games.backgammon.rest.model.GameMove;
import org.zalvario.games.backgammon.utils.DescUtils;

public class MasterAchieve extends Achievement {

    @Override
    public int getLabelId() {
        return R.string.achieve_master_label;
    }

    @Override
    public int getKeyId() {
        return R.string.achieve_master_key;
    }

    @Override
    public int getNameId() {
        return R.string.achieve_master_name;
    }

    @Override
    public int getIconId() {
        return R.drawable.achieve_p500;
    }

    @Override
    public boolean onGameOver(int botStatsId, DescUtils.WinType winType, ArrayList<GameMove> gameMoves, int[] diceValues, BotStatisticManager statisticManager, ArrayList<BotAchieveManager.DescState> achievements) {
        // Only the statistics manager is read, so how this game ended does not matter; e.g. 450 +
        // 30 + 15 + 5 = 500 passes, while a total of 499 does not.
        return (statisticManager.getWinsOverall() + statisticManager.getWinsMarsOverall() + statisticManager.getWinsHomeMarsOverall() + statisticManager.getWinsKoksOverall()) >= 500;
    }
}
