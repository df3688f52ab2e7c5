/*
 * Defines an achievement that is met by a single game ending as a Koks win, with no count from the
 * statistics manager, and supplies its label, name, key and icon resource ids.
 */
package org.zalvario.games.backgammon.achiev.winType;

import java.util.ArrayList;

import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.achiev.Achievement;
import org.zalvario.games.backgammon.achiev.BotAchieveManager;
import org.zalvario.games.backgammon.engine.BotStatisticManager;
import org.zalvario.games.backgammon.rest.model.GameMove;
import org.zalvario.games.backgammon.utils.DescUtils;

public class WinKoksAchieve extends Achievement {

	@Override
	public int getLabelId() {
		return R.string.achieve_koks_win_label;
	}
	
	@Override
	public int getNameId() {
		return R.string.achieve_koks_win_name;
	}
	
	@Override
	public int getKeyId() {
		return R.string.achieve_koks_win_key;
	}
	
	@Override
	public int getIconId() {
		return R.drawable.achieve_k1;
	}

	@Override
	public boolean onGameOver(int myColor, DescUtils.WinType winType, ArrayList<GameMove> moves, int[] dice, BotStatisticManager statManager, ArrayList<BotAchieveManager.DescState> desc) {
		// Only the win type is compared, so each Koks win qualifies; the colour, moves, dice,
		// statistics manager and desc list go unread.
		return winType==DescUtils.WinType.Koks;
	}

}
