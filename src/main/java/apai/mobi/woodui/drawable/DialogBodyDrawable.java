/*
 * Paints a rounded dialog panel inset from its bounds by a shadow margin: gradient shadow pieces
 * in the margin, a shadow-layer halo, a mirrored bitmap tile, a blurred dark ring under a border
 * stroke, and a faint white radial highlight. Every size derives from one corner dimension, and
 * the wood flag picks the textures. setBounds lays out the body and border rectangles and rebuilds
 * the highlight shader, so it must run before draw.
 */
package apai.mobi.woodui.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import library.apai.mobi.woodui.R;

public class DialogBodyDrawable extends Drawable {

    private final int mCorner;
    private int mShadowSize;
    private int mBorderSize;
    private int mInnerShadowSize;

    private Paint mBlickPaint;
    private Paint mShadowLayerPaint;
    private Paint mPaintTile;
    private Paint mShadowPaint;
    private Paint mInnerShadowPaint;
    private LinearGradient mVerGradient;
    private RadialGradient mRadGradient;
    private LinearGradient mHorGradient;
    private Paint mBorderPaint;

    private RectF mBounds = new RectF();
    private RectF mBorderBounds = new RectF();


    public DialogBodyDrawable(Resources res, boolean wood) {
        // With a 12 px corner the shadow margin is 12, the border stroke 4 and the inner blur 6,
        // because integer division drops remainders.
        mCorner     = (int) res.getDimension(R.dimen.wui_alert_dialog_corner);
        mShadowSize = mCorner;
        mBorderSize = mShadowSize / 3;
        mInnerShadowSize = mShadowSize / 2;

        Bitmap bmp           = BitmapFactory.decodeResource(res, (wood) ? R.drawable.wood_tile : R.drawable.wui_dialog_bg_tile);
        // MIRROR tiling flips alternate copies of the bitmap so neighbouring tiles meet without a
        // seam.
        BitmapShader shader  = new BitmapShader(bmp, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);
        mPaintTile           = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintTile.           setShader(shader);
        mShadowPaint         = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Shades the left strip, transparent at x 0 and darkest at x = mShadowSize where the body
        // begins; mHorGradient does the same along y for the top strip.
        mVerGradient         = new LinearGradient(0, 0, mShadowSize, 0, 0x00000000, 0x50000000, Shader.TileMode.CLAMP);
        // Centred at (2s, 2s) with radius 2s and stops at 0, 0.5 and 1, it is darkest at distance
        // s, which traces the body's rounded corner because the margin equals the corner radius,
        // and it fades toward both the centre and the outer edge.
        mRadGradient         = new RadialGradient(mShadowSize + mShadowSize, mShadowSize + mShadowSize, mShadowSize + mShadowSize, new int[]{0x00000000, 0x50000000, 0x00000000}, new float[] {0.0f, (float) mShadowSize / (mShadowSize + mShadowSize), 1.0f} , Shader.TileMode.CLAMP);
        mHorGradient         = new LinearGradient(0, 0, 0, mShadowSize, 0x00000000, 0x50000000, Shader.TileMode.CLAMP);

        mBorderPaint             = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBorderPaint             .setStrokeWidth(mBorderSize);
        mBorderPaint             .setStyle(Paint.Style.STROKE);
        if (wood)
        {
            Bitmap iBmp              = BitmapFactory.decodeResource(res, R.drawable.wood1);
            mBorderPaint.             setShader(new BitmapShader(iBmp, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR));
        }
        else
        {
            mBorderPaint.             setColor(0xC71C1010);
            // The plain style tints the tile beneath through OVERLAY blending.
            mBorderPaint.             setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
        }
        mShadowLayerPaint    = new Paint();
        mShadowLayerPaint.          setStyle(Paint.Style.FILL);
        // The tile drawn over this fill hides it, leaving only the black halo of radius 0.7 ×
        // mShadowSize.
        mShadowLayerPaint.          setShadowLayer(mShadowSize * 0.7f, 0.0f, 0.0f, 0xFF000000);

        // Add Wood Inner Shadow
        mInnerShadowPaint   = new Paint();
        mInnerShadowPaint.          setColor(0xFF000000);
        mInnerShadowPaint.          setStyle(Paint.Style.STROKE);
        mInnerShadowPaint.          setStrokeWidth(mBorderSize);

        // OUTER keeps only the blur outside the stroke, giving a soft dark band along both sides
        // of the border.
        mInnerShadowPaint.          setMaskFilter(new BlurMaskFilter(mInnerShadowSize, BlurMaskFilter.Blur.OUTER));

        mBlickPaint = new Paint();

    }
    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean getPadding(Rect padding) {
        return false;
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left,top,right,bottom);

