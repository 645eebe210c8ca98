/*
 * Runs the tab that connects to a QMD device over Bluetooth and holds the sensitivity, sound and
 * vibrate settings, the tone generator, the device name, the session name and the shot number in
 * public static fields. onCreate seeds the database, wires each control and creates
 * QMDBluetoothSerialService with mHandlerBT, and each onResume asks for Bluetooth to be enabled
 * and starts the service if it is idle. The connect button opens QMDDeviceListActivity, and
 * onActivityResult passes the chosen address to mSerialService.connect. mHandlerBT then reacts to
 * connection states, passes device readings to Engine.parseNewReading and resets state when the
 * link drops. Export and import each run as a three-step chain keyed by a step character.
 */
package com.talvivex.qmdv11;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

/*==========================================================================
 * The Connect Class is displayed from the Android Tab associated with the Connect Class.
 * Note:  that this code displays the icons for CONNECTING to the QMD hardware device as well
 *    as associated Sensitivity and Sound Controls.
 *    
 */

public class Connect extends Activity {

	// Debugging
    public static final boolean DEBUG = true;
    /**
     * Most Log calls in this class use this tag, and several of them ignore DEBUG.
     */
    public static final String LOG_TAG = "QMDAndroid";
    
    // active TAB
    public static Connect connect;

    // Layout Views
	public static Button connect_help_button;

	private static Button connectToQMDButton; 
	/**
	 * Its text is set by mHandlerBT on each connect and lost-connection message.
	 */
	public static TextView connection_status;
	private static Button connect_session_button;
	public static TextView connect_session_text;
	/**
	 * Hidden at startup, shown on STATE_CONNECTING, and hidden again on STATE_CONNECTED or on
	 * MESSAGE_UNABLE_CONNECT.
	 */
	private static ProgressBar marker_progress;
	public static Button export_import_session_button;
	
	private static TextView alerts_border_text;
	
	/**
	 * Bundle keys that mHandlerBT reads from incoming messages: DEVICE_NAME for
	 * MESSAGE_DEVICE_NAME, and TOAST for the toast, unable-to-connect and connection-lost
	 * messages.
	 */
	public static final String DEVICE_NAME = "device_name";
	public static final String TOAST = "toast";
	/**
	 * Becomes the device part of the session name, so before any connection, and again after
	 * MESSAGE_CONNECTION_LOST, sessions are named under QMD-0000.
	 */
	public static String mConnectedDeviceName = "QMD-0000";
	/**
	 * Updated only when the user releases the lateral slider, never while the thumb moves; it
	 * starts at 50.
	 */
	public static double lateralSens = 50;
	private static TextView sensLateralValue;
	private static SeekBar sensLateralSeekbar;
	/**
	 * Same rule as lateralSens, driven by the shot slider.
	 */
	public static double shotSens = 50;
	private static TextView sensShotValue;
	private static SeekBar sensShotSeekbar;
	/**
	 * Both flags start true, which matches the checkboxes that onCreate sets to checked.
	 */
	public static Boolean isSoundOn = true;
	public static Boolean isVibrateOn = true;
	public static Boolean forceCalibrate = false;
	private static SeekBar volumeSeekbar;
	private static TextView volumeValue;
	private static CheckBox soundCheckBox;
	private static CheckBox vibrateCheckBox;
	
	public static TextView qmd_readings_activity;
	/**
	 * Plays on the alarm stream; onCreate creates it at volume 50, and the volume slider replaces
	 * it on each release.
	 */
	public static ToneGenerator toneG1;
	
	private static TextView filler_text0;  //Filler Textviews for Buttons
	private static TextView filler_text1;  
	private static TextView filler_text2;  

	public static Vibrator vibrator;


	// LOCAL Variables
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Stays null when onCreate finds no Bluetooth adapter; enableBluetoothDialogs and onDestroy
     * test for null before they use it.
     */
    private static QMDBluetoothSerialService mSerialService = null;  // Member object for the QMDBluetoothSerialService services
        
    // Set while the user is being asked to turn on Bluetooth
    private boolean mEnablingBT;

	/**
	 * Reset to 1 each time getNewSessionDate builds a session name.
	 */
	public static int shotNbr = 1;
	/**
	 * Holds "<device> <yyyy-MM-dd> <NNN>" as built by getNewSessionDate, for example "QMD-0000
	 * <today> 001".
	 */
	public static String sessionDate;
	

