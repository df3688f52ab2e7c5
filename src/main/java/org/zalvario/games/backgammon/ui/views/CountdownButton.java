/*
 * A button that disables itself on each click and counts down the seconds on its label, then
 * re-enables with empty text. performClick runs the normal click, then posts a Handler runnable
 * that decrements the count and reschedules itself every second until the count reaches zero.
 */
package org.zalvario.games.backgammon.ui.views;

import android.content.Context;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatButton;

public class CountdownButton extends AppCompatButton{
    public static final String TAG = "CountdownButton";
    /**
     * Default countdown, used until setCountDownSec changes it.
     */
    private static final int COUNTDOWN_DEFAULT = 5; //in second
    private Handler mHandler;
    private int mCountDownSec;
    private int mCurrentSecLeft;

    public CountdownButton(Context context) {
        super(context);
        init();
    }

    public CountdownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CountdownButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The Handler is bound to the looper of the thread that constructs the view, so the
        // runnables run there.
        mHandler = new Handler();

        mCountDownSec = COUNTDOWN_DEFAULT;
    }

    public void setCountDownSec(int sec) {
        mCountDownSec = sec;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    @Override
    public boolean performClick() {
        // Click listeners run before the button is disabled.
        boolean val = super.performClick();

        this.setEnabled(false);

        // For example, 5 shows "5", then 4, 3, 2 and 1 a second apart, and after 5 seconds the
        // button re-enables with blank text; 1 or less re-enables after the first second.
        mCurrentSecLeft = mCountDownSec;

        setText(String.valueOf(mCurrentSecLeft));

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCurrentSecLeft--;
                if (mCurrentSecLeft <= 0) {
                    CountdownButton.this.setEnabled(true);
                    CountdownButton.this.setText("");
                } else {

                    Log.d(TAG, "mCountDownSec:" + mCurrentSecLeft);

                    CountdownButton.this.setText(String.valueOf(mCurrentSecLeft));
                    // Reposts the same runnable, so only one chain runs per click.
                    mHandler.postDelayed(this, 1000);    //delay 1 sec.
                    CountdownButton.this.invalidate();
                }
            }
        }, 1000);

        return val;
    }
}
