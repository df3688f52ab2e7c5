/*
 * Keeps one state value and up to three worker threads, all changed under the service's monitor.
 * AcceptThread waits for an incoming link and ConnectThread dials out; either one hands its socket
 * to connected, which starts ConnectedThread and reports the peer's name. Every state change and
 * link event is posted to the handler, so its receiver sees them in order on the handler's thread.
 * A worker that finds its field no longer points at it closes its socket instead of touching the
 * state, so a late result from a cancelled thread is dropped.
 */
package org.zalvario.games.backgammon.engine;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

import timber.log.Timber;

/**
 * One RFCOMM link between two devices: the server listens and accepts, the client connects. Every
 * message carries its total length in byte 0; write sends that many bytes and the reader hands
 * the handler one whole message at a time.
 */
public class BlueToothService {

    private static final String NAME = "BackgammonBluetoothGame";
    /**
     * Both sides must use this same UUID: the server registers its record under it, and the client
     * looks that record up by it.
     */
    private static final UUID MY_UUID = UUID.fromString("041f1998-62ec-40ae-b557-5fed7f01cb78");

    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_CONNECTION_LOST = 5;
    public static final int MESSAGE_UNABLE_CONNECT = 6;
    public static final String DEVICE_NAME = "device_name";

    private final BluetoothAdapter adapter;
    private final Handler handler;
    private AcceptThread acceptThread;
    private ConnectThread connectThread;
    private ConnectedThread connectedThread;
    private int state = STATE_NONE;

    public BlueToothService(Handler handler) {
        this.adapter = BluetoothAdapter.getDefaultAdapter();
        this.handler = handler;
    }

    public static String getStateName(int state) {
        switch (state) {
            case STATE_NONE:
                return "none";
            case STATE_LISTEN:
                return "listening";
            case STATE_CONNECTING:
                return "connecting";
            case STATE_CONNECTED:
                return "connected";
            default:
                return "unknown " + state;
        }
    }

    public synchronized int getState() {
        return state;
    }

    /**
     * The handler message carries the new state in arg1 and the previous one in arg2.
     */
    private synchronized void setState(int newState) {
        Timber.d("state " + getStateName(state) + " -> " + getStateName(newState));
        int oldState = state;
        state = newState;
        handler.obtainMessage(MESSAGE_STATE_CHANGE, newState, oldState).sendToTarget();
    }

    /**
     * Server side: drops any link and listens for one client.
     */
    public synchronized void start() {
        // Any client attempt or open link is torn down first. An accept thread already running is
        // kept, not restarted.
        cancelConnect();
        cancelConnected();
        setState(STATE_LISTEN);
        if (acceptThread == null) {
            acceptThread = new AcceptThread();
            acceptThread.start();
        }
    }

    /**
     * Client side: connects to the server device.
     */
    public synchronized void connect(BluetoothDevice device) {
        cancelConnect();
        cancelConnected();
        connectThread = new ConnectThread(device);
        connectThread.start();
        // The worker's callbacks synchronize on this service, so they wait until connect returns.
        // The handler therefore always sees CONNECTING before CONNECTED or the failure.
        setState(STATE_CONNECTING);
    }

    /**
     * Runs with the monitor held by a worker thread. connectThread is cleared without cancel so
     * that its socket, now the link, stays open. When AcceptThread itself calls this, cancelAccept
     * sets that thread's canceled flag and closes its server socket, so its loop ends once this
     * returns.
     */
    private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
        connectThread = null;
        cancelConnected();
        cancelAccept();
        connectedThread = new ConnectedThread(socket);
        connectedThread.start();

