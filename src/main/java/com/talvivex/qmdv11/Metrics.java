/*
 * Shows a table of per-shot metrics for one session and reloads it from the database on a
 * background task whenever the session changes or its shot data changes. onCreate finds the views,
 * sizes them against a 640 x 360 dp reference screen and loads the session held in
 * GlRenderer.newShotSessionDate. loadSession starts LoadSessionTask, which builds rows into
 * tempMetrixArrayList on a worker thread; onPostExecute copies them into metrixArrayList, the list
 * the adapter draws from. Values outside their limits get a leading "r" in the row text, which
 * MySimpleAdapter.getView turns into red text. The state is kept in static fields, and static
 * helpers reach the live activity through thisMetrics.
 */
package com.talvivex.qmdv11;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.ToneGenerator;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The static view fields below are reassigned on every onCreate, so they point at the views of the
 * newest instance.
 */
public class Metrics extends Activity {
	
	public static LinearLayout metrix_linear_1;
	
	public static TextView displaying_session; 
	public static TextView list_header0;
	public static TextView list_header1;
	public static TextView list_header2;
	public static TextView list_header3;
	public static TextView list_header4;
	public static TextView list_header5;
	public static TextView list_header6;
	public static ListView metrix_list;
	
	public static Button metrics_help_button;
	public static Button change_session_button;
	public static Button change_metrics_button;
	
	/**
	 * Set in onCreate: pixels divided by density gives dp, e.g. 1920 x 1080 px at density 3 gives
	 * dpWidth 640 and dpHeight 360.
	 */
	public static float density = 0;
	public static float dpHeight = 0;
	public static float dpWidth = 0;

	/**
	 * The session whose rows are shown or wanted. loadSession sets it even while a load is
	 * running, and onPostExecute compares it with the session just loaded to decide whether
	 * another load is needed.
	 */
	public static String displayingSession = null;
	/**
	 * Shot number of the last row inserted into tempMetrixArrayList. It is written during the
	 * background loop, and onResume compares it with the database's top shot number.
	 */
	public static int topDisplayingPuttNbr = 0;
	// Set while a LoadSessionTask runs: two loads at once share tempMetrixArrayList.
	public static boolean loadingSession = false;
	
	/**
	 * tempMetrixArrayList is filled by the worker thread. metrixArrayList is the adapter's backing
	 * list and is changed on the UI thread, in loadSession and
	 * copyTempMetrixArrayListToMetrixArrayList.
	 */
	public static ArrayList<HashMap<String, String>> tempMetrixArrayList = new ArrayList<HashMap<String, String>>(); // shot data
	public static ArrayList<HashMap<String, String>> metrixArrayList = new ArrayList<HashMap<String, String>>(); // shot data
	public static MySimpleAdapter simpleAdapter;
    
    /**
     * The current activity instance, used by static setTextViewSize and by the listeners and
     * dialogs below.
     */
    static Metrics thisMetrics;
    /**
     * Filled by displaySessionDialog; the dialog's positive button indexes it with the checked
     * position.
     */
    public static String[] sessionList;
    
    /**
     * The same view as metrix_list, since both are found by R.id.metrix_list.
     */
    public static ListView mainLV;
    
    /**
     * The next tone played by testBeepTones, cycling from 1 to 99.
     */
    public static int toneNbr = 1;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen on while this window is visible; onStart and onResume add the same flag
        // again.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);        
		
    	// Must be set before any setTextViewSize call below, because that static method reads
    	// resources through thisMetrics.
    	thisMetrics = this;
        setContentView(R.layout.metrics);
        mainLV = (ListView) findViewById(R.id.metrix_list);
        displaying_session = (TextView) findViewById(R.id.displaying_session);
        // Keys c0 to c6 map to column0 to column6 in each row. The adapter holds metrixArrayList
        // itself, so filling that list and calling notifyDataSetChanged refreshes the table.
        simpleAdapter =
                new MySimpleAdapter(
                        this,
                        metrixArrayList,
                        R.layout.metrics_list_row,
                        new String[] { "c0", "c1", "c2", "c3", "c4", "c5", "c6" },
                        new int[] { R.id.column0, R.id.column1, R.id.column2, R.id.column3, R.id.column4, R.id.column5, R.id.column6,});
        mainLV.setAdapter(simpleAdapter);	

        list_header0 = (TextView) findViewById(R.id.column0_header);
        list_header1 = (TextView) findViewById(R.id.column1_header);
        list_header2 = (TextView) findViewById(R.id.column2_header);
        list_header3 = (TextView) findViewById(R.id.column3_header);
        list_header4 = (TextView) findViewById(R.id.column4_header);
        list_header5 = (TextView) findViewById(R.id.column5_header);
        list_header6 = (TextView) findViewById(R.id.column6_header);
        
