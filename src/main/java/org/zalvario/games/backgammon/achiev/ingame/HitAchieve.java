/*
 * Awards a chip move after which the count at slot 25 (colour 0) or 24 (colour 1) is higher than
 * before the move. It compares desc with oldDesc and logs both boards through Timber.
 */
package org.zalvario.games.backgammon.achiev.ingame;

import java.util.ArrayList;
import java.util.Arrays;

import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.achiev.Achievement;
import org.zalvario.games.backgammon.rest.model.GameMove;

import timber.log.Timber;

public class HitAchieve extends Achievement {

    @Override
    public boolean onMove(int plColor, ArrayList<GameMove> moves, int[] desc, int[] oldDesc) {
        // Starts true, so only the comparison below can clear it.
        boolean result = true;
        GameMove lastMove = moves.get(moves.size() - 1);
        // Returns early only when all three conditions hold together: not a chip move, other
        // colour, board longer than one cell.
        if (!lastMove.isMove() && plColor != lastMove.color && desc.length > 1) return false;

        int lastPlayerEnum = plColor == 0 ? 25 : 24;

        Timber.d("plColor:{} \n moves:{} ", plColor, moves);
        Timber.d("Old Desc :" + Arrays.toString(oldDesc));
        Timber.d("New Desc :" + Arrays.toString(desc));

        // E.g. old 0 and new 1 keeps true; an equal or lower count gives false.
        if (desc[lastPlayerEnum] <= oldDesc[lastPlayerEnum]) {
            result = false;
        }

        return result;
    }

    @Override
    public int getIconId() {
        return R.drawable.achieve_hit;
    }

    @Override
    public int getKeyId() {
        return R.string.achieve_hit_key;
    }

    @Override
    public int getLabelId() {
        return R.string.achieve_hit_label;
    }

    @Override
    public int getNameId() {
        return R.string.achieve_hit_name;
    }
}
