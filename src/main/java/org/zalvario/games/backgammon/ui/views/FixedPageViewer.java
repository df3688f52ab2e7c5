/*
 * ViewPager that can be switched into a mode where it never intercepts touches, and that otherwise
 * filters what reaches the base pager's interception. Events with more than one pointer are
 * rewritten as cancels. On down, pointer-down and pointer-up events, a positive answer from the
 * base class is replaced by false so the children keep the gesture, and an active pointer id is
 * recorded. Any IllegalArgumentException thrown by the base interception is printed and treated as
 * an intercept.
 */
package org.zalvario.games.backgammon.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.view.MotionEventCompat;
import androidx.viewpager.widget.ViewPager;

public class FixedPageViewer extends ViewPager {

    public static final String TAG = "FixedPageViewer";

    private boolean preventIntercept;
    private int mActivePointerId;

    public FixedPageViewer(Context context) {
        super(context);
    }

    public FixedPageViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While this is set through setPreventIntercept, every touch goes to the children, so page
        // swipes are off.
        if (preventIntercept) return false;
        // multi-touch gestures are treated as cancelled
        if (event.getPointerCount() > 1) {
            // The event object itself is changed, so the base class below sees a cancel instead of
            // the multi-pointer action.
            event.setAction(MotionEvent.ACTION_CANCEL);
        }
        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            int pointerIndex;
            final int pointerId = MotionEventCompat.getPointerId(event, MotionEventCompat.getActionIndex(event));
            mActivePointerId = pointerId;
            final int pointerCount = MotionEventCompat.getPointerCount(event);
            pointerIndex = MotionEventCompat.findPointerIndex(event, pointerId);
            // A pointer index outside 0 to pointerCount - 1 makes the pager claim the gesture
            // without asking the base class.
            if (pointerIndex <= -1 || pointerIndex >= pointerCount) {
                return true;
            }
            super.onInterceptTouchEvent(event);
        } else if (event.getAction() == MotionEvent.ACTION_POINTER_DOWN) {
            int index;
            boolean super_yes = super.onInterceptTouchEvent(event);
            if (super_yes) {
                index = MotionEventCompat.getPointerId(event, MotionEventCompat.getActionIndex(event));
                mActivePointerId = index;
                return false;
            }
        } else if (event.getAction() == MotionEvent.ACTION_POINTER_UP) {
            boolean super_yes = super.onInterceptTouchEvent(event);
            if (super_yes) {
                onSecondaryPointerUp(event);
                return false;
            }
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            boolean super_yes = super.onInterceptTouchEvent(event);
            if (super_yes) {
                mActivePointerId = MotionEventCompat.getPointerId(event, 0);
                return false;
            }
        }
        try {
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return true;
        }
    }

    private void onSecondaryPointerUp(MotionEvent ev) {
        final int pointerIndex = MotionEventCompat.getActionIndex(ev);
        final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
        // Example: pointers are at indices 0 and 1, and index 0 was the active one; when it lifts,
        // the pointer at index 1 becomes active.
        if (pointerId == mActivePointerId) {
            // This was our active pointer going up. Choose a new active pointer.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            mActivePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
        }
    }

    public void setPreventIntercept(boolean preventIntercept) {
        this.preventIntercept = preventIntercept;
    }
}
