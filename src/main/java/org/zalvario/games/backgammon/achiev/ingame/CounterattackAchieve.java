/*
 * Awards a chip move after which the count at slot 25 (colour 0) or 24 (colour 1) has grown and
 * one of the move's chips started from the other of those two slots.
 */
package org.zalvario.games.backgammon.achiev.ingame;

import java.util.ArrayList;

import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.achiev.Achievement;
import org.zalvario.games.backgammon.rest.model.GameMove;

public class CounterattackAchieve extends Achievement {

    @Override
    public boolean onMove(int plColor, ArrayList<GameMove> moves, int[] desc, int[] oldDesc) {
        int playerColor = plColor;
        GameMove lastMove = moves.get(moves.size() - 1);

        // This early exit is taken only when all three hold together: the entry is not a chip
        // move, it belongs to the other colour, and the board has more than one cell.
        if (!lastMove.isMove() && playerColor != lastMove.color && desc.length > 1) return false;

        int lastPlayerEnum = playerColor == 0 ? 25 : 24;

        // No growth against oldDesc, e.g. 1 before and 1 after, means no award.
        if (desc[lastPlayerEnum] <= oldDesc[lastPlayerEnum])
            return false;

        int enemy = playerColor == 0 ? 24 : 25;

        // Even indexes of data are source cells, and one match with the slot is enough.
        for (int c = 0; c < lastMove.data.length; c += 2)
            if (lastMove.data[c] == enemy)
                return true;

        return false;
    }

    @Override
    public int getIconId() {
        return R.drawable.achieve_counter;
    }

    @Override
    public int getKeyId() {
        return R.string.achieve_counterattack_key;
    }

    @Override
    public int getLabelId() {
        return R.string.achieve_counterattack_label;
    }

    @Override
    public int getNameId() {
        return R.string.achieve_counterattack_name;
    }

}
