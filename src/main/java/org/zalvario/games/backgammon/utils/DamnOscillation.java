/*
 * Interpolator returning 1 − e^(−resistance·t²)·cos(frequency·t): 0 at t = 0, oscillating, pinned
 * to exactly 1 at t = 1.
 */
package org.zalvario.games.backgammon.utils;

import android.view.animation.Interpolator;

public class DamnOscillation implements Interpolator {

    public float frequency = 8f;
    public float resistance = 6f;

    public DamnOscillation() {}

    public float getInterpolation(float t) {
        if (t == 1) return 1;
        return (float) -(Math.exp(-resistance * t * t) * Math.cos(frequency * t))+1;
    }

}
