/*
 * Opens DeviceListActivity with Bluetooth permissions granted and one bonded device. It then plays
 * out a discovery by hand: the scan button, an ACTION_FOUND broadcast and the discovery-finished
 * broadcast. Tapping the found device must finish the activity with RESULT_OK, return the device's
 * address as the result and stop discovery.
 */
package org.zalvario.games.backgammon.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.zalvario.games.backgammon.R;

@RunWith(RobolectricTestRunner.class)
public class DeviceListActivityTest {

    @Test
    public void listsPairedAndFoundDevicesAndReturnsThePickedAddress() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice paired = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(paired).setName("Paired");
        shadowOf(adapter).setBondedDevices(Collections.singleton(paired));

        ActivityController<DeviceListActivity> controller =
                Robolectric.buildActivity(DeviceListActivity.class).setup();
        DeviceListActivity activity = controller.get();
        ListView pairedList = activity.findViewById(R.id.paired_devices);
        // A device is listed as its name, a newline, then its address.
        assertEquals("Paired\n00:11:22:33:44:55", pairedList.getAdapter().getItem(0));

        // a scan: one device found, then the end of discovery
        activity.findViewById(R.id.button_scan).performClick();
        assertTrue(adapter.isDiscovering());
        BluetoothDevice found = adapter.getRemoteDevice("66:77:88:99:AA:BB");
        shadowOf(found).setName("Found");
        // The broadcasts are delivered through the main looper, which the idle below drains before
        // the new list is read.
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        ListView newList = activity.findViewById(R.id.new_devices);
        assertEquals(1, newList.getAdapter().getCount());
        // Without measure and layout the ListView has no child views, so getChildAt(0) would be
        // null.
        layout(newList);
        newList.performItemClick(newList.getChildAt(0), 0, 0);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("66:77:88:99:AA:BB", shadowOf(activity).getResultIntent()
                .getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
        assertFalse(adapter.isDiscovering());
    }

    /**
     * A fixed 500 by 500 box is enough to lay out the one found row.
     */
    private static void layout(ListView list) {
        list.measure(500, 500);
        list.layout(0, 0, 500, 500);
    }
}
