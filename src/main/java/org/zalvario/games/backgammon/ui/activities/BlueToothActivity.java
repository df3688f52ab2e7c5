/*
 * Runs a two-player backgammon game between two devices over a Bluetooth link. One side listens as
 * server, and the other picks it from a device list and connects as client. BlueToothService
 * reports state changes, incoming bytes, the peer name and failures to btHandler, which routes
 * them to onServiceStateChanged, onReceiveMessage and the role dialog. Local actions leave through
 * BtSender, which frames each message as a length byte, a type byte and a payload and writes it
 * off the UI thread; onReceiveMessage parses the same framing. The role, peer name and server
 * device survive recreation through the saved instance state, and onResume uses them to listen
 * again or reconnect.
 */
package org.zalvario.games.backgammon.ui.activities;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.controles.BluetoothController;
import org.zalvario.games.backgammon.engine.BlueToothService;
import org.zalvario.games.backgammon.log.L;
import org.zalvario.games.backgammon.model.bluetooth.State;
import org.zalvario.games.backgammon.ui.dialogs.BluetoothRoleDialog;
import org.zalvario.games.backgammon.ui.dialogs.WaitProgressDialog;
import org.zalvario.games.backgammon.ui.views.StatusBar;
import org.zalvario.games.backgammon.utils.Utils;

import timber.log.Timber;

/**
 * Activity for a two-player game over a Bluetooth connection.
 */
public class BlueToothActivity extends AbstractGameActivity implements WaitProgressDialog.CancelListener {

    // Debugging
    private static final String TAG = "BlueToothActivity";

    // Keys for the saved instance state
    private final static String CONNECTED_DEVICE_NAME = "bt_connected_device_name";
    /**
     * Written only once a role is chosen, so its absence on restore means the role is still
     * undecided.
     */
    private final static String IS_SERVER_KEY = "bt_isServer";
    private final static String SERVER_DEVICE = "bt_server_device";

    // Intent request codes
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    private static final int REQUEST_DISCOVERABLE_DEVICE = 3;
    /**
     * Passed to requestPermissions in CheckBluetoothPermissions rather than to
     * startActivityForResult.
     */
    private static final int REQUEST_PERMISSIONS = 4;

    /**
     * Runtime permissions checked only from Android 12 (API level S) on; those not yet granted are
     * requested together in one call.
     */
    private static final String[] BT_PERMISSIONS = new String[] {
            "android.permission.BLUETOOTH_CONNECT",
            "android.permission.BLUETOOTH_SCAN",
            "android.permission.BLUETOOTH_ADVERTISE",
            "android.permission.BLUETOOTH_ADMIN",
    };

    /**
     * True between onResume and onPause. While false, showChooseRoleDialog only sets
     * shouldShowRoleDialog, and showProgressDialog shows nothing.
     */
    boolean isInFront;

    /**
     * Receives the peer's dice, moves and state from onReceiveMessage and sends local actions out
     * through sender.
     */
    private BluetoothController gameController;

    // Name of the connected device
    private String connectedDeviceName;
    /**
     * The device the client connected to, saved with the instance state so that onResume can
     * reconnect to it after recreation.
     */
    private BluetoothDevice serverDevice;
    // True if server device, false for client device
    private Boolean isServer;
    // Local Bluetooth adapter
    private BluetoothAdapter mBluetoothAdapter;
    // Bluetooth connection service
    private BlueToothService service;

    /**
     * Set when the user turns down discoverability. onResume then starts no role setup of its own
     * and only shows a role dialog that was deferred.
     */
    private boolean bluetoothDiscoverableRejected = false;

    /**
     * Kept so that a new role dialog replaces the previous one instead of stacking on top of it.
     */
    private BluetoothRoleDialog bluetoothRoleDialog;
    /**
     * Shown while the server listens; its cancel button leads to onCancel.
     */
    private WaitProgressDialog waitProgressDialog;
    /**
     * Set when the role dialog was requested while the activity was not in front; onResume shows
     * the dialog and clears the flag.
     */
    private boolean shouldShowRoleDialog = false;
    /**
     * Created in onCreate and handed to the controller; onReceiveMessage also uses it to request
     * or answer a full state.
     */
    private BtSender sender;

