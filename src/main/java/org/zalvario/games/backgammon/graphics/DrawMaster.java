/*
 * Static helpers for drawing code: rounding a size up to a power of two, splitting a packed colour
 * into float channels, and three-component vector maths on arrays read from given offsets.
 */
package org.zalvario.games.backgammon.graphics;

public final class DrawMaster {

	public static int getNearestPower2(final int base) {
		// Rounds up through the base-2 logarithm: 5 gives 2.32, whose ceiling is 3, so the result
		// is 8.
		double log = Math.log(base) / Math.log(2);
		log = Math.ceil(log);
		return (int) Math.pow(2, (int) log);
	}

	public static float[] splitColor(int color) {
		float[] colors = new float[4];
		// The input is packed ARGB, but the output is ordered red, green, blue, alpha in 0..1;
		// 0x80FF0000 gives {1, 0, 0, 0.502}.
		colors[0] = ((color & 0xff0000) >>> 16) / 255.f;
		colors[1] = ((color & 0x00ff00) >>> 8) / 255.f;
		colors[2] = (color & 0x0000ff) / 255.f;
		colors[3] = ((color & 0xff000000) >>> 24) / 255.f;
		return colors;
	}

	public static void normalizeVector(float[] vector) {
		float length = (float) Math.sqrt(vector[0] * vector[0] + vector[1] * vector[1] + vector[2] * vector[2]);
		vector[0] /= length;
		vector[1] /= length;
		vector[2] /= length;
	}

	public static float getScalarMultipyVector(float[] vector, int offsetI,
			float[] vectorJ, int offsetJ) {
		return vector[offsetI] * vectorJ[offsetJ] + vector[offsetI + 1] * vectorJ[offsetJ + 1] + vector[offsetI + 2] * vectorJ[offsetJ + 2];
	}

	public static float[] getVectorMultiply(float[] vector, int offsetI,
			float[] vectorJ, int offsetJ) {
		// Cross product of the three components at each offset; the fourth slot stays 0.
		float[] result = new float[4];
		result[0] = vector[offsetI + 1] * vectorJ[offsetJ + 2] - vector[offsetI + 2] * vectorJ[offsetJ + 1];
		result[1] = vector[offsetI + 2] * vectorJ[offsetJ] - vector[offsetI] * vectorJ[offsetJ + 2];
		result[2] = vector[offsetI] * vectorJ[offsetJ + 1] - vector[offsetI + 1] * vectorJ[offsetJ];
		return result;
	}

}
