/*
 * Checks the receiver that fills the device list behind a ListView during Bluetooth discovery,
 * using Robolectric shadows. Each test builds shadow devices with a name and bond state, registers
 * one receiver for both the found and discovery-finished broadcasts, then sends broadcasts and
 * drains the main looper so the receiver has run before the list is checked.
 */
package app.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class BluetoothDeviceReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final ArrayList<String> devices = new ArrayList<>();
    private final ArrayAdapter<String> listAdapter = new ArrayAdapter<>(app, android.R.layout.simple_list_item_1, devices);

    private BluetoothDevice device(String address, String name, int bondState) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(bondState);
        return device;
    }

    private void send(String action, BluetoothDevice device) {
        app.sendBroadcast(new Intent(action).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        // sendBroadcast only queues delivery; idling the main looper runs the receiver before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ListView register() {
        ListView listView = new ListView(app);
        listView.setAdapter(listAdapter);
        // The receiver gets the same list and adapter the ListView shows, so entries it adds
        // appear in the view's count.
        BluetoothDeviceReceiver receiver = new BluetoothDeviceReceiver(devices, listAdapter, listView);
        app.registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        app.registerReceiver(receiver, new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        return listView;
    }

    @Test
    public void addsEachFoundUnbondedDeviceOnce() {
        ListView listView = register();
        BluetoothDevice found = device("11:22:33:44:55:66", "Printer", BluetoothDevice.BOND_NONE);
        send(BluetoothDevice.ACTION_FOUND, found);
        // The same unbonded device sent twice and a bonded one must leave a single entry, the name
        // and address joined by a newline.
        send(BluetoothDevice.ACTION_FOUND, found);
        send(BluetoothDevice.ACTION_FOUND, device("AA:BB:CC:DD:EE:FF", "Paired", BluetoothDevice.BOND_BONDED));
        send(BluetoothAdapter.ACTION_DISCOVERY_FINISHED, null);
        assertEquals(Collections.singletonList("Printer\n11:22:33:44:55:66"), devices);
        assertEquals(1, listView.getCount());
    }

    @Test
    public void discoveryFinishedWithNothingFoundAddsPlaceholder() {
        register();
        // Discovery ending with the list still empty must add one placeholder line.
        send(BluetoothAdapter.ACTION_DISCOVERY_FINISHED, null);
        assertEquals(Arrays.asList("no blu"), devices);
    }
}
