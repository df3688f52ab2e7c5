/*
 * Stand-in for the app's interstitial glue (the ad service is not rebuilt): load finds no ad, and show
 * has nothing to show.
 */
package org.zalvario.games.backgammon.ad;

import android.app.Activity;

public final class InterstitialAdHelper {
    private static final InterstitialAdHelper INSTANCE = new InterstitialAdHelper();

    private InterstitialAdHelper() {
    }

    public static InterstitialAdHelper get() {
        return INSTANCE;
    }

    public void load(Activity activity) {
    }

    public void show(Activity activity) {
    }
}
