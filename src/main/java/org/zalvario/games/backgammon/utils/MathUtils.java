package org.zalvario.games.backgammon.utils;

/**
 * Interpolation helpers in the GLSL manner, for inputs in [0, 1].
 */
public class MathUtils {

    /** GLSL smoothstep(0, 1, x): eases in and out. */
    public static float smoothStep(float x) {
        return x * x * (3 - 2 * x);
    }

    /** GLSL mix: a at t = 0, b at t = 1. */
    public static float mix(float a, float b, float t) {
        return a + (b - a) * t;
    }
}
