/*
 * Awards an achievement when, right after the player moves chips, six or more consecutive cells
 * each hold at least two of the player's chips before the highest cell holding an opponent chip.
 * Colour 1's board goes through DescUtils.reverseDesc first, so one scan can serve both colours.
 */
package org.zalvario.games.backgammon.achiev.ingame;

import java.util.ArrayList;

import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.achiev.Achievement;
import org.zalvario.games.backgammon.rest.model.GameMove;
import org.zalvario.games.backgammon.utils.DescUtils;

public class BlockAchieve extends Achievement {


    @Override
    public boolean onMove(int plColor, ArrayList<GameMove> moves, int[] desc, int[] oldDesc) {
        boolean result = false;
        GameMove lastMove = moves.get(moves.size() - 1);

        // Only the player's own chip move is checked; dice rolls and the opponent's entries never
        // count.
        if (lastMove.color != plColor || !lastMove.isMove()) return false;

        if (plColor == 1) {
            desc = DescUtils.reverseDesc(desc);
        }

        // find last opponent chip
        int endPos;
        // Scans down from cell 23. If no cell is negative, the loop ends with endPos at -1 and the
        // run scan below does nothing.
        for (endPos = 23; endPos >= 0; endPos--) {
            if (desc[endPos] < 0) break;
        }

        int counter = 0;
        for (int ptr = 0; ptr < endPos; ptr++) {
            if (desc[ptr] > 1) {
                counter++;
            } else {
                counter = 0;
            }

            // Example: cells 3 to 8 each holding 2, with an opponent chip at cell 15, make counter
            // reach 6 at cell 8; a cell with one or no chips resets it.
            if (counter >= 6) {
                result = true;
                break;
            }

        }

        return result;
    }

    @Override
    public int getIconId() {
        return R.drawable.achieve_wall;
    }

    @Override
    public int getKeyId() {
        return R.string.achieve_block_key;
    }

    @Override
    public int getLabelId() {
        return R.string.achieve_block_label;
    }

    @Override
    public int getNameId() {
        return R.string.achieve_block_name;
    }
}
