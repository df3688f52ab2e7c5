/*
 * Shows a countdown clock for each of two players in two text views sized from
 * DescUtils.borderWidth. setState takes both players' remaining total and turn seconds, copies the
 * active player's pair into shared fields, restarts a one-second ticker and redraws both views.
 * Each tick counts those fields down and redraws only the active view. The ticker stops on
 * ON_PAUSE and before each restart, and only a later setState starts it again.
 */
package org.zalvario.games.backgammon.web.controllers;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import org.zalvario.games.backgammon.utils.DescUtils;

import timber.log.Timber;

public class GameTimerController implements LifecycleObserver {
    private TextView blackView;
    private TextView whiteView;
    private TextView activeView;
    /**
     * Remaining seconds of the active player only; the other player's values live only in its
     * view's text.
     */
    private long totalTime;
    private long turnTime;
    private Disposable timerDisposable;

    public GameTimerController(TextView whiteView, TextView blackView) {
        this.blackView = blackView;
        this.whiteView = whiteView;
        blackView.setVisibility(View.INVISIBLE);
        whiteView.setVisibility(View.INVISIBLE);
        setupLayoutParams(blackView);
        setupLayoutParams(whiteView);
        setTime( blackView, 0, 0);
        setTime( whiteView, 0, 0);
    }

    private void setupLayoutParams(TextView view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Sizes are in pixels: a borderWidth of 50 gives a view 50 px high with 40 px text.
        lp.height = (int) DescUtils.borderWidth;
        view.setLayoutParams(lp);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.8f * (float) DescUtils.borderWidth);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void dispose() {
        if ( timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
        }
        Timber.d("dispose");
    }


    /**
     * An activePlayer other than 0 or 1 leaves the fields and ticker unchanged, yet both views are
     * still redrawn from the arguments.
     */
    public void setState(long totalTimeSec, long turnTimeSec, long totalAsiaTimeSec, long turnAsiaTimeSec, int activePlayer) {
        // 0 - white player is active, 1 - black player is active
        if (activePlayer == 0) {
            this.totalTime = totalTimeSec;
            this.turnTime = turnTimeSec;
            setActive(whiteView);
        } else if (activePlayer == 1) {
            this.totalTime = totalAsiaTimeSec;
            this.turnTime = turnAsiaTimeSec;
            setActive(blackView);
        }
        // After setActive, so the hourglass marks only the running clock.
        setTime( whiteView, totalTimeSec, turnTimeSec);
        setTime( blackView, totalAsiaTimeSec, turnAsiaTimeSec);
    }

    private void setTime(TextView v, long totalTimeSec, long turnTimeSec) {

        int minutes = (int) (totalTimeSec / 60);
        int seconds = (int) (totalTimeSec % 60);
        String active = "";
        // Total 125 and turn 7 give "07 | 2:05"; turn seconds are padded to two digits, minutes
        // are not.
        if (v == activeView) {
            active = "\u23f3";
        }
        // format: "[hourglass]turn | mm:ss"
        String s = active + ((turnTimeSec < 10)?("0"+turnTimeSec):turnTimeSec) + " | " + minutes + ":" + ((seconds < 10)?("0"+seconds):seconds);
        v.setText(s);
        if (v.getVisibility() != View.VISIBLE) {
            v.setVisibility(View.VISIBLE);
        }
        Timber.d("set time:%s", s);
    }

    private void setActive(TextView activeView) {
        this.activeView = activeView;
        // Stopping the old ticker first keeps a single subscription counting down the shared
        // fields.
        dispose();
        // turn time runs out first, then the total time
        timerDisposable = Observable.interval(1, 1, TimeUnit.SECONDS).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
            // Runs on the main thread because of observeOn. With turn 1 and total 30, one tick
            // gives turn 0 and the next gives total 29; once both reach zero they stay there while
            // the view is still redrawn each second.
            if (turnTime > 0) {
                turnTime--;
            } else {
                if (totalTime > 0) {
                    totalTime--;
                }
            }
            setTime( activeView, totalTime, turnTime);
        });
    }

    public void AdjustSize() {
        setupLayoutParams(blackView);
        setupLayoutParams(whiteView);
    }
}
