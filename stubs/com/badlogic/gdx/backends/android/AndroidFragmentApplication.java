// Stand-in for gdx-backend-android's com.badlogic.gdx.backends.android.AndroidFragmentApplication on
// hosts without EGL (Robolectric): the same Fragment entry point initializeForView(listener, config),
// which sets Gdx.app/graphics/input/files/gl, calls create() and resize(w, h) once the view has its size,
// runs posted runnables and render() on the main looper every 16 ms while rendering is continuous or
// requested, and feeds the view's touches to the input processor (view pixels, y down). Gdx.gl draws
// nothing (AndroidGL20 here); the listener's stage, actions and dice run for real.
package com.badlogic.gdx.backends.android;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.ApplicationLogger;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.LifecycleListener;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.android.surfaceview.ResolutionStrategy;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.GLVersion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Clipboard;
import com.badlogic.gdx.utils.GdxNativesLoader;

import java.lang.reflect.Proxy;

public class AndroidFragmentApplication extends Fragment implements Application {

    /** The host activity (or a parent fragment) implements this. */
    public interface Callbacks {
        void exit();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Array<Runnable> runnables = new Array<>();
    private final Array<LifecycleListener> lifecycleListeners = new Array<>();
    private Callbacks callbacks;
    private ApplicationListener listener;
    private AndroidApplicationConfiguration config;
    private GameView view;
    private GL20 gl;
    private Graphics graphics;
    private Input input;
    private Files files;
    private InputProcessor processor;
    private ApplicationLogger logger;
    private int logLevel = LOG_INFO;
    private boolean created, resumed, continuous = true, framePending, touched, justTouched;
    private int lastWidth = -1, lastHeight = -1, touchX, touchY;
    private long lastFrameTime, frameId;
    private float deltaTime;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            framePending = false;
            renderFrame();
            if (continuous) requestFrame();
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Callbacks) {
            callbacks = (Callbacks) context;
        } else if (getParentFragment() instanceof Callbacks) {
            callbacks = (Callbacks) getParentFragment();
        } else {
            // A target fragment that implements Callbacks is not checked here, though the message
            // names it; libGDX also accepts getTargetFragment().
            throw new RuntimeException("Missing AndroidFragmentApplication.Callbacks. Please implement AndroidFragmentApplication.Callbacks on the parent activity, fragment or target fragment.");
        }
    }

    public View initializeForView(ApplicationListener listener, AndroidApplicationConfiguration config) {
        GdxNativesLoader.load();
        this.listener = listener;
        this.config = config;
        Context context = requireContext();
        view = new GameView(context);
        gl = AndroidGL20.create();
        graphics = createGraphics();
        input = createInput();
        files = new AndroidFiles(context.getAssets(), context.getFilesDir().getAbsolutePath());
        install();
        return view;
    }

    private void install() {
        Gdx.app = this;
        Gdx.graphics = graphics;
        Gdx.input = input;
        Gdx.files = files;
        Gdx.gl = gl;
        Gdx.gl20 = gl;
        Gdx.gl30 = null;
        // Audio and networking are null here, unlike the libGDX backend, which installs working
        // ones, so any call through Gdx.audio or Gdx.net throws a NullPointerException.
        Gdx.audio = null;
        Gdx.net = null;
    }

    /** One frame: create() on the first frame with a size, resize() on a new size, runnables, render(). */
    private void renderFrame() {
        if (listener == null || view == null) return;
        install();
        int width = view.getWidth(), height = view.getHeight();
        if (width <= 0 || height <= 0) return;
        long now = SystemClock.uptimeMillis();
        deltaTime = lastFrameTime == 0 ? 0f : (now - lastFrameTime) / 1000f;
        lastFrameTime = now;
        if (!created) {
            listener.create();
            created = true;
        }
        if (width != lastWidth || height != lastHeight) {
            lastWidth = width;
            lastHeight = height;
            listener.resize(width, height);
        }
        Array<Runnable> todo = new Array<>(runnables);
        runnables.clear();
        for (Runnable runnable : todo) runnable.run();
        listener.render();
        justTouched = false;
        frameId++;
    }

    /** The next frame 16 ms of looper time later, like vsync; repeated requests make one frame. */
    private void requestFrame() {
        if (framePending || !resumed) return;
        framePending = true;
        handler.postDelayed(frame, 16);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        install();
        if (created) {
            for (LifecycleListener l : lifecycleListeners) l.resume();
            listener.resume();
        }
        requestFrame();
    }

    @Override
    public void onPause() {
        handler.removeCallbacks(frame);
        framePending = false;
        resumed = false;
        if (created) {
            for (LifecycleListener l : lifecycleListeners) l.pause();
            listener.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (created) {
            for (LifecycleListener l : lifecycleListeners) l.dispose();
            listener.dispose();
            created = false;
        }
        super.onDestroy();
    }

    /** The game view: measured by the configuration's strategy, its touches go to the input processor. */
    private final class GameView extends View {
        GameView(Context context) {
            super(context);
            setFocusable(true);
            setFocusableInTouchMode(true);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            ResolutionStrategy strategy = config.resolutionStrategy;
            if (strategy == null) {
                setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
                return;
            }
            ResolutionStrategy.MeasuredDimension size = strategy.calcMeasures(widthMeasureSpec, heightMeasureSpec);
            setMeasuredDimension(size.width, size.height);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            requestFrame();
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            int index = event.getActionIndex();
            int x = (int) event.getX(index), y = (int) event.getY(index), pointer = event.getPointerId(index);
            touchX = x;
            touchY = y;
            // Touches reach the processor at once, on the main thread and outside render(); libGDX
            // queues them and hands them to the processor at the start of the next frame.
            InputProcessor p = processor;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    touched = true;
                    justTouched = true;
                    if (p != null) p.touchDown(x, y, pointer, Input.Buttons.LEFT);
                    break;
                case MotionEvent.ACTION_MOVE:
                    for (int i = 0; i < event.getPointerCount(); i++) {
                        if (p != null) p.touchDragged((int) event.getX(i), (int) event.getY(i), event.getPointerId(i));
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_CANCEL:
                    touched = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP;
                    if (p != null) p.touchUp(x, y, pointer, Input.Buttons.LEFT);
                    break;
                default:
                    return false;
            }
            requestFrame();
            return true;
        }
    }

    // Graphics and Input are large interfaces: they answer by method name, with defaults otherwise.
    private Graphics createGraphics() {
        GLVersion glVersion = new GLVersion(ApplicationType.Android, "OpenGL ES 2.0 stand-in", "stand-in", "stand-in");
        Graphics.BufferFormat format = new Graphics.BufferFormat(8, 8, 8, 8, 16, 0, config.numSamples, false);
        return (Graphics) Proxy.newProxyInstance(Graphics.class.getClassLoader(), new Class<?>[]{Graphics.class}, (proxy, m, a) -> {
            float dpi = getResources().getDisplayMetrics().xdpi;
            switch (m.getName()) {
                case "getWidth":
                case "getBackBufferWidth":
                    return view.getWidth();
                case "getHeight":
                case "getBackBufferHeight":
                    return view.getHeight();
                case "getDeltaTime":
                case "getRawDeltaTime":
                    return deltaTime;
                case "getFrameId":
                    return frameId;
                case "getFramesPerSecond":
                    // A fixed 60 here, unlike libGDX, which counts the frames actually drawn each
                    // second.
                    return 60;
                case "getType":
                    return Graphics.GraphicsType.AndroidGL;
                case "getGLVersion":
                    return glVersion;
                case "getGL20":
                    return gl;
                case "getBufferFormat":
                    return format;
                case "getDensity":
                    return getResources().getDisplayMetrics().density;
                case "getPpiX":
                case "getPpiY":
                    return dpi;
                case "getPpcX":
                case "getPpcY":
                    return dpi / 2.54f;
                case "getBackBufferScale":
                    return 1f;
                case "isContinuousRendering":
                    return continuous;
                case "setContinuousRendering":
                    continuous = (Boolean) a[0];
                    requestFrame();
                    return null;
                case "requestRendering":
                    requestFrame();
                    return null;
                case "isFullscreen":
                    return true;
                default:
                    return AndroidGL20.defaultValue(m, proxy, a);
            }
        });
    }

    private Input createInput() {
        return (Input) Proxy.newProxyInstance(Input.class.getClassLoader(), new Class<?>[]{Input.class}, (proxy, m, a) -> {
            switch (m.getName()) {
                case "setInputProcessor":
                    processor = (InputProcessor) a[0];
                    return null;
                case "getInputProcessor":
                    return processor;
                // Matched by name only, so getX() and getX(pointer) alike give the last touch of
                // any pointer, as do getY and isTouched; libGDX keeps each pointer's own state.
                case "getX":
                    return touchX;
                case "getY":
                    return touchY;
                case "isTouched":
                    return touched;
                case "justTouched":
                    return justTouched;
                case "getMaxPointers":
                    return 20;
                case "isPeripheralAvailable":
                    // Only the multitouch screen is reported here; libGDX also reports the
                    // accelerometer, compass, vibrator and keyboards where the device has them.
                    return a[0] == Input.Peripheral.MultitouchScreen;
                default:
                    return AndroidGL20.defaultValue(m, proxy, a);
            }
        });
    }

    @Override public ApplicationListener getApplicationListener() { return listener; }
    @Override public Graphics getGraphics() { return graphics; }
    @Override public Audio getAudio() { return null; }
    @Override public Input getInput() { return input; }
    @Override public Files getFiles() { return files; }
    @Override public Net getNet() { return null; }
    /**
     * Messages go straight to android.util.Log; a logger set with setApplicationLogger is kept but
     * never used, unlike libGDX, which sends every message through it.
     */
    @Override public void log(String tag, String message) { if (logLevel >= LOG_INFO) Log.i(tag, message); }
    @Override public void log(String tag, String message, Throwable e) { if (logLevel >= LOG_INFO) Log.i(tag, message, e); }
    @Override public void error(String tag, String message) { if (logLevel >= LOG_ERROR) Log.e(tag, message); }
    @Override public void error(String tag, String message, Throwable e) { if (logLevel >= LOG_ERROR) Log.e(tag, message, e); }
    @Override public void debug(String tag, String message) { if (logLevel >= LOG_DEBUG) Log.d(tag, message); }
    @Override public void debug(String tag, String message, Throwable e) { if (logLevel >= LOG_DEBUG) Log.d(tag, message, e); }
    @Override public void setLogLevel(int logLevel) { this.logLevel = logLevel; }
    @Override public int getLogLevel() { return logLevel; }
    @Override public void setApplicationLogger(ApplicationLogger logger) { this.logger = logger; }
    @Override public ApplicationLogger getApplicationLogger() { return logger; }
    @Override public ApplicationType getType() { return ApplicationType.Android; }
    @Override public int getVersion() { return Build.VERSION.SDK_INT; }
    @Override public long getJavaHeap() { return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory(); }
    /**
     * Always 0 here; libGDX reports the native heap's allocated size.
     */
    @Override public long getNativeHeap() { return 0; }
    /** No libGDX preferences here: the project keeps its settings in SharedPreferences. */
    @Override public Preferences getPreferences(String name) { return null; }
    /**
     * No clipboard here, unlike libGDX, which gives one backed by the system clipboard.
     */
    @Override public Clipboard getClipboard() { return null; }
    @Override public void addLifecycleListener(LifecycleListener l) { lifecycleListeners.add(l); }
    @Override public void removeLifecycleListener(LifecycleListener l) { lifecycleListeners.removeValue(l, true); }

    @Override
    public void postRunnable(Runnable runnable) {
        runnables.add(runnable);
        requestFrame();
    }

    @Override
    public void exit() {
        handler.post(() -> callbacks.exit());
    }
}
