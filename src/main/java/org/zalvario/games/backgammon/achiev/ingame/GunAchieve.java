/*
 * Awards a won game in which the count at slot 25 (colour 0) or 24 (colour 1) rose by a total of
 * at least five across the recorded board history. Each step compares a snapshot with the one
 * before it.
 */
package org.zalvario.games.backgammon.achiev.ingame;

import java.util.ArrayList;

import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.achiev.Achievement;
import org.zalvario.games.backgammon.achiev.BotAchieveManager;
import org.zalvario.games.backgammon.engine.BotStatisticManager;
import org.zalvario.games.backgammon.rest.model.GameMove;
import org.zalvario.games.backgammon.utils.DescUtils;

public class GunAchieve extends Achievement {

    @Override
    public boolean onGameOver(int plColor, DescUtils.WinType win, ArrayList<GameMove> moves, int[] desc,
                              BotStatisticManager botStat, ArrayList<BotAchieveManager.DescState> history) {

        if (win == null) return false;

        int targetEnum;
        int lastTargetEnum = plColor == 0 ? 25 : 24;

        int accum = 0;
        // Starting at 1 gives every snapshot a predecessor, so fewer than two snapshots means no
        // award. Only rises are added and drops are ignored: counts 0,1,0,2,1,3 add 1+2+2 = 5 and
        // return true at the last step.
        for (int ptr = 1; ptr < history.size(); ptr++) {
            // targetEnum here holds the slot's count in the current snapshot, not an index.
            targetEnum = history.get(ptr).desc[lastTargetEnum];
            if (targetEnum > history.get(ptr - 1).desc[lastTargetEnum])
                accum += targetEnum - history.get(ptr - 1).desc[lastTargetEnum];

            if (accum >= 5) return true;
        }

        return false;
    }

    @Override
    public int getIconId() {
        return R.drawable.achieve_gun;
    }

    @Override
    public int getKeyId() {
        return R.string.achieve_gun_key;
    }

    @Override
    public int getLabelId() {
        return R.string.achieve_gun_label;
    }

    @Override
    public int getNameId() {
        return R.string.achieve_gun_name;
    }
}
