/*
 * Unlocks at game end once the bot statistics add up to at least 100 finished games.
 */
package org.zalvario.games.backgammon.achiev.gameCount;

import java.util.ArrayList;

import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.achiev.Achievement;
import org.zalvario.games.backgammon.achiev.BotAchieveManager;
import org.zalvario.games.backgammon.engine.BotStatisticManager;
import org.zalvario.games.backgammon.rest.model.GameMove;
import org.zalvario.games.backgammon.utils.DescUtils;

public class Games100Achieve extends Achievement {

    @Override
    public boolean onGameOver(int color, DescUtils.WinType type, ArrayList<GameMove> moves, int[] desc, BotStatisticManager botStatisticManager, ArrayList<BotAchieveManager.DescState> history) {
        // Adds the four overall win counters and the losses-till-end counter; for example 60 + 20
        // + 10 + 5 + 5 = 100 passes the check, while 99 does not.
        int count = botStatisticManager.getWinsOverall() + botStatisticManager.getWinsMarsOverall() + botStatisticManager.getWinsHomeMarsOverall() + botStatisticManager.getWinsKoksOverall() +
                botStatisticManager.getLoseTillEndOverall();
        return count >= 100;
    }

    @Override
    public int getNameId() {
        return R.string.achieve_game100_name;
    }

    @Override
    public int getKeyId() {
        // BotAchieveManager stores the unlock time under the string behind this id, so renaming
        // that string makes an earned achievement look locked again.
        return R.string.achieve_game100_key;
    }

    @Override
    public int getIconId() {
        return R.drawable.achieve_f100;
    }

    @Override
    public int getLabelId() {
        return R.string.achieve_game100_label;
    }
}
