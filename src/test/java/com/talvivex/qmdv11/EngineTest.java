/*
 * Tests Engine's line parsing and shot detection, its yaw difference and GlRenderer's cue stroke,
 * each starting from AppHost.newProcess's static state. REST is the first line of AppHost.STROKE,
 * a still reading. The tests that launch the app check how detection depends on Connect's shot
 * sensitivity and what it stores through SQLDBMgr for Connect's session.
 */
package com.talvivex.qmdv11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the recording and the review rest on: parsing, shot detection, yaw, the cue's stroke. */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {

	static final String REST = AppHost.STROKE.get(0);

	@Before
	public void newProcess() {
		AppHost.newProcess();
	}

	@Test
	public void aReadingIsTwelveNumbersOrABatteryPair() {
		// A twelve-field line is one reading: readingsArrayPos moves to 1 and its first field is
		// reading (0, 0).
		assertTrue(Engine.parseNewReading("12.5,1,2,0,0,0,0,0,0,0,0,0"));
		assertEquals(1, Engine.readingsArrayPos);
		assertEquals(12.5, Engine.getReading(0, 0), 0);

		// A two-field line sets the voltage and still returns true; the rejected lines below, with
		// a wrong count or a non-number, leave the position and the stored reading as they were.
		assertTrue(Engine.parseNewReading("3.7,1")); // battery: not a reading
		assertEquals(3.7, Engine.voltage, 0);
		assertFalse(Engine.parseNewReading("1,2,3"));
		assertFalse(Engine.parseNewReading("1,2,x,0,0,0,0,0,0,0,0,0"));
		assertFalse(Engine.parseNewReading("1,2,3,0,0,0,0,0,0,0,0,0,0"));
		assertEquals(1, Engine.readingsArrayPos);
		assertEquals(12.5, Engine.getReading(0, 0), 0);
	}

	@Test
	public void aJoltWithoutABackswingIsNotAShot() {
		for (String line : Collections.nCopies(10, REST)) Engine.parseNewReading(line);
		// After ten still readings the jolt is stored as the eleventh reading, but no shot is
		// flagged.
		Engine.parseNewReading("10,0,0,1.5,0,0,0,0,0,0,0,0");
		assertFalse(Engine.shotDetected);
		assertEquals(11, Engine.getNbrReadingsInReadingsArray());
	}

	@Test
	public void theShotSensitivitySetsTheImpactNeeded() {
		AppHost.launch();
		List<String> softer = new ArrayList<>(AppHost.STROKE);
		// The final impact is cut from 1.5 to 1.0: not enough at shotSens 0, enough at 50.
		softer.set(softer.size() - 1, "10,0,0,1.0,0,0,0,0,0,0,0,0");
		Connect.shotSens = 0;
		for (String line : softer) Engine.parseNewReading(line);
		assertFalse(Engine.shotDetected);

		Engine.clearReadingsArray();
		Connect.shotSens = 50;
		for (String line : softer) Engine.parseNewReading(line);
		assertTrue(Engine.shotDetected);
	}

	@Test
	public void aStrokeIsKeptOnceWithinThreeSeconds() {
		AppHost.launch();
		SQLDBMgr db = new SQLDBMgr(RuntimeEnvironment.getApplication(), null, null, 1);
		for (String line : AppHost.STROKE) Engine.parseNewReading(line);
		assertTrue(Engine.shotDetected);
		// The 35 lines of STROKE store 22 frames for shot 1.
		assertEquals(22, db.getFrameCount(Connect.sessionDate, 1));

		// The same stroke again within three seconds advances shotNbr to 2 but stores no frames
		// under it.
		for (String line : AppHost.STROKE) Engine.parseNewReading(line);
		assertEquals(0, db.getFrameCount(Connect.sessionDate, 2));
		assertEquals(2, Connect.shotNbr);
	}

	@Test
	public void yawDifferencesTakeTheShortWayAcross180() {
		// Each result is 90 plus the signed short difference: 10 to 20 is +10, 170 to -170 is +20,
		// -170 to 170 is -20, -10 to 10 is +20.
		assertEquals(100, Engine.yawDiff(10, 20), 0);
		assertEquals(110, Engine.yawDiff(170, -170), 0);
		assertEquals(70, Engine.yawDiff(-170, 170), 0);
		assertEquals(110, Engine.yawDiff(-10, 10), 0);
	}

	@Test
	public void theCueGoesBackPausesAndComesThrough() {
		// With 20 and the bounds 0, 10, 15, 25, the cue goes back to -20 by time 10, holds until
		// 15 and returns to 0 by 25; times 5 and 20 lie halfway through a move, at -10.
		assertEquals(-10, GlRenderer.strokeCue(5, 20, 0, 10, 15, 25), 1e-9);
		assertEquals(-20, GlRenderer.strokeCue(12, 20, 0, 10, 15, 25), 1e-9);
		assertEquals(-10, GlRenderer.strokeCue(20, 20, 0, 10, 15, 25), 1e-9);
		assertEquals(0, GlRenderer.strokeCue(25, 20, 0, 10, 15, 25), 1e-9);
		// When every bound is 0, the result is 0.
		assertEquals(0, GlRenderer.strokeCue(5, 20, 0, 0, 0, 0), 0); // no stroke found
	}
}
