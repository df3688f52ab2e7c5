package org.zalvario.games.backgammon.web.callback;

import android.content.Context;
import android.widget.Toast;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * Shows a short toast from a string resource when a request returns status 200; all other outcomes
 * get BaseCallback's default handling.
 */
public class ToastCallback extends BaseCallback<ResponseBody> {

    private Context mContext;
    private int mStringId;
    private Object[] mParams;

    public ToastCallback(Context context, int stringId) {
        // The application context is kept so that a pending request does not hold on to an
        // Activity.
        mContext = context.getApplicationContext();
        this.mStringId = stringId;
    }

    public ToastCallback(Context context, int stringId, Object ... params) {
        mContext = context.getApplicationContext();
        this.mStringId = stringId;
        this.mParams = params;
    }

    @Override
    public void success(Response<ResponseBody> response) {
        String message;
        // When params were given, they fill the string's format arguments.
        if (mParams == null) {
            message = mContext.getString(mStringId);
        } else {
            message = mContext.getString(mStringId, mParams);
        }
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }
}
