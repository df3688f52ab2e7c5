/*
 * Builds a bitmap on every setBounds call and wraps it in a BitmapDrawable. The bitmap holds the
 * white menu drawable, clipped to rounded corners and inset by the margin, with a stroked rounded
 * border drawn over it. draw, setAlpha and setColorFilter pass straight to that BitmapDrawable.
 * Before the first setBounds they do nothing.
 */
package org.zalvario.games.backgammon.graphics;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import org.zalvario.games.backgammon.R;

public class RoundedBackGround extends Drawable {
	private static final String TAG = "RoundedBackGround";

	Resources resources;
	/**
	 * The one-argument constructor leaves the margin at 0. The margin is applied on all four
	 * sides.
	 */
	float margin;


	BitmapDrawable background;

	public RoundedBackGround(Resources resources, float margin) {
		this.resources = resources;
		this.margin = margin;
	}
	public RoundedBackGround(Resources resources) {
		this.resources = resources;
	}

	@Override
	public void draw(@NonNull Canvas canvas) {
		if (background != null)
			background.draw(canvas);
	}

	@Override
	public void setAlpha(int alpha) {
		if (background != null)
			background.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(@Nullable ColorFilter colorFilter) {
		if (background != null)
			background.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		// Until bounds are set there is no bitmap, so the drawable reports itself as translucent.
		if (background == null) return PixelFormat.TRANSLUCENT;
		return background.getOpacity();
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		super.setBounds(left, top, right, bottom);
		// Each call allocates a new full-size bitmap. A zero width or height throws
		// IllegalArgumentException.
		Bitmap result = createSlideMenuBackground(right - left, bottom - top, margin);
		background = new BitmapDrawable(resources, result);
		background.setBounds(left, top, right, bottom);
	}

	private Bitmap createSlideMenuBackground(int outWidth, int outHeight, float margin) {
		if (outHeight == 0 || outWidth == 0)
			throw new IllegalArgumentException("width or height cant be 0!");
		Bitmap bitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
		Drawable tile = resources.getDrawable(R.drawable.slide_menu_back_tiles);
		tile.setBounds(0, 0, outWidth, outHeight);
		Canvas canvas = new Canvas(bitmap);
		float radius = resources.getDimension(R.dimen.game_slide_menu_back_radius);

		{
			// Example: a 400x300 bounds with margin 10 gives a 380x280 mask, which is drawn after
			// translating by (10, 10).
			Bitmap raundedMask = Bitmap.createBitmap((int) (outWidth - margin * 2), (int) (outHeight - margin * 2), Bitmap.Config.ARGB_8888);
			Canvas canvasMask = new Canvas(raundedMask);
			Drawable slideMenu = resources.getDrawable(R.drawable.slide_white_menu);
			slideMenu.setBounds(0, 0, canvasMask.getWidth(), canvasMask.getHeight());
			slideMenu.draw(canvasMask);

			RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(resources, raundedMask);
			drawable.setAntiAlias(true);
			drawable.setDither(true);
			drawable.setCornerRadius(radius);
			drawable.setBounds(0, 0, raundedMask.getWidth(), raundedMask.getHeight());

			// save and restore keep the translation from shifting the border drawn next.
			canvas.save();
			canvas.translate(margin, margin);
			drawable.draw(canvas);
			canvas.restore();
		}
		{
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setStrokeWidth(2);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(0xFFE8C6AD);
			// The border uses the same inset rectangle and radius as the rounded fill, so the two
			// outlines line up.
			RectF rect = new RectF(margin, margin, outWidth - margin, outHeight - margin);
			canvas.drawRoundRect(rect, radius, radius, paint);
		}
		return bitmap;
	}
}
