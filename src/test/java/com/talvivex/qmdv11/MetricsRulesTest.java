package com.talvivex.qmdv11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The flags against the stored limits, the stroke length of a loaded shot, leaving the alerts unsaved, and a load asked for during another. */
@RunWith(RobolectricTestRunner.class)
public class MetricsRulesTest {

	static final String SAMPLE = "QMD-0000 2000-01-01 001";

	@Before
	public void newProcess() {
		AppHost.newProcess();
	}

	static LoadShot load(String session, int shot) {
		LoadShot loaded = new LoadShot();
		loaded.loadShot(RuntimeEnvironment.getApplication(), session, shot);
		return loaded;
	}

	@Test
	public void flagsFollowTheStoredLimits() {
		AppHost.launch();
		LoadShot sample = load(SAMPLE, 1);
		// Results land in CalcMetrics' static flags. Each construction reads the stored limits and
		// replaces those flags.
		new CalcMetrics(sample);
		assertFalse(CalcMetrics.rollRangeOK); // -2.26 to 6.68 against -6 to 6
		assertTrue(CalcMetrics.lateralAtImpactOK); // 0.53 right against -1 to 1

		TabBar.thisTabBar.getSharedPreferences("QMD", Context.MODE_PRIVATE).edit()
				.putFloat("maxRollValue", 7).putFloat("minImpactYawValue", 0.6f).commit();
		new CalcMetrics(sample);
		assertTrue(CalcMetrics.rollRangeOK);
		assertFalse(CalcMetrics.lateralAtImpactOK);
		assertTrue(CalcMetrics.verticalRangeOK);
	}

	@Test
	public void theStrokeLengthGrowsWithTheBackswingsDistance() {
		SQLDBMgr db = new SQLDBMgr(RuntimeEnvironment.getApplication(), null, null, 1);
		// Nothing is launched here, so the sample shot is stored explicitly.
		db.insertSampleShot();
		double[][] frames = db.selectShot(SAMPLE, 1);
		// the same swing, taking two and five times as long, travels two and five times as far
		for (int slower : new int[] {2, 5}) {
			double[][] copy = new double[65][];
			for (int row = 0; row < 65; row++) {
				copy[row] = frames[row].clone();
				// Column 12 is scaled about row 0 for rows 0 to 63. Row 64 is kept as it is.
				if (row < 64) copy[row][12] = frames[0][12] + (frames[row][12] - frames[0][12]) * slower;
			}
			// The slow-down factor doubles as the shot number, so the shots are 2 and 5.
			db.insertShot("QMD-0000 2000-01-02 001", slower, 65, copy);
		}
		assertEquals(4, load(SAMPLE, 1).strokeLength);
		assertEquals(11, load("QMD-0000 2000-01-02 001", 2).strokeLength);
		assertEquals(18, load("QMD-0000 2000-01-02 001", 5).strokeLength);
	}

	@Test
	public void cancelledAlertsAreNotSavedNorReloaded() {
		Metrics metrics = (Metrics) AppHost.launch()[3];
		AppHost.waitUntil(() -> Metrics.metrixArrayList.size() == 1);
		// By the same mapping as in JobsTest, 95 and 100 give -0.5 and 0.
		AppHost.changeLateralRange(metrics, 95, 100).findViewById(R.id.alerts_cancel_button).performClick();

		assertFalse(metrics.getSharedPreferences("QMD", 0).contains("maxYawValue"));
		// Cancelling starts no reload.
		assertFalse(Metrics.loadingSession);
		assertFalse(Metrics.metrixArrayList.get(0).get("c1").startsWith("r"));
	}

	@Test
	public void aSessionAskedForDuringALoadIsLoadedAfterIt() {
		PausedExecutorService worker = new PausedExecutorService(); // the loads' thread, run step by step
		ShadowPausedAsyncTask.overrideExecutor(worker);
		Metrics metrics = (Metrics) AppHost.launch()[3];
		SQLDBMgr db = new SQLDBMgr(RuntimeEnvironment.getApplication(), null, null, 1);
		for (int shot : new int[] {1, 2}) db.insertShot("QMD-1234 2026-01-02 001", shot, 65, db.selectShot(SAMPLE, 1));
		// Runs the background work only. The main looper is not idled, so the results are not
		// delivered yet.
		worker.runAll(); // the sample's rows are built, not yet shown

		// the user picks another session in Practice and comes back to Metrics
		GlRenderer.newShotSessionDate = "QMD-1234 2026-01-02 001";
		// Resuming with another session chosen asks for a load while the first one is still
		// undelivered.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(metrics);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(metrics);
		// Two rounds: the first delivers the sample's load, the second runs and delivers the load
		// asked for on resume.
		for (int step = 0; step < 2; step++) {
			worker.runAll();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("QMD-1234 2026-01-02 001", Metrics.displayingSession);
		assertEquals(2, Metrics.metrixArrayList.size());
	}
}
