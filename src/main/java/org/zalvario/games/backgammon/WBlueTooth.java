/*
 * The service's Handler is bound to the thread that creates the activity. sendMessage passes the
 * string's bytes to write, which drops them unless connected and sends only buffer[0] of them.
 */
package org.zalvario.games.backgammon;

import android.app.Activity;
import android.os.Handler;

import org.zalvario.games.backgammon.engine.BlueToothService;

/**
 * The older Bluetooth game screen: GameView (mode 3) sends its messages to the other device
 * through sendMessage.
 */
public class WBlueTooth extends Activity {
	BlueToothService service = new BlueToothService(new Handler());

	public void sendMessage(String msg) {
		service.write(msg.getBytes());
	}
}
