package org.zalvario.games.backgammon;

import android.content.Context;

import org.zalvario.games.backgammon.utils.Utils;

/**
 * Helpers of the older screens; only what the rules screen reads.
 */
public class Lib {

	public static String readRawTextFile(Context context, int resId) {
		return Utils.readRawTextFile(context, resId);
	}
}
