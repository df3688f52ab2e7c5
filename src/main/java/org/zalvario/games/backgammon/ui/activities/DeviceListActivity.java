/*
 * On create it sets the result to cancelled, fills one list from the bonded devices, and registers
 * a receiver that adds unbonded devices as discovery finds them. Both lists share one click
 * listener, which takes the address from the row text. Discovery starts only from the scan button,
 * after the location permission on the versions that need it. It is cancelled when a device is
 * chosen and again in onDestroy, which also unregisters the receiver.
 */
package org.zalvario.games.backgammon.ui.activities;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Set;

import org.zalvario.games.backgammon.R;
import org.zalvario.games.backgammon.settings.PreferenceUtils;

/**
 * Lists the paired devices and, on request, scans for others. A tap on a device returns
 * RESULT_OK with its MAC address under EXTRA_DEVICE_ADDRESS; Back returns RESULT_CANCELED.
 */
public class DeviceListActivity extends Activity {

    public static final String EXTRA_DEVICE_ADDRESS = "device_address";

    private static final int REQUEST_LOCATION = 1;

    private BluetoothAdapter btAdapter;
    private ArrayAdapter<String> newDevicesAdapter;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device != null && device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    // Each row is the name, a newline, then the address, the shape the click
                    // listener relies on. A device with no name shows as null.
                    newDevicesAdapter.add(device.getName() + "\n" + device.getAddress());
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                findViewById(R.id.activity_device_list_scanning).setVisibility(View.GONE);
                // When nothing was found, the list shows a placeholder row, which the click
                // listener ignores.
                if (newDevicesAdapter.getCount() == 0) {
                    newDevicesAdapter.add(getString(R.string.none_found));
                }
            }
        }
    };

    private final AdapterView.OnItemClickListener deviceClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String info = ((TextView) view).getText().toString();
            // The address is the row's last 17 characters; the "none" rows hold no address.
            String address = info.substring(Math.max(0, info.length() - 17));
            // From "Phone\n00:11:22:AA:BB:CC", the last 17 characters are 00:11:22:AA:BB:CC, which
            // passes. Placeholder rows fail checkBluetoothAddress, so tapping them does nothing.
            if (!BluetoothAdapter.checkBluetoothAddress(address)) {
                return;
            }
            // Stops the scan so it does not keep running after this screen finishes.
            btAdapter.cancelDiscovery();
            Intent intent = new Intent();
            intent.putExtra(EXTRA_DEVICE_ADDRESS, address);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        // The screen is shown in the language chosen in the app's settings, through the context
        // from PreferenceUtils.
        super.attachBaseContext(PreferenceUtils.getLocalisedContext(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list_layout);
        // Set first so that Back, or any exit without a tap, returns RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED);

        findViewById(R.id.button_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doDiscovery();
                // The button hides even when doDiscovery only asks for permission. A grant then
                // starts discovery from onRequestPermissionsResult, and a refusal leaves this
                // screen without a scan.
                v.setVisibility(View.GONE);
            }
        });

        ArrayAdapter<String> pairedDevicesAdapter = new ArrayAdapter<>(this, R.layout.device_name);
        newDevicesAdapter = new ArrayAdapter<>(this, R.layout.device_name);

        ListView pairedListView = (ListView) findViewById(R.id.paired_devices);
        pairedListView.setAdapter(pairedDevicesAdapter);
        pairedListView.setOnItemClickListener(deviceClickListener);

        ListView newDevicesListView = (ListView) findViewById(R.id.new_devices);
        newDevicesListView.setAdapter(newDevicesAdapter);
        newDevicesListView.setOnItemClickListener(deviceClickListener);

        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // Registered before any discovery can start, and unregistered in onDestroy.
        registerReceiver(receiver, filter);

        btAdapter = BluetoothAdapter.getDefaultAdapter();
        ((TextView) findViewById(R.id.text_your_device)).setText(btAdapter.getName());

        Set<BluetoothDevice> pairedDevices = btAdapter.getBondedDevices();
        // An empty bond list shows a placeholder row instead of the paired-devices title.
        if (pairedDevices.size() > 0) {
            findViewById(R.id.title_paired_devices).setVisibility(View.VISIBLE);
            for (BluetoothDevice device : pairedDevices) {
                pairedDevicesAdapter.add(device.getName() + "\n" + device.getAddress());
            }
        } else {
            pairedDevicesAdapter.add(getString(R.string.none_paired));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (btAdapter != null) {
            btAdapter.cancelDiscovery();
        }
        unregisterReceiver(receiver);
    }

    private void doDiscovery() {
        // Up to Android 11 discovery finds nothing without the location permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.S
                && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
            return;
        }
        // The progress indicator and the new-devices title appear before the scan; the receiver
        // hides the progress again on ACTION_DISCOVERY_FINISHED.
        findViewById(R.id.activity_device_list_scanning).setVisibility(View.VISIBLE);
        findViewById(R.id.title_new_devices).setVisibility(View.VISIBLE);
        // A scan already running is cancelled so that a fresh one begins.
        if (btAdapter.isDiscovering()) {
            btAdapter.cancelDiscovery();
        }
        btAdapter.startDiscovery();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only a grant retries doDiscovery, which now passes the permission check; a denial does
        // nothing.
        if (requestCode == REQUEST_LOCATION && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            doDiscovery();
        }
    }
}
