/*
 * Stand-in for the app's banner glue (the ad service is not rebuilt): it puts no banner into the
 * container the game screen gives it.
 */
package org.zalvario.games.backgammon.ad;

import android.app.Activity;
import android.view.ViewGroup;

public class AdsController {

    public AdsController(Activity activity, ViewGroup container) {
    }
}
