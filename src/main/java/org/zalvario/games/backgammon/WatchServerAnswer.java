/*
 * Reads server text on a background thread and delivers each message to the current screen on the
 * UI thread. doInBackground reconnects if the given socket is not usable, then reads chunks of up
 * to 4096 characters, queuing each chunk before publishing its length. onProgressUpdate takes
 * chunks from the queue in the same order.
 */
package org.zalvario.games.backgammon;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.Socket;
import java.util.concurrent.ConcurrentLinkedQueue;

public class WatchServerAnswer extends AsyncTask<SocketData, Integer, Integer> {
	Socket mySock;
	InetAddress serverAddr;
	int port = 667;
	String res;
	public char[] mData;
	private volatile boolean running = true;
	private final ConcurrentLinkedQueue<String> pending = new ConcurrentLinkedQueue<String>();

	protected void onProgressUpdate(Integer... progress) {
		String prop = pending.poll();

		// split the received chunk into separate "bgmn" messages
		String[] arrStr = prop.substring(0, progress[0]).split("bgmn");
		if (AANetwork.currentActivity != null) {
			for (int i = 0; i < arrStr.length; i++) {
				if (arrStr[i].length() > 0)
					AANetwork.currentActivity.onRecievMsg("bgmn" + arrStr[i]);
			}
		}
	}

	protected void onPostExecute(Integer result) {

		// -1 means the read ended with an exception; a result of 0, from end of stream or a stop,
		// reports nothing.
		if (result==-1)
             if (AANetwork.currentActivity!=null) {
            	 AANetwork.currentActivity.onNetworkError("");
             }
	}

	@Override
	protected void onCancelled(Integer result) {
	}

	protected void onCancelled() {
		running = false;
	}

	protected Integer doInBackground(SocketData... param) {
		mySock = param[0].sock;
		int i;
		mData = new char[4096];
		try {
			if (mySock.isClosed() || !mySock.isConnected()) {
				Log.e("ez","connecting server2...");
				serverAddr = InetAddress.getByName(Lib.serverName);
				mySock = new Socket(serverAddr, port);
			}
		
			InputStreamReader ir = new InputStreamReader(
					mySock.getInputStream());
			BufferedReader buffreader = new BufferedReader(ir);
			while ((i = buffreader.read(mData)) >= 0 && (!isCancelled())
					&& running) {
				if (i > 0) {
					pending.add(new String(mData, 0, i));
					publishProgress(i);
				}
			}
			buffreader.close();
			return 0;
		} catch (IOException e) {
			Log.e("priem1", e.toString());
			return -1;
		} catch (Exception e) {
			Log.e("priem2", e.toString());
			return -1;
		}
	}
}
