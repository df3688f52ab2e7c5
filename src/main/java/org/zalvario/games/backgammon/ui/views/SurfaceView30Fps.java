package org.zalvario.games.backgammon.ui.views;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * A translucent GLES 2 surface that draws about 30 frames a second between start() and stop()
 * (the wait dialog's spinning dice).
 */
public class SurfaceView30Fps extends GLSurfaceView {
    private static final long FRAME_MILLIS = 33;

    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) return;
            requestRender();
            postDelayed(this, FRAME_MILLIS);
        }
    };

    public SurfaceView30Fps(Context context) {
        super(context);
    }

    public SurfaceView30Fps(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The renderer clears to transparent, so the surface keeps an alpha channel. */
    @Override
    public void setRenderer(Renderer renderer) {
        setEGLContextClientVersion(2);
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        setZOrderOnTop(true);
        super.setRenderer(renderer);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public void start() {
        onResume();
        running = true;
        removeCallbacks(tick);
        post(tick);
    }

    public void stop() {
        running = false;
        removeCallbacks(tick);
        onPause();
    }
}
