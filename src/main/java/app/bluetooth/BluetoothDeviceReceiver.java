/*
 * Collects devices found by Bluetooth discovery into a list shared with a UI adapter. It skips
 * devices already bonded and entries already present, and stores each one as name, newline, then
 * address. When discovery finishes and the list view is empty, it adds one placeholder entry. The
 * caller owns the list and the adapter, so each add is followed by notifyDataSetChanged so the
 * shown rows match the list.
 */
package app.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class BluetoothDeviceReceiver extends BroadcastReceiver {

	/**
	 * The constructor replaces this list with the caller's, so additions land in the list the
	 * caller's adapter shows.
	 */
	private ArrayList<String> devices = new ArrayList<>();
	private ArrayAdapter adapter;
	private ListView listView;

	public BluetoothDeviceReceiver(ArrayList<String> devices, ArrayAdapter adapter, ListView listView) {
		this.devices = devices;
		this.adapter = adapter;
		this.listView = listView;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (BluetoothDevice.ACTION_FOUND.equals(action)) {
			// Discovery has found a device. Get the BluetoothDevice
			// object and its info from the Intent.
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
				//Do nothing
			} else {
				// Deduplicates by the exact display string, so a device reported more than once in
				// a discovery is listed once.
				if (devices.contains(device.getName() + "\n" + device.getAddress())) {
				} else {
					devices.add(device.getName() + "\n" + device.getAddress());
					try {
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				// When discovery is finished and nothing was found, show a placeholder entry
				if (listView.getCount() == 0) {
					devices.add("no blu");
					try {
						adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

}
