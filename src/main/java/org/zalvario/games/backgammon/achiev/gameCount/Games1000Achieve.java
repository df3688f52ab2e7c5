/*
 * Unlocks at game end once the bot statistics add up to at least 1000 finished games.
 */
package org.zalvario.games.backgammon.achiev.gameCount;

import java.util.ArrayList;

import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.achiev.Achievement;
import org.zalvario.games.backgammon.achiev.BotAchieveManager;
import org.zalvario.games.backgammon.engine.BotStatisticManager;
import org.zalvario.games.backgammon.rest.model.GameMove;
import org.zalvario.games.backgammon.utils.DescUtils;

public class Games1000Achieve extends Achievement {

    @Override
    public boolean onGameOver(int color, DescUtils.WinType type, ArrayList<GameMove> moves, int[] desc, BotStatisticManager botStatisticManager, ArrayList<BotAchieveManager.DescState> history) {
        // Sums the overall wins, mars wins, home-mars wins and koks wins counters plus the
        // losses-till-end counter; for example 600 + 200 + 100 + 50 + 50 = 1000, which unlocks it.
        int count = botStatisticManager.getWinsOverall() + botStatisticManager.getWinsMarsOverall() + botStatisticManager.getWinsHomeMarsOverall() + botStatisticManager.getWinsKoksOverall() +
                botStatisticManager.getLoseTillEndOverall();
        return count >= 1000;
    }

    @Override
    public int getNameId() {
        return R.string.achieve_game1000_name;
    }

    @Override
    public int getKeyId() {
        // The string behind this id is the preferences key under which BotAchieveManager stores
        // the unlock time, so changing it loses a stored unlock.
        return R.string.achieve_game1000_key;
    }

    @Override
    public int getIconId() {
        return R.drawable.achieve_f1000;
    }

    @Override
    public int getLabelId() {
        return R.string.achieve_game1000_label;
    }
}
