package org.zalvario.games.backgammon.engine;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

import org.zalvario.games.backgammon.settings.PreferenceUtils;

/**
 * Java entry points to the native "rules" library for move generation and the bot.
 */
public class Rules {

    public static native void initRandom(Context context);

    static {
        // A load failure is rethrown only on Android VMs, which report "Dalvik". Elsewhere the
        // class still loads, and native calls throw UnsatisfiedLinkError.
        try {
            System.loadLibrary("rules");
        } catch (final UnsatisfiedLinkError e) {
            e.printStackTrace();
            String vmName = System.getProperty("java.vm.name");
            if ("Dalvik".equals(vmName)) {
                throw e;
            }
        }
    }

    private static native int[] getAllMoves(int[] moves, int[] dices);

    public static native void setBlockingRule(int mode);

    private static native int[] getBotMove(int[] moves, int[] dices, boolean hard);

    /**
     * Always on, so every call logs its full input and result arrays.
     */
    public static final boolean LOG = true;

    public static final String TAG = "Rules";

    public static int[] getAllMovesAvailable(int[] moves, int[] dices) {
        if (LOG) {
            Log.d(TAG, "get moves:" + Arrays.toString(moves) + "  dices:" + Arrays.toString(dices));
        }
        int[] result = getAllMoves(moves, dices);
        if (LOG) {
            Log.d(TAG, "available moves:" + Arrays.toString(result));
        }
        return result;
    }

    public static int[] getBotMoves(int[] moves, int[] dices, PreferenceUtils.LevelAI mode) {
        if (LOG) {
            Log.d(TAG, "get bot moves:" + Arrays.toString(moves) + "  dices:" + Arrays.toString(dices));
        }
        // Only Hard maps to true, and every other level gets the non-hard bot.
        int[] result = getBotMove(moves, dices, mode == PreferenceUtils.LevelAI.Hard);
        if (LOG) {
            Log.d(TAG, "bot moves:" + Arrays.toString(result));
        }
        return result;
    }

}
