package org.zalvario.games.backgammon.graphics.gl;

import android.graphics.Bitmap;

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
        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        Pixmap pixmap = new Pixmap(width, height, Pixmap.Format.RGBA8888);
        ByteBuffer pixels = pixmap.getPixels();
        for (int c : argb) {
            pixels.put((byte) (c >> 16)).put((byte) (c >> 8)).put((byte) c).put((byte) (c >>> 24));
        }
        pixels.position(0);
        return pixmap;
    }
}
