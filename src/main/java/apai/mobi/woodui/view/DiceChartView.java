/*
 * Draws a pie chart of die outcomes. setPercentValues turns raw counts into percentages rounded to
 * hundredths, and onSizeChanged fits a centred circle to the view. onDraw paints one slice per
 * value and then a legend box for each slice. Each legend holds the matching die-face drawable and
 * its percentage. getLegendPoint places it along the slice's middle angle, out at the view's edge.
 */
package apai.mobi.woodui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.core.util.Pair;

import java.util.ArrayList;

import library.apai.mobi.woodui.R;

public class DiceChartView extends View {
    private static final String TAG = "DiceChartView";
    private static final float TEXT_SIZE_K = 0.8f;
    private static final float RADIUS_K = 1.0f;
    private static final int[] COLORS = new int[]{-2577540, -4813470, -8102603, -9748203, -11588083, -13362173};
    private static final int TEXT_COLOR = -11789568;
    private ArrayList<Pair<Integer, Float>> listValues;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * One face per value, indexed directly by slice index, so at most six values can be drawn.
     */
    private Drawable[] diceDrawables = new Drawable[6];
    private Rect textBounds = new Rect();
    private Rect legendBounds = new Rect();
    private Paint legendPaint = new Paint();
    private RectF circleRectf;

    public DiceChartView(Context context) {
        super(context);
        init();
    }

