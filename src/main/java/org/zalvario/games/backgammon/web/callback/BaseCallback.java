/*
 * Turns Retrofit's asynchronous results into overridable hooks keyed by HTTP status, while keeping
 * the session's connection-lost flag in step. Any response clears the flag; transport failures and
 * a 404 set it. On each outcome onComplete fires first, then the status hook, then onError for
 * non-success codes and failures. doCall stores the call so cancell can stop it. processErrorAsync
 * lets a subclass read an error body off the main thread and get the text back on the UI thread.
 */
package org.zalvario.games.backgammon.web.callback;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.Iterator;

import okhttp3.ResponseBody;

import org.zalvario.games.backgammon.web.service.SessionService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class BaseCallback<T> implements Callback<T> {
    public static final String TAG = "BaseCallback";

    /**
     * Headers read by logTime to compute a request's round-trip time.
     */
    public static final String HEADER_SENT_MILLIS = "OkHttp-Sent-Millis";
    public static final String HEADER_RECEIVE_MILLIS = "OkHttp-Received-Millis";

    /**
     * The last call passed to doCall; it stays null until doCall runs.
     */
    private Call<T> call;

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        onComplete();
        logTime(response);
        SessionService service = SessionService.get();
        // A response with any status shows the server is reachable, so a lost connection is marked
        // as restored.
        if (service.isConnectionLost()) {
            service.setConnectionLost(false);
        }
        int code = response.code();
        switch (code) {
            case 200:
                success(response);
                break;
            case 401:
                onUnAuthorized();
                break;
            case 409:
                onUserConflicted();
                break;
            // A 404 is handled as a failed connection, not as a client error.
            case 404:
                onConnectionFailed();
                break;
            case 400:
                onBadRequestError(response.errorBody());
                break;
            default:
                // Other 4xx codes go to onCustomError; 5xx codes and 2xx codes other than 200
                // reach no hook in this switch.
                if (code > 400 && code < 500) {
                    // other client error codes
                    onCustomError(code, response.errorBody());
                }
                break;
        }
        // Codes from 201 to 300 reach neither success nor onError. Anything below 200 or above 300
        // reaches onError, in addition to any hook above.
        if (code < 200 || code > 300) {
            onError(response);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        onComplete();
        // A call cancelled through cancell also ends in onFailure; this return keeps a deliberate
        // cancel from being reported as a lost connection.
        if (call.isCanceled()) {
            return;
        }
        onConnectionFailed();
        // onError receives null on transport failures, so overrides must handle a missing
        // response.
        onError(null);
    }

    /**
     * With both headers present, a sent value of 1000 and a received value of 1250 log as "time:
     * 250 ms". If either header is missing or fails to parse, only the URL is logged.
     */
    private void logTime(Response<T> response) {
        if (response != null) {
            long sentMillis = -1;
            long receivedMillis = -1;
            try {
                Iterator<String> headerNames = response.headers().names().iterator();
                while (headerNames.hasNext()) {
                    String name = headerNames.next();
                    if (HEADER_SENT_MILLIS.equals(name)) {
                        sentMillis = Long.decode(response.headers().get(name));
                    } else if (HEADER_RECEIVE_MILLIS.equals(name)){
                        receivedMillis = Long.decode(response.headers().get(name));
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
            if (sentMillis != -1 && receivedMillis != -1) {
                Log.d(TAG, response.raw().request().url() + " time: " + (receivedMillis - sentMillis) + " ms");
            } else {
                Log.d(TAG, response.raw().request().url() + "");
            }
        }
    }

    public void onError(Response<T> response) {
    }

    public void success(Response<T> response) {
    }

    /**
     * error.string() reads the body with blocking I/O, so it runs on the shared AsyncTask pool,
     * and the text is then posted to the UI thread for onErrorProcessed. If reading fails,
     * onConnectionFailed runs on the pool thread and nothing is posted.
     */
    protected void processErrorAsync(final int code, final ResponseBody error) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String errorMessage = null;
                try {
                    errorMessage = error.string();
                } catch (IOException e) {
                    e.printStackTrace();
                    onConnectionFailed();
                }
                if (errorMessage == null)
                    return;

                SessionService.get().postOnUiThread(new OnErrorBodyProcessed(code, errorMessage));
            }
        });
    }

    protected void onErrorProcessed(int code, String errorMessage) {
    }

    public void onUnknownError() {
    }

    public void onBadRequestError(ResponseBody error) {
    }

    /**
     * The setter runs only on the change from connected to lost, not on every repeated failure.
     */
    protected void onConnectionFailed() {
        SessionService service = SessionService.get();
        if (!service.isConnectionLost()) {
            service.setConnectionLost(true);
        }
    }

    protected void onUnAuthorized() {
        SessionService.get().onSessionTimeOut();
    }

    protected void onUserConflicted() {
        SessionService.get().onUserConflict();
    }

    public void onConversionError() {

    }
    public void onComplete() {
    }

    public void onCustomError(int error, ResponseBody body) {
        /**
          Override it and do your work
         */
    }

    /**
     * enqueue runs the call asynchronously and reports back to this object; the call is kept so
     * that cancell can reach it.
     */
    public void doCall(Call<T> call) {
        this.call = call;
        call.enqueue(this);
    }

    public void cancell() {
        if (call != null) {
            call.cancel();
        }
    }

    /**
     * Carries the status code and body text from the pool thread to onErrorProcessed on the UI
     * thread.
     */
    private class OnErrorBodyProcessed implements Runnable {
        private int code;
        private String body;

        OnErrorBodyProcessed(int code, String body) {
            this.code = code;
            this.body = body;
        }

        @Override
        public void run() {
            onErrorProcessed(code, body);
        }
    }
}
