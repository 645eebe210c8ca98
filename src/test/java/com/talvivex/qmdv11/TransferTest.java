/*
 * Checks the ways export and import fail. Each test launches Connect in a fresh process, and
 * serve() writes one file into the FTP home's exported_sessions folder before starting the server.
 * importSession() asks Connect to import KEY and waits for a toast that mentions it. The @After
 * method stops the server even when a test never started one.
 */
package com.talvivex.qmdv11;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The export's and the import's error paths. */
@RunWith(RobolectricTestRunner.class)
public class TransferTest {

	static final String KEY = "QMD-1234 2026-01-02 003";
	/**
	 * One frame row of 14 values, each followed by a comma. This shape is accepted, so the tests
	 * below fail only for the reason they set up.
	 */
	static final String ROW = "1,2,3,4,5,6,7,8,9,10,11,12,13,14,\n";

	@Rule
	public TemporaryFolder ftpHome = new TemporaryFolder();

	Connect connect;

	@Before
	public void launch() {
		AppHost.newProcess();
		connect = (Connect) AppHost.launch()[1];
	}

	@After
	public void stopServer() {
		FtpStandIn.stop();
	}

	void serve(String fileName, String content) throws Exception {
		File exported = new File(ftpHome.getRoot(), "exported_sessions");
		exported.mkdirs();
		Files.write(new File(exported, fileName).toPath(), content.getBytes());
		FtpStandIn.start(ftpHome.getRoot());
	}

	void importSession() {
		Connect.importSession('3', connect, null, KEY);
		AppHost.waitUntil(() -> ShadowToast.getTextOfLatestToast().contains(KEY));
	}

	int storedShots() {
		return new SQLDBMgr(RuntimeEnvironment.getApplication(), null, null, 1).getShotCount(KEY);
	}

	@Test
	public void aRowWithTooFewColumnsStopsTheImport() throws Exception {
		// The second row has only 5 columns. The import fails as a whole, and even the valid first
		// row is not stored.
		serve(KEY + " 001.qms", ROW + "1,2,3,4,5\n");
		importSession();
		assertEquals("Unable to Import Session " + KEY, ShadowToast.getTextOfLatestToast());
		assertEquals(0, storedShots());
	}

	@Test
	public void aFileNameWithoutAShotNumberStopsTheImport() throws Exception {
		// The name lacks the " 001" shot number that follows the key.
		serve(KEY + ".qms", ROW);
		importSession();
		assertEquals("Unable to Import Session " + KEY, ShadowToast.getTextOfLatestToast());
		assertEquals(0, storedShots());
	}

	@Test
	public void withoutTheServerBothWaysSayTheyFailed() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Without a session key, the failure toast carries no key.
		Connect.importSession('1', connect, null, null);
		AppHost.waitUntil(() -> "Unable to Import Session".equals(ShadowToast.getTextOfLatestToast()));
		Connect.exportSession('3', connect, null, "QMD-0000 2000-01-01 001");
		AppHost.waitUntil(() -> "Upload Failed".equals(ShadowToast.getTextOfLatestToast()));
	}
}
