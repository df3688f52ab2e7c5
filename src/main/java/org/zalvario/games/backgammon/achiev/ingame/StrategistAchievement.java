/*
 * Awards the player when the opponent's chip move contains no chip movements at all, that is, when
 * its data is null or empty.
 */
package org.zalvario.games.backgammon.achiev.ingame;

import java.util.ArrayList;

import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.achiev.Achievement;
import org.zalvario.games.backgammon.rest.model.GameMove;

public class StrategistAchievement extends Achievement {

    private static final String TAG = "StrategistAchievement";

    /**
     * Trigger:
     * check last move is not Dices move;
     * check last move belongs to enemy;
     * check last move carries no chip moves
     */
    @Override
    public boolean onMove(int plColor, ArrayList<GameMove> moves, int[] desc, int[] oldDesc) {
        GameMove lastMove = moves.get(moves.size() - 1);

        // plColor ^ 1 flips 0 to 1 and 1 to 0, giving the opponent's colour. data is tested for
        // null before its length is read, so a null array is never dereferenced.
        return lastMove.isMove() && lastMove.color == (plColor ^ 1) &&
                (lastMove.data == null || lastMove.data.length == 0);
    }

    @Override
    public int getIconId() {
        return R.drawable.achieve_caesar;
    }

    @Override
    public int getKeyId() {
        return R.string.achieve_strategist_key;
    }

    @Override
    public int getLabelId() {
        return R.string.achieve_strategist_label;
    }

    @Override
    public int getNameId() {
        return R.string.achieve_strategist_name;
    }
}
