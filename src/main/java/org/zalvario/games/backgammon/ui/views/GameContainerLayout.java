/*
 * RelativeLayout that closes an attached SlideMenu whenever a touch passes through it while the
 * menu is open. It also logs its layout bounds and size changes through Timber.
 */
package org.zalvario.games.backgammon.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import timber.log.Timber;

public class GameContainerLayout extends RelativeLayout {
    SlideMenu slideMenu;

    public GameContainerLayout(Context context) {
        super(context);
    }

    public GameContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameContainerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSlideMenu(SlideMenu slideMenu) {
        this.slideMenu = slideMenu;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // This runs for every event of the gesture, not only the down. The return value is the
        // base one, so the touch still reaches the children.
        if (slideMenu != null && slideMenu.isOpen()) {
            slideMenu.hide(true);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    protected void onLayout(boolean b, int i, int i2, int i3, int i4) {
        super.onLayout(b, i, i2, i3, i4);
        // Output appears only when a Timber tree is planted.
        Timber.d("onLayout : left:%s  top:%s  right:%s  bottom:%s", i, i2, i3, i4);
    }

    @Override
    protected void onSizeChanged(int i, int i2, int i3, int i4) {
        super.onSizeChanged(i, i2, i3, i4);
        Timber.d("onSizeChanged : w:%s  h:%s", i, i2);
    }
}