    public DiceChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DiceChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        diceDrawables[0] = getResources().getDrawable(R.drawable.wui_cube1_sm);
        diceDrawables[1] = getResources().getDrawable(R.drawable.wui_cube2_sm);
        diceDrawables[2] = getResources().getDrawable(R.drawable.wui_cube3_sm);
        diceDrawables[3] = getResources().getDrawable(R.drawable.wui_cube4_sm);
        diceDrawables[4] = getResources().getDrawable(R.drawable.wui_cube5_sm);
        diceDrawables[5] = getResources().getDrawable(R.drawable.wui_cube6_sm);
        paint.setColor(TEXT_COLOR);
        // Text height follows the dice image height so the percentage lines up with the face in
        // the legend.
        paint.setTextSize(diceDrawables[0].getIntrinsicHeight() * TEXT_SIZE_K);
        legendPaint.setStyle(Paint.Style.FILL);
        legendPaint.setColor(-1845493761);
    }

    /**
     * Shares are computed in hundredths of a percent with integer division. For counts {1, 1, 1}
     * the total is 3, the first two get 3333 each (33.33%) and the last gets 10000 - 6666 = 3334
     * (33.34%). An all-zero input keeps the previous values.
     */
    public void setPercentValues(long[] data) {
        int all = 0;
        for (final long aData : data) {
            all += aData;
        }
        if (all == 0) {
            return;
        }
        listValues = new ArrayList<>(6);
        int sum = 0;
        for (int i = 0; i < data.length - 1; i++) {
            int val = (int) (data[i] * 10000L / all);
            listValues.add(new Pair<>(i, val / 100F));
            sum += val;
        }
        // the last slice takes the remainder so the total is exactly 100%
        listValues.add(new Pair<>(data.length - 1, (10000 - sum) / 100F));
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
        float radius = Math.min(w, h) / 2F * RADIUS_K;
        circleRectf = new RectF(w / 2 - radius, h / 2 - radius, w / 2 + radius, h / 2 + radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (listValues == null) return;
        if (getHeight() == 0 || getWidth() == 0) return; //nothing to draw
        float start = 0, sweep;
        for (int i = 0; i < listValues.size(); i++) {
            paint.setColor(COLORS[i % COLORS.length]);
            sweep = listValues.get(i).second / 100F * 360F;
            canvas.drawArc(circleRectf, start, sweep, true, paint);
            start = start + sweep;
        }
        // Legends are drawn in a second pass so no later slice paints over an earlier legend;
        // start - sweep / 2 is the middle angle of slice i.
        start = 0;
        for (int i = 0; i < listValues.size(); i++) {
            sweep = listValues.get(i).second / 100F * 360F;
            start += sweep;
            drawDiceValue(canvas, i, listValues.get(i).second, start - sweep / 2);
        }
    }

    private void drawDiceValue(Canvas canvas, int diceIdx, Float percent, float centerAngle) {
        final Drawable drawable = diceDrawables[diceIdx];
        final int w = drawable.getIntrinsicWidth(), h = drawable.getIntrinsicHeight();
        String valueStr = percent + "%";
        paint.getTextBounds(valueStr, 0, valueStr.length(), textBounds);
        // The requested width covers the image, the text and margins. The height is half the image
        // height plus a margin, because the returned point is the legend's left edge at its
        // vertical centre.
        Point legendLeftTop = getLegendPoint(centerAngle, textBounds.width() + w + 10, h / 2 + 4);
        if (legendLeftTop == null) return;
        drawable.setBounds(legendLeftTop.x + 2, legendLeftTop.y - h / 2, legendLeftTop.x + w + 2, legendLeftTop.y + h / 2);
        canvas.drawRect(legendLeftTop.x, legendLeftTop.y - h / 2 - 2, legendLeftTop.x + w + textBounds.width() + 6, legendLeftTop.y + h / 2 + 2, legendPaint);
        drawable.draw(canvas);
        // textBounds.top is negative, so subtracting half of it moves the baseline down to centre
        // the text on the point.
        canvas.drawText(valueStr, legendLeftTop.x + w + 2, legendLeftTop.y - textBounds.top / 2, paint);
    }

    /**
     * Angles are canvas degrees, clockwise from the positive x axis, so 0 to 90 is the lower
     * right. Folding into 0..90 and keeping the offset signs lets one computation serve every
     * quadrant. On the left half the width is zeroed because the legend extends rightward from the
     * point.
     */
    private Point getLegendPoint(float alpha, int legendWidth, int legendHeight) {
        float alpha0 = alpha % 360; //normalize
        // fold the angle into the first quadrant and remember the signs of the offset from the center
        int shiftX = -1, shiftY = 1;
        if (alpha0 >= 90 && alpha0 < 180) {
            alpha0 = 180 - alpha0;
            legendWidth = 0;
        } else if (alpha0 >= 180 && alpha0 < 270) {
            alpha0 -= 180;
            legendWidth = 0;
            shiftY = -1;
        } else if (alpha0 >= 270) {
            alpha0 = 360 - alpha0;
            shiftY = -1;
            shiftX = 1;
        } else {
            shiftX = 1;
        }
        // alphaVer is the angle to the corner of the area the legend may reach. Below it the point
        // lies on the vertical edge, and above it on the horizontal edge. For a 200 by 200 view
        // with width 60, height 20 and angle 45, alphaVer is atan(80 / 40), about 63.4, so x = 40,
        // y = 40 and the point is (140, 140).
        float alphaVer = (float) Math.toDegrees(Math.atan((float) (getHeight() / 2 - legendHeight) / (getWidth() / 2 - legendWidth)));
        Log.d("APAI :", "alphaVer:" + alphaVer);
        int x, y;
        if (alpha0 <= alphaVer) {
            x = (getWidth() / 2) - legendWidth;
            y = (int) (Math.tan(Math.toRadians(alpha0)) * x);
        } else {
            y = (getHeight() / 2) - legendHeight;
            x = (int) (y / Math.tan(Math.toRadians(alpha0)));
        }
        // A zero offset in both directions gives null, and the caller then skips that legend.
        final Point point = x == 0 && y == 0 ? null : new Point(getWidth() / 2 + shiftX * x, getHeight() / 2 + shiftY * y);
        Log.d("APAI", "Alpha:" + alpha0 + " old :" + alpha + " p:" + point);
        return point;
    }
}
