/*
 * Awards whenever slot 25 (colour 0) or 24 (colour 1) holds at least three after the last entry.
 * Unlike HitAchieve it ignores oldDesc, so it reports true on every checked entry while the count
 * stays at three or more.
 */
package org.zalvario.games.backgammon.achiev.ingame;

import java.util.ArrayList;

import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.achiev.Achievement;
import org.zalvario.games.backgammon.rest.model.GameMove;

public class HostageAchieve extends Achievement {

    @Override
    public boolean onMove(int plColor, ArrayList<GameMove> moves, int[] desc, int[] oldDesc) {
        GameMove lastMove = moves.get(moves.size() - 1);

        // Exits only when all three conditions hold at once.
        if (!lastMove.isMove() && plColor != lastMove.color && desc.length > 1) return false;

        int lastPlayerEnum = plColor == 0 ? 25 : 24;

        if (desc[lastPlayerEnum] >= 3)
            return true;

        return false;
    }

    @Override
    public int getIconId() {
        return R.drawable.achieve_hostage;
    }

    @Override
    public int getKeyId() {
        return R.string.achieve_hostage_key;
    }

    @Override
    public int getLabelId() {
        return R.string.achieve_hostage_label;
    }

    @Override
    public int getNameId() {
        return R.string.achieve_hostage_name;
    }
}
