/*
 * Defines an achievement that is met when a game ends as a HomeMars win and the overall HomeMars
 * win count is at least five, and supplies its label, name, key and icon resource ids.
 */
package org.zalvario.games.backgammon.achiev.winType;

import java.util.ArrayList;

import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.achiev.Achievement;
import org.zalvario.games.backgammon.achiev.BotAchieveManager;
import org.zalvario.games.backgammon.engine.BotStatisticManager;
import org.zalvario.games.backgammon.rest.model.GameMove;
import org.zalvario.games.backgammon.utils.DescUtils;

public class WinHomeMars5Achieve extends Achievement {

	@Override
	public int getLabelId() {
		return R.string.achieve_home_mars5_label;
	}
	
	@Override
	public int getNameId() {
		return R.string.achieve_home_mars5_name;
	}
	
	@Override
	public int getKeyId() {
		return R.string.achieve_home_mars5_key;
	}
	
	@Override
	public int getIconId() {
		return R.drawable.achieve_d5;
	}

	@Override
	public boolean onGameOver(int myColor, DescUtils.WinType winType, ArrayList<GameMove> moves, int[] dice, BotStatisticManager statManager, ArrayList<BotAchieveManager.DescState> desc) {
		// Both tests must hold: a HomeMars win with a total of 4 gives false, while 5 or more
		// gives true; any other win type gives false whatever the count.
		return winType==DescUtils.WinType.HomeMars 
				&& statManager.getWinsHomeMarsOverall()>=5;
	}

}
