package org.zalvario.games.backgammon.utils;

import android.animation.Animator;

/**
 * An AnimatorListener that does nothing; subclasses override only the events they need.
 */
public class SimpleAnimateListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
