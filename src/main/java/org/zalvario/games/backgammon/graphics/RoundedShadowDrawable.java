/*
 * Draws a rounded rectangle filled with a repeating bitmap, inside a nine-patch shadow and under a
 * solid border. onBoundsChange works out the rectangle: the bounds, minus the shadow's padding,
 * minus half the stroke. draw paints in the order shadow, fill, border.
 */
package org.zalvario.games.backgammon.graphics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import org.zalvario.games.backgammon.R;

public class RoundedShadowDrawable extends Drawable {
	private final float mCornerRadius;
	private final RectF mRect = new RectF();

	private final BitmapShader mBitmapShader;

	private final Paint mPaint;
	private final Paint mBorderPaint;
	private final int mStrokeWidth;
	private final Rect mShadowPadding;
	private final NinePatchDrawable mShadowDrawable;

	public RoundedShadowDrawable(Bitmap bitmap, int strokeWidth, Resources res) {

		// REPEAT on both axes tiles a small bitmap across the whole rectangle.
		mBitmapShader = new BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		final float dp = res.getDisplayMetrics().density;

		// 12dp truncated to whole pixels; at a density of 2.75 it becomes 33.
		mCornerRadius = (int) (12.0f * dp);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setShader(mBitmapShader);
		mStrokeWidth = strokeWidth;
		mBorderPaint = new Paint();
		mBorderPaint.setAntiAlias(true);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setColor(0xFF5F3019);
		mBorderPaint.setStrokeWidth(strokeWidth);

		mShadowDrawable = (NinePatchDrawable) res.getDrawable(R.drawable.aa_rounded_shadow);
		mShadowPadding = new Rect();
	}

	@Override
	protected void onBoundsChange(Rect rect) {
		super.onBoundsChange(rect);
		mRect.set(rect);
		mShadowDrawable.setBounds(rect);
		// The padding is read only after setBounds, so mShadowPadding stays zero until the first
		// bounds change.
		mShadowDrawable.getPadding(mShadowPadding);
		mRect.left += mShadowPadding.left;
		mRect.top += mShadowPadding.top;
		mRect.right -= mShadowPadding.right;
		mRect.bottom -= mShadowPadding.bottom;
		// The stroke is centred on the path, so insetting by half its width keeps it inside the
		// shadow area. With integer division a width of 3 insets by 1.
		mRect.inset(mStrokeWidth / 2, mStrokeWidth / 2);

	}

	@Override
	public void draw(Canvas canvas) {
		mShadowDrawable.draw(canvas);
		canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mPaint);
		canvas.drawRoundRect(mRect, mCornerRadius, mCornerRadius, mBorderPaint);
	}

	@Override
	public void setAlpha(int alpha) {
		// Only the fill paint takes the alpha; the border and shadow stay opaque.
		mPaint.setAlpha(alpha);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public boolean getPadding(Rect padding) {
		// The reported padding is the stroke width plus the shadow padding on each side.
		padding.left = mStrokeWidth + mShadowPadding.left;
		padding.top = mStrokeWidth + mShadowPadding.top;
		padding.right = mStrokeWidth + mShadowPadding.right;
		padding.bottom = mStrokeWidth + mShadowPadding.bottom;
		return true;
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mPaint.setColorFilter(cf);
	}
}