        Message msg = handler.obtainMessage(MESSAGE_DEVICE_NAME);
        Bundle bundle = new Bundle();
        bundle.putString(DEVICE_NAME, device.getName());
        msg.setData(bundle);
        handler.sendMessage(msg);
        setState(STATE_CONNECTED);
    }

    public synchronized void stop() {
        cancelConnect();
        cancelConnected();
        cancelAccept();
        setState(STATE_NONE);
    }

    /**
     * Sends buffer[0] bytes of buffer; blocks, so it is called off the UI thread.
     */
    public void write(byte[] buffer) {
        // The thread is read under the monitor but used outside it, so a slow write does not hold
        // up state changes. ConnectedThread.write has its own lock, so writes from several threads
        // do not interleave.
        ConnectedThread r;
        synchronized (this) {
            // While the service is not connected, the buffer is dropped without any message.
            if (state != STATE_CONNECTED) return;
            r = connectedThread;
        }
        r.write(buffer);
    }

    private void cancelConnect() {
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }
    }

    private void cancelConnected() {
        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }
    }

    private void cancelAccept() {
        if (acceptThread != null) {
            acceptThread.cancel();
            acceptThread = null;
        }
    }

    private synchronized void connectionFailed(BluetoothDevice device) {
        connectThread = null;
        setState(STATE_NONE);
        Message msg = handler.obtainMessage(MESSAGE_UNABLE_CONNECT);
        Bundle bundle = new Bundle();
        bundle.putString(DEVICE_NAME, device.getName());
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    private synchronized void connectionLost(ConnectedThread thread) {
        // A read failure from a thread that has already been replaced is ignored, so the end of an
        // old link does not reset the state of the new one.
        if (connectedThread != thread) return;
        connectedThread = null;
        setState(STATE_NONE);
        handler.obtainMessage(MESSAGE_CONNECTION_LOST).sendToTarget();
    }

    /**
     * Close failures are only logged, so the cancel paths never throw IOException.
     */
    private static void close(java.io.Closeable closeable) {
        try {
            if (closeable != null) closeable.close();
        } catch (IOException e) {
            Timber.e(e, "close failed");
        }
    }

    private class AcceptThread extends Thread {
        private volatile BluetoothServerSocket serverSocket;
        private volatile boolean canceled;

        @Override
        public void run() {
            try {
                // If listening fails, the thread simply ends and no handler message is sent.
                serverSocket = adapter.listenUsingRfcommWithServiceRecord(NAME, MY_UUID);
            } catch (IOException e) {
                Timber.e(e, "listen failed");
                return;
            }
            while (!canceled) {
                BluetoothSocket socket;
                try {
                    // accept blocks until a client connects or until cancel closes the server
                    // socket, which throws and ends the loop.
                    socket = serverSocket.accept();
                } catch (IOException e) {
                    Timber.d("accept ended: " + e);
                    break;
                }
                synchronized (BlueToothService.this) {
                    // A client that arrives after cancel, or while a link is already up, is closed
                    // at once.
                    if (!canceled && state != STATE_CONNECTED) {
                        connected(socket, socket.getRemoteDevice());
                    } else {
                        close(socket);
                    }
                }
            }
            close(serverSocket);
        }

        void cancel() {
            // canceled is set before the socket is closed, so the loop sees it once accept throws.
            canceled = true;
            close(serverSocket);
            interrupt();
        }
    }

    private class ConnectThread extends Thread {
        private final BluetoothDevice device;
        private volatile BluetoothSocket socket;

        ConnectThread(BluetoothDevice device) {
            this.device = device;
        }

        @Override
        public void run() {
            try {
                // Discovery is cancelled before connecting because it slows a connection down.
                adapter.cancelDiscovery();
                socket = device.createRfcommSocketToServiceRecord(MY_UUID);
                socket.connect();
            } catch (IOException e) {
                Timber.d("connect failed: " + e);
                // socket is still null if createRfcommSocketToServiceRecord threw; close skips
                // null.
                close(socket);
                synchronized (BlueToothService.this) {
                    // Only the current attempt reports a failure. A cancelled one, whose socket
                    // cancel closed and so made connect throw, returns without a message.
                    if (connectThread == this) connectionFailed(device);
                }
                return;
            }
            synchronized (BlueToothService.this) {
                if (connectThread == this) {
                    connected(socket, device);
                } else {
                    close(socket);
                }
            }
        }

        void cancel() {
            close(socket);
            interrupt();
        }
    }

    private class ConnectedThread extends Thread {
        private final BluetoothSocket socket;

        ConnectedThread(BluetoothSocket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    // readByte is signed, so a first byte above 127 reads as negative and, like 0,
                    // is skipped. A message is therefore 1 to 127 bytes long, length byte
                    // included.
                    int length = in.readByte();
                    if (length < 1) continue;
                    byte[] message = new byte[length];
                    // The length byte stays at index 0, so the handler gets the message exactly as
                    // it was written. For length 5, the other four bytes are read into indexes 1
                    // to 4.
                    message[0] = (byte) length;
                    in.readFully(message, 1, length - 1);
                    // arg1 carries the length and obj the whole array; arg2 is unused at -1.
                    handler.obtainMessage(MESSAGE_READ, length, -1, message).sendToTarget();
                }
            } catch (IOException e) {
                Timber.d("read ended: " + e);
                // Any read error lands here, including end of stream and the error caused by
                // cancel closing the socket.
                connectionLost(this);
            }
        }

        synchronized void write(byte[] buffer) {
            try {
                OutputStream out = socket.getOutputStream();
                // Sends buffer[0] bytes, length byte included. The buffer must hold at least that
                // many bytes, and buffer[0] must be 1 to 127 to match what the reader accepts.
                out.write(buffer, 0, buffer[0]);
                out.flush();
            } catch (IOException e) {
                Timber.e(e, "write failed");
            }
        }

        void cancel() {
            close(socket);
            interrupt();
        }
    }
}
