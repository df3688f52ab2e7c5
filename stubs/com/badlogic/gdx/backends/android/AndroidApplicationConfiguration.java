// Stand-in for gdx-backend-android's com.badlogic.gdx.backends.android.AndroidApplicationConfiguration:
// only the fields the project sets (see AndroidFragmentApplication in this folder).
package com.badlogic.gdx.backends.android;

import com.badlogic.gdx.backends.android.surfaceview.ResolutionStrategy;

/**
 * resolutionStrategy is null here, FillResolutionStrategy in libGDX.
 */
public class AndroidApplicationConfiguration {
    /** Multisampling: nothing is drawn here, so it is only kept. */
    public int numSamples = 0;
    /** Measures the game view; null takes the size the layout offers. */
    public ResolutionStrategy resolutionStrategy;
}
