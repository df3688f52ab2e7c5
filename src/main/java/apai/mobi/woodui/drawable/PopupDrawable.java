/*
 * Draws a mirrored wood tile as a rounded rectangle inside the padding of a nine-patch shadow
 * frame, then draws the frame over it. setBounds sizes the frame and computes the tile rectangle
 * from the frame's padding, so it must run before draw. getPadding adds half the corner radius
 * above and below the frame padding.
 */
package apai.mobi.woodui.drawable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.util.Log;

import library.apai.mobi.woodui.R;

public class PopupDrawable extends Drawable {

    private int radius;
    private NinePatchDrawable backDrawable;
    private Paint paint;
    private Paint blendPaint;
    private RectF rect;
    private Rect paddingRect = new Rect();

    public PopupDrawable(Context context) {
        Bitmap bmp           = BitmapFactory.decodeResource(context.getResources(), R.drawable.wui_bg_wood_ver2);
        BitmapShader shader  = new BitmapShader(bmp, Shader.TileMode.MIRROR, Shader.TileMode.MIRROR);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.           setShader(shader);
        blendPaint = new Paint();
        blendPaint.setColor(0x33C1C1C1);
        blendPaint.setStyle(Paint.Style.FILL);
        // The cast requires the resource to be a nine-patch. Its padding is read here so
        // getPadding works before any bounds are set.
        backDrawable   = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.wui_popup_shadow_low2);
        backDrawable.getPadding(paddingRect);
        radius = 6;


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
    public boolean getPadding(Rect padding){

        padding.left   = paddingRect.left;
        // With radius 6, the top and bottom each gain 3 px, which keeps content clear of the
        // rounded corners.
        padding.top    = paddingRect.top    + radius/2;
        padding.right  = paddingRect.right;
        padding.bottom = paddingRect.bottom + radius/2;

        return true;
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left,top,right,bottom);

        backDrawable.setBounds(left,top,right,bottom);
        backDrawable.getPadding(paddingRect);

        // Built from 0,0 rather than left/top, so the tile matches the frame only when the bounds
        // start at the origin. For example, bounds 0,0,200,100 with 10 px padding on every side
        // give 10,10,190,90.
        rect = new RectF(
                paddingRect.left,
                paddingRect.top,
                right - left - paddingRect.right,
                bottom -top - paddingRect.bottom);
        Log.d("BOUNDS", "bottom:" + bottom + " top:" + top
        );
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRoundRect(rect, radius,radius,paint)
        ;
        backDrawable.draw(canvas);
    }


}
