/*
 * Marks an achievement as met when a game ends with a non-null winType and the four win counters
 * of the statistics manager add up to at least 5, and supplies the resource ids for its label,
 * key, name and icon.
 */
package org.zalvario.games.backgammon.achiev.winCount;

import java.util.ArrayList;

import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.achiev.Achievement;
import org.zalvario.games.backgammon.achiev.BotAchieveManager;
import org.zalvario.games.backgammon.engine.BotStatisticManager;
import org.zalvario.games.backgammon.rest.model.GameMove;
import org.zalvario.games.backgammon.utils.DescUtils;

public class NoviceAchieve extends Achievement {

    @Override
    public int getLabelId() {
        return R.string.achieve_novice_label;
    }

    @Override
    public int getKeyId() {
        return R.string.achieve_novice_key;
    }

    @Override
    public int getNameId() {
        return R.string.achieve_novice_name;
    }

    @Override
    public boolean onGameOver(int botStatsId, DescUtils.WinType winType, ArrayList<GameMove> gameMoves, int[] diceValues, BotStatisticManager statisticManager, ArrayList<BotAchieveManager.DescState> achievements) {
        // Both parts must hold and the winType check short-circuits, so a null winType gives false
        // without reading counters; e.g. 4 + 1 + 0 + 0 = 5 passes only with a non-null winType.
        return winType != null && (statisticManager.getWinsOverall() + statisticManager.getWinsMarsOverall() + statisticManager.getWinsHomeMarsOverall() + statisticManager.getWinsKoksOverall()) >= 5;
    }

    @Override
    public int getIconId() {
        return R.drawable.achieve_p5;
    }
}
