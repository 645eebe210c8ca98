/*
 * Shows the adapter's bonded devices at once and, after Scan is tapped, the unbonded devices that
 * discovery reports through a broadcast receiver registered in onCreate and unregistered in
 * onDestroy. Both lists share one click listener, which takes the text after the last newline of
 * the tapped row, stops discovery and finishes with RESULT_OK and that address. A row without a
 * newline leaves the activity open and the result unchanged. The title and the progress view
 * follow whether a scan is running.
 */
package com.talvivex.qmdv11;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

/*==========================================================================
 * Lists the paired Bluetooth devices and, after Scan, the others found nearby. The device
 * tapped is returned to Connect by its address under EXTRA_DEVICE_ADDRESS.
 */

public class QMDDeviceListActivity extends Activity {

	/**
	 * Key of the address extra in the result Intent; the tests read the picked address back under
	 * it.
	 */
	public static String EXTRA_DEVICE_ADDRESS = "device_address";

	private BluetoothAdapter mBtAdapter;
	/**
	 * Kept as a field because the receiver adds to it after onCreate has returned.
	 */
	private ArrayAdapter<String> mNewDevicesArrayAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qmddevice_list);
		setTitle(R.string.select_device);

		// Back returns RESULT_CANCELED
		setResult(Activity.RESULT_CANCELED);

		// Scan hides itself once tapped, so it can start discovery only once per screen.
		findViewById(R.id.button_scan).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				doDiscovery();
				v.setVisibility(View.GONE);
			}
		});

		// The paired rows live only in this local adapter, since nothing adds to them after
		// onCreate.
		ArrayAdapter<String> pairedDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name);
		mNewDevicesArrayAdapter = new ArrayAdapter<String>(this, R.layout.device_name);

		ListView pairedListView = (ListView) findViewById(R.id.paired_devices);
		pairedListView.setAdapter(pairedDevicesArrayAdapter);
		pairedListView.setOnItemClickListener(mDeviceClickListener);

		ListView newDevicesListView = (ListView) findViewById(R.id.new_devices);
		newDevicesListView.setAdapter(mNewDevicesArrayAdapter);
		newDevicesListView.setOnItemClickListener(mDeviceClickListener);

		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		// Registered before the bonded devices are read; onDestroy unregisters it.
		registerReceiver(mReceiver, filter);

		mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		for (BluetoothDevice device : mBtAdapter.getBondedDevices()) {
			pairedDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
		}
		if (pairedDevicesArrayAdapter.isEmpty()) {
			pairedDevicesArrayAdapter.add(getResources().getText(R.string.none_paired).toString());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Discovery is cancelled on leaving, whether or not a device was picked.
		mBtAdapter.cancelDiscovery();
		unregisterReceiver(mReceiver);
	}

	private void doDiscovery() {
		findViewById(R.id.scan_progress).setVisibility(View.VISIBLE);
		setTitle(R.string.scanning);
		findViewById(R.id.title_new_devices).setVisibility(View.VISIBLE);

		// A discovery already under way is cancelled first, so startDiscovery begins a fresh scan.
		if (mBtAdapter.isDiscovering()) {
			mBtAdapter.cancelDiscovery();
		}
		mBtAdapter.startDiscovery();
	}

	private final OnItemClickListener mDeviceClickListener = new OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// A device row is "name\naddress"; the "none" rows have no address.
			String info = ((TextView) v).getText().toString();
			// lastIndexOf keeps only the text after the final newline, so a name holding a newline
			// still yields just the address.
			int newLine = info.lastIndexOf('\n');
			if (newLine < 0) return;

			mBtAdapter.cancelDiscovery();

			Intent intent = new Intent();
			// Example: the row "QMD-7777\n66:55:44:33:22:11" returns "66:55:44:33:22:11".
			intent.putExtra(EXTRA_DEVICE_ADDRESS, info.substring(newLine + 1));
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	};

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				// Paired devices are listed already
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
					mNewDevicesArrayAdapter.add(device.getName() + "\n" + device.getAddress());
				}
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
				// The end of discovery restores the title and hides the progress; the placeholder
				// row is added only when the scan found nothing.
				findViewById(R.id.scan_progress).setVisibility(View.GONE);
				setTitle(R.string.select_device);
				if (mNewDevicesArrayAdapter.isEmpty()) {
					mNewDevicesArrayAdapter.add(getResources().getText(R.string.none_found).toString());
				}
			}
		}
	};
}
