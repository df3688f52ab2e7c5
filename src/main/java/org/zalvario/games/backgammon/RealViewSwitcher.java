/*
 * Measures every child with the switcher's own specs, places the visible ones left to right, and
 * scrolls the group instead of moving its children. onTouchEvent turns drags into scrollTo calls
 * and, on release, picks a target screen. snapToScreen starts a Scroller animation that
 * computeScroll advances frame by frame, and it reports a change of screen to the listener.
 * mCurrentScreen is the only screen state, and snapToScreen clamps it to the children's range.
 */
package org.zalvario.games.backgammon;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Lays its children side by side, one screen wide each, and switches between them with a
 * horizontal swipe: a fast fling goes to the next or previous screen, a slow drag snaps to the
 * screen that shows most.
 */
public class RealViewSwitcher extends ViewGroup {

	public static interface OnScreenSwitchListener {
		void onScreenSwitched(int screen);
	}

	private static final int SNAP_VELOCITY = 1000;

	private final Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private float mLastMotionX;
	private int mCurrentScreen;
	private OnScreenSwitchListener mOnScreenSwitchListener;

	public RealViewSwitcher(Context context) {
		super(context);
		mScroller = new Scroller(context);
	}

	public void setOnScreenSwitchListener(OnScreenSwitchListener onScreenSwitchListener) {
		mOnScreenSwitchListener = onScreenSwitchListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
		// Keeps the current screen in view after a size change: with a 1080-pixel width, screen 2
		// sits at scrollX 2160.
		scrollTo(mCurrentScreen * MeasureSpec.getSize(widthMeasureSpec), 0);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childLeft = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				int childWidth = child.getMeasuredWidth();
				// Children were measured with the parent's width spec, so screen n starts at n
				// times the width. GONE children take no slot, which shifts the screens that
				// follow them.
				child.layout(childLeft, 0, childLeft + childWidth, child.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
	}

	/**
	 * Also fed by the chat list's touch listener, so positions are taken on the screen (raw x),
	 * not in the sender's own coordinates.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		// The copy is moved to raw coordinates so the tracked velocity is in screen pixels
		// whichever view forwarded the event. It is recycled right after addMovement reads it.
		MotionEvent screenEvent = MotionEvent.obtain(event);
		screenEvent.setLocation(event.getRawX(), event.getRawY());
		mVelocityTracker.addMovement(screenEvent);
		screenEvent.recycle();

		float x = event.getRawX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving left makes deltaX positive and scrolls toward the next screen: going
			// from raw x 500 to 460 scrolls the view 40 pixels right.
			int deltaX = (int) (mLastMotionX - x);
			mLastMotionX = x;
			int maxX = (getChildCount() - 1) * getWidth();
			// Clamped to the first and last screens: with 3 children 1080 wide, scrollX stays
			// within 0 to 2160.
			int newX = Math.max(0, Math.min(maxX, getScrollX() + deltaX));
			scrollTo(newX, 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The velocity is in pixels per second, so SNAP_VELOCITY means 1000 pixels per second.
			// A positive velocity is a rightward fling, which goes back one screen.
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocityX = mVelocityTracker.getXVelocity();
			if (velocityX > SNAP_VELOCITY && mCurrentScreen > 0) {
				snapToScreen(mCurrentScreen - 1);
			} else if (velocityX < -SNAP_VELOCITY && mCurrentScreen < getChildCount() - 1) {
				snapToScreen(mCurrentScreen + 1);
			} else {
				snapToDestination();
			}
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		}
		return true;
	}

	private void snapToDestination() {
		int screenWidth = getWidth();
		if (screenWidth > 0) {
			// Rounds to the nearest screen. At width 1080 and scrollX 1700, (1700 + 540) / 1080 =
			// 2, so it goes to screen 2; at scrollX 1600 it gives 1. With no width yet, nothing
			// snaps.
			snapToScreen((getScrollX() + screenWidth / 2) / screenWidth);
		}
	}

	private void snapToScreen(int whichScreen) {
		// The comparison uses the requested index, before clamping.
		boolean switched = whichScreen != mCurrentScreen;
		mCurrentScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = mCurrentScreen * getWidth() - getScrollX();
		// The animation lasts two milliseconds per pixel, so snapping back 300 pixels takes 600
		// ms; a zero delta finishes at once.
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		invalidate();
		if (switched && mOnScreenSwitchListener != null) {
			mOnScreenSwitchListener.onScreenSwitched(mCurrentScreen);
		}
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset returns false once the animation ends, which stops the chain of
		// postInvalidate redraws.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}
}
