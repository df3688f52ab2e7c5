/*
 * Draws a tiled bitmap as a rounded panel inset by a shadow margin, with a shadow-layer halo below
 * it, a faint white radial gradient over it, and a shape drawable as a highlight strip along the
 * top. Sizes derive from the corner dimension. setBounds positions the body and strip and rebuilds
 * the gradient, so it must run before draw.
 */
package apai.mobi.woodui.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;

import library.apai.mobi.woodui.R;

public class RoundedTiledDrawable extends Drawable {

    private static final String TAG = "RoundedTiledDrawable";

    private int mCorner;
    private RectF mBounds;
    private Paint mPaint;
    private Paint mShadowPaint;
    private int mShadowSize;
    private Paint mGradientPaint;
    private int mInnerShadowSize;
    private Drawable mBlickDrawable;

    public RoundedTiledDrawable(Resources res) {
        this(res, R.drawable.wui_dialog_bg_tile);
    }

    public RoundedTiledDrawable(Resources res, int resD)
    {
        mCorner     = (int) res.getDimension(R.dimen.wui_alert_dialog_corner);
        Bitmap bmp  = BitmapFactory.decodeResource(res, resD);
        BitmapShader shader = new BitmapShader(bmp, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);

        mPaint = new Paint();
        mPaint.setShader(shader);
        mBounds = new RectF();
        mShadowSize = mCorner;
        mInnerShadowSize = mShadowSize/3;
        mShadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mShadowPaint.setStyle(Paint.Style.FILL);
        mShadowPaint.setShadowLayer(mShadowSize, 0.0f, 0.0f, 0xFF000000);
        mBlickDrawable = res.getDrawable(R.drawable.wui_blick_drawable);
        // The cast requires the resource to be a GradientDrawable. The radii, given as x/y pairs
        // for top-left, top-right, bottom-right and bottom-left, make the top corners elliptical
        // (mCorner wide, mCorner/2 tall) and the bottom corners square.
        GradientDrawable gd = (GradientDrawable) mBlickDrawable;
        gd.setCornerRadii(new float[] {mCorner, mCorner/2, mCorner, mCorner/2, 0, 0, 0, 0});
        mGradientPaint              = new Paint();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRoundRect(mBounds, mCorner, mCorner, mShadowPaint);
        canvas.drawRoundRect(mBounds, mCorner, mCorner, mPaint);
        canvas.drawRoundRect(mBounds, mCorner, mCorner, mGradientPaint);
        mBlickDrawable.draw(canvas);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left,top,right,bottom);
        Log.d("BOUNDS", "bottom:" + bottom + " top:" + top
        );
        // Places a strip mInnerShadowSize tall just under the body's top edge, inset horizontally.
        // With corner 12 and bounds 0,0,200,100 the strip spans 16,12 to 184,16, while the body
        // spans 12,12 to 188,88.
        mBlickDrawable.setBounds(left + mShadowSize + mInnerShadowSize, top + mShadowSize,
                right - mShadowSize - mInnerShadowSize, top + mShadowSize + mInnerShadowSize);
        mBounds.set(left + mShadowSize, top + mShadowSize, right - mShadowSize, bottom - mShadowSize);
        // The radius is the shorter side, 76 in that example, so the faint outer value covers the
        // far ends of a wide body.
        RadialGradient  lRadGradient = new RadialGradient(
                mBounds.centerX(),
                mBounds.centerY(),
                Math.min(mBounds.width(), mBounds.height())
                , 0x55FFFFFF, 0x05FFFFFF, Shader.TileMode.CLAMP);
        mGradientPaint.setShader(lRadGradient);
    }

    @Override
    public void setAlpha(int alpha) {
        // Only the tile paint takes alpha and colour filters; the shadow, gradient and strip stay
        // unchanged.
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
    }
    
    @Override
    public boolean getPadding(Rect padding){
        int halfCorner = mCorner / 2;
        return false;
    }
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

}
