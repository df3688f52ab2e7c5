/*
 * Awards a won game in which the player never bore a chip off from any cell other than the three
 * nearest the exit. onGameOver walks every chip move the player made and hands its from/to pairs
 * to checkWrongThrowOut, which reports any pair that lands on 26 or 27 from another cell.
 */
package org.zalvario.games.backgammon.achiev.ingame;

import java.util.ArrayList;

import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.achiev.Achievement;
import org.zalvario.games.backgammon.achiev.BotAchieveManager;
import org.zalvario.games.backgammon.engine.BotStatisticManager;
import org.zalvario.games.backgammon.rest.model.GameMove;
import org.zalvario.games.backgammon.utils.DescUtils;

public class ColdBloodAchieve extends Achievement {

    @Override
    public boolean onGameOver(int plColor, DescUtils.WinType win, ArrayList<GameMove> moves, int[] desc,
                              BotStatisticManager botStat, ArrayList<BotAchieveManager.DescState> history) {

        // A null win means the game was not won, so nothing is awarded.
        if (win == null) return false;

        // A single offending pair in any of the player's moves cancels the award; dice entries and
        // the opponent's moves are skipped.
        for (GameMove move : moves) {
            if (move.isMove() && move.color == plColor) {
                if (checkWrongThrowOut(move.data, plColor)) {
                    return false;
                }
            }
        }


        return true;
    }

    /**
     * data holds from/to pairs (data[0] from, data[1] to, and so on). A pair counts as offending
     * when its destination is 26 or 27 and its source is not one of the three allowed cells.
     */
    private boolean checkWrongThrowOut(int[] data, int plColor) {

        int winPoint1 = 26;
        int winPoint2 = 27;

        // The allowed cells are 23, 22, 21 for colour 0 and 0, 1, 2 for any other colour; e.g.
        // pair (20, 26) for colour 0 returns true, while pair (21, 27) does not.
        int corWinPoint0 = plColor == 0 ? 23 : 0;
        int corWinPoint1 = plColor == 0 ? 22 : 1;
        int corWinPoint2 = plColor == 0 ? 21 : 2;

        for (int pos = 0; pos < data.length; pos += 2) {
            if (data[pos + 1] == winPoint1 || data[pos + 1] == winPoint2) {
                if (!(data[pos] == corWinPoint0 || data[pos] == corWinPoint1 || data[pos] == corWinPoint2)) {
                    return true;
                }
            }

        }

        return false;
    }

    @Override
    public int getIconId() {
        return R.drawable.achieve_ice;
    }

    @Override
    public int getKeyId() {
        return R.string.achieve_cold_blood_key;
    }

    @Override
    public int getLabelId() {
        return R.string.achieve_cold_blood_label;
    }

    @Override
    public int getNameId() {
        return R.string.achieve_cold_blood_name;
    }
}
