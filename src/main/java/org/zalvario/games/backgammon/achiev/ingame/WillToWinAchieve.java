package org.zalvario.games.backgammon.achiev.ingame;

import java.util.ArrayList;

import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.achiev.Achievement;
import org.zalvario.games.backgammon.achiev.BotAchieveManager;
import org.zalvario.games.backgammon.engine.BotStatisticManager;
import org.zalvario.games.backgammon.rest.model.GameMove;
import org.zalvario.games.backgammon.utils.DescUtils;

/**
 * Triggers when at some point of the game the player's pip count exceeded the opponent's by at least POINTS.
 */
public class WillToWinAchieve extends Achievement {

    private static final int POINTS = 30;

    @Override
    public boolean onGameOver(int plColor, DescUtils.WinType win, ArrayList<GameMove> moves, int[] desc,
                              BotStatisticManager botStat, ArrayList<BotAchieveManager.DescState> history) {

        if (win == null) return false;

        boolean result = false;
        // delta keeps the value of the last snapshot examined, so after the loop it is at least
        // POINTS only if the loop broke on a qualifying snapshot. An empty history leaves it at 0.
        int delta = 0;

        for (BotAchieveManager.DescState state : history) {
            delta = calcPointsDelta(state);
            // calcPointsDelta measures from colour 0's side, and negating it gives colour 1's
            // view.
            if (plColor == 1) delta = -delta;
            if (delta >= POINTS) {
                break;
            }
        }

        if (delta >= POINTS) result = true;

        return result;
    }

    /**
     * Sums pips per colour: each chip on slot 24 or 25 counts 25, a positive cell c counts 24 - c
     * for colour 0, and a negative cell c counts c + 1 for colour 1. Example: one chip on slot 24
     * plus 3 on cell 4 gives p0 = 25 + 60 = 85; two colour 1 chips on cell 20 give p1 = 42; delta
     * is 43.
     */
    private int calcPointsDelta(BotAchieveManager.DescState state) {
        int p0 = state.desc[24] * 25;
        int p1 = state.desc[25] * 25;

        for (int c = 0; c < 24; c++) {
            if (state.desc[c] > 0) {
                p0 += state.desc[c] * (24 - c);
            } else if (state.desc[c] < 0) {
                p1 += (-state.desc[c] * (c + 1));
            }
        }

        return p0 - p1;
    }

    @Override
    public int getIconId() {
        return R.drawable.achieve_will;
    }

    @Override
    public int getKeyId() {
        return R.string.achieve_will_key;
    }

    @Override
    public int getLabelId() {
        return R.string.achieve_will_label;
    }

    @Override
    public int getNameId() {
        return R.string.achieve_will_name;
    }
}
