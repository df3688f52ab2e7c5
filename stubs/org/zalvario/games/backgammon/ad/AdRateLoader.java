/*
 * Stand-in for the app's ad glue (the ad service is not rebuilt): there is no ad network to ask for
 * rates, so init does nothing.
 */
package org.zalvario.games.backgammon.ad;

public final class AdRateLoader {

    private AdRateLoader() {
    }

    public static void init() {
    }
}
