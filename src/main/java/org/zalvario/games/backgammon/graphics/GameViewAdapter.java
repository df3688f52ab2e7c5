/*
 * Hosts the libGDX game scene inside an Android activity. The stage is built only once the surface
 * has positive size and is wider than tall, either in create or in a later resize. Touches go
 * first through a proxy adapter to an outside listener, and then to the stage. Each result is
 * posted back to the activity through a Handler. Frames are drawn only on request, except while
 * the static animation counter is above zero, when continuous rendering stays on.
 */
package org.zalvario.games.backgammon.graphics;

import android.app.Activity;
import android.opengl.GLES20;
import android.os.Handler;
import android.util.Log;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.utils.viewport.FillViewport;

import java.lang.ref.WeakReference;

import org.zalvario.games.backgammon.graphics.desc.GameStage;
import org.zalvario.games.backgammon.settings.PreferenceUtils;
import org.zalvario.games.backgammon.ui.activities.AbstractGameActivity;
import org.zalvario.games.backgammon.utils.DescUtils;
import org.zalvario.games.backgammon.web.RestGameActivity;

import timber.log.Timber;

public class GameViewAdapter extends ApplicationAdapter {
	private static final String TAG = "GameViewAdapter";
	GameStage gameStage;

	/**
	 * A weak reference, so get() can return null once the activity is gone; disallowTouchIntercept
	 * checks for this.
	 */
	WeakReference<Activity> activityRef;
	InputMultiplexer inputMultiplexer;
	boolean initialised = false;
	public int frame = 0;
	/**
	 * Shared by every instance. It counts animations in flight, and continuous rendering stays on
	 * while it is above zero.
	 */
	private static int animationCount = 0;
	private InputAdapter listener;
	private Handler uiHandler;

	public GameViewAdapter(Activity activity) {
		activityRef = new WeakReference<>(activity);
		// The no-argument Handler binds to the looper of the thread that builds the adapter. Posts
		// from the proxy therefore run there, not on the render thread.
		uiHandler = new Handler();
	}

	@Override
	public void create() {

		Log.i("APAI", "create:" + Gdx.graphics.getWidth() + ":" + Gdx.graphics.getHeight());
		// Example: 1920x1080 initialises here, while 1080x1920 waits until a resize reports a
		// landscape size.
		if (Gdx.graphics.getWidth() > 0 && Gdx.graphics.getHeight() > 0 && Gdx.graphics.getWidth() > Gdx.graphics.getHeight()) {
			init();
		}
	}

	/**
	 * The activity has to be an AbstractGameActivity, because the final cast throws on any other
	 * type.
	 */
	private void init() {
		DescUtils.calc(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		gameStage = new GameStage(new FillViewport(Gdx.graphics.getWidth(), Gdx.graphics.getHeight()), activityRef.get());
		gameStage.getFishkas().setShadows(PreferenceUtils.get().isFishkaShadows());
		// Rendering happens on request only, until onStartAnimation switches continuous rendering
		// on.
		Gdx.graphics.setContinuousRendering(false);
		initialised = true;
		inputMultiplexer = new InputMultiplexer();


		// The proxy is added before the stage. When the outside listener returns true, the
		// multiplexer stops there and the stage never sees that touch.
		inputMultiplexer.addProcessor(proxyTouchAdapter);
		inputMultiplexer.addProcessor(gameStage);
		Gdx.input.setInputProcessor(inputMultiplexer);

		((AbstractGameActivity) activityRef.get()).onGameViewCreated(this);
	}

	@Override
	public void render() {

		// render can arrive before the surface is landscape, and so before gameStage exists.
		if (!initialised) return;
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);

		gameStage.act();
		gameStage.draw();
	}

	@Override
	public void resize(int width, int height) {
		Timber.i("resize:" + Gdx.graphics.getWidth() + ":" + Gdx.graphics.getHeight());
		// Sizes are recalculated only when they differ from the values DescUtils last stored.
		if (DescUtils.height != height || DescUtils.width != width) {
			DescUtils.calc(width, height);
			if (gameStage != null)
				gameStage.resize(width, height);
		}
		super.resize(width, height);
		// After the first init, a resize never builds the stage again. A portrait start followed
		// by a rotation to landscape initialises here.
		if (initialised) {
			return;
		}
		if (Gdx.graphics.getWidth() > 0 && Gdx.graphics.getHeight() > 0 && Gdx.graphics.getWidth() > Gdx.graphics.getHeight()) {
			init();
		}
	}

	private InputAdapter proxyTouchAdapter = new InputAdapter() {
		@Override
		public boolean touchDown(int screenX, int screenY, int pointer, int button) {
			// With no listener the proxy returns false, so the event falls through to gameStage.
			if (listener == null) return false;
			final boolean result = listener.touchDown(screenX, screenY, pointer, button);
			uiHandler.post(()-> disallowTouchIntercept(result));
			return result;
		}

		@Override
		public boolean touchUp(int screenX, int screenY, int pointer, int button) {
			if (listener == null) return false;
			final boolean result = listener.touchUp(screenX, screenY, pointer, button);
			uiHandler.post(()-> disallowTouchIntercept(result));
			return result;
		}

		@Override
		public boolean touchDragged(int screenX, int screenY, int pointer) {
			if (listener == null) return false;
			final boolean result = listener.touchDragged(screenX, screenY, pointer);
			uiHandler.post(()-> disallowTouchIntercept(result));
			return result;
		}
	};

	public static void onStartAnimation() {
		// Clamps the counter in case onEndAnimation was called more often than onStartAnimation.
		if (animationCount < 0) {
			animationCount = 0;
		}
		animationCount++;
		Log.d(TAG, "onStartAnimation " + animationCount);
		Gdx.graphics.setContinuousRendering(true);
	}

	/**
	 * This resets the count only and leaves the rendering mode as it is.
	 */
	public static void clearAnimationCount() {
		animationCount = 0;
	}

	/**
	 * Example: with a count of 2, onEndAnimation(false) leaves 1 and keeps rendering on; the next
	 * call reaches 0 and stops it. force=true stops rendering whatever the remaining count, but
	 * still decrements only by one.
	 */
	public static void onEndAnimation(boolean force) {
		animationCount--;
		if (animationCount < 0) {
			animationCount = 0;
		}
		if (animationCount > 0 && !force) {
			Log.d(TAG, "onEndAnimation " + animationCount);
		} else {
			Log.d(TAG, "STOP ContinuousRendering " + animationCount);
			Gdx.graphics.setContinuousRendering(false);
		}
	}

	public void setViewListener(InputAdapter listener) {
		this.listener = listener;
	}

	@Override
	public void resume() {
		super.resume();
		Log.d(TAG, "resume");
		// The shadow preference is reapplied on every resume, so its current value takes effect.
		if (gameStage != null) {
			gameStage.getFishkas().setShadows(PreferenceUtils.get().isFishkaShadows());
		}
	}

	public GameStage getGameStage() {
		return gameStage;
	}

	private void disallowTouchIntercept(boolean result) {
		final Activity activity = activityRef.get();
		if (activity == null) return;
		// Activities of any other type ignore the flag.
		if (activity instanceof RestGameActivity) {
			((RestGameActivity) activity).disallowTouchIntercept(result);
		}
	}
}