	public static int frameRate = 5;
	/**
	 * Set from the display metrics in onCreate, in pixels; the 1 is only the value before that.
	 */
	public static int screenWidth=1;
	public static int screenHeigth=1;

    // Message types sent from the BluetoothChatService Handler
    public static final int MESSAGE_STATE_CHANGE = 1;
    /**
     * mHandlerBT switches on these values; it has no case for MESSAGE_WRITE, so such messages are
     * ignored.
     */
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    public static final int MESSAGE_UNABLE_CONNECT = 6;
    public static final int MESSAGE_CONNECTION_LOST = 7;
    
    /**
     * The request codes let onActivityResult tell a device pick apart from the enable-Bluetooth
     * prompt.
     */
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    
    /*=================================================================================
     * onCreate
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
			Log.e(LOG_TAG, "+ ON CREATE +");
			// Keeps the display awake while this window is showing; onStart, onResume and onPause
			// add the same flag again.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			
			// Stored before any listener is built, because the help, export and import dialogs use
			// this static reference as their context.
			connect = this;
			setContentView(R.layout.connect);
			
			DisplayMetrics outMetrics = new DisplayMetrics ();
			getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
			
			screenHeigth = outMetrics.heightPixels;
			screenWidth = outMetrics.widthPixels;

			//If there is no data in the SQLite database, insert 1 example session of shots for initial screen display
			SQLDBMgr db = new SQLDBMgr (this,null,null,1);
			// Per the existing note, a sample shot is seeded on first use so the queries below
			// have a row to return.
			db.insertSampleShot();
			
			String maxSession = db.selectSession (null,'m');
			int maxShot = db.selectShot (maxSession,0,'m');
			GlRenderer.newShotSessionDate = maxSession;
			// The latest session and shot found by the two 'm' queries go to GlRenderer, with
			// newShot raised as a flag.
			GlRenderer.newShotNbr = maxShot;
			GlRenderer.newShot = true;
        
        // Get local Bluetooth adapter
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // If Bluetooth not available then tell user
        if (mBluetoothAdapter == null) {
	    	// With no adapter only this dialog is shown: no view is looked up, no listener is set
	    	// and no serial service is created.
	    	finishDialogNoBluetooth();
        }

        else {
			connect_help_button = (Button)findViewById(R.id.connect_help_button);
			connect_help_button.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
				Help.helpDialog(connect,1);
            }
        });
			
			connection_status = (TextView)findViewById(R.id.connection_status);
			
			connect_session_text = (TextView)findViewById(R.id.connect_session_text);

			marker_progress = (ProgressBar)findViewById(R.id.marker_progress);
			marker_progress.setVisibility(View.INVISIBLE);

			qmd_readings_activity = (TextView)findViewById(R.id.qmd_readings_activity);
			
			connectToQMDButton = (Button)findViewById(R.id.ConnectToQMDButton);
	        
			connectToQMDButton.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
				selectDeviceToConnectDialog();
            }
			});

			connect_session_button = (Button)findViewById(R.id.connect_session_button);
			
			connect_session_button.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					getNewSessionDate(mConnectedDeviceName);
				}
			});
			// Builds a starting session name at launch, under whatever mConnectedDeviceName holds,
			// which is QMD-0000 in a fresh process.
			getNewSessionDate(mConnectedDeviceName);
			
			export_import_session_button = (Button)findViewById(R.id.connect_export_import_button);
			export_import_session_button.setOnClickListener(new OnClickListener() {
				public void onClick(View view) {
					exportImportDialog();
				}
			});
	        
      	LinearLayout audible_stroke_alerts = (LinearLayout)findViewById(R.id.audible_stroke_alerts);
      	alerts_border_text = (TextView)findViewById(R.id.alerts_border_text);
      	
			sensLateralValue = (TextView)findViewById(R.id.sensLateralValue);

			sensLateralSeekbar = (SeekBar)findViewById(R.id.sensLateralSeekbar);
			sensLateralSeekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				// The listener keeps its own progress copy, starting from the static value, and
				// copies it back into lateralSens and the label only in onStopTrackingTouch.
				int progress = (int)lateralSens;
				@Override
				public void onProgressChanged(SeekBar seekBar, int inProgress, boolean fromUser){
				progress = inProgress;
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					// nothing
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// The label changes once per drag, on release, rather than on every step.
					sensLateralValue.setText("Lateral Sensitivity " + progress);  
					
					lateralSens = progress;
				}
			});

			sensShotValue = (TextView)findViewById(R.id.sensShotValue);

			sensShotSeekbar = (SeekBar)findViewById(R.id.sensShotSeekbar);
			sensShotSeekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				// Same release-only update as the lateral slider, writing to shotSens.
				int progress = (int)shotSens;
				@Override
				public void onProgressChanged(SeekBar seekBar, int inProgress, boolean fromUser){
				progress = inProgress;
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					// nothing
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					sensShotValue.setText("Shot Sensitivity " + progress);  
					
					shotSens = progress;
				}
			});
			

			volumeValue = (TextView)findViewById(R.id.volumeValue);
			volumeSeekbar = (SeekBar)findViewById(R.id.volumeSeekBar);
			volumeSeekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				// Starts from the slider's position so releasing the thumb without moving keeps it.
				int progress = volumeSeekbar.getProgress();
				@Override
				public void onProgressChanged(SeekBar seekBar, int inProgress, boolean fromUser){
				progress = inProgress;
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					// nothing
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					volumeValue.setText("Sound Volume  " + progress);
					// Replaces the tone generator with one at the new volume, releasing the previous one.
					toneG1.release();
					// The released progress is passed to ToneGenerator as its volume.
					toneG1 = new ToneGenerator(AudioManager.STREAM_ALARM,progress);			
				}
			}); 
			
			soundCheckBox = (CheckBox)findViewById(R.id.soundCheckBox);
			// The box starts checked to agree with isSoundOn's initial true; the click handler
			// below keeps the flag in step with the box after that.
			soundCheckBox.setChecked(true);

			soundCheckBox.setOnClickListener(new OnClickListener() {
   				public void onClick(View view) {
   					if (((CheckBox)view).isChecked())
   					{
   						isSoundOn = true;
   					}
   					else
   					{
   						isSoundOn = false;
   					}
   				}
			});
			
			vibrateCheckBox = (CheckBox)findViewById(R.id.vibrateCheckBox);
			// Starts checked to agree with isVibrateOn's initial true.
			vibrateCheckBox.setChecked(true);

			vibrateCheckBox.setOnClickListener(new OnClickListener() {
   				public void onClick(View view) {
   					if (((CheckBox)view).isChecked())
   					{
   						isVibrateOn = true;
   					}
   					else
   					{
   						isVibrateOn = false;
   					}
   				}
			});
       		
       		
       		filler_text0 = (TextView)findViewById(R.id.filler_text0);
       		filler_text1 = (TextView)findViewById(R.id.filler_text1);
       		filler_text2 = (TextView)findViewById(R.id.filler_text2);
       		
       		// Must run after every findViewById above, because setScreenSizes writes to those
       		// views.
       		setScreenSizes();

			// Created while onCreate is still running, before any slider release can happen, so
			// the volume listener's release() always finds a generator.
			toneG1 = new ToneGenerator(AudioManager.STREAM_ALARM,50);		

			vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

			
			// The long-click listeners map each control to a help page: 1 for help, 2 for connect,
			// 3 for new session, 4 for export/import and 5 for the alerts block. A short click on
			// help also opens page 1.
			connect_help_button.setOnLongClickListener(new OnLongClickListener() {
		        public boolean onLongClick(View v) {

		        	Help.helpDialog(connect,1);
		        	
		             return true;
		        }
		        });
			
			connectToQMDButton.setOnLongClickListener(new OnLongClickListener() {
		        public boolean onLongClick(View v) {

		        	Help.helpDialog(connect,2);
		        	
		             return true;
		        }
		        });
			
			connect_session_button.setOnLongClickListener(new OnLongClickListener() {
		        public boolean onLongClick(View v) {

		        	Help.helpDialog(connect,3);
		        	
		             return true;
		        }
		        });
				
			export_import_session_button.setOnLongClickListener(new OnLongClickListener() {
		        public boolean onLongClick(View v) {

		        	Help.helpDialog(connect,4);
		        	
		             return true;
		        }
		        });
					
			audible_stroke_alerts.setOnLongClickListener(new OnLongClickListener() {
		        public boolean onLongClick(View v) {

		        	Help.helpDialog(connect,5);
		        	
		             return true;
		        }
		        });
					
		// Initialize the QMDBluetoothSerialService to perform bluetooth connections
    	mSerialService = new QMDBluetoothSerialService(this, mHandlerBT);
		}
    }
    

    /*=================================================================================
     * onStart
     */

