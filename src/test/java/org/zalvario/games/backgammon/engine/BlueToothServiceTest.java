package org.zalvario.games.backgammon.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothServerSocket;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BlueToothServiceTest {

    private final List<Message> messages = new ArrayList<>();
    private BlueToothService service;
    private BluetoothDevice peer;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        service = new BlueToothService(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(Message.obtain(msg));
            }
        });
        peer = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("11:22:33:44:55:66");
        shadowOf(peer).setName("Peer");
    }

    @After
    public void tearDown() {
        service.stop();
    }

    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private Message last(int what) {
        Message found = null;
        for (Message m : messages) {
            if (m.what == what) found = m;
        }
        return found;
    }

    private List<byte[]> reads() {
        List<byte[]> list = new ArrayList<>();
        for (Message m : messages) {
            if (m.what == 2) list.add((byte[]) m.obj);
        }
        return list;
    }

    /** The server socket the listening thread opened. */
    static BluetoothServerSocket serverSocket(BlueToothService service) {
        waitFor(() -> {
            Object thread = ReflectionHelpers.getField(service, "acceptThread");
            return thread != null && ReflectionHelpers.getField(thread, "serverSocket") != null;
        });
        return ReflectionHelpers.getField(ReflectionHelpers.getField(service, "acceptThread"), "serverSocket");
    }

    @Test
    public void serverAcceptsSplitsFramesWritesByLengthAndReportsLoss() throws IOException {
        service.start();
        assertEquals(1, service.getState());
        ShadowBluetoothServerSocket server = shadowOf(serverSocket(service));
        ShadowBluetoothSocket socket = shadowOf(server.deviceConnected(peer));
        waitFor(() -> service.getState() == 3);
        waitFor(() -> last(1) != null && last(1).arg1 == 3);
        assertEquals(1, last(1).arg2);
        assertEquals("Peer", last(4).getData().getString("device_name"));

        // two messages in one chunk, then one split over two writes
        OutputStream feeder = socket.getInputStreamFeeder();
        feeder.write(new byte[] {3, 1, 5, 4, 2, 6, 1});
        feeder.flush();
        feeder.write(new byte[] {2, 3});
        feeder.flush();
        waitFor(() -> reads().size() == 3);
        assertArrayEquals(new byte[] {3, 1, 5}, reads().get(0));
        assertArrayEquals(new byte[] {4, 2, 6, 1}, reads().get(1));
        assertArrayEquals(new byte[] {2, 3}, reads().get(2));

        // a 50-byte buffer goes out as its first byte says
        byte[] state = new byte[50];
        state[0] = 36;
        state[35] = 9;
        state[36] = 99;
        service.write(state);
        InputStream sink = socket.getOutputStreamSink();
        byte[] sent = new byte[36];
        assertEquals(36, sink.read(sent));
        assertEquals(9, sent[35]);
        assertEquals(0, sink.available());

        feeder.close();
        waitFor(() -> last(5) != null);
        assertEquals(0, service.getState());
    }

    @Test
    public void clientConnectsOrReportsTheDeviceItCouldNotReach() throws IOException {
        BluetoothSocket socket = peer.createRfcommSocketToServiceRecord(UUID.randomUUID());
        service.connect(peer);
        waitFor(() -> service.getState() == 3);
        assertTrue(socket.isConnected());
        service.stop();
        service.stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, service.getState());
        assertEquals(null, last(5));

        ShadowBluetoothDevice.reset();
        peer.createRfcommSocketToServiceRecord(UUID.randomUUID()).close(); // a closed socket refuses
        service.connect(peer);
        waitFor(() -> last(6) != null);
        assertEquals("Peer", last(6).getData().getString("device_name"));
        assertEquals(0, service.getState());
    }
}
