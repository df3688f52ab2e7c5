/*
 * Runs the socket write on AsyncTask's background thread and reports back on the UI thread in
 * onPostExecute. doInBackground keeps the SocketData in a field so onPostExecute can tell a login
 * from other messages. The result is true only when the bytes were written and flushed.
 */
package org.zalvario.games.backgammon;

import android.os.AsyncTask;
import android.util.Log;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

/**
 * Writes one message to the game server's socket. The login (activeActivity 1, no socket yet)
 * first opens the socket to Lib.serverName, keeps it in WInternet.socket and, once written,
 * starts the receiving service. A failure goes to the current screen's onNetworkError.
 */
public class SendMessage extends AsyncTask<SocketData, Void, Boolean> {
	int port = 667;
	SocketData data;

	protected Boolean doInBackground(SocketData... param) {
		data = param[0];
		try {
			// Only a login with no socket opens one. Any other message with a null socket throws
			// in getOutputStream, returns false and reports a network error.
			if (data.sock == null && data.activeActivity == 1) {
				data.sock = new Socket(InetAddress.getByName(Lib.serverName), port);
				WInternet.socket = data.sock;
			}
			OutputStream out = data.sock.getOutputStream();
			// The message is encoded with the platform's default charset, and nothing here adds a
			// length prefix or terminator.
			out.write(data.message.getBytes());
			out.flush();
			return true;
		} catch (Exception e) {
			Log.e("send", e.toString());
			return false;
		}
	}

	protected void onPostExecute(Boolean result) {
		if (!result) {
			if (AANetwork.currentActivity != null)
				AANetwork.currentActivity.onNetworkError("");
		} else if (data.activeActivity == 1) {
			((WInternet) data.ctx).startService();
		}
	}
}
