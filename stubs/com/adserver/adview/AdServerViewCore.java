/*
 * Stand-in for the AdServer (AdOcean) SDK's banner view base (the ad service is not rebuilt): it
 * shows nothing and tells its download listener that no ad came.
 */
package com.adserver.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdServerViewCore extends View {

    public interface OnAdDownload {
        void begin(AdServerView sender);

        void end(AdServerView sender);

        void error(AdServerView sender, String error);
    }

    public AdServerViewCore(Context context) {
        super(context);
    }

    public void setMinSizeX(int x) {
    }

    public void setMinSizeY(int y) {
    }

    public void setMaxSizeX(int x) {
    }

    public void setMaxSizeY(int y) {
    }

    public void setUpdateTime(int seconds) {
    }

    public void setTest(boolean test) {
    }

    public void setOnAdDownload(final OnAdDownload listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.error((AdServerView) AdServerViewCore.this, "no ad");
            }
        });
    }
}
