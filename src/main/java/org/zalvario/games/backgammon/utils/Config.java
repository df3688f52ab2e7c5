/*
 * Fills app-wide settings from resources in init: isBig is set when the integer resource wui_sw
 * exceeds 320, and three localized strings used as chat prefixes are loaded. The string fields
 * stay null until init runs.
 */
package org.zalvario.games.backgammon.utils;

import android.content.Context;
import android.content.res.Resources;

import library.apai.mobi.woodui.R;

public class Config {

    public static boolean isBig = false;

    public static void init(Context context) {
        Resources r = context.getResources();
        int smallestWidth = context.getResources().getInteger(R.integer.wui_sw);
        int smallestScreenWidth = Math.min(r.getDisplayMetrics().widthPixels, r.getDisplayMetrics().heightPixels);
        isBig = smallestWidth > 320;
        STRING_FROM = context.getResources().getString(org.zalvario.games.backgammon.R.string.from);
        STRING_TO = context.getResources().getString(org.zalvario.games.backgammon.R.string.to);

        SYSTEM = context.getResources().getString(org.zalvario.games.backgammon.R.string.game_chat_system);
    }

    public static String STRING_FROM;
    public static String STRING_TO;

    public static String SYSTEM;
}
