/*
 * Awards a won game if, in some recorded board state, six consecutive cells held opponent chips
 * after the player's lowest-numbered chip. Colour 1's snapshots pass through DescUtils.reverseDesc
 * so that checkOnBlock can read every board with the player's chips as positive counts.
 */
package org.zalvario.games.backgammon.achiev.ingame;

import java.util.ArrayList;

import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.achiev.Achievement;
import org.zalvario.games.backgammon.achiev.BotAchieveManager;
import org.zalvario.games.backgammon.engine.BotStatisticManager;
import org.zalvario.games.backgammon.rest.model.GameMove;
import org.zalvario.games.backgammon.utils.DescUtils;

public class TankAchieve extends Achievement {

    @Override
    public boolean onGameOver(int plColor, DescUtils.WinType win, ArrayList<GameMove> moves, int[] desc,
                              BotStatisticManager botStat, ArrayList<BotAchieveManager.DescState> history) {

        if (win == null) return false;

        // Stops at the first qualifying snapshot.
        for (BotAchieveManager.DescState state : history) {
            if (plColor == 0 ? checkOnBlock(state.desc) :
                    checkOnBlock(DescUtils.reverseDesc(state.desc))) {
                return true;
            }
        }

        return false;
    }

    private boolean checkOnBlock(int[] desc) {

        // find first chip for player
        int beginPos;
        // If slot 24 holds chips, the scan starts at cell 0; otherwise it starts just after the
        // lowest cell with a positive count.
        int barChips = desc[24];
        if (barChips > 0) {
            beginPos = -1;
        } else {
            // The search covers the whole array, slots 24 and 25 included. With no positive cell,
            // beginPos equals desc.length and the run scan is skipped.
            for (beginPos = 0; beginPos < desc.length; beginPos++) {
                if (desc[beginPos] > 0) break;
            }
        }

        boolean result = false;
        int counter = 0;
        // Runs to the end of the array, not just to cell 23. Example: player chip at cell 2, cells
        // 3 and 4 empty, cells 5 to 10 negative, so counter reaches 6 at cell 10.
        for (int ptr = beginPos + 1; ptr < desc.length; ptr++) {
            if (desc[ptr] < 0) {
                counter++;
            } else {
                counter = 0;
            }

            if (counter >= 6) {
                result = true;
                break;
            }

        }

        return result;
    }

    @Override
    public int getIconId() {
        return R.drawable.achieve_tank;
    }

    @Override
    public int getKeyId() {
        return R.string.achieve_tank_key;
    }

    @Override
    public int getLabelId() {
        return R.string.achieve_tank_label;
    }

    @Override
    public int getNameId() {
        return R.string.achieve_tank_name;
    }
}
