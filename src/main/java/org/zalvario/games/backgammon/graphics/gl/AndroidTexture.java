/*
 * Converts the bitmap into an RGBA8888 Pixmap on the CPU and hands it to libGDX as
 * PixmapTextureData, which uploads it when the texture is built. The requested format is used only
 * for bitmaps without alpha. The final true lets the texture data dispose the pixmap after the
 * upload.
 */
package org.zalvario.games.backgammon.graphics.gl;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;

import java.nio.ByteBuffer;

/**
 * A libGDX texture made from an Android bitmap, at the bitmap's own size. A bitmap with alpha keeps
 * it whatever format is asked for.
 */
public class AndroidTexture extends Texture {

    public AndroidTexture(Pixmap.Format format, Bitmap bitmap) {
        this(format, bitmap, false);
    }

    public AndroidTexture(Pixmap.Format format, Bitmap bitmap, boolean useMipMaps) {
        super(new PixmapTextureData(toPixmap(bitmap), bitmap.hasAlpha() ? Pixmap.Format.RGBA8888 : format, useMipMaps, true));
    }

    private static Pixmap toPixmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Pixels are read from an ARGB_8888 copy drawn from the bitmap, whatever its config or
        // origin (a board in RGB_565, a rotated copy).
        Bitmap copy = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(copy).drawBitmap(bitmap, 0, 0, null);
        int[] argb = new int[width * height];
        copy.getPixels(argb, 0, width, 0, 0, width, height);
        // Only the temporary copy is recycled; the caller's bitmap is left alone.
        copy.recycle();
        Pixmap pixmap = new Pixmap(width, height, Pixmap.Format.RGBA8888);
        ByteBuffer pixels = pixmap.getPixels();
        for (int c : argb) {
            // Android packs a pixel as 0xAARRGGBB in one int, while RGBA8888 wants the bytes R, G,
            // B, A, so 0x80FF2010 becomes FF, 20, 10, 80. Each byte cast keeps the low 8 bits of
            // its shift.
            pixels.put((byte) (c >> 16)).put((byte) (c >> 8)).put((byte) c).put((byte) (c >>> 24));
        }
        // Rewound so the upload reads from the first pixel, not from the end where the loop left
        // the position.
        pixels.position(0);
        return pixmap;
    }
}
