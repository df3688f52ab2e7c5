/*
 * Awards three doubles in a row for the player: the current dice entry plus the player's two
 * previous rolls. The opponent's entries and chip moves in between are skipped.
 */
package org.zalvario.games.backgammon.achiev.ingame;

import java.util.ArrayList;

import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.achiev.Achievement;
import org.zalvario.games.backgammon.rest.model.GameMove;

public class TrioLuckAchieve extends Achievement {

    @Override
    public boolean onMove(int plColor, ArrayList<GameMove> moves, int[] desc, int[] oldDesc) {
        boolean result = true;
        GameMove lastMove = moves.get(moves.size() - 1);
        if (lastMove.color != plColor || !lastMove.isDices()) return false;
        if (lastMove.data[0] != lastMove.data[1]) return false;

        // The current double counts as the first. The walk stops at the player's first non-double
        // roll or once three doubles are found.
        int counter = 1;
        for (int j = moves.size() - 2; j >= 0; j--) {
            if (!moves.get(j).isDices() || moves.get(j).color != plColor) continue;
            if (moves.get(j).data[0] != moves.get(j).data[1]) break;
            else {
                counter++;
                if (counter == 3) break;
            }
        }

        // E.g. rolls 5-5, 3-1, 2-2, 4-4 (oldest first) reach only 2 and give false, while 6-6,
        // 2-2, 4-4 reach 3 and give true.
        if (counter < 3) result = false;

        return result;
    }

    @Override
    public int getIconId() {
        return R.drawable.achieve_l3;
    }

    @Override
    public int getKeyId() {
        return R.string.achieve_luck_master_key;
    }

    @Override
    public int getLabelId() {
        return R.string.achieve_luck_master_label;
    }

    @Override
    public int getNameId() {
        return R.string.achieve_luck_master_name;
    }
}
