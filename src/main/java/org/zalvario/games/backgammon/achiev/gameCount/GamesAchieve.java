/*
 * Unlocks at the end of the first game reported to a manager while it is still locked, because its
 * check succeeds without any condition.
 */
package org.zalvario.games.backgammon.achiev.gameCount;

import java.util.ArrayList;

import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.achiev.Achievement;
import org.zalvario.games.backgammon.achiev.BotAchieveManager;
import org.zalvario.games.backgammon.engine.BotStatisticManager;
import org.zalvario.games.backgammon.rest.model.GameMove;
import org.zalvario.games.backgammon.utils.DescUtils;

public class GamesAchieve extends Achievement {

    @Override
    public boolean onGameOver(int color, DescUtils.WinType type, ArrayList<GameMove> moves, int[] desc, BotStatisticManager botStatisticManager, ArrayList<BotAchieveManager.DescState> history) {
        // Color, win type, board, history and statistics are all ignored; any finished game
        // counts, win or loss.
        return true;
    }

    @Override
    public int getNameId() {
        return R.string.achieve_first_game_name;
    }

    @Override
    public int getKeyId() {
        // The string behind this id is the preferences key for the unlock time; changing it would
        // make the achievement locked again.
        return R.string.achieve_first_game_key;
    }

    @Override
    public int getIconId() {
        return R.drawable.achieve_f1;
    }

    @Override
    public int getLabelId() {
        return R.string.achieve_first_game_label;
    }
}
