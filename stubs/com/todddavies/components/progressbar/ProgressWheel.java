/*
 * Stand-in for Todd Davies' ProgressWheel widget (not served): a plain spinner, an arc that turns
 * while spin() is in force, nothing after stopSpinning().
 */
package com.todddavies.components.progressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ProgressWheel extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean spinning;
    private int angle;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(0xB7, 0x81, 0x2F));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
    }

    public void spin() {
        spinning = true;
        invalidate();
    }

    public void stopSpinning() {
        spinning = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!spinning) return;
        canvas.drawArc(6, 6, getWidth() - 6, getHeight() - 6, angle, 90, false, paint);
        angle = (angle + 10) % 360;
        postInvalidateDelayed(30);
    }
}
