package org.zalvario.games.backgammon.controles;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DialogFragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.content.Intent;
import android.os.Looper;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.Random;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.engine.BlueToothService;
import org.zalvario.games.backgammon.settings.PreferenceUtils;
import org.zalvario.games.backgammon.ui.activities.BlueToothActivity;
import org.zalvario.games.backgammon.ui.activities.DeviceListActivity;
import org.zalvario.games.backgammon.ui.activities.StartActivity;
import org.zalvario.games.backgammon.utils.DescUtils;

/** One side of a Bluetooth game on the screen; the test plays the other side's bytes on the shadow socket. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class BluetoothGameTest {

    private BluetoothDevice peer;
    private BlueToothActivity activity;
    private GameScreen screen;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE,
                Manifest.permission.BLUETOOTH_ADMIN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
        peer = adapter.getRemoteDevice("11:22:33:44:55:66");
        shadowOf(peer).setName("Peer");
    }

    /** The game screen, answering its role dialog with the given button. */
    private void open(int roleButton) {
        activity = Robolectric.buildActivity(BlueToothActivity.class).setup().get();
        screen = new GameScreen(activity);
        screen.until(() -> screen.stage() != null, 5000);
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("BluetoothRoleDialog");
        dialog.getDialog().findViewById(roleButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void refusingDiscoverabilityOffersTheRolesAgain() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE);
        ActivityController<BlueToothActivity> controller = Robolectric.buildActivity(BlueToothActivity.class).setup();
        activity = controller.get();
        screen = new GameScreen(activity);
        screen.until(() -> screen.stage() != null, 5000);
        roleDialog().getDialog().findViewById(R.id.bt_role_dialog_server).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, request.getAction());
        // the system's question pauses the screen; its answer comes before the screen resumes
        controller.pause();
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(roleDialog().getDialog().isShowing());
    }

    @Test
    public void aScreenRecreatedWhileTheRolesAreAskedAsksAgain() {
        ActivityController<BlueToothActivity> controller = Robolectric.buildActivity(BlueToothActivity.class).setup();
        screen = new GameScreen(controller.get());
        screen.until(() -> screen.stage() != null, 5000);
        activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        // taken for a client, it would open the device list
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(roleDialog().getDialog().isShowing());
    }

    private DialogFragment roleDialog() {
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("BluetoothRoleDialog");
    }

    private BlueToothService service() {
        return ReflectionHelpers.getField(activity, "service");
    }

    /** The next whole message the screen's side wrote. */
    private byte[] read(InputStream sink) {
        try {
            screen.until(() -> {
                try {
                    return sink.available() > 0;
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }, 10000);
            byte[] frame = new byte[sink.read()];
            frame[0] = (byte) frame.length;
            new DataInputStream(sink).readFully(frame, 1, frame.length - 1);
            return frame;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The next state message, skipping other types. */
    private byte[] readState(InputStream sink) {
        byte[] frame;
        do {
            frame = read(sink);
        } while (frame[1] != 0);
        return frame;
    }

    private static void send(OutputStream feeder, byte... frame) throws IOException {
        feeder.write(frame);
        feeder.flush();
    }

    /** A state message: length, type 0, 28 cells, 4 dice, colour, phase, moves. */
    private static byte[] state(int[] desc, int dice1, int dice2, int color, int phase, int... moves) {
        byte[] frame = new byte[36 + moves.length];
        frame[0] = (byte) frame.length;
        for (int i = 0; i < 28; i++) frame[2 + i] = (byte) desc[i];
        frame[30] = (byte) dice1;
        frame[31] = (byte) dice2;
        frame[34] = (byte) color;
        frame[35] = (byte) phase;
        for (int i = 0; i < moves.length; i++) frame[36 + i] = (byte) moves[i];
        return frame;
    }

    @Test
    public void playMenuOpensTheBluetoothGame() {
        PreferenceUtils.get().setTermsAgreed(true);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.start_activity_button_play).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.wui_play_activity_bt).performClick();
        assertEquals(BlueToothActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void serverListensThenKeepsTheBarAndSendsTheGameOver() throws IOException {
        open(R.id.bt_role_dialog_server);
        BlueToothService service = service();
        assertEquals(1, service.getState());
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("WaitProgressDialog") != null);

        GameController controller = screen.controller();
        ReflectionHelpers.setField(GameController.class, controller, "random", new Random(1)); // 4 against 5: black starts
        ShadowBluetoothSocket socket = peerConnects();
        InputStream sink = socket.getOutputStreamSink();
        byte[] opening = readState(sink);
        assertEquals(36, opening.length);
        assertEquals(GameController.GAME_STATE_DISPUTE, opening[35]);

        byte[] blackTurn = readState(sink);
        while (blackTurn[35] != GameController.GAME_STATE_GAME) blackTurn = readState(sink);
        assertEquals(GameController.BLACK, blackTurn[34]);

        // black (the client) hits the white blot on 10 with its 2 and plays its 4 from 12
        System.arraycopy(DescUtils.START_DESC, 0, controller.desc, 0, 28);
        controller.desc[11] = 4;
        controller.desc[10] = 1;
        send(socket.getInputStreamFeeder(), (byte) 6, (byte) 3, (byte) 12, (byte) 10, (byte) 12, (byte) 8);
        byte[] whiteTurn = readState(sink);
        assertEquals(GameController.WHITE, whiteTurn[34]);
        assertEquals(-1, whiteTurn[2 + 10]);
        assertEquals(1, whiteTurn[2 + 24]);

        // white bears off its last checker
        screen.untilPlayerMoves(GameController.WHITE);
        int[] desc = new int[28];
        desc[23] = 1;
        desc[26] = 14;
        desc[5] = -15;
        System.arraycopy(desc, 0, controller.desc, 0, 28);
        controller.obtainAvailable();
        screen.tap(screen.checkerXY(23));
        screen.tap(screen.pointXY(26));
        byte[] last = readState(sink);
        assertEquals(GameController.GAME_STATE_GAME_OVER, last[35]);
        assertEquals(15, last[2 + 26]);
    }

    /** The server's side, connected, with the dice it throws given in order. */
    private ShadowBluetoothSocket serverWithDice(int... dice) {
        open(R.id.bt_role_dialog_server);
        ReflectionHelpers.setField(GameController.class, screen.controller(), "random", new Random() {
            int next;

            @Override
            public int nextInt(int bound) {
                return dice[next++] - 1;
            }
        });
        return peerConnects();
    }

    /** The peer connects to the listening server side. */
    private ShadowBluetoothSocket peerConnects() {
        Object listening = ReflectionHelpers.getField(service(), "acceptThread");
        screen.until(() -> ReflectionHelpers.getField(listening, "serverSocket") != null, 5000);
        BluetoothServerSocket serverSocket = ReflectionHelpers.getField(listening, "serverSocket");
        return shadowOf(shadowOf(serverSocket).deviceConnected(peer));
    }

    /** The next state of a turn in the game phase. */
    private byte[] readTurn(InputStream sink) {
        byte[] frame = readState(sink);
        while (frame[35] != GameController.GAME_STATE_GAME) frame = readState(sink);
        return frame;
    }

    @Test
    public void aShutOutDoubleLeavesNoDiceForTheNextTurn() throws IOException {
        ShadowBluetoothSocket socket = serverWithDice(4, 5, 3, 3, 1, 2);
        InputStream sink = socket.getOutputStreamSink();
        byte[] blackTurn = readTurn(sink);
        assertArrayEquals(new byte[]{3, 3, 3, 3}, Arrays.copyOfRange(blackTurn, 30, 34));
        // the client could not enter and sends an empty move
        send(socket.getInputStreamFeeder(), (byte) 2, (byte) 3);
        byte[] whiteTurn = readTurn(sink);
        assertArrayEquals(new byte[]{1, 2, 0, 0}, Arrays.copyOfRange(whiteTurn, 30, 34));
    }

    @Test
    public void theServerHasNothingToUndoInTheClientsTurn() {
        serverWithDice(5, 4, 6, 1, 2, 3);
        GameController controller = screen.controller();
        screen.untilPlayerMoves(GameController.WHITE);
        while (controller.availableForDrag && controller.getCurrentColor() == GameController.WHITE) {
            int from = screen.movableCell();
            screen.drag(screen.checkerXY(from), screen.pointXY(controller.getAllCellsAvailableFrom(from).iterator().next()));
        }
        int[] played = screen.desc();
        activity.onUndo();
        assertArrayEquals(played, screen.desc());
    }

    @Test
    public void clientConnectsFromTheListMovesUndoesAndSeesTheGameOver() throws IOException {
        open(R.id.bt_role_dialog_client);
        Intent list = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(DeviceListActivity.class.getName(), list.getComponent().getClassName());
        ShadowBluetoothSocket socket = shadowOf(peer.createRfcommSocketToServiceRecord(UUID.randomUUID()));
        shadowOf(activity).receiveResult(list, Activity.RESULT_OK,
                new Intent().putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, peer.getAddress()));
        GameController controller = screen.controller();
        screen.until(() -> service().getState() == 3 && controller.state == GameController.GAME_STATE_DISPUTE, 5000);

        // the board with a black blot on 13, then the server's move hitting it
        int[] before = DescUtils.START_DESC.clone();
        before[12] = -4;
        before[13] = -1;
        OutputStream feeder = socket.getInputStreamFeeder();
        send(feeder, state(before, 0, 0, GameController.WHITE, GameController.GAME_STATE_WAIT));
        int[] after = before.clone();
        after[11] = 4;
        after[13] = 1;
        after[25] = 1;
        send(feeder, state(after, 3, 5, GameController.BLACK, GameController.GAME_STATE_GAME, 11, 13));
        screen.untilPlayerMoves(GameController.BLACK);
        assertArrayEquals(after, screen.desc());

        // black enters from the bar, then undoes to the turn's start
        assertEquals(25, screen.movableCell());
        int to = controller.getAllCellsAvailableFrom(25).iterator().next();
        screen.drag(screen.checkerXY(25), screen.pointXY(to));
        assertEquals(0, controller.desc[25]);
        activity.onUndo();
        assertArrayEquals(after, screen.desc());

        // the whole turn goes to the server as one move message
        InputStream sink = socket.getOutputStreamSink();
        while (controller.availableForDrag && controller.getCurrentColor() == GameController.BLACK) {
            int from = screen.movableCell();
            screen.drag(screen.checkerXY(from), screen.pointXY(controller.getAllCellsAvailableFrom(from).iterator().next()));
        }
        byte[] move = read(sink);
        assertEquals(3, move[1]);
        assertEquals(25, move[2]);

        // the server's winning state, with its last move
        int[] won = new int[28];
        won[26] = 15;
        won[5] = -15;
        send(feeder, state(won, 0, 0, GameController.WHITE, GameController.GAME_STATE_GAME_OVER, 18, 26));
        screen.until(() -> !screen.gameOverTexts().isEmpty(), 10000);
        assertEquals(GameController.GAME_STATE_GAME_OVER, controller.state);
        assertTrue(screen.gameOverTexts().contains(activity.getString(R.string.game_over_lose)));
    }
}
