/*
 * Handles RxJava results of network calls with the same status mapping as the Retrofit callbacks.
 * Each delivered item clears the session's connection-lost flag. Errors are sorted into HTTP
 * status hooks, connection failures or unknown errors. onComplete also runs after every error, so
 * a subclass can put shared cleanup there.
 */
package org.zalvario.games.backgammon.web.callback;

import io.reactivex.observers.DisposableObserver;

import java.io.IOException;
import java.net.SocketTimeoutException;

import okhttp3.ResponseBody;

import org.zalvario.games.backgammon.web.service.SessionService;

import retrofit2.HttpException;
import retrofit2.Response;

import timber.log.Timber;

public class BaseObserver<T> extends DisposableObserver<T> {

    public static final String HEADER_SENT_MILLIS = "OkHttp-Sent-Millis";
    public static final String HEADER_RECEIVE_MILLIS = "OkHttp-Received-Millis";

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onNext(T t) {
        SessionService service = SessionService.get();
        if (service.isConnectionLost()) {
            service.setConnectionLost(false);
        }
    }

    @Override
    public void onError(Throwable e) {
        Timber.d("onError :" + e);
        // HttpException carries the non-2xx response, whose status code and error body drive
        // onHttpError.
        if (e instanceof HttpException) {
            Response<?> response = ((HttpException) e).response();
            onHttpError(response.code(), response.errorBody());
        } else if (e instanceof SocketTimeoutException | e instanceof IOException) {
            onConnectionFailed();
        } else {
            onUnknownError(e.getMessage());
        }
        // RxJava does not call onComplete after onError, so it is called here to give both paths
        // one closing hook.
        onComplete();
    }

    /**
     * A 404 counts as a lost connection, 4xx codes other than 400, 401, 404 and 409 go to
     * onCustomError, and codes outside 4xx trigger nothing.
     */
    private void onHttpError(int code, ResponseBody body) {
        switch (code) {
            case 401:
                onUnAuthorized();
                break;
            case 409:
                onUserConflicted();
                break;
            case 404:
                onConnectionFailed();
                break;
            case 400:
                onBadRequestError(body);
                break;
            default:
                if (code > 400 && code < 500) {
                    // other client error codes
                    onCustomError(code, body);
                }
                break;
        }
    }

    public void onConnectionFailed() {
        Timber.e("onConnectionFailed");
        SessionService service = SessionService.get();
        if (!service.isConnectionLost()) {
            service.setConnectionLost(true);
        }
    }

    public void onUserConflicted() {
        SessionService.get().onUserConflict();
    }

    public void onUnAuthorized() {
        SessionService.get().onSessionTimeOut();
    }

    @Override
    public void onComplete() {
        Timber.d("onComplete");
    }

    public void onBadRequestError(ResponseBody body) {

    }

    public void onCustomError(int code, ResponseBody body) {

    }

    public void onUnknownError(String message) {

    }

}
