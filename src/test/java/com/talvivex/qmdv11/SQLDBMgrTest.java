/*
 * Each test opens a fresh SQLDBMgr and stores shots with store(), then checks the selectors by
 * their one-letter codes. Session keys compare as strings, so SAMPLE sorts before FIRST and FIRST
 * before SECOND. Code 'm' gives the highest key or shot, 'x' the lowest, 'n' the next and 'p' the
 * prior. When no session matches, the result is "None"; when no shot matches, it is 0. An unknown
 * code gives "No Available Sessions".
 */
package com.talvivex.qmdv11;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The session and shot codes that browsing, numbering and deleting rest on. */
@RunWith(RobolectricTestRunner.class)
public class SQLDBMgrTest {

	static final String SAMPLE = "QMD-0000 2000-01-01 001";
	static final String FIRST = "QMD-1234 2026-01-01 001";
	static final String SECOND = "QMD-1234 2026-01-02 001";

	SQLDBMgr db;

	@Before
	public void sessions() {
		db = new SQLDBMgr(RuntimeEnvironment.getApplication(), null, null, 1);
	}

	void store(String session, int... shots) {
		// Every shot stored here is two frames of 14 zeros, enough for getFrameCount to report 2.
		for (int shot : shots) db.insertShot(session, shot, 2, new double[2][14]);
	}

	@Test
	public void anEmptyTableHasNoSessionOrShot() {
		assertEquals("None", db.selectSession(null, 'm'));
		assertEquals("None", db.selectMaxSessionForDevice("QMD-1234"));
		assertEquals(0, db.selectShot(SAMPLE, 0, 'm'));
	}

	@Test
	public void sessionCodesFindTheMaxMinNextAndPrior() {
		store(SECOND, 1);
		store(SAMPLE, 1);
		store(FIRST, 1);
		assertEquals(SECOND, db.selectSession(null, 'm'));
		assertEquals(SAMPLE, db.selectSession(null, 'x'));
		assertEquals(SECOND, db.selectSession(FIRST, 'n'));
		assertEquals(SAMPLE, db.selectSession(FIRST, 'p'));
		assertEquals("None", db.selectSession(SECOND, 'n'));
		assertEquals("None", db.selectSession(SAMPLE, 'p'));
		assertEquals("No Available Sessions", db.selectSession(FIRST, 'q'));
	}

	@Test
	public void shotCodesStayWithinTheSession() {
		store(FIRST, 3, 1, 5);
		store(SECOND, 2, 7);
		assertEquals(5, db.selectShot(FIRST, 0, 'm'));
		assertEquals(1, db.selectShot(FIRST, 0, 'x'));
		assertEquals(5, db.selectShot(FIRST, 3, 'n'));
		assertEquals(1, db.selectShot(FIRST, 3, 'p'));
		assertEquals(0, db.selectShot(FIRST, 5, 'n'));
		assertEquals(0, db.selectShot(FIRST, 1, 'p'));
		assertEquals(0, db.selectShot("QMD-9999 2026-01-01 001", 0, 'm'));
	}

	@Test
	public void theMaxSessionIsTheDevicesOwn() {
		store(FIRST, 1);
		store(SECOND, 1);
		store("QMD-5678 2026-02-01 004", 1);
		assertEquals(SECOND, db.selectMaxSessionForDevice("QMD-1234"));
		assertEquals("None", db.selectMaxSessionForDevice("QMD-0000"));
	}

	@Test
	public void deletesTakeOneShotOrOneSession() {
		store(FIRST, 1, 2);
		store(SECOND, 1);
		db.deleteShot(FIRST, 2);
		assertEquals(1, db.getShotCount(FIRST));
		assertEquals(2, db.getFrameCount(FIRST, 1));
		db.deleteSession(FIRST);
		assertEquals(0, db.getShotCount(FIRST));
		assertEquals(1, db.getShotCount(SECOND));
	}
}
