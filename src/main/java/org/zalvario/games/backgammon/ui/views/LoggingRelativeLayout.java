/*
 * RelativeLayout that behaves like the base class but writes every size change and layout pass to
 * the error log under the tag APAI.
 */
package org.zalvario.games.backgammon.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

public class LoggingRelativeLayout extends RelativeLayout {
    public LoggingRelativeLayout(Context context) {
        super(context);
    }

    public LoggingRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoggingRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.e("APAI", "Layout onSizeChanged:" + w + ", " + h);
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        super.onLayout(changed, l, t, r, b);
        // Bounds are logged as left, top -> right, bottom in parent coordinates. The Layout prefix
        // tells these lines apart from the pager's lines under the same tag.
        Log.e("APAI", "Layout onLayout:" + l + ", " + t + " -> " + r + ", " + b);
    }
}
