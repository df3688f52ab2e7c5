package org.zalvario.games.backgammon.utils;

import android.view.View;

import com.badlogic.gdx.backends.android.surfaceview.ResolutionStrategy;

/**
 * Measures the surface to the size offered by the layout.
 */
public class LayoutResolutionStrategy implements ResolutionStrategy {

    //  default resolution
	@Override
	public MeasuredDimension calcMeasures(int widthMeasureSpec, int heightMeasureSpec) {
		// The surface takes the whole size the layout offers, and falls back to 0 when the size is
		// unspecified.
		int width = View.getDefaultSize(0, widthMeasureSpec);
		int height= View.getDefaultSize(0, heightMeasureSpec);
        return new ResolutionStrategy.MeasuredDimension(width, height);
	}
}
