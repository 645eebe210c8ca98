package com.talvivex.qmdv11;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TabHost;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Does the host's part that Robolectric leaves out: starting the tab activities, handing
 * activity results back, the GL thread and the sensor device on the Bluetooth socket.
 */
class AppHost {

	/**
	 * Same UUID as the service, so tests reach the socket the service connects with.
	 */
	static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	/** A stroke that passes detection and validation with the default sensitivities. */
	static final List<String> STROKE = new ArrayList<>();
	static {
		// 35 lines in all; only the fourth number varies.
		add(10, "10,0,0,0");
		add(6, "10,0,0,0.6");
		add(6, "10,0,0,-0.6");
		add(4, "10,0,0,0");
		add(8, "10,0,0,-0.5");
		add(1, "10,0,0,1.5");
	}

	private static void add(int times, String start) {
		// Each start has four numbers, and eight zeros make up the twelve a reading needs.
		STROKE.addAll(Collections.nCopies(times, start + ",0,0,0,0,0,0,0,0"));
	}

	/** A new process: the app's static state as the class files give it. */
	static void newProcess() {
		// Statics outlive a test, so each test resets them to these values.
		Connect.mConnectedDeviceName = "QMD-0000";
		Connect.lateralSens = 50;
		Connect.shotSens = 50;
		Connect.isSoundOn = true;
		Connect.isVibrateOn = true;
		GlRenderer.newShot = false;
		GlRenderer.view = 2;
		GlRenderer.animate = true;
		Metrics.displayingSession = null;
		Metrics.topDisplayingPuttNbr = 0;
		Metrics.loadingSession = false;
		Metrics.metrixArrayList.clear();
		Engine.clearReadingsArray();
		Engine.readingsCounter = 0;
		Engine.lastShotTimeMillis = 0;
		Engine.lastBeepReadingTimeMillis = 0;
		Engine.calibrateAdjAX = Engine.calibrateAdjAY = Engine.calibrateAdjAZ = 0;
		Engine.calibrateAdjGX = Engine.calibrateAdjGY = Engine.calibrateAdjGZ = 0;
	}

	/** Launches TabBar, then starts each tab's activity from its Intent, Connect first. */
	static Activity[] launch() {
		// setup() creates, starts and resumes TabBar, but the tab contents are not started.
		TabBar tabBar = Robolectric.buildActivity(TabBar.class).setup().get();
		TabHost host = TabBar.tabHost;
		return new Activity[] {tabBar, startTab(host, "Connect"), startTab(host, "Practice"), startTab(host, "Metrics")};
	}

	static Activity startTab(TabHost host, String tag) {
		// The tab's content Intent, as addTab gave it.
		Intent intent = shadowOf(shadowOf(host).getSpecByTag(tag)).getContentAsIntent();
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** A paired sensor device on an adapter that is on. */
	static BluetoothDevice pairedDevice(String name) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		// This is the only bonded device, so it is row 0 of the paired list.
		BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(device).setName(name);
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
		return device;
	}

	static BluetoothSocket socket(BluetoothDevice device) throws IOException {
		return device.createRfcommSocketToServiceRecord(SERIAL_PORT);
	}

	/** The user's pick in the device list Connect started, handed back to Connect. */
	static void pickDevice(Connect connect, int row) {
		// This is null, and the pick fails, unless Connect has started the list for a result.
		ShadowActivity.IntentForResult started = shadowOf(connect).getNextStartedActivityForResult();
		QMDDeviceListActivity list = Robolectric.buildActivity(QMDDeviceListActivity.class, started.intent).setup().get();
		ListView paired = list.findViewById(R.id.paired_devices);
		// The listener reads the row's text, so the view is built from the adapter rather than
		// passed empty.
		paired.performItemClick(paired.getAdapter().getView(row, null, paired), row, row);
		// The list's result code and intent are handed back to Connect by hand.
		shadowOf(connect).receiveResult(started.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
	}

	/** Connects through the Connect button and the device list. */
	static Connect connect(BluetoothDevice device) {
		Connect connect = (Connect) launch()[1];
		connect.findViewById(R.id.ConnectToQMDButton).performClick();
		pickDevice(connect, 0);
		waitUntil(() -> Connect.connection_status.getText().toString().startsWith("Connected to: "));
		return connect;
	}

	/** Change Alerts, Lateral Range, the two pickers, Update: returns the alerts dialog, still open. */
	static Dialog changeLateralRange(Metrics metrics, int low, int high) {
		metrics.findViewById(R.id.change_metrics_button).performClick();
		Dialog alerts = ShadowDialog.getLatestDialog();
		alerts.findViewById(R.id.alerts_lateral_range_button).performClick();
		Dialog range = ShadowDialog.getLatestDialog();
		((NumberPicker) range.findViewById(R.id.numberPickerLow)).setValue(low);
		((NumberPicker) range.findViewById(R.id.numberPickerHigh)).setValue(high);
		range.findViewById(R.id.alerts_range_update_button).performClick();
		return alerts;
	}

	/** The device sends these lines. */
	static void send(BluetoothSocket socket, List<String> lines) throws IOException {
		for (String line : lines) {
			// Each line ends in \r\n, and the reader drops the \r.
			shadowOf(socket).getInputStreamFeeder().write((line + "\r\n").getBytes());
		}
		shadowOf(socket).getInputStreamFeeder().flush();
	}

	/** Runs the main looper until done holds, while background threads do their work. */
	static void waitUntil(BooleanSupplier done) {
		// The wait fails after 15 s.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Runs what the service's threads posted to the handler.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) fail("timed out");
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** The GL thread's part: one frame of Practice's renderer drawn on a GL10 that records its calls. */
	static List<String> drawFrame(Practice practice) throws Exception {
		List<String> calls = new ArrayList<>();
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
				(proxy, method, args) -> {
					// glDrawArrays is recorded with its vertex count as well.
					calls.add(method.getName() + (method.getName().equals("glDrawArrays") ? " " + args[2] : ""));
					// An int-returning call must not answer null, since null cannot be unboxed to
					// int.
					return method.getReturnType() == int.class ? 0 : null;
				});
		Field renderer = Practice.class.getDeclaredField("glRenderer");
		renderer.setAccessible(true);
		((GlRenderer) renderer.get(practice)).onDrawFrame(gl);
		// Runs anything the frame posted to the main thread before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
		return calls;
	}
}
