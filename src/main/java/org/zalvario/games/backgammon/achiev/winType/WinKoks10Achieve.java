/*
 * Defines an achievement that is met when a game ends as a Koks win and the overall Koks win count
 * is at least ten, and supplies its label, name, key and icon resource ids.
 */
package org.zalvario.games.backgammon.achiev.winType;

import java.util.ArrayList;

import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.achiev.Achievement;
import org.zalvario.games.backgammon.achiev.BotAchieveManager;
import org.zalvario.games.backgammon.engine.BotStatisticManager;
import org.zalvario.games.backgammon.rest.model.GameMove;
import org.zalvario.games.backgammon.utils.DescUtils;

public class WinKoks10Achieve extends Achievement {

	@Override
	public int getLabelId() {
		return R.string.achieve_koks10_label;
	}
	
	@Override
	public int getNameId() {
		return R.string.achieve_koks10_name;
	}
	
	@Override
	public int getKeyId() {
		return R.string.achieve_koks10_key;
	}
	
	@Override
	public int getIconId() {
		return R.drawable.achieve_k10;
	}

	@Override
	public boolean onGameOver(int myColor, DescUtils.WinType winType, ArrayList<GameMove> moves, int[] dice, BotStatisticManager statManager, ArrayList<BotAchieveManager.DescState> desc) {
		// A Koks win with a total of 9 gives false, while 10 or more gives true; any other win
		// type gives false whatever the count.
		return winType==DescUtils.WinType.Koks 
				&& statManager.getWinsKoksOverall()>=10;
	}

}
