/*
 * Awards a chip move by the player after which a single cell holds at least CELLS_THRESHOLD of the
 * player's chips. Colour 0's chips are positive counts and colour 1's are negative.
 */
package org.zalvario.games.backgammon.achiev.ingame;

import java.util.ArrayList;

import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.achiev.Achievement;
import org.zalvario.games.backgammon.rest.model.GameMove;

public class SkyScraperAchieve extends Achievement {

    /**
     * Minimum stack height, compared against the raw count for colour 0 and its negation for
     * colour 1.
     */
    public static final int CELLS_THRESHOLD = 9;

    @Override
    public boolean onMove(int plColor, ArrayList<GameMove> moves, int[] desc, int[] oldDesc) {
        GameMove lastMove = moves.get(moves.size() - 1);
        if (!lastMove.isMove()) return false;
        if (lastMove.color != plColor) return false;

        // Scans cells 0 to 23 only. Cell 0 is excluded for colour 0 and cell 12 for colour 1, so a
        // stack there never counts, and colours other than 0 and 1 never match.
        for (int c = 0; c < 24; c++)
            if (plColor == 0) {
                if (desc[c] >= CELLS_THRESHOLD && c != 0)
                    return true;
            } else if (plColor == 1) {
                if (desc[c] <= -CELLS_THRESHOLD && c != 12)
                    return true;
            }

        return false;
    }

    @Override
    public int getIconId() {
        return R.drawable.achieve_pyramid_alt;
    }

    @Override
    public int getKeyId() {
        return R.string.achieve_skyscraper_key;
    }

    @Override
    public int getLabelId() {
        return R.string.achieve_skyscraper_label;
    }

    @Override
    public int getNameId() {
        return R.string.achieve_skyscraper_name;
    }
}
