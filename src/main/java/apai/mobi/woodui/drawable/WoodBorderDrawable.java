/*
 * Assembles a picture frame from three resource pieces: a corner, a horizontal edge and a vertical
 * edge. draw places them at the top-left at their intrinsic sizes. It then reuses the same bounds
 * under a 180° rotation for the bottom-right, and under horizontal and vertical mirroring for the
 * other two corners. getPadding reports the edge thicknesses so content sits inside the frame.
 */
package apai.mobi.woodui.drawable;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import library.apai.mobi.woodui.R;

public class WoodBorderDrawable extends Drawable {

    private Drawable corner;
    private Drawable hor;
    private Drawable vert;

    public WoodBorderDrawable(Resources res) {
        corner = res.getDrawable(R.drawable.wui_pref_border_angle);
        vert   = res.getDrawable(R.drawable.wui_pref_border_vert);
        hor    = res.getDrawable(R.drawable.wui_pref_border_hor);
    }

    @Override
    public void draw(Canvas canvas) {
        // Bounds are reset on each draw because the edge lengths depend on the current canvas
        // size.
        int cornerWidth  = corner.getIntrinsicWidth();
        int cornerHeight = corner.getIntrinsicHeight();

        corner.setBounds(0, 0, cornerWidth, cornerHeight);
        corner.draw(canvas);
        hor   .setBounds(cornerWidth, 0, canvas.getWidth() - cornerWidth, hor .getIntrinsicHeight());
        hor   .draw(canvas);

        vert  .setBounds(0, cornerHeight, vert.getIntrinsicWidth(), canvas.getHeight() - cornerHeight);
        vert  .draw(canvas);

        canvas.save();

        // Rotating about the centre moves the top-left corner, top edge and left edge to the
        // bottom-right corner, bottom edge and right edge.
        canvas.rotate  (180f, canvas.getWidth()/2, canvas.getHeight()/2);
        corner.draw(canvas);
        hor   .draw(canvas);
        vert  .draw(canvas);

        canvas.restore();

        canvas.save();
        canvas.scale(-1, 1, canvas.getWidth()/2, canvas.getHeight()/2);
        corner.draw(canvas);
        canvas.restore();

        canvas.save();
        canvas.scale(1, -1, canvas.getWidth()/2, canvas.getHeight()/2);
        corner.draw(canvas);
        canvas.restore();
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
        padding.right = padding.left = vert  .getIntrinsicWidth();
        padding.top   = padding.bottom = hor   .getIntrinsicHeight();
        return true;
    }
}
