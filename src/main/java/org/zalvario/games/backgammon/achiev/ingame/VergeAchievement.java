package org.zalvario.games.backgammon.achiev.ingame;

import java.util.ArrayList;

import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.achiev.Achievement;
import org.zalvario.games.backgammon.achiev.BotAchieveManager;
import org.zalvario.games.backgammon.engine.BotStatisticManager;
import org.zalvario.games.backgammon.rest.model.GameMove;
import org.zalvario.games.backgammon.utils.DescUtils;

/**
 * Verge achievement: the game ends with the opponent having a single chip left on the board.
 */
public class VergeAchievement extends Achievement {

    @Override
    public boolean onGameOver(int plColor, DescUtils.WinType win, ArrayList<GameMove> moves, int[] desc,
                              BotStatisticManager botStat, ArrayList<BotAchieveManager.DescState> history) {

        // A null win means no award; only the final board desc is examined.
        if (win == null) return false;

        boolean result = false;

        // interval makes opponent chips positive and the player's own chips negative, so the
        // player's chips on the board lower the sum.
        int interval = plColor == 0 ? -1 : 1;
        int accum = 0;

        for (int ptr = 0; ptr < 24; ptr++) {
            if (desc[ptr] != 0)
                accum += (desc[ptr] * interval);
            // Once the running sum exceeds 1 the loop stops and the result stays false.
            if (accum > 1) break;
        }

        // E.g. for colour 0, a single opponent chip at cell 5 (value -1) with every other cell
        // empty gives 1 and true. Slots 24 and 25 are not summed.
        if (accum == 1) result = true;

        return result;
    }

    @Override
    public int getIconId() {
        return R.drawable.achieve_alone;
    }

    @Override
    public int getKeyId() {
        return R.string.achieve_verge_key;
    }

    @Override
    public int getLabelId() {
        return R.string.achieve_verge_label;
    }

    @Override
    public int getNameId() {
        return R.string.achieve_verge_name;
    }
}
