/*
 * Drives the app end to end under Robolectric, with one test for each thing a user does: launching
 * through TabBar, connecting a paired Bluetooth device and recording a shot from its readings,
 * numbering sessions, using the sensitivity and sound controls, opening help, exporting and
 * importing over FTP, reviewing and browsing shots in Practice, deleting, and reading the Metrics
 * rows and alert limits. The assertions read static fields of Connect, Practice, Metrics, TabBar
 * and GlRenderer directly, so each test starts from AppHost.newProcess. Readings go in through
 * AppHost's socket helpers, stored shots through SQLDBMgr, and shared files through FtpStandIn's
 * folder. Work that finishes later is awaited with AppHost.waitUntil before anything is asserted.
 */
package com.talvivex.qmdv11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

/** One test a job, through the app as TabBar joins it. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

	/**
	 * The session key the database holds after launch, with one shot. Keys are a device name, a
	 * date and a three-digit session number, and several tests copy this shot into new sessions.
	 */
	static final String SAMPLE = "QMD-0000 2000-01-01 001";
	/**
	 * The date the app gives to sessions it opens during the run. It is computed once, when the
	 * class loads.
	 */
	static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

	/**
	 * Gives each test a new, empty folder to serve as the FTP home, so files from one test never
	 * appear in another.
	 */
	@Rule
	public TemporaryFolder ftpHome = new TemporaryFolder();

	@Before
	public void newProcess() {
		// Resets the app through AppHost so that static fields such as Connect.shotNbr and
		// GlRenderer.newShotNbr start from launch values in every test.
		AppHost.newProcess();
	}

	SQLDBMgr db() {
		// Opens a new SQLDBMgr on the application context for each call, so assertions read the
		// stored state rather than what a screen shows.
		return new SQLDBMgr(RuntimeEnvironment.getApplication(), null, null, 1);
	}

	@Test
	public void j1StartShowsThreeTabsAndTheSession() {
		AppHost.launch();
		String[] labels = {"Connect", "Practice", "Metrics"};
		assertEquals(0, TabBar.tabHost.getCurrentTab());
		for (int i = 0; i < 3; i++) {
			TabBar.tabHost.setCurrentTab(i);
			assertEquals(labels[i], shadowOf(shadowOf(TabBar.tabHost).getCurrentTabSpec()).getIndicatorLabel());
		}
		// With no device connected, the session line still shows a QMD-0000 session dated today
		// and numbered 001, while the stored sample keeps its 2000-01-01 key.
		assertEquals("Session: QMD-0000 " + TODAY + " 001", Connect.connect_session_text.getText().toString());
		assertEquals(1, db().getShotCount(SAMPLE));
	}

	@Test
	public void j2ConnectOpensTheLinkAndANewSession() throws Exception {
		BluetoothDevice device = AppHost.pairedDevice("QMD-1234");
		AppHost.connect(device);
		// Connecting fills in the status, opens session 001 because nothing is stored for QMD-1234
		// yet, and moves to the Practice tab.
		assertEquals("Connected to: QMD-1234", Connect.connection_status.getText().toString());
		assertEquals("Session: QMD-1234 " + TODAY + " 001", Connect.connect_session_text.getText().toString());
		assertEquals(1, TabBar.tabHost.getCurrentTab());
		// The first byte the app writes on the socket is the character '0'; read() returns it as
		// the int 48, which is what the assertion compares.
		assertEquals('0', shadowOf(AppHost.socket(device)).getOutputStreamSink().read());
	}

	@Test
	public void j3RecordsAShotFromTheDevicesReadings() throws Exception {
		BluetoothDevice device = AppHost.pairedDevice("QMD-1234");
		AppHost.connect(device);
		BluetoothSocket socket = AppHost.socket(device);
		AppHost.send(socket, AppHost.STROKE);
		// shotNbr holds the number of the next shot, so it reaches 2 once shot 1 has been recorded
		// from the sent stroke.
		AppHost.waitUntil(() -> Connect.shotNbr == 2);
		String session = "QMD-1234 " + TODAY + " 001";
		// The stroke is stored as 22 frames under shot 1 of today's QMD-1234 session.
		assertEquals(22, db().getFrameCount(session, 1));
		assertEquals(84, ShadowToneGenerator.getPlayedTones().get(ShadowToneGenerator.getPlayedTones().size() - 1).type());
		Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(150, shadowOf(vibrator).getMilliseconds());
		// Recording also plays a tone, vibrates for 150 ms and tells GlRenderer to load the new
		// shot, which is shot 1 of this session.
		assertTrue(GlRenderer.newShot);
		assertEquals(session, GlRenderer.newShotSessionDate);
		assertEquals(1, GlRenderer.newShotNbr);

		// every 100th reading shows the readings line
		AppHost.send(socket, Collections.nCopies(100 - AppHost.STROKE.size(), AppHost.STROKE.get(0)));
		// The stroke plus 100 - STROKE.size() copies of its first reading bring the total to 100
		// readings, the count at which the FPS line appears.
		AppHost.waitUntil(() -> Connect.qmd_readings_activity.getText().toString().startsWith("FPS: "));

		// a lost link
		shadowOf(socket).getInputStreamFeeder().close();
		// Closing the feeder ends the socket's input. The app treats this as a lost link: the
		// status goes back to its prompt, tab 0 is shown and the device list is started for a
		// result.
		AppHost.waitUntil(() -> Connect.connection_status.getText().toString().startsWith("Connect to your QMD"));
		assertEquals(0, TabBar.tabHost.getCurrentTab());
		assertEquals(QMDDeviceListActivity.class.getName(),
				shadowOf((Activity) Connect.connect).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void j4NewSessionTakesTheNextNumber() throws Exception {
		BluetoothDevice device = AppHost.pairedDevice("QMD-1234");
		AppHost.connect(device);
		AppHost.send(AppHost.socket(device), AppHost.STROKE);
		AppHost.waitUntil(() -> Connect.shotNbr == 2);
		Connect.connect.findViewById(R.id.connect_session_button).performClick();
		assertEquals("Session: QMD-1234 " + TODAY + " 002", Connect.connect_session_text.getText().toString());
		assertEquals(1, Connect.shotNbr);
	}

	@Test
	public void j5SensitivityAndSoundControlsAreUsed() throws Exception {
		BluetoothDevice device = AppHost.pairedDevice("QMD-1234");
		Connect connect = AppHost.connect(device);
		SeekBar volume = connect.findViewById(R.id.volumeSeekBar);
		shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume); // touched, not moved
		// A touch that does not move the bar still writes its label, showing the unmoved progress
		// of 50.
		assertEquals("Sound Volume  50", ((TextView) connect.findViewById(R.id.volumeValue)).getText().toString());
		// Each value is set first and then released, because the listener takes the value when
		// tracking stops.
		release(connect.findViewById(R.id.sensLateralSeekbar), 30);
		release(connect.findViewById(R.id.sensShotSeekbar), 70);
		release(connect.findViewById(R.id.volumeSeekBar), 20);
		// lateralSens and shotSens are compared as doubles with a delta of 0, so the match must be
		// exact.
		assertEquals(30, Connect.lateralSens, 0);
		assertEquals(70, Connect.shotSens, 0);
		assertEquals("Shot Sensitivity 70", ((TextView) connect.findViewById(R.id.sensShotValue)).getText().toString());
		assertEquals("Sound Volume  20", ((TextView) connect.findViewById(R.id.volumeValue)).getText().toString());

		// Each click toggles its box. j3 shows that a tone and a vibration happen by default, so
		// these two clicks turn both off.
		connect.findViewById(R.id.soundCheckBox).performClick();
		connect.findViewById(R.id.vibrateCheckBox).performClick();
		// Clears the tones played so far, so the emptiness check below only sees tones from this
		// shot.
		ShadowToneGenerator.reset();
		AppHost.send(AppHost.socket(device), AppHost.STROKE);
		AppHost.waitUntil(() -> Connect.shotNbr == 2);
		assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty());
		Vibrator vibrator = (Vibrator) connect.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(0, shadowOf(vibrator).getMilliseconds());
	}

	private static void release(SeekBar bar, int progress) {
		// Sets the progress before calling onStopTrackingTouch, so the listener reads the new
		// value.
		bar.setProgress(progress);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
	}

	@Test
	public void j6HelpShowsThePagesImage() {
		// The launch returns the screens with Connect at index 1, Practice at 2 and Metrics at 3,
		// as the casts in other tests show.
		Activity[] screens = AppHost.launch();
		screens[1].findViewById(R.id.connect_help_button).performClick();
		Dialog help = ShadowDialog.getLatestDialog();
		assertEquals(R.drawable.help0, helpImage(help));
		// The dialog's OK button dismisses it.
		help.findViewById(R.id.help_ok).performClick();
		assertTrue(!help.isShowing());

		// A long click on a Metrics button opens the same help dialog on a different page image.
		screens[3].findViewById(R.id.change_metrics_button).performLongClick();
		assertEquals(R.drawable.help_22, helpImage(ShadowDialog.getLatestDialog()));
	}

	private static int helpImage(Dialog help) {
		// Returns the drawable resource id that the dialog's image was created from, so it can be
		// compared with R.drawable values.
		return shadowOf(((ImageView) help.findViewById(R.id.helpimage)).getDrawable()).getCreatedFromResId();
	}

	/** A copy of the sample shot stored as the given shots of a session. */
	void storeShots(String session, int... shots) {
		SQLDBMgr db = db();
		// Every copy takes the frame count and frames of the sample's shot 1. insertShot receives
		// the count before the frames.
		int frames = db.getFrameCount(SAMPLE, 1);
		for (int shot : shots) db.insertShot(session, shot, frames, db.selectShot(SAMPLE, 1));
	}

	@Test
	public void j7ExportWritesAndUploadsEachShot() throws Exception {
		// A fixed date and session number 003 keep this key apart from the session the app opens
		// for today.
		String key = "QMD-1234 2026-01-02 003";
		File home = ftpHome.newFolder();
		FtpStandIn.start(home);
		try {
			// The export writes local copies to external storage, so the storage is reported as
			// mounted.
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			Connect connect = (Connect) AppHost.launch()[1];
			storeShots(key, 1, 2);
			connect.findViewById(R.id.connect_export_import_button).performClick();
			// In the export/import dialog the positive button leads to export, as the title
			// awaited next shows.
			press(DialogInterface.BUTTON_POSITIVE);
			AppHost.waitUntil(() -> "Select Session to Export".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
			// Picks the row at the key's index in the database's session list, so the test does
			// not depend on where the key sorts.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(Arrays.asList(db().selectSessionList()).indexOf(key));
			AppHost.waitUntil(() -> ("2 Shot(s) Exported for Session " + key).equals(ShadowToast.getTextOfLatestToast()));

			// Each shot is written under Downloads/QMD/Session <key> as "<key> <three-digit
			// shot>.qms" and also uploaded to exported_sessions on the server.
			File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "QMD/Session " + key);
			for (String name : new String[] {key + " 001.qms", key + " 002.qms"}) {
				assertTrue(new File(folder, name).isFile());
				assertTrue(new File(home, "exported_sessions/" + name).isFile());
			}
		} finally {
			// Stops the server even when an assertion fails, so the next test can bind port 21
			// again.
			FtpStandIn.stop();
		}
	}

	@Test
	public void j8ImportStoresTheSessionsShots() throws Exception {
		String key = "QMD-1234 2026-01-02 003";
		File home = ftpHome.newFolder();
		File exported = new File(home, "exported_sessions");
		exported.mkdirs();
		double[][] frames = db().selectShot(SAMPLE, 1);
		StringBuilder file = new StringBuilder();
		for (int row = 0; row < 65; row++) {
			for (int col = 0; col < 14; col++) file.append(frames[row][col]).append(',');
			file.append('\n');
		}
		Files.write(new File(exported, key + " 002.qms").toPath(), file.toString().getBytes());
		Files.write(new File(exported, "readme.txt").toPath(), "not a shot".getBytes()); // no session's file
		FtpStandIn.start(home);
		try {
			Connect connect = (Connect) AppHost.launch()[1];
			connect.findViewById(R.id.connect_export_import_button).performClick();
			// The negative button leads to import. The list offered is built from the files on the
			// server.
			press(DialogInterface.BUTTON_NEGATIVE);
			AppHost.waitUntil(() -> "Select Session to Import".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
			// Only the session key is offered as item 0; readme.txt is not listed.
			assertEquals(key, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()[0].toString());
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			AppHost.waitUntil(() -> ("Session " + key + " Imported").equals(ShadowToast.getTextOfLatestToast()));

			// The shot number, 2, comes from the " 002" at the end of the file name, and all 65
			// rows are stored under it.
			assertEquals(65, db().getFrameCount(key, 2));
			assertEquals(frames[64][6], db().selectShot(key, 2)[64][6], 0);
			// A finished import points the renderer at the imported shot.
			assertEquals(key, GlRenderer.newShotSessionDate);
			assertEquals(2, GlRenderer.newShotNbr);
		} finally {
			FtpStandIn.stop();
		}
	}

	@Test
	public void j9ReviewPlaysStepsAndTurnsTheShot() throws Exception {
		ConfigurationInfo gles2 = new ConfigurationInfo();
		gles2.reqGlEsVersion = 0x20000; // Practice installs the multisample config chooser
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setDeviceConfigurationInfo(gles2);
		Practice practice = (Practice) AppHost.launch()[2];
		// drawFrame returns the GL calls made while drawing, as strings of the call name and its
		// count argument.
		List<String> calls = AppHost.drawFrame(practice);
		// Practice opens on the sample's shot 1.
		assertEquals("  Displaying Session " + SAMPLE + " Shot 1", Practice.review_displaying.getText().toString());
		// sphere, a slice of the cylinder, velocity chart and cue-ball view
		assertTrue(calls.containsAll(Arrays.asList("glDrawArrays 2112", "glDrawArrays 4", "glDrawArrays 64", "glDrawArrays 180")));

		practice.findViewById(R.id.play_button).performClick(); // the shot plays on loading: Pause
		assertEquals("  Play  ", Practice.play_button.getText().toString());
		// Reads the renderer's position after pausing, so the steps below start from a fixed
		// frame.
		int frame = GlRenderer.currentShotFramePos;
		practice.findViewById(R.id.step_next_button).performClick();
		practice.findViewById(R.id.step_next_button).performClick();
		practice.findViewById(R.id.step_prior_button).performClick();
		AppHost.drawFrame(practice);
		assertEquals("  Frame " + (frame + 2) + "/64", Practice.review_shot_frame.getText().toString());

		// The view button steps through these three labels in this order. A frame is drawn after
		// each click before the label is checked.
		String[] views = {"Back View", "Side View", "Top View"};
		for (String view : views) {
			practice.findViewById(R.id.view_button).performClick();
			AppHost.drawFrame(practice);
			assertEquals(view, Practice.view_button.getText().toString());
		}
	}

	/** Presses a button of the dialog on top; its click arrives through the main looper. */
	static void press(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// The click is handled through the main looper, so idling it makes the handler run before
		// the caller's next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks an entry in Practice's Display Shot dialog and lets the renderer load it. */
	static void displayShot(Practice practice, String entry) throws Exception {
		practice.findViewById(R.id.review_display_shot_button).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Practice's entries read "Session <key> Shot <n>". The test ticks the row at that entry's
		// index before pressing OK.
		dialog.getListView().setItemChecked(Arrays.asList(Practice.sessionShotList).indexOf(entry), true);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Draws one frame so the renderer loads the chosen shot.
		AppHost.drawFrame(practice);
	}

	static void swipe(Activity activity, float dx, float dy) {
		// Sends down at (150,150), a move halfway along and an up at the full offset, 10 ms apart.
		// For example, dx = -100 ends at (50,150).
		long time = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 150, 150, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, 150 + dx / 2, 150 + dy / 2, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, 150 + dx, 150 + dy, 0));
	}

	@Test
	public void j10SwipesBrowseShotsAndSessions() throws Exception {
		String key = "QMD-1234 2026-01-02 001";
		Practice practice = (Practice) AppHost.launch()[2];
		storeShots(key, 1, 2);
		displayShot(practice, "Session " + key + " Shot 1");
		assertEquals(key, GlRenderer.newShotSessionDate);

		// A leftward swipe moves to the next shot of the session, which is 2.
		swipe(practice, -100, 0);
		assertEquals(2, GlRenderer.newShotNbr);
		// Swiping left from the last shot leaves the shot in place and shows a toast.
		swipe(practice, -100, 0);
		assertEquals("No Next Shot for this Session", ShadowToast.getTextOfLatestToast());
		// A downward swipe moves to the prior session. SAMPLE's key, starting QMD-0000, sorts
		// before QMD-1234, and the swipe lands on that session's shot 1.
		swipe(practice, 0, 100);
		assertEquals(SAMPLE, GlRenderer.newShotSessionDate);
		assertEquals(1, GlRenderer.newShotNbr);
		swipe(practice, 0, 100);
		assertEquals("No Prior Session", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void j11DeleteRemovesShotsAndSessionsButNotTheSample() throws Exception {
		String key = "QMD-1234 2026-01-02 001";
		Practice practice = (Practice) AppHost.launch()[2];
		storeShots(key, 1, 2);
		displayShot(practice, "Session " + key + " Shot 2");

		practice.findViewById(R.id.review_delete_button).performClick();
		// The delete dialog's negative button removes only the shown shot and moves the renderer
		// to shot 1.
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(0, db().getFrameCount(key, 2));
		assertEquals(1, GlRenderer.newShotNbr);

		practice.findViewById(R.id.review_delete_button).performClick();
		// The positive button removes the whole session, and the renderer falls back to the prior
		// session, SAMPLE.
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, db().getShotCount(key));
		assertEquals(SAMPLE, GlRenderer.newShotSessionDate);

		practice.findViewById(R.id.review_delete_button).performClick();
		// Deleting while the sample is shown leaves its shot stored.
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, db().getShotCount(SAMPLE));

		String oldest = "ABC-1234 2026-01-02 001"; // sorts before the sample: no prior session
		// With either button, when no prior session exists the renderer goes to the sample's shot
		// 1.
		for (int button : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
			storeShots(oldest, 1);
			displayShot(practice, "Session " + oldest + " Shot 1");
			practice.findViewById(R.id.review_delete_button).performClick();
			press(button);
			assertEquals(SAMPLE, GlRenderer.newShotSessionDate);
			assertEquals(1, GlRenderer.newShotNbr);
		}
	}

	static TextView cell(int row, int column) {
		// Builds a fresh row view from Metrics' adapter and returns the TextView for column 0 to
		// 6.
		View view = Metrics.simpleAdapter.getView(row, null, Metrics.mainLV);
		return view.findViewById(new int[] {R.id.column0, R.id.column1, R.id.column2, R.id.column3,
				R.id.column4, R.id.column5, R.id.column6}[column]);
	}

	@Test
	public void j12MetricsListsEachShotWithItsFlags() {
		String key = "QMD-1234 2026-01-02 001";
		Metrics metrics = (Metrics) AppHost.launch()[3];
		// Waits for the list to be built with the sample's one row.
		AppHost.waitUntil(() -> Metrics.metrixArrayList.size() == 1);
		assertEquals(Color.WHITE, cell(0, 1).getCurrentTextColor());
		assertEquals(Color.RED, cell(0, 3).getCurrentTextColor()); // the sample's roll, -2.26 to 6.68, is past 6
		// Column 0 holds the shot number, left-padded with spaces.
		assertEquals("         001", cell(0, 0).getText().toString());

		storeShots(key, 1, 2);
		metrics.findViewById(R.id.change_session_button).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Ticks the key's row in Metrics' session list, then confirms with the positive button.
		dialog.getListView().setItemChecked(Arrays.asList(Metrics.sessionList).indexOf(key), true);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.waitUntil(() -> Metrics.metrixArrayList.size() == 2);
		assertEquals("Displaying Session " + key, Metrics.displaying_session.getText().toString());
		// Of the two rows, the first holds shot 002, so the highest shot number comes first.
		assertEquals("         002", cell(0, 0).getText().toString());
	}

	@Test
	public void j13ChangedAlertLimitsAreSavedAndFlagTheRows() {
		Metrics metrics = (Metrics) AppHost.launch()[3];
		AppHost.waitUntil(() -> Metrics.metrixArrayList.size() == 1);
		AppHost.changeLateralRange(metrics, 95, 103).findViewById(R.id.alerts_ok_button).performClick(); // 0.5 left to 0.3 right

		// Limits are saved in the "QMD" preferences, the same file MetricsRulesTest edits to
		// change the flags.
		SharedPreferences preferences = metrics.getSharedPreferences("QMD", 0);
		assertEquals(-0.5, preferences.getFloat("minYawValue", 0), 1e-6);
		assertEquals(0.3, preferences.getFloat("maxYawValue", 0), 1e-6);
		assertEquals(3, preferences.getFloat("maxPitchValue", 0), 1e-6);
		// Pressing OK reloads the rows. A flagged cell's text starts with "r", which lets the wait
		// tell the reloaded row apart from the one built under the old limits.
		AppHost.waitUntil(() -> Metrics.metrixArrayList.size() == 1 && Metrics.metrixArrayList.get(0).get("c1").startsWith("r"));
		assertEquals(Color.RED, cell(0, 1).getCurrentTextColor()); // the sample's lateral range reaches 0.68
	}

	@Test
	public void j14ProfileAveragesTheSessionIntoShot999() {
		Connect connect = (Connect) AppHost.launch()[1];
		// The profile of the sample session is stored as shot 999 of that session. The test then
		// waits for the toast that confirms it.
		new ProfileSession(connect, SAMPLE, null).execute();
		AppHost.waitUntil(() -> "Session Profile Created".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(db().getFrameCount(SAMPLE, 999) > 0);
		// The renderer is pointed at the new profile shot.
		assertEquals(SAMPLE, GlRenderer.newShotSessionDate);
		assertEquals(999, GlRenderer.newShotNbr);
	}
}
