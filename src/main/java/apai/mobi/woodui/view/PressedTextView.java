/*
 * Draws the text shifted 3 pixels right and 2 down while the view is pressed. The background is
 * drawn outside onDraw, so it does not move.
 */
package apai.mobi.woodui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class PressedTextView extends TextView {
    public PressedTextView(Context context) {
        super(context);
    }

    public PressedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PressedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (isPressed()) {
            // Restoring to the saved count undoes the translation before anything else is drawn on
            // this canvas.
            final int save = canvas.save();
            canvas.translate(3, 2);
            super.onDraw(canvas);
            canvas.restoreToCount(save);
        } else {
            super.onDraw(canvas);
        }
    }
}
