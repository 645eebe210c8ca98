package com.talvivex.qmdv11;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

/*==========================================================================
 * The TabBar Class is the launcher activity: it holds the three tabs of the app,
 * 0 Connect, 1 Practice and 2 Metrics, and the screen sizes the tabs scale from.
 */

public class TabBar extends TabActivity {

	public static TabHost tabHost;
	public static TabBar thisTabBar;

	/**
	 * These stay zero until onCreate sets them.
	 */
	public static float density = 0;
	public static float dpHeight = 0;
	public static float dpWidth = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set before anything calls setButtonSize, which reads resources through it.
		thisTabBar = this;
		setContentView(R.layout.tab_bar);

		// The sizes are set before the tabs start, since Connect and Practice scale from them.
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		density = getResources().getDisplayMetrics().density;
		// Pixels divided by density: a 1920 px high screen at density 3 is 640 dp.
		dpHeight = outMetrics.heightPixels / density;
		dpWidth = outMetrics.widthPixels / density;

		tabHost = getTabHost();
		addTab("Connect", Connect.class);
		addTab("Practice", Practice.class);
		addTab("Metrics", Metrics.class);
		// Connect is shown first, so it sets the session before Metrics reads it.
		tabHost.setCurrentTab(0);
	}

	private void addTab(String label, Class<?> activity) {
		tabHost.addTab(tabHost.newTabSpec(label).setIndicator(label).setContent(new Intent(this, activity)));
	}

	/**
	 * Sizes the one view given, b or t: w and h are in dp and converted to pixels as
	 * Metrics.setTextViewSize converts them, and f is the text size in sp.
	 */
	public static void setButtonSize(Button b, TextView t, float w, float h, int f) {
		// b wins when both are given. One of them must be non-null.
		TextView view = (b != null) ? b : t;
		// Pixels per dp: 480 dpi gives 3.
		float scale = thisTabBar.getResources().getDisplayMetrics().densityDpi / 160f;
		ViewGroup.LayoutParams params = view.getLayoutParams();
		// The cast truncates: 33.5 dp at scale 3 is 100.5, so 100 px.
		params.width = (int) (w * scale);
		params.height = (int) (h * scale);
		view.setLayoutParams(params);
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, f);
	}
}
