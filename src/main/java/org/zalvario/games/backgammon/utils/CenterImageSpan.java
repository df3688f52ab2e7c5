/*
 * Image span that centres its drawable vertically in the text line. getSize widens the line's font
 * metrics when the image is taller than the font and reports the image width. draw shifts the
 * canvas so the image sits midway between the line's top and bottom. Both read the drawable
 * through getCachedDrawable, which holds it by weak reference and asks ImageSpan again once it has
 * been collected. The drawable's bounds decide both size and placement.
 */
package org.zalvario.games.backgammon.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import java.lang.ref.WeakReference;

public class CenterImageSpan extends ImageSpan {

    public CenterImageSpan(Context context, int resourceId) {
        super(context, resourceId);
    }

    public CenterImageSpan(Drawable drawable) {
        super(drawable, 0);
    }

    public int getSize(Paint paint, CharSequence text,
                       int start, int end,
                       Paint.FontMetricsInt fm) {
        Drawable d = getCachedDrawable();
        Rect rect = d.getBounds();

        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;

            // Example: font height 40 and image height 60 give distance 10, so ascent and top move
            // up 10 and descent and bottom move down 10, centring the extra height.
            if (drHeight > fontHeight) {
                int distance = (drHeight-fontHeight)/ 2;
                fm.ascent = (fmPaint.ascent - distance) ;
                fm.descent = (fmPaint.descent + distance);
                fm.top = (fmPaint.top - distance);
                fm.bottom = (fmPaint.bottom + distance);
            } else {
                // An image no taller than the font rests on the baseline: the line reserves
                // rect.bottom above it and nothing below.
                fm.ascent = -rect.bottom;
                fm.descent = 0;
                fm.top = fm.ascent;
                fm.bottom = 0;
            }
        }

        return rect.right;
    }


    public void draw(Canvas canvas, CharSequence text,
                     int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        Drawable drawable = getCachedDrawable();
        canvas.save();

        int transY = top + (bottom-top-drawable.getBounds().height())/2;

        canvas.translate(x, transY);
        drawable.draw(canvas);
        canvas.restore();

    }

    private Drawable getCachedDrawable() {
        WeakReference<Drawable> wr = mDrawableRef;
        Drawable d = null;

        if (wr != null)
            d = wr.get();

        if (d == null) {
            d = getDrawable();
            mDrawableRef = new WeakReference<>(d);
        }

        return d;
    }

    private WeakReference<Drawable> mDrawableRef;
}