    public void onStart() {
        super.onStart();
        if(DEBUG) Log.e(LOG_TAG, "+ ON START +");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Cleared on every start so that enableBluetoothDialogs checks again. The flag is set only
        // when the user agrees to enable Bluetooth, and while it is true onResume skips both the
        // prompt and the service start.
        this.mEnablingBT = false;
    }
    
    /*=================================================================================
     * onResume
     */

    public synchronized void onResume() {
        super.onResume();
			Log.e(LOG_TAG, "+ ON RESUME +");
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			

        // Runs on every resume: it prompts if Bluetooth is off and starts the serial service if
        // the service is in STATE_NONE.
        enableBluetoothDialogs();
    }
    

    /*=================================================================================
     * onPause
     */

    public synchronized void onPause() {
        super.onPause();
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			Log.e(LOG_TAG, "+ ON PAUSE +");
    }


    /*=================================================================================
     * onStop
     */

    public void onStop() {
        super.onStop();
        if(DEBUG) Log.e(LOG_TAG, "+ ON STOP +");
    }

    /*=================================================================================
     * onDestroy
     */

    public void onDestroy() {
        super.onDestroy();
        // After logging, the serial service is stopped if onCreate created one.
        if(DEBUG) Log.e(LOG_TAG, "+ ON DESTROY +");
        // Stop the Bluetooth services
        if (mSerialService != null) mSerialService.stop();
    }
    
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(DEBUG) Log.e(LOG_TAG, "+ onConfigurationChanged +");
    }
    
	/**
	 * Scales controls against a 640x360 reference taken from TabBar.dpWidth and dpHeight. At
	 * exactly 640x360 the help button gets 20x15, the three main buttons get 180x30 and text is 12
	 * sp; at a dpHeight of 720 the heights and the text size double.
	 */
	public void setScreenSizes() {
		float dpHeight = TabBar.dpHeight;
		float dpWidth = TabBar.dpWidth;
 		
 		float screenX = dpWidth/640*20;
 		float screenY = dpHeight/360*15;
 		
 		// Adding 0.5 before the int cast rounds to the nearest whole number for positive sizes: a
 		// dpHeight of 400 gives 13.33+0.5=13.83, which becomes 13.
 		int setTextSize320x480 = (int) (dpHeight/360.0*12.0+0.5);		//Menu Button Text Size
 		
 		TabBar.setButtonSize(connect_help_button,null,screenX,screenY,setTextSize320x480);
 		
 		screenX = dpWidth/640*180;
 		screenY = dpHeight/360*30;
 		
 		TabBar.setButtonSize(connectToQMDButton,null,screenX,screenY,setTextSize320x480);
 		TabBar.setButtonSize(connect_session_button,null,screenX,screenY,setTextSize320x480);
 		TabBar.setButtonSize(export_import_session_button,null,screenX,screenY,setTextSize320x480);
 		
 		setTextSize320x480 = (int) (dpHeight/360.0*12.0+0.5);
 		connection_status.setTextSize(TypedValue.COMPLEX_UNIT_SP,setTextSize320x480);
 		connect_session_text.setTextSize(TypedValue.COMPLEX_UNIT_SP,setTextSize320x480);
 		alerts_border_text.setTextSize(TypedValue.COMPLEX_UNIT_SP,setTextSize320x480);
 		sensLateralValue.setTextSize(TypedValue.COMPLEX_UNIT_SP,setTextSize320x480);
 		sensShotValue.setTextSize(TypedValue.COMPLEX_UNIT_SP,setTextSize320x480);
 		volumeValue.setTextSize(TypedValue.COMPLEX_UNIT_SP,setTextSize320x480);
 		soundCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_SP,setTextSize320x480);
 		vibrateCheckBox.setTextSize(TypedValue.COMPLEX_UNIT_SP,setTextSize320x480);
 		// Small text uses 8 per 360 dp of height, so 360 gives 8 and 720 gives 16.
 		setTextSize320x480 = (int) (dpHeight/360.0*8.0+0.5);		//SMALL TEXT SIZE
 		qmd_readings_activity.setTextSize(TypedValue.COMPLEX_UNIT_SP,setTextSize320x480);
 		// Filler views are sized only on screens taller than the reference: a dpHeight of 720
 		// gives them a height of 720/360*20=40, with width 1 and text size 1.
 		if (dpHeight > 360) {			//set "filler_text" sizes in Blank TextViews
 			screenX = 1;
 			screenY = dpHeight/360*20;
 			int textSize = 1;
 			TabBar.setButtonSize(null,filler_text0,screenX,screenY,textSize);
 			TabBar.setButtonSize(null,filler_text1,screenX,screenY,textSize);
 			TabBar.setButtonSize(null,filler_text2,screenX,screenY,textSize);
 		}
 	}
	
    public void zzgetNewSessionDate() {
    	SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
     	 sessionDate = mConnectedDeviceName + " " + dateformat.format(new Date());
     	 shotNbr = 1;
      	 connect_session_text.setText("Session: " + sessionDate);

//Populate the Shots List with a first shot to avoid error on initial opening of the appl		
			SQLDBMgr db = new SQLDBMgr(this,null,null,1);
			
			db.insertSampleShot();
			
			String maxSession = db.selectSession (null,'m');
			db.selectShot (maxSession,0,'m');
    }
    
    /**
     * Builds the next session name for a device and resets shotNbr. Nothing is written to the
     * database here; only sessionDate, shotNbr and the label change.
     */
    public void getNewSessionDate(String inDeviceName) {
    	SimpleDateFormat newFormat = new SimpleDateFormat("yyyy-MM-dd");
    	// The formatter uses the default locale and time zone, so "today" is the device's local
    	// date.
    	String newDate = newFormat.format(new Date());
//----------------------------------------------------------------
//Pull Max Session Value for the Device Name from the SQL Data Base

		String maxSession;
		String newSessionNbr;
		Log.e(LOG_TAG, "newDate: " + newDate);

		SQLDBMgr db = new SQLDBMgr(this,null,null,1);
			
		maxSession = db.selectMaxSessionForDevice (inDeviceName);
		
		Log.e(LOG_TAG, "maxSession: " + maxSession);

		// The string "None" from selectMaxSessionForDevice marks a device with no stored session,
		// which then starts at 001.
		if (maxSession.equals("None")) {  //this is the first session for this Device Name
			sessionDate = inDeviceName + " " + newDate + " " + "001";
	    	shotNbr = 1;
	    	connect_session_text.setText("Session: " + sessionDate);
		}
		else {		//These is an existing Session for this Device Name
			// The stored value must split on single spaces into device, date and number as its
			// first three tokens. A device name that contains a space would shift the fields.
			String[] stringSplits = maxSession.split(" ");
			String maxSessionDevice = stringSplits[0];
			String maxSessionDate = stringSplits[1];
			String maxSessionNbr = stringSplits[2];
			
			int maxSessionNbrInt = Integer.parseInt(maxSessionNbr);
			
			Log.e(LOG_TAG, "maxSession: " + maxSession);
			Log.e(LOG_TAG, "maxSessionDevice: " + maxSessionDevice);
			Log.e(LOG_TAG, "maxSessionDate: " + maxSessionDate);
			Log.e(LOG_TAG, "maxSessionNbr: " + maxSessionNbr);
			
			// The dates are compared as plain strings. If the stored value is "QMD-0000 <today>
			// 007" the next number is 8; if the stored date is any other day, the number falls
			// back to 1.
			if (newDate.equals(maxSessionDate)) {		//A session already exists for this date, just add one to the max session value
				maxSessionNbrInt++;
			}
			else {			//today's date is not the same date as the max session (so the date rolled), so start a new session one
				maxSessionNbrInt = 1;
			}

			// Pads to at least three digits, so 8 becomes "008" and 1000 stays "1000".
			newSessionNbr = String.format("%03d",maxSessionNbrInt);
			sessionDate = inDeviceName + " " + newDate + " " + newSessionNbr;
	    	shotNbr = 1;
	    	connect_session_text.setText("Session: " + sessionDate);
	    	Log.e(LOG_TAG, "sessionDate: " + sessionDate);


		}
	}

 	public void setConnectionSpeed() {
	    char sendOut;
	
	    if (frameRate == 1) {}
	    if (frameRate == 2) {}
	    if (frameRate == 3) {}
	    if (frameRate == 4) {}
	    if (frameRate == 5) {}
	    
	    sendOut = '0';
	    
	    // Packs the character into a one-byte array, the form mSerialService.write takes;
	    // mHandlerBT calls this method once on each STATE_CONNECTED.
	    byte[] out = new byte[1];
	    out[0] = (byte) sendOut;
	    mSerialService.write(out);

	}

    /*=================================================================================
     * Enable Bluetooth Dialogs
     *
     * If the BT is not enabled, ask the user to enable BT.
     * Start the serial service when it is idle.
     * 
     */
    public void enableBluetoothDialogs() {
    	
		Log.e(LOG_TAG, "+ enableBluetoothDialogs +");

		// While an enable request is pending, the whole check is skipped, and so is the service
		// start below.
		if (this.mEnablingBT) { } // If we are turning on the BT we cannot check if it's enable
    	else {
          // If BT is not on, request that it be enabled.
          if (mBluetoothAdapter != null) {
              if (!mBluetoothAdapter.isEnabled()) {
            	  
			    	// The dialog cannot be cancelled, so the user must answer Yes or No.
			    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
			    	builder.setMessage("This application needs the Bluetooth. Do you want turn on?")
			    	       .setIcon(android.R.drawable.ic_dialog_alert)
			    	       .setTitle("Warning")
			    	       .setCancelable(false)
			    	       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			    	           public void onClick(DialogInterface dialog, int id) {
			                       // Set before the system prompt opens, so that the onResume
			                       // following it does not show this dialog again.
			                       Connect.this.mEnablingBT = true;
			                       Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			                       // The user's answer comes back in onActivityResult under
			                       // REQUEST_ENABLE_BT.
			                       startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
			    	           }
			    	       })
			    	       .setNegativeButton("No", new DialogInterface.OnClickListener() {
			    	           public void onClick(DialogInterface dialog, int id) {
			    	                Connect.this.finishDialogNoBluetooth();
			    	           }
			    	       });
			    	AlertDialog alert = builder.create();
			    	alert.show();

              }
          }

          // Otherwise, set up the serial connection session
		  if (mSerialService != null) {
		    // The service is started only from STATE_NONE, so repeated resumes do not restart a
		    // service that is already connecting or connected.
		    if (mSerialService.getState() == QMDBluetoothSerialService.STATE_NONE) {
		      // Start the Bluetooth services
		      mSerialService.start();
		    }
		  }    	
      }
    }//enableBluetoothDialogs

    
    /*=================================================================================
     *  Message Handler - to receive message back from the  BluetoothSerialService Class
     */
    private final Handler mHandlerBT = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The no-argument Handler binds to the looper of the thread that builds the activity,
            // so these cases run there and can update views directly.
            switch (msg.what) {
            
            case MESSAGE_STATE_CHANGE:
                Log.i(LOG_TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1);
                // Only CONNECTING and CONNECTED change the screen; any other state value leaves it
                // as it is.
                switch (msg.arg1) {

                case QMDBluetoothSerialService.STATE_CONNECTING:
                	connection_status.setText("Connecting... ");
                	marker_progress.setVisibility(View.VISIBLE);
                	break;
                    
                case QMDBluetoothSerialService.STATE_CONNECTED:
                	marker_progress.setVisibility(View.INVISIBLE);
                	
                	// The session is named from mConnectedDeviceName, so it uses the new device's
                	// name only if MESSAGE_DEVICE_NAME arrived before this state change; otherwise
                	// the previous name is used.
                	getNewSessionDate(mConnectedDeviceName);
             		connection_status.setText("Connected to: " + mConnectedDeviceName);
                	
             		// The shots tab is index 1, and lost connections return to index 0.
             		TabBar.tabHost.setCurrentTab(1);  //change to View-1 to setup for shots 
             		
             		// Calibration offsets are zeroed on each new connection before the single
             		// command byte is sent.
             		Engine.calibrateAdjPitch= 0;
             		Engine.calibrateAdjRoll= 0;
             		setConnectionSpeed();
             		
                   break;
                }
                break;

            case MESSAGE_READ:{
            	// Only the first arg1 bytes of the buffer are valid; they are decoded with the
            	// platform's default charset.
            	String dataIn = new String((byte[]) msg.obj, 0, msg.arg1);
            	Engine.parseNewReading(dataIn);
                break;
            }
                
            case MESSAGE_DEVICE_NAME:
            	// save the connected device's name
                mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
                Toast.makeText(getApplicationContext(), "Connected to " + mConnectedDeviceName, Toast.LENGTH_SHORT).show();
                
                
                break;
                
            case MESSAGE_TOAST:
                Toast.makeText(getApplicationContext(), msg.getData().getString(TOAST), Toast.LENGTH_SHORT).show();
                break;
                
            case MESSAGE_UNABLE_CONNECT:
            	Toast.makeText(getApplicationContext(), msg.getData().getString(TOAST), Toast.LENGTH_SHORT).show();
            	marker_progress.setVisibility(View.INVISIBLE);
            	// Reopens the device picker, which happens only if the service has returned to
            	// STATE_NONE.
            	selectDeviceToConnectDialog();
            	break;

            case MESSAGE_CONNECTION_LOST:
            	connection_status.setText("Connect to your QMD device to start practicing");
            	// The default name is put back first, so the session built on the next line is
            	// under QMD-0000.
            	mConnectedDeviceName = "QMD-0000";
            	qmd_readings_activity.setText(" ");

            	getNewSessionDate(mConnectedDeviceName);

            	Toast.makeText(getApplicationContext(), msg.getData().getString(TOAST), Toast.LENGTH_SHORT).show();
        		TabBar.tabHost.setCurrentTab(0);  //change back to the first tab
            	// In STATE_NONE this opens the device list, and in STATE_CONNECTED it restarts the
            	// service; any other state does nothing.
            	selectDeviceToConnectDialog();
        		
            	break;
            }
        }
    };

    /*=================================================================================
     *  On Activity Result - Message Handler
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(DEBUG) Log.d(LOG_TAG, "onActivityResult " + resultCode);
        switch (requestCode) {
        // On RESULT_OK, data must carry the address extra; the adapter turns that address into a
        // device, and connect starts the connection attempt that mHandlerBT then reports on.
        case REQUEST_CONNECT_DEVICE:
            // When DeviceListActivity returns with a device to connect
            if (resultCode == Activity.RESULT_OK) {
                // Get the device MAC address
                String address = data.getExtras().getString(QMDDeviceListActivity.EXTRA_DEVICE_ADDRESS);
                // Get the BLuetoothDevice object
                BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
                // Attempt to connect to the device
                mSerialService.connect(device);
            }
            break;
        case REQUEST_ENABLE_BT:
            // When the request to enable Bluetooth returns
            if (resultCode != Activity.RESULT_OK) {
                // User did not enable Bluetooth or an error occurred
                Log.d(LOG_TAG, "BT not enabled");
                // Declining the enable prompt, or any other result that is not OK, leads to the
                // no-Bluetooth dialog.
                finishDialogNoBluetooth();
                
            }
            break;
        default:
            break;
        }
    }
    
  /*=================================================================================
   * selectDeviceToConnectDialog - calls the "QMDDeviceListActivity" Class to retrieve
   *                               bluetooth devices and list them on the screen
   */  
    public boolean selectDeviceToConnectDialog() {
		  Log.d(LOG_TAG, "+selectDeviceToConnectDialog+" );

        // Launch the DeviceListActivity to see devices and do scan
        if (mSerialService.getState() == QMDBluetoothSerialService.STATE_NONE) {
        	Intent serverIntent = new Intent(this, QMDDeviceListActivity.class);
            startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
        } else if (mSerialService.getState() == QMDBluetoothSerialService.STATE_CONNECTED) {
            // A connected service is stopped and then started again, and the device list is not
            // opened in that case.
            mSerialService.stop();
            mSerialService.start();
        }

       return true;
    }
 /*=================================================================================
  * finishDialogNoBluetooth
  */
  public void finishDialogNoBluetooth() {
	  
  	// The dialog cannot be cancelled, so only its Ok button closes it, and that button takes no
  	// other action.
  	AlertDialog.Builder builder = new AlertDialog.Builder(this);
  	builder.setMessage("Cannot use this application without bluetooth.")

  	       .setIcon(android.R.drawable.ic_dialog_info)
  	       .setTitle(R.string.app_name)
  	       .setCancelable(false)
  	       .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
  	           public void onClick(DialogInterface dialog, int id) {
  	           }
  	       })
  	;
  	
  	AlertDialog alert = builder.create();
  	alert.show();
  }  //finishDialogNoBluetooth


  public void exportImportDialog() {  //display the Export/Import/Cancel dialog box

  	// Built on the static connect reference; each button starts step '1' of export or import.
  	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(connect);
 	 
		// set title
		alertDialogBuilder.setTitle( " Export/Import a Session ");
 
		// set dialog message
		alertDialogBuilder
				.setMessage("Select Export, Import or Cancel")
				.setPositiveButton("Export",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
							exportSession('1',connect,null,null);
							
					} //onClick
				  })
				.setNegativeButton("Import",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
							importSession('1',connect,null,null);
				  } //onClick
			      }) //negative
				.setNeutralButton("Cancel",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
				  } //onClick
			}); //neutral
		
		// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();
		 
				// show it
				alertDialog.show();
	}  //exportImportDialog

