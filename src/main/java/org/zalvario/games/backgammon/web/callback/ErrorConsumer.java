/*
 * An RxJava error handler that sorts a Throwable into overridable hooks: HTTP errors by status
 * code, timeouts, other I/O failures, and anything else. The default hooks report lost connections
 * and session problems to SessionService, so a subclass overrides only the cases it needs.
 */
package org.zalvario.games.backgammon.web.callback;

import io.reactivex.functions.Consumer;

import java.io.IOException;
import java.net.SocketTimeoutException;

import okhttp3.ResponseBody;

import org.zalvario.games.backgammon.web.service.SessionService;

import retrofit2.HttpException;
import retrofit2.Response;

public class ErrorConsumer implements Consumer<Throwable> {

    @Override
    public void accept(Throwable throwable) throws Exception {
        if (throwable instanceof HttpException) {
            Response<?> response = ((HttpException) throwable).response();
            onHttpError(response.code(), response.errorBody());
        } else if (throwable instanceof SocketTimeoutException) {
            onTimeout();
        } else if (throwable instanceof IOException) {
            onNetworkError();
        } else {
            onUnknownError(throwable.getMessage());
        }

    }

    /**
     * A 404 is treated as a lost connection, 4xx codes other than 400, 401, 404 and 409 go to
     * onCustomError, and other codes do nothing.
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

    public void onCustomError(int code, ResponseBody body) {
    }

    /**
     * Unlike onNetworkError and onTimeout, this sets the flag only when it is not already set.
     */
    public void onConnectionFailed() {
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

    public void onNetworkError(){
        SessionService.get().setConnectionLost(true);
    }

    public void onTimeout() {
        SessionService.get().setConnectionLost(true);
    }

    public void onComplete() {
    }

    public void onBadRequestError(ResponseBody error) {
    }

    public void onUnknownError(String message) {
    }

}
