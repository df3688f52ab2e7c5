/*
 * Base Android activity declaring callbacks for a network error and a received message string.
 */
package org.zalvario.games.backgammon;

import android.app.Activity;

public abstract class InetActivity extends Activity
{
    public abstract void onNetworkError(String error);
    public abstract void onRecievMsg(String json);
}