//EXPORT SESSION
	static public void exportSession(char step, final Context inThis, String[] inSessionList, String inSelectedSession) {

 	   // The steps are separate ifs, so a call runs only the block that matches its step
 	   // character, and any other character does nothing. Step '1' shows a progress dialog and
 	   // starts UploadSessionList with that dialog.
 	   if (step=='1') {
//populate the list to display in the next display (selection list)
		   
		   	ProgressDialog progress = new ProgressDialog(inThis);
		   		   	
	    	progress.setTitle("Export Session");
	    	progress.setMessage("Retreiving Available Sessions to Export");
	    	progress.show();  
	    	
	    	// Set after show(); touches outside the dialog no longer dismiss it.
	    	progress.setCanceledOnTouchOutside(false);

		   	new UploadSessionList(inThis, progress).execute();

 	   }
//DISPLAY THE LIST OF FILES THE USER CAN SELECT
 	   if (step=='2') {
 		   
 		  //ARRAY OF STRINGS TO DISPLAY
 		  
 		  String[] sessionListToExport = inSessionList;
 		  
	    	AlertDialog.Builder builder = new AlertDialog.Builder(inThis);
	    	builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		    	   public void onClick(DialogInterface dialog, int id) {
		           }
		    	})

	           .setItems(sessionListToExport, new DialogInterface.OnClickListener() {
	        	   public void onClick(DialogInterface dialog,int which) {
	        		   // The tapped index points into the same array that was shown, and the
	        		   // chosen name is passed on as step '3'.
	        		   exportSession('3',inThis,null,inSessionList[which]);
				  } //onClick
			});
       
	  		AlertDialog alert = builder.create();
	  		alert.setTitle("Select Session to Export");
	    	alert.show();

 	   } 
