/*
 * Drives BlueToothService under Robolectric from both ends of a connection: as a server it is
 * handed an incoming socket, and as a client it connects to a shadow device. Every message the
 * service posts to its handler is copied into messages. The tests poll that list and getState()
 * from the test thread, idling the main looper so the handler actually runs. The server test reads
 * the private acceptThread and serverSocket fields by name, so renaming those fields breaks it.
 */
package org.zalvario.games.backgammon.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BlueToothServiceTest {

    private final List<Message> messages = new ArrayList<>();
    private final BlueToothService service = new BlueToothService(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The looper recycles a message once handleMessage returns, so a copy is kept rather
            // than msg itself.
            messages.add(Message.obtain(msg));
        }
    });
    private BluetoothDevice peer;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        peer = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("11:22:33:44:55:66");
        shadowOf(peer).setName("Peer");
    }

    /**
     * Polls for up to 5 seconds and then fails with "timed out". Each round idles the main looper
     * to deliver queued handler messages and sleeps 5 ms so the service's own threads can
     * progress.
     */
    private static void waitFor(BooleanSupplier done) {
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

    /** The last message of a kind, or null. */
    private Message last(int what) {
        Message found = null;
        // Keeps overwriting found, so the latest message of that kind wins, not the first.
        for (Message m : messages) if (m.what == what) found = m;
        return found;
    }

    @Test
    public void serverSplitsTheStreamByLengthWritesByLengthAndReportsTheLoss() throws IOException {
        service.start();
        Object listening = ReflectionHelpers.getField(service, "acceptThread");
        // The accept thread opens its server socket asynchronously, so the field stays null until
        // it has done so.
        waitFor(() -> ReflectionHelpers.getField(listening, "serverSocket") != null);
        BluetoothServerSocket server = ReflectionHelpers.getField(listening, "serverSocket");
        ShadowBluetoothSocket socket = shadowOf(shadowOf(server).deviceConnected(peer));
        // The connection is awaited as a what-1 message with arg1 3; its arg2 and the what-4
        // message carrying the device name are checked next.
        waitFor(() -> last(1) != null && last(1).arg1 == 3);
        assertEquals(1, last(1).arg2);
        assertEquals("Peer", last(4).getData().getString("device_name"));

        // two messages in one chunk, the second split over two writes
        OutputStream feeder = socket.getInputStreamFeeder();
        // The first byte gives each message's length. 3 takes 3,1,5; then 4 needs 4,2 plus the 6,1
        // of the next write, giving 4,2,6,1.
        feeder.write(new byte[] {3, 1, 5, 4, 2});
        feeder.flush();
        feeder.write(new byte[] {6, 1});
        feeder.flush();
        List<byte[]> reads = new ArrayList<>();
        waitFor(() -> {
            reads.clear();
            for (Message m : messages) if (m.what == 2) reads.add((byte[]) m.obj);
            return reads.size() == 2;
        });
        assertArrayEquals(new byte[] {3, 1, 5}, reads.get(0));
        assertArrayEquals(new byte[] {4, 2, 6, 1}, reads.get(1));

        // a 50-byte state buffer goes out as long as its first byte says
        byte[] state = new byte[50];
        state[0] = 36;
        state[49] = 9;
        // Only 36 bytes go out because state[0] is 36. available() being 0 shows the rest,
        // including state[49], is never sent.
        service.write(state);
        InputStream sink = socket.getOutputStreamSink();
        assertEquals(36, sink.read(new byte[50]));
        assertEquals(0, sink.available());

        // Closing the feeder ends the input stream; the service must then post a what-5 message
        // and fall back to state 0.
        feeder.close();
        waitFor(() -> last(5) != null);
        assertEquals(0, service.getState());
    }

    @Test
    public void clientStopsQuietlyOrNamesTheDeviceItCouldNotReach() throws IOException {
        service.connect(peer);
        waitFor(() -> service.getState() == 3);
        // Stopping twice must be harmless. A stop the caller asked for must not post the what-5
        // message that a lost stream produces.
        service.stop();
        service.stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, service.getState());
        assertNull(last(5));

        ShadowBluetoothDevice.reset();
        peer.createRfcommSocketToServiceRecord(UUID.randomUUID()).close(); // a closed socket refuses
        service.connect(peer);
        // The failed connect is reported with a what-6 message naming the device it tried to
        // reach.
        waitFor(() -> last(6) != null);
        assertEquals("Peer", last(6).getData().getString("device_name"));
        assertEquals(0, service.getState());
    }
}
