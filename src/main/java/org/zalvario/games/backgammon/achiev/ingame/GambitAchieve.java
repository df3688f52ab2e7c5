/*
 * Awards a won game if the count at slot 24 (colour 0) or 25 (colour 1) was positive in any
 * recorded board state. An empty history yields no award.
 */
package org.zalvario.games.backgammon.achiev.ingame;

import java.util.ArrayList;

import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.achiev.Achievement;
import org.zalvario.games.backgammon.achiev.BotAchieveManager;
import org.zalvario.games.backgammon.engine.BotStatisticManager;
import org.zalvario.games.backgammon.rest.model.GameMove;
import org.zalvario.games.backgammon.utils.DescUtils;

public class GambitAchieve extends Achievement {

    @Override
    public boolean onGameOver(int plColor, DescUtils.WinType win, ArrayList<GameMove> moves, int[] desc,
                              BotStatisticManager botStat, ArrayList<BotAchieveManager.DescState> history) {

        // A null win means no award.
        if (win == null) return false;

        int targetEnum = plColor == 0 ? 24 : 25;

        // One snapshot with a positive count is enough; it does not matter whether the slot
        // emptied again later.
        for (BotAchieveManager.DescState state : history) {
            if (state.desc[targetEnum] > 0) return true;
        }

        return false;
    }

    @Override
    public int getIconId() {
        return R.drawable.achieve_gambit;
    }

    @Override
    public int getKeyId() {
        return R.string.achieve_gambit_key;
    }

    @Override
    public int getLabelId() {
        return R.string.achieve_gambit_label;
    }

    @Override
    public int getNameId() {
        return R.string.achieve_gambit_name;
    }
}