//Export the Selected Session
 	  
 	   if (step=='3') {
	    	ProgressDialog progress = new ProgressDialog(inThis);
	    	progress.setTitle("Export Session");
   			progress.setMessage("Exporting Session...");
	    	progress.show();
	    	progress.setCanceledOnTouchOutside(false);
	    	// Hands the context, the chosen session and the progress dialog to UploadSession.
	    	new UploadSession(inThis, inSelectedSession, progress).execute();
 	   } 
	}  //exportSession


   //IMPORT SESSION
   static public void importSession(char step, final Context inThis, String[] inSessionList, String inSelectedSession) {

	   	// Mirrors exportSession: step '1' starts DownloadSessionList with a progress dialog, step
	   	// '2' lists inSessionList and step '3' imports the chosen entry.
	   	if (step=='1') {
//Display the List of files (2nd Step), BUT FIRST populate the list to display in the step 2 routines (selection list)

	   		ProgressDialog progress = new ProgressDialog(inThis);
    	
	    	progress.setTitle("Import Session");
	    	progress.setMessage("Retreiving Available Sessions to Import");
	    	progress.show();
	    	progress.setCanceledOnTouchOutside(false);
    	
	    	new DownloadSessionList(inThis, progress).execute();
	   	}
 	   
//DISPLAY THE LIST OF FILES THE USER CAN SELECT
 	   if (step=='2') {
 		  
	    	AlertDialog.Builder builder = new AlertDialog.Builder(inThis);
	    	builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		    	   public void onClick(DialogInterface dialog, int id) {
		           }
		    	})

	           .setItems(inSessionList, new DialogInterface.OnClickListener() {
	        	   public void onClick(DialogInterface dialog,int which) {
	        		   // The tapped session is passed back into this method as step '3'.
	        		   importSession('3',inThis,null,inSessionList[which]);
				  } //onClick
			});
 		  
	  		AlertDialog alert = builder.create();
	  		alert.setTitle("Select Session to Import");
	    	alert.show();

 	   } 
//Import the Selected Session

 	   if (step=='3') {
  		   
	    	ProgressDialog progress = new ProgressDialog(inThis);
	    	progress.setTitle("Import Session");
	    	progress.setMessage("Importing Session...");
	    	progress.show();
	    	progress.setCanceledOnTouchOutside(false);
	    	// DownloadSession takes the dialog before the session, which is the reverse of the
	    	// order UploadSession uses.
	    	new DownloadSession(inThis, progress, inSelectedSession).execute();
	    	
 	   } 
	}  //importSession
   
}
