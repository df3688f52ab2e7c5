/*
 * Draws the layout's children shifted 3 pixels right and 3 down while the layout is pressed. Only
 * dispatchDraw is offset, so the layout's own background stays in place.
 */
package apai.mobi.woodui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class PressedLinearLayout extends LinearLayout {
    public PressedLinearLayout(Context context) {
        super(context);
    }

    public PressedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PressedLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (isPressed()) {
            // Saving and restoring keeps the shift from leaking into later drawing on the same
            // canvas.
            final int save = canvas.save();
            canvas.translate(3, 3);
            super.dispatchDraw(canvas);
            canvas.restoreToCount(save);
        } else {
            super.dispatchDraw(canvas);
        }
    }
}
