/*
 * Defines an achievement that is met when a game ends as a Mars win and the overall Mars win count
 * is at least 100, and supplies its label, name, key and icon resource ids.
 */
package org.zalvario.games.backgammon.achiev.winType;

import java.util.ArrayList;

import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.achiev.Achievement;
import org.zalvario.games.backgammon.achiev.BotAchieveManager;
import org.zalvario.games.backgammon.engine.BotStatisticManager;
import org.zalvario.games.backgammon.rest.model.GameMove;
import org.zalvario.games.backgammon.utils.DescUtils;

public class WinMars100Achieve extends Achievement {

	@Override
	public int getLabelId() {
		return R.string.achieve_mars_attack_label;
	}
	
	@Override
	public int getNameId() {
		return R.string.achieve_mars_attack_name;
	}
	
	@Override
	public int getKeyId() {
		return R.string.achieve_mars_attack_key;
	}
	
	@Override
	public int getIconId() {
		return R.drawable.achieve_m100;
	}

	@Override
	public boolean onGameOver(int myColor, DescUtils.WinType winType, ArrayList<GameMove> moves, int[] dice, BotStatisticManager statManager, ArrayList<BotAchieveManager.DescState> desc) {
		// Both tests must hold: a Mars win with a total of 99 gives false, while 100 or more gives
		// true; the colour, moves, dice and desc list are ignored.
		return winType==DescUtils.WinType.Mars 
				&& statManager.getWinsMarsOverall()>=100;
	}

}