        mBounds.set(left + mShadowSize, top + mShadowSize, right - mShadowSize, bottom - mShadowSize);
        mBorderBounds.set(mBounds);
        // A stroke straddles its path, so insetting by half its width keeps the border inside the
        // body; draw shrinks the radius by the same half to stay concentric (corner 12 and border
        // 4 give inset 2 and radius 10).
        mBorderBounds.inset(mBorderSize/2,mBorderSize/2);
        // The centre and radius depend on the body size, so the shader is rebuilt on every resize.
        RadialGradient  lRadGradient = new RadialGradient(mBounds.centerX(), mBounds.centerY(), Math.max(mBounds.width(), mBounds.height()), 0x55FFFFFF, 0x05FFFFFF, Shader.TileMode.CLAMP);
        mBlickPaint.setShader(lRadGradient);
    }

    @Override
    public void draw(Canvas canvas) {
        drawOuterShadow(canvas);
        canvas.drawRoundRect(mBounds, mCorner, mCorner, mShadowLayerPaint);
        canvas.drawRoundRect(mBounds, mCorner, mCorner, mPaintTile);
        // Drawn before the border so the blur lies beneath it.
        canvas.drawRoundRect(mBorderBounds, mCorner - mBorderSize/2, mCorner - mBorderSize/2, mInnerShadowPaint);
        canvas.drawRoundRect(mBorderBounds, mCorner - mBorderSize/2, mCorner - mBorderSize/2, mBorderPaint);

        canvas.drawRoundRect(mBounds, mCorner, mCorner, mBlickPaint);
    }

    /**
     * Draws the top-left strips and corner pieces, then repeats them under a 180° rotation for the
     * bottom-right. Positions use the canvas size, so they match the body only when the bounds
     * span the canvas.
     */
    private void drawOuterShadow(Canvas canvas) {
        float outSize = mShadowSize + mCorner;
        float shDW = mShadowSize;
        mShadowPaint.setShader(mVerGradient);
        canvas.drawRect(0, outSize, shDW, canvas.getHeight() - outSize, mShadowPaint);
        mShadowPaint.setShader(mHorGradient);
        canvas.drawRect(outSize, 0, canvas.getWidth() - outSize, shDW, mShadowPaint);
        mShadowPaint.setShader(mRadGradient);
        canvas.drawRect(0, 0, outSize, outSize, mShadowPaint);

        int saveCount = canvas.save();
        // Shifting the gradient centre to width − outSize and clipping to its right half leaves
        // the top-right corner quarter.
        canvas.translate(canvas.getWidth() - outSize * 2f, 0);
        canvas.clipRect(outSize, 0, outSize * 2f, outSize, Region.Op.INTERSECT);
        canvas.drawRect(0, 0, outSize * 2f, outSize, mShadowPaint);
        canvas.restoreToCount(saveCount);

        canvas.save();
        canvas.rotate(180f, canvas.getWidth() / 2, canvas.getHeight() / 2);

        mShadowPaint.setShader(mVerGradient);
        canvas.drawRect(0, outSize, shDW, canvas.getHeight() - outSize, mShadowPaint);
        mShadowPaint.setShader(mHorGradient);
        canvas.drawRect(outSize, 0, canvas.getWidth() - outSize, shDW, mShadowPaint);
        mShadowPaint.setShader(mRadGradient);
        canvas.drawRect(0, 0, outSize, outSize, mShadowPaint);


        canvas.translate(canvas.getWidth() - outSize * 2f, 0);
        canvas.clipRect(outSize, 0, outSize * 2f, outSize, Region.Op.INTERSECT);
        canvas.drawRect(0, 0, outSize * 2f, outSize, mShadowPaint);
        // saveCount was taken before both saves, so this single restore also drops the rotation.
        canvas.restoreToCount(saveCount);
    }
}
