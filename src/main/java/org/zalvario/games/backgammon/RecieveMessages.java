/*
 * Runs as an Android Service that keeps one WatchServerAnswer task reading from WInternet.socket.
 * Each start replaces the task through startservice, and onBind returns null, so clients can only
 * start it, not bind to it.
 */
package org.zalvario.games.backgammon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class RecieveMessages extends Service {
    WatchServerAnswer wsa;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.e("запускаем сервис", "oncreate");
    }

    @Override
    public void onDestroy() {
        Log.e("останавливаем сервис", "onDestroy");
        wsa.cancel(true);
    }

    @Override
    public void onStart(Intent intent, int startid) {
        Log.e("запускаем сервис", "onstart");
        startservice();
    }

    /**
     * Each start cancels the previous task and makes a new one, which onDestroy cancels.
     */
    void startservice() {
        Log.e("запускаем сервис", "startservice");
        if (wsa != null) {
            wsa.cancel(true);
        }
        wsa = new WatchServerAnswer();
        // The task gets the shared WInternet.socket, so it reads whatever connection is open when
        // the service starts.
        SocketData data = new SocketData();
        data.sock = WInternet.socket;
        data.ctx = null;
        data.activeActivity = -1;
        wsa.execute(new SocketData[]{data});
    }
}