        metrics_help_button = (Button) findViewById(R.id.metrics_help_button);
        metrics_help_button.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {
				Help.helpDialog(thisMetrics, 1);
        	}
        });
        
        // Long-clicking is enabled on the container and the list so the long-press help listeners
        // below can fire.
        metrix_linear_1 = (LinearLayout) findViewById(R.id.metrix_linear_1);
        metrix_linear_1.setLongClickable(true);
        metrix_list = (ListView) findViewById(R.id.metrix_list);
        metrix_list.setLongClickable(true);
        
        change_session_button = (Button) findViewById(R.id.change_session_button);
        change_session_button.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {            	
				buttonClick(1);	
        	}
        });
                
        change_metrics_button = (Button) findViewById(R.id.change_metrics_button);
        change_metrics_button.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {            	            	
				buttonClick(2);
        	}
        });
         
        // Screen size in dp, which the sizes below are scaled from.
        Display display = getWindowManager().getDefaultDisplay(); 
        DisplayMetrics outMetrics = new DisplayMetrics ();
        display.getMetrics(outMetrics);
        density  = getResources().getDisplayMetrics().density;
        dpHeight = outMetrics.heightPixels / density;
        dpWidth   = outMetrics.widthPixels / density;
        // Column width and row height are scaled against a 640 x 360 dp reference. At exactly 640
        // x 360 dp this gives 80 dp columns, 12 dp rows and font 8; at a dpHeight of 411 the font
        // is (int)(9.13 + 0.5) = 9.
        listColWidth = (dpWidth / 640) * 80;
        listRowHeight = (dpHeight / 360) * 12;
        // Adding 0.5 before the int cast rounds the positive value to the nearest whole sp.
        listFont = (int) (((dpHeight / 360.0) * 8.0) + 0.5);       

        // The session label spans five columns and two rows. Column 0 is 40 dp narrower and column
        // 3 is 20 dp wider than the rest; getView applies the same offsets, so headers line up
        // with rows (40, 80 and 100 dp at the reference size).
        setTextViewSize(displaying_session, (listColWidth * 5), (listRowHeight * 2), listFont);
        setTextViewSize(list_header0, (listColWidth - 40), listRowHeight, listFont);
        setTextViewSize(list_header1, listColWidth, listRowHeight, listFont);
        setTextViewSize(list_header2, listColWidth, listRowHeight, listFont);
        setTextViewSize(list_header3, (listColWidth + 20), listRowHeight, listFont);
        setTextViewSize(list_header4, listColWidth, listRowHeight, listFont);
        setTextViewSize(list_header5, listColWidth, listRowHeight, listFont);
        setTextViewSize(list_header6, listColWidth, listRowHeight, listFont);

        // The help button is 20 x 15 dp at the reference size. buttonFont, 12 sp at the reference
        // size, is reused for the two 200 x 24 dp buttons below.
        float buttonWidth = (dpWidth / 640) * 20;
        float buttonHeight = (dpHeight / 360) * 15;
        int buttonFont = (int) (((dpHeight / 360.0) * 12.0) + 0.5);
        setTextViewSize(metrics_help_button, buttonWidth, buttonHeight, buttonFont);
        
        buttonWidth = (dpWidth / 640) * 200;
        buttonHeight = (dpHeight / 360) * 24;
        setTextViewSize(change_session_button, buttonWidth, buttonHeight, buttonFont);
        setTextViewSize(change_metrics_button, buttonWidth, buttonHeight, buttonFont);
                
        // Long presses open help with code 1 on the help button, 20 on the table area and its
        // rows, and 21 and 22 on the two change buttons. Returning true consumes the long press,
        // so no click follows it.
        metrics_help_button.setOnLongClickListener(new View.OnLongClickListener() { 
			public boolean onLongClick(View v) {
				Help.helpDialog(thisMetrics, 1);
				return (true);
			}
        });
 
        metrix_linear_1.setOnLongClickListener(new View.OnLongClickListener() { 
			public boolean onLongClick(View v) {
				Help.helpDialog(thisMetrics, 20);
				return (true);
			}
        });       
        
        metrix_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() { 
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int pos, long id) {
				Help.helpDialog(thisMetrics, 20);
				return true;
			}        	       	
        });
        
        change_session_button.setOnLongClickListener(new View.OnLongClickListener() { 
			public boolean onLongClick(View v) {
				Help.helpDialog(thisMetrics, 21);
				return (true);
			}
        });
        
        change_metrics_button.setOnLongClickListener(new View.OnLongClickListener() { 
			public boolean onLongClick(View v) {
				Help.helpDialog(thisMetrics, 22);
				return (true);
			}
        });
        
        // The first load shows the session currently held in GlRenderer.newShotSessionDate.
        loadSession(GlRenderer.newShotSessionDate);
        
    }
    
    /**
     * Starts a background load of one session's rows, or, while a load is running, only records
     * which session is wanted next.
     */
    public void loadSession(String inSessionDate) {
    	
    	// A load that is running fills the shared lists; the session asked for now is loaded when
    	// it finishes (see onPostExecute).
    	if (loadingSession) {
    		displayingSession = inSessionDate;
    		return;
    	}
        // Both lists are emptied before the task starts, so rows from the old session are not
        // mixed with the new ones.
        metrixArrayList.clear();
        tempMetrixArrayList.clear();
        
    	// The task receives this dialog and dismisses it in onPostExecute; it shows "Retrieving
    	// Shot i/n" while shots load.
    	ProgressDialog progress = new ProgressDialog(thisMetrics);
        progress.setTitle("Retrieving Session");
        progress.setMessage("Retrieving Session");        
        progress.show();  
          
        progress.setCanceledOnTouchOutside(false);
        // The flag is set before execute, so any loadSession call made before onPostExecute only
        // records its date.
        loadingSession = true;
        new LoadSessionTask(thisMetrics, simpleAdapter, progress, inSessionDate).execute();   
             
        // The label and displayingSession change at once, without waiting for the load to finish.
        displayingSession = inSessionDate;  
        displaying_session.setText("Displaying Session " + displayingSession);  
    }
    
	/**
	 * doInBackground runs on a worker thread; onProgressUpdate and onPostExecute run on the UI
	 * thread. execute() is called with no arguments, so the varargs parameter is empty.
	 */
	private class LoadSessionTask extends AsyncTask<String, String, String> {
		public LoadSessionTask(Context inContext, MySimpleAdapter inMySimpleAdapter, ProgressDialog inProgress, String inSessionDate) {
			super();
			thisContext = inContext;
			thisProgress = inProgress;
			thisSessionDate = inSessionDate;
			thisMySimpleAdapter = inMySimpleAdapter;
		}
		private Context thisContext;
		private ProgressDialog thisProgress;
		private MySimpleAdapter thisMySimpleAdapter;
		private String thisSessionDate;		
		
		@Override
		protected void onPreExecute() {			
		}		
		
		@Override
		protected String doInBackground(String... sessionToUpload) {
			// The loader returns true whenever it completes, so the result is "success".
			// onPostExecute does not read the result.
			Boolean sessionOK = loadSessionToTempMetrixArrayList();
			if (sessionOK) {
				return "success";
			}
			else {
				return null;
			}
        }
		
		@Override
		protected void onProgressUpdate(String... progress) {
			thisProgress.setMessage(progress[0]);
		}
        
        @Override
        protected void onPostExecute(String result) {    
        	// The dialog is dismissed only if it is still showing.
        	if (thisProgress != null) {
        		if (thisProgress.isShowing()) {
        			thisProgress.dismiss();
        		}
        	}
        	// Order matters here. The rows are copied first, the flag is cleared so loadSession
        	// will not just record a date, and then, if another session was asked for meanwhile,
        	// loading restarts. For example, if session B is picked while A loads, A's rows are
        	// copied, then loadSession(B) clears them and starts B, and the notify below shows the
        	// cleared list.
        	copyTempMetrixArrayListToMetrixArrayList();
        	loadingSession = false;
        	if (!thisSessionDate.equals(displayingSession)) {
        		loadSession(displayingSession);
        	}
    		if (thisMySimpleAdapter != null) {
        	   	thisMySimpleAdapter.notifyDataSetChanged();
    		}
        }   
        
        /**
         * For each shot of the session, loads the shot, computes its metrics and inserts a
         * formatted row. The loop runs getShotCount times and indexes shotNbrsArray, so that array
         * must hold at least that many entries; with zero shots no row is added.
         */
        public boolean loadSessionToTempMetrixArrayList() { // Loads shots from database
        	
        	SQLDBMgr db = new SQLDBMgr(thisContext,null, null, 1);
        	int nbrShots = db.getShotCount(thisSessionDate);
        	double[] shotNbrsArray = db.selectShotNbrs(thisSessionDate); // Load shot nbrs array
        	
        	for (int i = 0; i < nbrShots; i++) {        		
            	LoadShot loadedShot = new LoadShot();
        		// Shot numbers come back as doubles and are cast to int to load each shot.
        		loadedShot.loadShot(thisContext, thisSessionDate, (int) shotNbrsArray[i]);
        		CalcMetrics calcMetrics = new CalcMetrics(loadedShot);
    		    insertToTempMetrixArrayList(calcMetrics); // Load the var into the arrayList
        		
        		// Shows progress after each shot, e.g. "Retrieving Shot 3/12".
        		publishProgress("Retrieving Shot " + (i+1) + "/" + nbrShots);  // This causes onProgressUpdate to be executed
        	}
        	
        	return true;
        }
    };
    
    /**
     * Builds one table row from a shot's metrics. Each cell is padded with fixed leading spaces,
     * and the shot number is zero-padded to three digits, e.g. 7 becomes "007".
     */
    public void insertToTempMetrixArrayList(CalcMetrics calcMetrics) {
    	
        String col0 = "         " + String.format("%03d" , calcMetrics.loadedShotNbr);
        String col1 = "       " + calcMetrics.formattedLateralRange;        
        String col2 = "    " + calcMetrics.formattedVerticalRange;        
        String col3 = "        " + calcMetrics.formattedRollRange;
        String col4 = "     " + calcMetrics.formattedLateralAtImpact;
        String col5 = "   " + calcMetrics.formattedVerticalAtImpact;
        String col6 = "         " + calcMetrics.formattedRollAtImpact;

        // When a value is out of its limits, the cell's first space is replaced by "r", so the
        // cell length does not change. For example, the lateral cell prefix is 7 spaces, or "r"
        // plus 6 spaces. Column 0 has no such flag. getView reads this marker.
        if (!calcMetrics.lateralRangeOK) col1 = "r      " + calcMetrics.formattedLateralRange;
        if (!calcMetrics.verticalRangeOK) col2 = "r   " + calcMetrics.formattedVerticalRange;     
        if (!calcMetrics.rollRangeOK) col3 = "r       " + calcMetrics.formattedRollRange;
        if (!calcMetrics.lateralAtImpactOK) col4 = "r    " + calcMetrics.formattedLateralAtImpact;
        if (!calcMetrics.verticalAtImpactOK) col5 = "r  " + calcMetrics.formattedVerticalAtImpact;
        if (!calcMetrics.rollAtImpactOK) col6 = "r        " + calcMetrics.formattedRollAtImpact;
        
    	HashMap<String, String> map = new HashMap<String, String>();
        map.put("c0", col0);
        map.put("c1", col1);
        map.put("c2", col2);
        map.put("c3", col3);
        map.put("c4", col4);
        map.put("c5", col5);
        map.put("c6", col6);
        
    	// Each row goes to index 0, so the last shot loaded ends up in the top row. This runs on
    	// the worker thread.
    	tempMetrixArrayList.add(0, map); // insert at top
    	
		topDisplayingPuttNbr = calcMetrics.loadedShotNbr;
    }
    
    /**
     * Runs on the UI thread from onPostExecute. The adapter's own list object is refilled in
     * place, and the temp list is emptied for the next load.
     */
    public void copyTempMetrixArrayListToMetrixArrayList() {
    	metrixArrayList.clear();
    	metrixArrayList.addAll(tempMetrixArrayList);
    	tempMetrixArrayList.clear();
    }
   
	/**
	 * Instance fields set in onCreate and read by MySimpleAdapter.getView to size each row's
	 * cells; they are 0 until onCreate sets them.
	 */
	float listColWidth = 0;
	float listRowHeight = 0;
	int listFont = 0;
    /**
     * Converts dp to pixels with densityDpi / 160 and truncates, e.g. 80 dp at densityDpi 480
     * gives 240 px. The text size is in sp, so it follows the user's font scale. The view must
     * already have LayoutParams, and thisMetrics must be set.
     */
    public static void setTextViewSize(TextView t, float w, float h, int f) {
		Resources resources = thisMetrics.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
		float pxW = w * (metrics.densityDpi / 160f);
		float pxH = h * (metrics.densityDpi / 160f);
        ViewGroup.LayoutParams params = t.getLayoutParams();
        params.width = (int) pxW;
        params.height = (int) pxH;
      //set values
        t.setLayoutParams(params);      
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, f);
    }
    
    /**
     * Binds each row through SimpleAdapter, then recolors and resizes its seven cells.
     */
    public class MySimpleAdapter extends SimpleAdapter {
       private ArrayList<HashMap<String, String>> results;
      
       public MySimpleAdapter(Context context, ArrayList<HashMap<String, String>> data,
              int resource, String[] from, int[] to) {
          super(context, data, resource, from, to);
          results = data;
       }
      
       @Override
       public View getView(int position, View view, ViewGroup parent) {
    	   
          View v = super.getView(position, view, parent);
          TextView t0 = (TextView) v.findViewById(R.id.column0);
          TextView t1 = (TextView) v.findViewById(R.id.column1);
          TextView t2 = (TextView) v.findViewById(R.id.column2);
          TextView t3 = (TextView) v.findViewById(R.id.column3);
          TextView t4 = (TextView) v.findViewById(R.id.column4);
          TextView t5 = (TextView) v.findViewById(R.id.column5);
          TextView t6 = (TextView) v.findViewById(R.id.column6);
      
          // Every cell is reset to white first, because a recycled row view may still be red from
          // an earlier row.
          t0.setTextColor(Color.WHITE); // puttNbr         
          t1.setTextColor(Color.WHITE); // lateral
          t2.setTextColor(Color.WHITE); // vertical
          t3.setTextColor(Color.WHITE); // roll
          t4.setTextColor(Color.WHITE); // lateral-impact
          t5.setTextColor(Color.WHITE); // vertical-impact
          t6.setTextColor(Color.WHITE); // roll-impact

          // Reading the first character is safe because insertToTempMetrixArrayList always
          // prefixes each cell with at least two characters.
          String ss1 = t1.getText().toString().substring(0,1);
          String ss2 = t2.getText().toString().substring(0,1);
          String ss3 = t3.getText().toString().substring(0,1);
          String ss4 = t4.getText().toString().substring(0,1);
          String ss5 = t5.getText().toString().substring(0,1);
          String ss6 = t6.getText().toString().substring(0,1);
          
          // A leading "r" turns the cell red and is replaced by a space, so the text keeps its
          // width and alignment.
          if (ss1.equals("r")) {
        	  t1.setTextColor(Color.RED);
        	  t1.setText(" " + t1.getText().toString().substring(1,t1.length())); 
          }
          if (ss2.equals("r")) {
        	  t2.setTextColor(Color.RED);
        	  t2.setText(" " + t2.getText().toString().substring(1,t2.length())); 
          }
          if (ss3.equals("r")) {
        	  t3.setTextColor(Color.RED);
        	  t3.setText(" " + t3.getText().toString().substring(1,t3.length()));
          } 
          if (ss4.equals("r")) {
        	  t4.setTextColor(Color.RED);
        	  t4.setText(" " + t4.getText().toString().substring(1,t4.length()));
          } 
          if (ss5.equals("r")) {
        	  t5.setTextColor(Color.RED);
        	  t5.setText(" " + t5.getText().toString().substring(1,t5.length()));
          } 
          if (ss6.equals("r")) {
        	  t6.setTextColor(Color.RED);
        	  t6.setText(" " + t6.getText().toString().substring(1,t6.length()));
          } 
          
          // Cells get the same sizes as their headers: column 0 is 40 dp narrower and column 3 is
          // 20 dp wider.
          setTextViewSize(t0, (listColWidth - 40), listRowHeight, listFont);
    	  setTextViewSize(t1, listColWidth, listRowHeight, listFont);
          setTextViewSize(t2, listColWidth, listRowHeight, listFont);
          setTextViewSize(t3, (listColWidth + 20), listRowHeight, listFont);
          setTextViewSize(t4, listColWidth, listRowHeight, listFont);
          setTextViewSize(t5, listColWidth, listRowHeight, listFont);
          setTextViewSize(t6, listColWidth, listRowHeight, listFont);
          return v;
       }
    }  
    
    /**
     * 1 opens the session picker and 2 opens the alerts dialog; any other value does nothing.
     */
    public void buttonClick(int what) {    	
    	
        	if (what == 1) {
        		displaySessionDialog(); // Let the user pick the session to display
        	}
        	if (what == 2) {
        		// The alerts dialog's OK reloads the session once the new limits are saved.
        		Alerts.changeAlertsDialog();
        	}
    }
    
	@Override
	public void onStart() {
		super.onStart();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
	}
    
	@Override  
	public synchronized void onResume() {    
	   super.onResume();
	   
	   getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);        
	   
	   // If the current session has changed since the last display, that session is loaded.
	   if (!GlRenderer.newShotSessionDate.equals(displayingSession)) {
	  		loadSession(GlRenderer.newShotSessionDate);
	   }
	   else {
			// Otherwise the table is reloaded only when the database differs from what is shown.
			// For example, if 12 rows are shown and the session now has 13 shots, the counts
			// differ and a reload starts.
			SQLDBMgr db = new SQLDBMgr(thisMetrics, null, null, 1);
			int nbrPutts = db.getShotCount(GlRenderer.newShotSessionDate);
			int maxPutt = db.selectShot(GlRenderer.newShotSessionDate, 0, 'm');

			// topDisplayingPuttNbr and metrixArrayList are updated only by a finished load, so a
			// load still running can ask again here; loadSession then leaves it to that load.
			if ((topDisplayingPuttNbr != maxPutt) || (nbrPutts != metrixArrayList.size())) {
				loadSession(GlRenderer.newShotSessionDate); // Reload 
			}
	   }
	}

    @Override
	public synchronized void onPause() { // app moved to background
	    super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
    
	/**
	 * Lists all sessions from the database as single-choice items, with the displayed session
	 * preselected. If no entry matches, index 0 is preselected; if several match, the last one
	 * wins.
	 */
	public  void displaySessionDialog() {  
		
		SQLDBMgr db = new SQLDBMgr(thisMetrics,null, null, 1);
		sessionList = db.selectSessionList();
		
		int currentDisplayingIndex = 0;
		for (int i = 0; i < sessionList.length; i++) {
			if (displayingSession.equals(sessionList[i])) {
				currentDisplayingIndex = i;
			}			
		}

		// Because it is not cancelable, the dialog closes only through one of its two buttons.
		new AlertDialog.Builder(this)
		.setTitle("Select Session to Display")
		.setCancelable(false)
		.setSingleChoiceItems(sessionList, currentDisplayingIndex, null)
		.setPositiveButton("Display Selected Session", new DialogInterface.OnClickListener() {	            	
		  public void onClick(DialogInterface dialog,int whichButton) {
			  dialog.dismiss();
			  // The item listener is null, so tapping an item only moves the checked position,
			  // which is read here when the positive button is pressed.
			  int selectedPosition = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
			  String selectedString = sessionList[selectedPosition];

			  loadSession(selectedString); // Reload 
        		
		  }
	    })
	    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog,int whichButton) {
		      dialog.dismiss();
		  }
		})
	     .show();
	}
	
	/**
	 * Each call plays one 100 ms ToneGenerator tone chosen by toneNbr, shows that number on the
	 * help button and advances it. For example, at 99 it plays TONE_SUP_RINGTONE, shows "99", and
	 * toneNbr wraps from 100 back to 1.
	 */
	public void testBeepTones() {
		
		int milliSecs = 100;
		if (toneNbr == 1) Engine.beep(ToneGenerator.TONE_CDMA_ABBR_ALERT, milliSecs);
		if (toneNbr == 2) Engine.beep(ToneGenerator.TONE_CDMA_ABBR_INTERCEPT, milliSecs);
		if (toneNbr == 3) Engine.beep(ToneGenerator.TONE_CDMA_ABBR_REORDER, milliSecs);
		if (toneNbr == 4) Engine.beep(ToneGenerator.TONE_CDMA_ALERT_AUTOREDIAL_LITE, milliSecs);
		if (toneNbr == 5) Engine.beep(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, milliSecs);
		if (toneNbr == 6) Engine.beep(ToneGenerator.TONE_CDMA_ALERT_INCALL_LITE, milliSecs);
		if (toneNbr == 7) Engine.beep(ToneGenerator.TONE_CDMA_ALERT_NETWORK_LITE, milliSecs);
		if (toneNbr == 8) Engine.beep(ToneGenerator.TONE_CDMA_ANSWER, milliSecs);
		if (toneNbr == 9) Engine.beep(ToneGenerator.TONE_CDMA_CALLDROP_LITE, milliSecs);
		if (toneNbr == 10) Engine.beep(ToneGenerator.TONE_CDMA_CALL_SIGNAL_ISDN_INTERGROUP, milliSecs);
		if (toneNbr == 11) Engine.beep(ToneGenerator.TONE_CDMA_CALL_SIGNAL_ISDN_NORMAL, milliSecs);
		if (toneNbr == 12) Engine.beep(ToneGenerator.TONE_CDMA_CALL_SIGNAL_ISDN_PAT3, milliSecs);
		if (toneNbr == 13) Engine.beep(ToneGenerator.TONE_CDMA_CALL_SIGNAL_ISDN_PAT5, milliSecs);
		if (toneNbr == 14) Engine.beep(ToneGenerator.TONE_CDMA_CALL_SIGNAL_ISDN_PAT6, milliSecs);
		if (toneNbr == 15) Engine.beep(ToneGenerator.TONE_CDMA_CALL_SIGNAL_ISDN_PAT7, milliSecs);
		if (toneNbr == 16) Engine.beep(ToneGenerator.TONE_CDMA_CALL_SIGNAL_ISDN_PING_RING, milliSecs);
		if (toneNbr == 17) Engine.beep(ToneGenerator.TONE_CDMA_CALL_SIGNAL_ISDN_SP_PRI, milliSecs);
		if (toneNbr == 18) Engine.beep(ToneGenerator.TONE_CDMA_CONFIRM, milliSecs);
		if (toneNbr == 19) Engine.beep(ToneGenerator.TONE_CDMA_DIAL_TONE_LITE, milliSecs);
		if (toneNbr == 20) Engine.beep(ToneGenerator.TONE_CDMA_EMERGENCY_RINGBACK, milliSecs);
		if (toneNbr == 21) Engine.beep(ToneGenerator.TONE_CDMA_HIGH_L, milliSecs);
		if (toneNbr == 22) Engine.beep(ToneGenerator.TONE_CDMA_HIGH_PBX_L, milliSecs);
		if (toneNbr == 23) Engine.beep(ToneGenerator.TONE_CDMA_HIGH_PBX_SLS, milliSecs);
		if (toneNbr == 24) Engine.beep(ToneGenerator.TONE_CDMA_HIGH_PBX_SS, milliSecs);
		if (toneNbr == 25) Engine.beep(ToneGenerator.TONE_CDMA_HIGH_PBX_SSL, milliSecs);
		if (toneNbr == 26) Engine.beep(ToneGenerator.TONE_CDMA_HIGH_PBX_S_X4, milliSecs);
		if (toneNbr == 27) Engine.beep(ToneGenerator.TONE_CDMA_HIGH_SLS, milliSecs);
		if (toneNbr == 28) Engine.beep(ToneGenerator.TONE_CDMA_HIGH_SS, milliSecs);
		if (toneNbr == 29) Engine.beep(ToneGenerator.TONE_CDMA_HIGH_SSL, milliSecs);
		if (toneNbr == 30) Engine.beep(ToneGenerator.TONE_CDMA_HIGH_SS_2, milliSecs);
		if (toneNbr == 31) Engine.beep(ToneGenerator.TONE_CDMA_HIGH_S_X4, milliSecs);
		if (toneNbr == 32) Engine.beep(ToneGenerator.TONE_CDMA_INTERCEPT, milliSecs);
		if (toneNbr == 33) Engine.beep(ToneGenerator.TONE_CDMA_KEYPAD_VOLUME_KEY_LITE, milliSecs);
		if (toneNbr == 34) Engine.beep(ToneGenerator.TONE_CDMA_LOW_L, milliSecs);
		if (toneNbr == 35) Engine.beep(ToneGenerator.TONE_CDMA_LOW_PBX_L, milliSecs);
		if (toneNbr == 36) Engine.beep(ToneGenerator.TONE_CDMA_LOW_PBX_SLS, milliSecs);
		if (toneNbr == 37) Engine.beep(ToneGenerator.TONE_CDMA_LOW_PBX_SS, milliSecs);
		if (toneNbr == 38) Engine.beep(ToneGenerator.TONE_CDMA_LOW_PBX_SSL, milliSecs);
		if (toneNbr == 39) Engine.beep(ToneGenerator.TONE_CDMA_LOW_PBX_S_X4, milliSecs);
		if (toneNbr == 40) Engine.beep(ToneGenerator.TONE_CDMA_LOW_SLS, milliSecs);
		if (toneNbr == 41) Engine.beep(ToneGenerator.TONE_CDMA_LOW_SS, milliSecs);
		if (toneNbr == 42) Engine.beep(ToneGenerator.TONE_CDMA_LOW_SSL, milliSecs);
		if (toneNbr == 43) Engine.beep(ToneGenerator.TONE_CDMA_LOW_SS_2, milliSecs);
		if (toneNbr == 44) Engine.beep(ToneGenerator.TONE_CDMA_LOW_S_X4, milliSecs);
		if (toneNbr == 45) Engine.beep(ToneGenerator.TONE_CDMA_MED_L, milliSecs);
		if (toneNbr == 46) Engine.beep(ToneGenerator.TONE_CDMA_MED_PBX_L, milliSecs);
		if (toneNbr == 47) Engine.beep(ToneGenerator.TONE_CDMA_MED_PBX_SLS, milliSecs);
		if (toneNbr == 48) Engine.beep(ToneGenerator.TONE_CDMA_MED_PBX_SS, milliSecs);
		if (toneNbr == 49) Engine.beep(ToneGenerator.TONE_CDMA_MED_PBX_SSL, milliSecs);
		if (toneNbr == 50) Engine.beep(ToneGenerator.TONE_CDMA_MED_PBX_S_X4, milliSecs);
		if (toneNbr == 51) Engine.beep(ToneGenerator.TONE_CDMA_MED_SLS, milliSecs);
		if (toneNbr == 52) Engine.beep(ToneGenerator.TONE_CDMA_MED_SS, milliSecs);
		if (toneNbr == 53) Engine.beep(ToneGenerator.TONE_CDMA_MED_SSL, milliSecs);
		if (toneNbr == 54) Engine.beep(ToneGenerator.TONE_CDMA_MED_SS_2, milliSecs);
		if (toneNbr == 55) Engine.beep(ToneGenerator.TONE_CDMA_MED_S_X4, milliSecs);
		if (toneNbr == 56) Engine.beep(ToneGenerator.TONE_CDMA_NETWORK_BUSY, milliSecs);
		if (toneNbr == 57) Engine.beep(ToneGenerator.TONE_CDMA_NETWORK_BUSY_ONE_SHOT, milliSecs);
		if (toneNbr == 58) Engine.beep(ToneGenerator.TONE_CDMA_NETWORK_CALLWAITING, milliSecs);
		if (toneNbr == 59) Engine.beep(ToneGenerator.TONE_CDMA_NETWORK_USA_RINGBACK, milliSecs);
		if (toneNbr == 60) Engine.beep(ToneGenerator.TONE_CDMA_ONE_MIN_BEEP, milliSecs);
		if (toneNbr == 61) Engine.beep(ToneGenerator.TONE_CDMA_PIP, milliSecs);
		if (toneNbr == 62) Engine.beep(ToneGenerator.TONE_CDMA_PRESSHOLDKEY_LITE, milliSecs);
		if (toneNbr == 63) Engine.beep(ToneGenerator.TONE_CDMA_REORDER, milliSecs);
		if (toneNbr == 64) Engine.beep(ToneGenerator.TONE_CDMA_SIGNAL_OFF, milliSecs);
		if (toneNbr == 65) Engine.beep(ToneGenerator.TONE_CDMA_SOFT_ERROR_LITE, milliSecs);
		if (toneNbr == 66) Engine.beep(ToneGenerator.TONE_DTMF_0, milliSecs);
		if (toneNbr == 67) Engine.beep(ToneGenerator.TONE_DTMF_1, milliSecs);
		if (toneNbr == 68) Engine.beep(ToneGenerator.TONE_DTMF_2, milliSecs);
		if (toneNbr == 69) Engine.beep(ToneGenerator.TONE_DTMF_3, milliSecs);
		if (toneNbr == 70) Engine.beep(ToneGenerator.TONE_DTMF_4, milliSecs);
		if (toneNbr == 71) Engine.beep(ToneGenerator.TONE_DTMF_5, milliSecs);
		if (toneNbr == 72) Engine.beep(ToneGenerator.TONE_DTMF_6, milliSecs);
		if (toneNbr == 73) Engine.beep(ToneGenerator.TONE_DTMF_7, milliSecs);
		if (toneNbr == 74) Engine.beep(ToneGenerator.TONE_DTMF_8, milliSecs);
		if (toneNbr == 75) Engine.beep(ToneGenerator.TONE_DTMF_9, milliSecs);
		if (toneNbr == 76) Engine.beep(ToneGenerator.TONE_DTMF_A, milliSecs);
		if (toneNbr == 77) Engine.beep(ToneGenerator.TONE_DTMF_B, milliSecs);
		if (toneNbr == 78) Engine.beep(ToneGenerator.TONE_DTMF_C, milliSecs);
		if (toneNbr == 79) Engine.beep(ToneGenerator.TONE_DTMF_D, milliSecs);
		if (toneNbr == 80) Engine.beep(ToneGenerator.TONE_DTMF_P, milliSecs);
		if (toneNbr == 81) Engine.beep(ToneGenerator.TONE_DTMF_S, milliSecs);
		if (toneNbr == 82) Engine.beep(ToneGenerator.TONE_PROP_ACK, milliSecs);
		if (toneNbr == 83) Engine.beep(ToneGenerator.TONE_PROP_BEEP, milliSecs);
		if (toneNbr == 84) Engine.beep(ToneGenerator.TONE_PROP_BEEP2, milliSecs);
		if (toneNbr == 85) Engine.beep(ToneGenerator.TONE_PROP_NACK, milliSecs);
		if (toneNbr == 86) Engine.beep(ToneGenerator.TONE_PROP_PROMPT, milliSecs);
		if (toneNbr == 87) Engine.beep(ToneGenerator.TONE_SUP_BUSY, milliSecs);
		if (toneNbr == 88) Engine.beep(ToneGenerator.TONE_SUP_CALL_WAITING, milliSecs);
		if (toneNbr == 89) Engine.beep(ToneGenerator.TONE_SUP_CONFIRM, milliSecs);
		if (toneNbr == 90) Engine.beep(ToneGenerator.TONE_SUP_CONGESTION, milliSecs);
		if (toneNbr == 91) Engine.beep(ToneGenerator.TONE_SUP_CONGESTION_ABBREV, milliSecs);
		if (toneNbr == 92) Engine.beep(ToneGenerator.TONE_SUP_DIAL, milliSecs);
		if (toneNbr == 93) Engine.beep(ToneGenerator.TONE_SUP_ERROR, milliSecs);
		if (toneNbr == 94) Engine.beep(ToneGenerator.TONE_SUP_INTERCEPT, milliSecs);
		if (toneNbr == 95) Engine.beep(ToneGenerator.TONE_SUP_INTERCEPT_ABBREV, milliSecs);
		if (toneNbr == 96) Engine.beep(ToneGenerator.TONE_SUP_PIP, milliSecs);
		if (toneNbr == 97) Engine.beep(ToneGenerator.TONE_SUP_RADIO_ACK, milliSecs);
		if (toneNbr == 98) Engine.beep(ToneGenerator.TONE_SUP_RADIO_NOTAVAIL, milliSecs);
		if (toneNbr == 99) Engine.beep(ToneGenerator.TONE_SUP_RINGTONE, milliSecs);
		
		metrics_help_button.setText(Integer.toString(toneNbr));
		toneNbr++;
		if (toneNbr > 99) toneNbr = 1;			
	}

}
