/*
 * Forwards lifecycle events to GameTimerController. Only ON_PAUSE is acted on, calling dispose
 * when no logger is given or the logger approves the call.
 */
package org.zalvario.games.backgammon.web.controllers;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

    public class GameTimerController_LifecycleAdapter implements GeneratedAdapter {
    final GameTimerController mReceiver;

    GameTimerController_LifecycleAdapter(GameTimerController receiver) {
        this.mReceiver = receiver;
    }

    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // Calls made for the catch-all event are ignored, because the controller handles no such
        // event.
        if (onAny) {
            return;
        }

        if (event == Lifecycle.Event.ON_PAUSE) {
            if (!hasLogger || logger.approveCall("dispose", 1)) {
                mReceiver.dispose();
                return;
            }
        }
    }
}
