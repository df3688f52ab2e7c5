/*
 * Awards two doubles in a row for the player. The last entry must be the player's dice roll with
 * equal values, and the player's previous dice roll must also be a double.
 */
package org.zalvario.games.backgammon.achiev.ingame;

import java.util.ArrayList;

import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.achiev.Achievement;
import org.zalvario.games.backgammon.rest.model.GameMove;

public class LuckAchieve extends Achievement {

    @Override
    public boolean onMove(int plColor, ArrayList<GameMove> moves, int[] desc, int[] oldDesc) {
        GameMove lastMove = moves.get(moves.size() - 1);
        if (lastMove.color != plColor || !lastMove.isDices()) return false;
        // data[0] and data[1] are the two dice, and equal values make a double.
        if (lastMove.data[0] != lastMove.data[1]) return false;

        // Walks back past the opponent's entries and the player's chip moves, looking only at the
        // player's previous roll. If there is none, the result is false.
        for (int j = moves.size() - 2; j >= 0; j--) {
            if (moves.get(j).color != plColor || !moves.get(j).isDices()) continue;
            if (moves.get(j).data[0] != moves.get(j).data[1]) return false;
            else return true;
        }

        return false;
    }

    @Override
    public int getIconId() {
        return R.drawable.achieve_l2;
    }

    @Override
    public int getKeyId() {
        return R.string.achieve_luck_key;
    }

    @Override
    public int getLabelId() {
        return R.string.achieve_luck_label;
    }

    @Override
    public int getNameId() {
        return R.string.achieve_luck_name;
    }
}
