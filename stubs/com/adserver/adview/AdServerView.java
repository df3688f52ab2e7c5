/*
 * Stand-in for the AdServer (AdOcean) SDK's banner view (the ad service is not rebuilt): see
 * AdServerViewCore.
 */
package com.adserver.adview;

import android.content.Context;

public class AdServerView extends AdServerViewCore {

    public AdServerView(Context context, Integer site, Integer zone) {
        super(context);
    }
}
