/*
 * Awards a won game in which slot 25 (colour 0) or 24 (colour 1) never held a positive count in
 * any recorded board state; this is the same slot whose growth HitAchieve rewards. An empty
 * history counts as a success.
 */
package org.zalvario.games.backgammon.achiev.ingame;

import java.util.ArrayList;

import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.achiev.Achievement;
import org.zalvario.games.backgammon.achiev.BotAchieveManager;
import org.zalvario.games.backgammon.engine.BotStatisticManager;
import org.zalvario.games.backgammon.rest.model.GameMove;
import org.zalvario.games.backgammon.utils.DescUtils;

public class PacifistAchieve extends Achievement {

    @Override
    public boolean onGameOver(int plColor, DescUtils.WinType win, ArrayList<GameMove> moves, int[] desc,
                              BotStatisticManager botStat, ArrayList<BotAchieveManager.DescState> history) {

        // A null win means no award.
        if (win == null) return false;

        int lastPlayerEnum = plColor == 0 ? 25 : 24;

        // One positive snapshot anywhere in the history cancels the award.
        for (BotAchieveManager.DescState state : history) {
            if (state.desc[lastPlayerEnum] > 0) return false;
        }

        return true;
    }

    @Override
    public int getIconId() {
        return R.drawable.achieve_pacific;
    }

    @Override
    public int getKeyId() {
        return R.string.achieve_pacifist_key;
    }

    @Override
    public int getLabelId() {
        return R.string.achieve_pacifist_label;
    }

    @Override
    public int getNameId() {
        return R.string.achieve_pacifist_name;
    }
}
