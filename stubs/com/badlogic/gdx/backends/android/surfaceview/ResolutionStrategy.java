// Stand-in for gdx-backend-android's com.badlogic.gdx.backends.android.surfaceview.ResolutionStrategy:
// how the game view measures itself (see AndroidFragmentApplication in this folder).
package com.badlogic.gdx.backends.android.surfaceview;

public interface ResolutionStrategy {

    MeasuredDimension calcMeasures(final int widthMeasureSpec, final int heightMeasureSpec);

    class MeasuredDimension {
        public final int width;
        public final int height;

        public MeasuredDimension(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }
}
