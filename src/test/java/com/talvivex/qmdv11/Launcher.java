/*
 * Launches every screen, draws one Practice frame and waits for the Metrics rows, so each screen
 * has content before anything is read. It then prints the tab labels, the current tab and the text
 * of the static Connect, Practice and Metrics views, and renders each launched activity's decor
 * view into a PNG. The FTP server runs for the whole run and is stopped in the finally block.
 */
package com.talvivex.qmdv11;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the app as its users do, from TabBar on a landscape phone, with the FTP stand-in running,
 * prints what each screen shows and writes a PNG of each screen under target/screens. Run it
 * with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class Launcher {

	@Test
	public void start() throws Exception {
		// The server home is a fixed folder under target rather than a temporary one, so served
		// files stay after the run.
		FtpStandIn.start(new File("target/ftp-home"));
		try {
			shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

			Activity[] screens = AppHost.launch();
			AppHost.drawFrame((Practice) screens[2]);
			AppHost.waitUntil(() -> !Metrics.metrixArrayList.isEmpty());

			for (String tab : new String[] {"Connect", "Practice", "Metrics"}) {
				// Looks up each tab by its tag and prints the label shown on it.
				System.out.println("Tab: " + shadowOf(shadowOf(TabBar.tabHost).getSpecByTag(tab)).getIndicatorLabel());
			}
			System.out.println("Showing tab " + TabBar.tabHost.getCurrentTab());
			System.out.println("Connect: " + Connect.connection_status.getText());
			System.out.println("Connect: " + Connect.connect_session_text.getText());
			System.out.println("Practice:" + Practice.review_displaying.getText() + ", " + Practice.review_shot_frame.getText().toString().trim());
			System.out.println("Metrics: " + Metrics.displaying_session.getText());
			for (HashMap<String, String> row : Metrics.metrixArrayList) {
				String line = "Metrics row:";
				// A row holds seven cells, keyed c0 to c6. Runs of spaces are collapsed, so "
				// 001" prints as " 001".
				for (int c = 0; c < 7; c++) line += " |" + row.get("c" + c).replaceAll(" +", " ");
				System.out.println(line);
			}

			File dir = new File("target/screens");
			dir.mkdirs();
			for (Activity screen : screens) {
				View view = screen.getWindow().getDecorView();
				// The bitmap takes the laid-out size of the decor view, set by the landscape
				// qualifiers.
				Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
				view.draw(new Canvas(bitmap));
				File png = new File(dir, screen.getClass().getSimpleName() + ".png");
				try (FileOutputStream out = new FileOutputStream(png)) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
				System.out.println("Screen: " + png);
			}
		} finally {
			// Stops the server even if a step above throws, so port 21 is freed.
			FtpStandIn.stop();
		}
	}
}