    // The Handler that gets information back from the BlueToothService
    Handler btHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            L.d(TAG, "handle message:" + msg.what + " arg1:" + msg.arg1);
            // Codes from the service: 1 state change (arg1 new state, arg2 previous), 2 incoming
            // bytes, 4 peer name, 5 link lost, 6 failed connection. Any other code is ignored.
            switch (msg.what) {
                case 1: // service state changed
                    // onServiceStateChanged takes the previous state first, so arg2 comes before
                    // arg1 here.
                    onServiceStateChanged(msg.arg2, msg.arg1);
                    break;
                case 2: // data read
                    byte[] data = (byte[]) msg.obj;
                    onReceiveMessage(data);
                    break;
                case 4: // connected device name
                    // save the connected device's name
                    connectedDeviceName = msg.getData().getString("device_name");
                    String connected_to = getString(R.string.bt_connected_to, connectedDeviceName);
                    Toast.makeText(getApplicationContext(), connected_to, Toast.LENGTH_SHORT).show();
                    break;
                case 6: // unable to connect
                    String deviceName = msg.getData().getString("device_name");
                    String unable_connect = getString(R.string.bt_cant_connect_to, deviceName);
                    Toast.makeText(BlueToothActivity.this,
                            unable_connect, Toast.LENGTH_LONG).show();
                    // A failed connection sends the user back to the role choice, where they can
                    // pick another device or act as server.
                    showChooseRoleDialog();
                    break;
                case 5: // connection lost
                    Log.e(TAG, "MESSAGE_CONNECT_LOST");
                    // In the background only the toast below is shown; onResume decides what
                    // happens on return.
                    if (isInFront) {
                        if (isServer) {
                            // If the game is over when the link drops, the game-over view is
                            // cleared and the role is asked again. Otherwise the server keeps
                            // listening for the same or another client.
                            if (gameController.getState() == BluetoothController.GAME_STATE_GAME_OVER) {
                                gameController.hideGameOver();
                                showChooseRoleDialog();
                            } else {
                                gameController.setWaiting(getString(R.string.bt_wait_as_server));
                                ensureDiscoverable();
                            }
                        } else {
                            // A client stops the service, clears any game-over view and goes back
                            // to the role choice.
                            service.stop();
                            gameController.hideGameOver();
                            showChooseRoleDialog();
                        }
                    }
                    Toast.makeText(BlueToothActivity.this, R.string.bt_connection_was_lost, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Timber.d("onCreate");
        // Sender and controller are built before super.onCreate, so getGameController() already
        // returns a controller while the superclass sets up.
        this.sender = new BtSender();
        this.gameController = new BluetoothController(getResources(), sender);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_screen_game_layout);

        // Get local Bluetooth adapter
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // btHandler is created with the activity, so the service's messages are handled on the
        // main thread.
        service = new BlueToothService(btHandler);
        // Get a handle to the custom view we're going to use later
        statusBar = (StatusBar) findViewById(R.id.status_bar);

        gameController.setStatusBar(statusBar);

        // Only on recreation; a fresh start leaves the role null and onResume asks for it.
        if (savedInstanceState != null) {
            // A missing key means the role was still null when state was saved, so it stays
            // undecided.
            isServer = savedInstanceState.containsKey(IS_SERVER_KEY)
                    ? savedInstanceState.getBoolean(IS_SERVER_KEY) : null;
            connectedDeviceName = savedInstanceState.getString(CONNECTED_DEVICE_NAME);
            serverDevice = savedInstanceState.getParcelable(SERVER_DEVICE);
            L.d(TAG, "load state from bundle: \n isServer=" + isServer + " serverDevice=" + serverDevice);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Each key is written only when its value is non-null, which lets onCreate tell an
        // undecided role from a chosen one.
        super.onSaveInstanceState(outState);
        if (isServer != null) {
            outState.putBoolean(IS_SERVER_KEY, isServer);
        }

        if (connectedDeviceName != null) {
            outState.putString(CONNECTED_DEVICE_NAME, connectedDeviceName);
        }

        if (serverDevice != null) {
            outState.putParcelable(SERVER_DEVICE, serverDevice);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CONNECT_DEVICE:
                // When DeviceListActivity returns with a device to connect
                if (resultCode == Activity.RESULT_OK) {
                    L.d(TAG, "onActivityResult after choose server device: service state:" + service.getState());
                    // The picked device is used only while the service has no link. In any other
                    // state the result is dropped.
                    if (service.getState() == BlueToothService.STATE_NONE) {
                        // Get the device MAC address
                        String address = data.getExtras()
                                .getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                        // Get the BluetoothDevice object
                        try {
                            // getRemoteDevice throws IllegalArgumentException for a malformed
                            // address, which the catch below turns into a toast.
                            serverDevice = mBluetoothAdapter.getRemoteDevice(address);
                            // Attempt to connect to the device
                            service.connect(serverDevice);
                            connectedDeviceName = serverDevice.getName();
                            // Slot 0 shows the server's name, as in onClientChoose, where the
                            // local client name goes second.
                            statusBar.setName(0, connectedDeviceName);
                        } catch (IllegalArgumentException e) {
                            Toast.makeText(this, "not a valid Bluetooth address", Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    // Cancelling the device list undoes the client choice, so the role is asked
                    // again.
                    isServer = null;
                    showChooseRoleDialog();
                }
                break;
            case REQUEST_ENABLE_BT:
                if (resultCode == Activity.RESULT_OK) {
                    showChooseRoleDialog();
                } else {
                    Toast.makeText(this, R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
                    // The game cannot run without Bluetooth turned on, so the activity closes.
                    finish();
                }
                break;
            case REQUEST_DISCOVERABLE_DEVICE:
                // When the request to enable Discoverable returns
                if (resultCode == Activity.RESULT_CANCELED) {
                    bluetoothDiscoverableRejected = true;
                    showChooseRoleDialog();
                } else {
                    // Discoverability was granted, so the server starts listening.
                    service.start();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Closes any waiting dialog and any earlier role dialog, resets the status bar to the local
     * name and shows a new role dialog. When not in front, it only marks the dialog for onResume.
     */
    private void showChooseRoleDialog() {
        if (!isInFront) {
            shouldShowRoleDialog = true;
            return;
        }

        if (waitProgressDialog != null) {
            waitProgressDialog.dismissAllowingStateLoss();
        }

        statusBar.setNames(mBluetoothAdapter.getName(), "");

        if (bluetoothRoleDialog != null) {
            bluetoothRoleDialog.dismissAllowingStateLoss();
        }
        bluetoothRoleDialog = new BluetoothRoleDialog();
        bluetoothRoleDialog.show(getFragmentManager(), "BluetoothRoleDialog");
    }

    /**
     * The server plays color 0 and is the only side offered the new-game option. Listening begins
     * once the device is discoverable.
     */
    public void onServerChoose() {
        Timber.d("onServerChoose");

        statusBar.setNames(mBluetoothAdapter.getName(), "");
        isServer = true;
        ensureDiscoverable();
        gameController.setWaitingServerState();
        gameController.setPlayerColor(0);
        slideMenu.showNewGameOption();
    }

    /**
     * The client plays color 1. The device picked in the list is handled in onActivityResult under
     * REQUEST_CONNECT_DEVICE.
     */
    public void onClientChoose() {
        Timber.d("onClientChoose");
        statusBar.setNames(connectedDeviceName, mBluetoothAdapter.getName());
        isServer = false;
        startDeviceActivity();
        gameController.setWaitingClientState();
        gameController.setPlayerColor(1);
        slideMenu.hideNewGameOption();
    }

    /**
     * Replaces any earlier waiting dialog. commitAllowingStateLoss keeps a commit made after the
     * state was saved from throwing.
     */
    private void showProgressDialog() {
        if (waitProgressDialog != null) {
            waitProgressDialog.dismissAllowingStateLoss();
        }
        if (isInFront) {
            FragmentTransaction fTransaction = getSupportFragmentManager().beginTransaction();
            waitProgressDialog = WaitProgressDialog.newInstance(getString(R.string.cancel), null);
            fTransaction.add(waitProgressDialog, "WaitProgressDialog");
            fTransaction.commitAllowingStateLoss();
        }
    }

    private void startDeviceActivity() {
        // Launch the DeviceListActivity to see devices and do scan
        Intent serverIntent = new Intent(this, DeviceListActivity.class);
        startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
    }

    public void onExitChoose() {
        finish();
    }

    /**
     * Asks for 600 seconds of discoverability when the adapter is not already discoverable, and
     * onActivityResult starts listening once it is granted. Otherwise listening starts at once.
     */
    private void ensureDiscoverable() {
        if (mBluetoothAdapter.getScanMode() !=
                BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
            Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
            discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 600);
            startActivityForResult(discoverableIntent, REQUEST_DISCOVERABLE_DEVICE);
        } else {
            service.start();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isInFront = true;
        // Bluetooth is not supported on this device
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // When a permission request was sent, setup stops here. The activity resumes again after
        // the permission prompt closes, and this method runs once more.
        if (CheckBluetoothPermissions()) {
            return;
        }

        // An active or pending link needs no setup.
        if (service.getState() == BlueToothService.STATE_CONNECTED ||
                service.getState() == BlueToothService.STATE_CONNECTING) {
            //do nothing
        } else if (bluetoothDiscoverableRejected) {
            // Only the role dialog that onActivityResult deferred leads on.
            if (shouldShowRoleDialog) {
                shouldShowRoleDialog = false;
                showChooseRoleDialog();
            }
        } else {
            // Role undecided: show the role dialog if Bluetooth is on, otherwise ask to turn it
            // on; REQUEST_ENABLE_BT then opens the dialog.
            if (isServer == null) {
                statusBar.setNames(mBluetoothAdapter.getName(), "");
                if (mBluetoothAdapter.isEnabled()) {
                    showChooseRoleDialog();
                } else {
                    // If BT is not on, request that it be enabled.
                    Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
                }
            } else {
                if (shouldShowRoleDialog) {
                    showChooseRoleDialog();
                    shouldShowRoleDialog = false;
                    return;
                }
                if (isServer == true) {
                    // A restored server goes back to listening.
                    ensureDiscoverable();
                } else {
                    if (connectedDeviceName != null) {
                        statusBar.setNames(connectedDeviceName, mBluetoothAdapter.getName());
                    }
                    // A client without a saved server picks a device again; otherwise it
                    // reconnects to the saved one.
                    if (serverDevice == null) {
                        onClientChoose();
                    } else {
                        try {
                            L.d(TAG, "trying to connect to " + serverDevice + " during create activity");
                            service.connect(serverDevice);
                        } catch (IllegalArgumentException e) {
                            Toast.makeText(this, "not a valid Bluetooth address", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }

        }
    }

    /**
     * Returns true only when a permission request was sent, telling onResume to stop. Below
     * Android 12 it returns false without checking.
     */
    private boolean CheckBluetoothPermissions() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return false;
        }

        List<String> permissionsNeeded = new ArrayList<>();

        for (String permission : BT_PERMISSIONS) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsNeeded.add(permission);
            }
        }
        L.d("apayyai", permissionsNeeded.toString());
        // No permissions needed - return false so they can continue using Bluetooth features
        if (permissionsNeeded.isEmpty()) {
            return false;
        }

        String[] permissionArray = new String[permissionsNeeded.size()];
        permissionsNeeded.toArray(permissionArray);

        // Request the missing permissions.
        // Note: this will only ask for permissions that we haven't granted.
        requestPermissions(permissionArray, REQUEST_PERMISSIONS);
        return true;

    }
    @Override
    public void restartGame() {
        gameController.restartGame();
    }

    @Override
    public BluetoothController getGameController() {
        return gameController;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // From here on, role and waiting dialogs are deferred or skipped until onResume.
        isInFront = false;
    }

    public void stop() {
        service.stop();
        //noinspection UnusedAssignment
        btHandler = null;
    }

    @Override
    public void finish() {
        super.finish();
        // Both finish and onDestroy stop the service, so it also stops when the system destroys
        // the activity without finish.
        stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stop the Bluetooth service
        if (service != null) service.stop();
    }

    /**
     * newState values: 3 connected, 2 connecting, 1 listening. Any other state leaves the screen
     * unchanged.
     */
    private void onServiceStateChanged(int prevState, int newState) {
        L.d(TAG, "Service changed state from " + BlueToothService.getStateName(prevState) + " -> " +
                BlueToothService.getStateName(newState));
        switch (newState) {
            case 3: // connected
                if (waitProgressDialog != null) {
                    waitProgressDialog.dismissAllowingStateLoss();
                }

                // Colors follow the role as in onServerChoose and onClientChoose: the server is 0
                // and listed first, the client is 1.
                if (isServer == true) {
                    statusBar.setNames(mBluetoothAdapter.getName(), connectedDeviceName);
                    gameController.setPlayerColor(0);
                } else {
                    statusBar.setNames(connectedDeviceName, mBluetoothAdapter.getName());
                    gameController.setPlayerColor(1);
                }
                L.d(TAG, "Start new BT game");
                // Runs on each new connection, including a server that accepts a client again
                // after a lost link.
                gameController.startGame();

                break;
            case 2: // connecting
                gameController.setWaiting(getString(R.string.title_connecting));
                break;
            case 1: // listening
                // The listening wait dialog can be cancelled, which leads to onCancel.
                showProgressDialog();
                break;

        }
    }

    /**
     * Dispatches a message received from the peer.
     *
     * @param message the raw message: length byte, type byte, then payload.
     */
    private void onReceiveMessage(byte[] message) {
        L.d("BluetoothController", "ReceiveMessage" + Utils.byteArrayToString(message));
        // Every message needs at least its length byte and type byte.
        if (message == null || message.length < 2) {
            L.e(TAG, "Wrong message");
            return;
        }
        switch (message[1]) {
            case BtSender.MESSAGE_TYPE_STATE: {
                // A state must be exactly as long as its length byte says and hold a 36-byte
                // header: bytes 2–29 description, 30–33 dice, 34 color, 35 state. Moves fill the
                // rest. A bad state asks the peer to send it again.
                if (message.length != message[0] || message.length < 36) {
                    L.e(TAG, "Wrong state");
                    sender.requestState();
                    break;
                }
                State state = new State();
                System.arraycopy(message, 2, state.desc, 0, 28);
                System.arraycopy(message, 30, state.dices, 0, 4);
                state.color = message[34];
                state.state = message[35];
                // Example: a length byte of 40 gives four moves, read from bytes 36 to 39.
                for (int i = 36; i < message[0]; i++) {
                    state.moves.add((int) message[i]);
                }
                gameController.seBtStatement(state);
                break;
            }
            case BtSender.MESSAGE_TYPE_DICE: {
                if (message.length < 3) {
                    L.e(TAG, "Wrong dice");
                    break;
                }
                byte d = message[2];
                gameController.onEnemyThrewDice(d);
                break;
            }
            case BtSender.MESSAGE_TYPE_DICES: {
                if (message.length < 4) {
                    L.e(TAG, "Wrong dices");
                    break;
                }
                byte d1 = message[2];
                byte d2 = message[3];
                gameController.onEnemyThrewDices(d1, d2);
                break;
            }
            case BtSender.MESSAGE_TYPE_MOVE: {
                // The length byte counts the two header bytes and must not exceed what arrived.
                // For example, {4, 3, 5, 3} yields the move [5, 3]. Bytes widen with sign, so
                // values above 127 arrive negative.
                if (message[0] < 2 || message[0] > message.length) {
                    L.e(TAG, "Wrong move");
                    break;
                }
                List<Integer> move = new ArrayList<>(message[0] - 2);
                for (int i = 0; i < message[0] - 2; i++) {
                    move.add((int) message[i + 2]);
                }
                gameController.onEnemyMoved(move);
                break;
            }
            case BtSender.MESSAGE_TYPE_REQUEST_STATE: {
                // The peer asked for the full state, usually after its own check failed.
                sender.sendState(gameController.getBTGameState());
                break;
            }
            case BtSender.MESSAGE_TYPE_NEW_GAME: {
                // A new-game request from the peer resets the local board the same way a local
                // restart does.
                gameController.hideGameOver();
                gameController.restartGame();
                break;
            }
        }
    }

    /**
     * Cancelling the listening wait clears the waiting text, stops the service and returns to the
     * role choice.
     */
    @Override
    public void onCancel(Bundle arguments) {
        gameController.setWaiting("");
        service.stop();
        showChooseRoleDialog();
    }

    /**
     * Frames messages for the peer with the layout that onReceiveMessage reads. Byte 0 holds the
     * number of bytes used and byte 1 holds the type.
     */
    public class BtSender {
        public static final int MESSAGE_TYPE_STATE = 0;
        public static final int MESSAGE_TYPE_DICE = 1;
        public static final int MESSAGE_TYPE_DICES = 2;
        public static final int MESSAGE_TYPE_MOVE = 3;
        public static final int MESSAGE_TYPE_REQUEST_STATE = 4;
        public static final int MESSAGE_TYPE_NEW_GAME = 5;

        public void sendDice(int dice) {
            // Values are cast to bytes, so only -128..127 arrive unchanged.
            byte[] buffer = {3, MESSAGE_TYPE_DICE, (byte) dice};
            flushBuffer(buffer);
        }

        public void sendDices(int dice1, int dice2) {
            byte[] buffer = {4, MESSAGE_TYPE_DICES, (byte) dice1, (byte) dice2};
            flushBuffer(buffer);
        }

        public void sendState(State state) {
            L.d("BluetoothController", "send state:" + state);
            // A fixed 50-byte buffer. With the 28-byte description and 4 dice that
            // onReceiveMessage reads, the header ends at 36, which leaves 14 bytes for moves.
            byte[] buffer = new byte[50];
            // byte 0 holds the total length and is filled in at the end
            int index = 1;
            buffer[index++] = MESSAGE_TYPE_STATE;
            System.arraycopy(state.desc, 0, buffer, index, state.desc.length);
            index += state.desc.length;
            System.arraycopy(state.dices, 0, buffer, index, state.dices.length);
            index += state.dices.length;
            buffer[index++] = state.color;
            buffer[index++] = state.state;
            for (int m : state.moves) {
                buffer[index++] = (byte) m;
            }
            buffer[0] = (byte) index;
            flushBuffer(buffer);
        }

        public void sendMove(int... move) {
            // sendMove(5, 3) builds {4, 3, 5, 3}.
            byte[] buffer = new byte[move.length + 2];
            buffer[0] = (byte) (move.length + 2);
            buffer[1] = MESSAGE_TYPE_MOVE;
            for (int i = 0; i < move.length; i++) {
                buffer[i + 2] = (byte) move[i];
            }
            flushBuffer(buffer);
        }

        public void requestState() {
            // No payload. The peer answers with sendState.
            byte[] buffer = {2, MESSAGE_TYPE_REQUEST_STATE};
            flushBuffer(buffer);
        }

        public void sendNewGame() {
            byte[] buffer = {2, MESSAGE_TYPE_NEW_GAME};
            flushBuffer(buffer);
        }

        private void flushBuffer(byte[] buffer) {
            // AsyncTask.execute(Runnable) queues the write on the default serial executor, so
            // writes leave the UI thread and keep their send order.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    service.write(buffer);
                }
            });
        }
    }
}
