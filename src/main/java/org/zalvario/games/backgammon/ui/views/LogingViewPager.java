/*
 * ViewPager that behaves like the base class but logs each size change and layout pass at error
 * level under the tag APAI. These lines lack the Layout prefix used by LoggingRelativeLayout, so
 * the two can be told apart in one log.
 */
package org.zalvario.games.backgammon.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import androidx.viewpager.widget.ViewPager;

public class LogingViewPager extends ViewPager {
    public LogingViewPager(final Context context) {
        super(context);
    }

    public LogingViewPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.e("APAI", "onSizeChanged:" + w + ", " + h);
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        super.onLayout(changed, l, t, r, b);
        Log.e("APAI", "onLayout:" + l + ", " + t + " -> " + r + ", " + b);
    }
}
