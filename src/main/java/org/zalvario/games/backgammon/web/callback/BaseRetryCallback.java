/*
 * Retries a request after connection failures. Each failure posts run() to a Handler again after
 * RETRY_DELAY milliseconds, up to RETRY_COUNT times. The isStarted, isSuccessful and isComplete
 * flags let callers poll progress.
 */
package org.zalvario.games.backgammon.web.callback;

import android.os.Handler;

import retrofit2.Response;

public abstract class BaseRetryCallback<T> extends BaseCallback<T> implements Runnable {
    public static final int RETRY_COUNT = 10;
    public static final int RETRY_DELAY = 10000;

    Handler mHandler;

    private int mRetryCount;
    private boolean isStarted;

    private boolean isSuccessful;
    private boolean isComplete;

    public BaseRetryCallback() {
        mRetryCount = RETRY_COUNT;
        // Handler() binds to the Looper of the constructing thread, so every retry runs on that
        // thread.
        mHandler = new Handler();
    }

    public void start() {
        mHandler.post(this);
        isStarted = true;
    }

    @Override
    public void onComplete() {
        super.onComplete();
        // The base class calls onComplete before onConnectionFailed, so a scheduled retry sets
        // isComplete back to false.
        isComplete = true;
    }

    @Override
    public void success(Response<T> response) {
        isSuccessful = true;
        isComplete = true;
    }

    @Override
    public void onConnectionFailed() {
        if (mRetryCount > 0) {
            mRetryCount--;
            isComplete = false;
            mHandler.postDelayed(this, RETRY_DELAY);
        } else {
            isComplete = true;
        }
    }

    public void cancel() {
        mHandler.removeCallbacks(this);
        // A count of zero makes any later failure complete the callback instead of rescheduling
        // it.
        mRetryCount = 0;
        isComplete = true;
    }

    public int getRetryCount() {
        return mRetryCount;
    }

    public void setRetryCount(int retryCount) {
        this.mRetryCount = retryCount;
    }

    public boolean isStarted() {
        return isStarted;
    }

    public boolean isSuccessful() {
        return isSuccessful;
    }

    public boolean isComplete() {
        return isComplete;
    }
}
