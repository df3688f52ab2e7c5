/*
 * Holds a number and an Android Rect, with no behavior.
 */
package org.zalvario.games.backgammon;

import android.graphics.Rect;

public class DescTriangle {
	int no;
	Rect rect;
}
