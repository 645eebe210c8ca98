/*
 * Robolectric tests of Connect's link handling, the device list and session naming, each starting
 * from the static state AppHost.newProcess sets. The link tests drive the real serial service
 * against Robolectric's Bluetooth shadows. A socket closed before connecting makes the connect
 * fail, and closing the input feeder ends the connected thread's read. Results are read from
 * toasts, the status text, activities started for a result and shown alert dialogs, while
 * AppHost.waitUntil pumps the main looper that the service threads post to.
 */
package com.talvivex.qmdv11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

/** The link's error paths, the device list and the session numbering. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

	/**
	 * Static fields are reset before each test, since the tests in a run can share them.
	 */
	@Before
	public void newProcess() {
		AppHost.newProcess();
	}

	@Test
	public void aFailedConnectToastsAndReopensTheList() throws Exception {
		BluetoothDevice device = AppHost.pairedDevice("QMD-1234");
		// The test relies on the shadow handing the service this same socket, so the service's
		// connect fails and ConnectThread takes its failure path.
		AppHost.socket(device).close(); // the device does not answer
		Connect connect = (Connect) AppHost.launch()[1];
		connect.findViewById(R.id.ConnectToQMDButton).performClick();
		AppHost.pickDevice(connect, 0);
		// The toast text is the one ConnectThread sends with MESSAGE_UNABLE_CONNECT.
		AppHost.waitUntil(() -> "Unable to connect device".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(QMDDeviceListActivity.class.getName(),
				shadowOf(connect).getNextStartedActivityForResult().intent.getComponent().getClassName());
		assertFalse(Connect.connection_status.getText().toString().startsWith("Connected"));
	}

	@Test
	public void aDisconnectAskedForIsNotALostLink() throws Exception {
		BluetoothDevice device = AppHost.pairedDevice("QMD-1234");
		Connect connect = AppHost.connect(device);
		connect.findViewById(R.id.ConnectToQMDButton).performClick(); // connected: disconnects
		// Ending the read makes ConnectedThread leave its loop; the disconnect has already cleared
		// mConnectedThread, so it returns without reporting a lost link.
		shadowOf(AppHost.socket(device)).getInputStreamFeeder().close(); // the closed link's read ends
		// The sleep lets the reading thread end before the main looper is idled once by waitUntil
		// with a condition that holds at once.
		Thread.sleep(300);
		AppHost.waitUntil(() -> true);
		// The latest toast is still the one from connecting, so no lost-link toast was posted.
		assertEquals("Connected to QMD-1234", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(connect).getNextStartedActivityForResult());
		connect.findViewById(R.id.ConnectToQMDButton).performClick(); // idle again: the device list
		assertEquals(QMDDeviceListActivity.class.getName(),
				shadowOf(connect).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void bluetoothOffAsksToTurnItOn() {
		// No step here enables the adapter, so Connect asks for Bluetooth to be turned on.
		AppHost.launch();
		assertTrue(messages().contains("This application needs the Bluetooth. Do you want turn on?"));
	}

	@Test
	public void noAdapterSaysTheAppCannotWork() {
		// With Bluetooth reported unsupported, the app finds no default adapter.
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		AppHost.launch();
		assertTrue(messages().contains("Cannot use this application without bluetooth."));
	}

	/**
	 * Collects the message of each AlertDialog shown so far; other dialogs are skipped, and a null
	 * message becomes the text "null".
	 */
	static List<String> messages() {
		List<String> messages = new ArrayList<>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog) messages.add(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()));
		}
		return messages;
	}

	@Test
	public void theDeviceListScansAndIgnoresItsNoneRows() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		Activity list = Robolectric.buildActivity(QMDDeviceListActivity.class).setup().get();
		ListView paired = list.findViewById(R.id.paired_devices);
		// With no bonded devices the only paired row is the placeholder; clicking it must leave
		// the activity open.
		TextView none = (TextView) paired.getAdapter().getView(0, null, paired);
		assertEquals("No devices have been paired", none.getText().toString());
		paired.performItemClick(none, 0, 0);
		assertFalse(list.isFinishing());

		list.findViewById(R.id.button_scan).performClick();
		assertTrue(adapter.isDiscovering());
		assertEquals("Scanning for devices…", list.getTitle().toString());
		BluetoothDevice found = adapter.getRemoteDevice("66:55:44:33:22:11");
		shadowOf(found).setName("QMD-7777");
		// Broadcasts sent through the activity reach the receiver it registered; the found device
		// is not bonded, so it joins the new-devices list.
		list.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
		list.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		// The title returns to the select text only once the finished broadcast has been handled
		// on the main looper.
		AppHost.waitUntil(() -> list.getTitle().toString().equals("Select a device to connect"));

		ListView others = list.findViewById(R.id.new_devices);
		others.performItemClick(others.getAdapter().getView(0, null, others), 0, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
		assertEquals("66:55:44:33:22:11", shadowOf(list).getResultIntent().getStringExtra(QMDDeviceListActivity.EXTRA_DEVICE_ADDRESS));
	}

	@Test
	public void newSessionsCountUpWithinADayAndRestartOnTheNext() {
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		Connect connect = (Connect) AppHost.launch()[1];
		SQLDBMgr db = new SQLDBMgr(RuntimeEnvironment.getApplication(), null, null, 1);
		// A shot stored under an earlier date does not count toward today's numbering, so today's
		// first session is 001.
		db.insertShot("QMD-0000 2000-01-02 007", 1, 1, new double[1][14]);
		connect.findViewById(R.id.connect_session_button).performClick();
		assertEquals("Session: QMD-0000 " + today + " 001", Connect.connect_session_text.getText().toString());

		// With 004 stored for today, the next session is one more, 005.
		db.insertShot("QMD-0000 " + today + " 004", 1, 1, new double[1][14]);
		connect.findViewById(R.id.connect_session_button).performClick();
		assertEquals("Session: QMD-0000 " + today + " 005", Connect.connect_session_text.getText().toString());
	}
}
