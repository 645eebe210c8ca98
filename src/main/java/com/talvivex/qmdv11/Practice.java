/*
 * Hosts a shot-review screen: a GLSurfaceView drawn by GlRenderer, a row of buttons, and swipe
 * gestures, all routed into buttonClick, which dispatches on a single character code. Shot
 * selection is shared through static GlRenderer fields: the activity writes newShotSessionDate and
 * newShotNbr and then sets newShot to true to request a load, and it toggles animate for playback.
 * The renderer reports back through messages to mHandlerGlRenderer, which refreshes the text views
 * and the view-button label. The widget fields are static and are bound in onCreate, so the static
 * update methods only work after onCreate has run.
 */
package com.talvivex.qmdv11;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.GestureDetectorCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

// Set Practice and Review User Display View
// Review loads and plots selected shot
public class Practice extends Activity {
	/**
	 * Tag used for the logcat entry that records the device's reported OpenGL ES version in
	 * onCreate.
	 */
	public static final String LOG_TAG = "QMDAndroid";
	public static final boolean DEBUG = true;

	/**
	 * These widgets are static so that the static updateReviewTextView and updateReviewShotView
	 * can reach them; they stay null until onCreate binds them with findViewById.
	 */
	public static LinearLayout ogles_surface;
	public static Button practice_help_button, view_button, review_delete_button, review_display_shot_button,step_prior_button,play_button,step_next_button;
	public static TextView shot_info, review_shot_frame, review_displaying;
	/**
	 * Filled by displayShotDialog and read again inside its Display listener, so that the checked
	 * list position can be turned back into its "Session ... Shot ..." string.
	 */
	public static String [] sessionShotList;
	/**
	 * Set to this in onCreate and used as the Context for help dialogs, the delete dialog and the
	 * database helper built in displayShotDialog.
	 */
	static Practice review;
	private ProgressDialog progress;
	private GestureDetectorCompat mDetector; 
	
	private GlRenderer glRenderer;
	private GLSurfaceView glSurfaceView;

	/**
	 * Codes sent by GlRenderer; NEW_SHOT_LOADED and NEW_FRAME_ANIMATED both lead to the same text
	 * refresh.
	 */
	public static final int MESSAGE_NEW_SHOT_LOADED = 1,
			MESSAGE_NEW_FRAME_ANIMATED = 2,
			MESSAGE_VIEW_CHANGED = 3,
			MESSAGE_CLICK_NEXT_FRAME = 4;
	
	// Messages from glRenderer when loading shot or moving animating one frame
	private final Handler mHandlerGlRenderer = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The Handler is built without a Looper argument, so it binds to the thread that
			// creates the activity, the UI thread; widget updates therefore happen there rather
			// than on the GLSurfaceView render thread.
			switch (msg.what) {
			case MESSAGE_NEW_SHOT_LOADED: 
				// Returns from GLRenderer after new shot loaded
				// Update Display
				updateReviewTextView();
				break;
			case MESSAGE_NEW_FRAME_ANIMATED: 
				// Returns from GLRenderer after moving one frame
				// Update Display
				updateReviewTextView();
				break;
			case MESSAGE_VIEW_CHANGED: 
				updateReviewShotView();
				break;
			// Routed through the same path as the step-next button, so it also stops playback and
			// resets the Play label before advancing one frame.
			case MESSAGE_CLICK_NEXT_FRAME: 
				buttonClick('c');
				break;
			}
		}
	};

	/**
	 * Initialize the Activity
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display awake while shots are reviewed; the same flag is added again in
		// onResume and onPause.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Assigned before any listener is created, since every help and dialog callback below uses
		// review as its Context.
		review = this;
		
		glSurfaceView = new GLSurfaceView(this);
		final ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
		// reqGlEsVersion packs the major version in the high 16 bits, so 0x20000 means ES 2.0; for
		// example 0x30000 (ES 3.0) also passes.
		final boolean supportsEs2 = configurationInfo.reqGlEsVersion >= 0x20000;

		Log.e(LOG_TAG, "QMD configurationInfo.reqGlEsVersion" + configurationInfo.reqGlEsVersion);
		
		if (supportsEs2) {
			// GLSurfaceView only accepts a config chooser before setRenderer is called, which is
			// why this comes first; without ES 2 support the default EGL config is used.
			glSurfaceView.setEGLConfigChooser(new MultisampleConfigChooser());
		}
		
		// The renderer receives the handler so it can post the MESSAGE_* codes back to this
		// activity.
		glRenderer = new GlRenderer(this, mHandlerGlRenderer);
		glSurfaceView.setRenderer(glRenderer);

		// Load the content view
		setContentView(R.layout.practice);

		// Connect to the displayed widgets by Id
		ogles_surface = (LinearLayout) findViewById(R.id.ogles_surface);
		// The GL view is added into the layout's container after setContentView, because
		// findViewById returns nothing before the layout is inflated.
		ogles_surface.addView(glSurfaceView);

		shot_info = (TextView) findViewById(R.id.shot_info);
		review_displaying = (TextView) findViewById(R.id.review_displaying);
		review_shot_frame = (TextView) findViewById(R.id.review_shot_frame);

		// Connect buttons by ID
		practice_help_button = (Button) findViewById(R.id.practice_help_button);
		practice_help_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A short tap on help opens topic 1, the same topic as the long press registered
				// below.
				Help.helpDialog(review,1);
			}
		});
		step_prior_button = (Button) findViewById(R.id.step_prior_button);
		step_prior_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				buttonClick('a');
			}
		});
		play_button = (Button) findViewById(R.id.play_button);
		play_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				buttonClick('b');
			}
		});
		step_next_button = (Button) findViewById(R.id.step_next_button);
		step_next_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				buttonClick('c');
			}
		});
		view_button = (Button) findViewById(R.id.view_button);
		view_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				buttonClick('h');
			}
		});
		review_delete_button = (Button) findViewById(R.id.review_delete_button);
		review_delete_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				buttonClick('j');
			}
		});

		review_display_shot_button = (Button) findViewById(R.id.review_display_shot_button);
		review_display_shot_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				buttonClick('n');
			};
		});
		// Resize everything based on screen size preference
		setScreenSizes();
		
		// The detector feeds MyGestureListener; it only sees touches that reach onTouchEvent.
		mDetector = new GestureDetectorCompat(this, new MyGestureListener());
		
		// Register the button long push click listeners
		practice_help_button.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Help.helpDialog(review, 1);
				return true;
			}
		});
		view_button.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Help.helpDialog(review, 6);
				return true;
			}
		});
		review_display_shot_button.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Help.helpDialog(review, 8);
				return true;
			}
		});
		review_delete_button.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Help.helpDialog(review, 9);
				return true;
			}
		});
		step_prior_button.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// The prior, play and next frame buttons all share help topic 10.
				Help.helpDialog(review, 10);
				return true;
			}
		});
		play_button.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Help.helpDialog(review, 10);
				return true;
			}
		});
		step_next_button.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Help.helpDialog(review, 10);
				return true;
			}
		});
	}
	
	/**
	 * Turns fling gestures into the same character codes the buttons use, so swipes and buttons
	 * share one dispatch path.
	 */
	class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent event) { 
            // Returning true here is needed; otherwise GestureDetector drops the rest of the
            // gesture and onFling is never called.
            return true;
        }

        // Horizontal swipe changes shot, vertical swipe changes session
        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, 
                float velocityX, float velocityY) {
        	// The dominant axis decides the action: a rightward fling (positive velocityX) is 'f'
        	// (prior shot) and a leftward one is 'g' (next shot); for example vx=-800, vy=300
        	// gives 'g'.
        	if ( Math.abs(velocityX) > Math.abs(velocityY) ) {
        		if ( velocityX > 0 ) {
        			buttonClick('f');
        		} else {
        			buttonClick('g');
        		}
        	}
        	// A downward fling (positive velocityY) is 'd' (prior session) and an upward one is
        	// 'e' (next session); when both magnitudes are exactly equal, neither branch runs.
        	if ( Math.abs(velocityX) < Math.abs(velocityY) ) {
        		if ( velocityY > 0 ) {
        			buttonClick('d');
        		} else {
        			buttonClick('e');
        		}
        	}
            return true;
        }
    }

	@Override
	public boolean onTouchEvent(MotionEvent event){
	  // Only touches that no child view consumed arrive here, so swipes register on areas that
	  // don't handle touches themselves.
	  return mDetector.onTouchEvent(event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Keep the screen on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Resume the glSurfaceView
		glSurfaceView.onResume();
		// The hint toast appears on every resume, including the first one after onCreate.
		Toast.makeText(getApplicationContext(), "        Swipe the Screen\n   Left/Right to Change Shot\n Up/Down to Change Session", Toast.LENGTH_SHORT).show();

	}

	@Override
	protected void onPause() {
		// GLSurfaceView must be told about pause and resume so that it can stop and restart its
		// render thread and EGL context.
		super.onPause();
		// Keep the screen on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Pause the glSurfaceView
		glSurfaceView.onPause();
	}

	// Set the buttons and shot information text size and width
	// Override default sizes if larger screen is available
	public void setScreenSizes() {
		// Sizes scale from a 640x360 dp baseline; for example dpHeight 720 and dpWidth 1280 give a
		// help button 40 wide and 30 high with font (720/360)*12+0.5 = 24.5, truncated to 24.
		float dpHeight = TabBar.dpHeight;
		float dpWidth = TabBar.dpWidth;

		float width,height;
		int fontSize;
		
		width = (dpWidth/640)*20;
		height = (dpHeight/360)*15;
		fontSize = (int) ((dpHeight/360.0)*12+0.5);
		TabBar.setButtonSize(practice_help_button, null, width, height, fontSize);
		
		// The six control buttons share one size, 90/640 of the width; at 1280 dp that is 180.
		width = (dpWidth/640)*90;
		height = (dpHeight/360)*15;
		fontSize = (int) ((dpHeight/360.0)*10+0.5);
		TabBar.setButtonSize(view_button, null, width, height, fontSize);
		TabBar.setButtonSize(review_delete_button, null, width, height, fontSize);
		TabBar.setButtonSize(review_display_shot_button, null, width, height, fontSize);
		TabBar.setButtonSize(step_prior_button, null, width, height, fontSize);
		TabBar.setButtonSize(play_button, null, width, height, fontSize);
		TabBar.setButtonSize(step_next_button, null, width, height, fontSize);

		fontSize = (int) ((dpHeight/360.0)*10+0.5);
		// Text sizes are applied in sp units, so the user's font-scale setting also affects them.
		shot_info.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
		review_displaying.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
		review_shot_frame.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
		
		// set larger screen defaults here
		fontSize = (int) ((dpHeight/360.0)*10+0.5);
		if ( dpHeight > 360 ) {
			height = (dpHeight/360)*20;
		}
	}

	// Select shot to display dialog
	// Returns session date and shot number to new shot variable
	public void displayShotDialog() {
		// Open the dialog with a list of shots loaded from the database
		SQLDBMgr db = new SQLDBMgr(review, null, null, 1);
		// A new database helper is built on each call; the returned strings are shown as-is in the
		// chooser.
		sessionShotList = db.selectSessionShotList();
		// This string must match the list entries exactly for the current shot to be preselected;
		// with no match, item 0 is checked, and if several match, the last one wins.
		String sessionShotCheck = "Session " + GlRenderer.newShotSessionDate + " Shot "
				+ GlRenderer.newShotNbr;
		int checkItem = 0;
		for (int i = 0; i < sessionShotList.length; i++) {
			if (sessionShotCheck.equals(sessionShotList[i])) {
				checkItem = i;
			}
		}

		new AlertDialog.Builder(this)
				.setCancelable(false)
				.setSingleChoiceItems(sessionShotList, checkItem, null)
				.setPositiveButton("Display",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
								// The position is read from the dialog's list after dismiss;
								// because the dialog opens with an item checked and cannot be
								// cancelled by back or outside taps, a position is expected here.
								int selectedPosition = ((AlertDialog) dialog)
										.getListView()
										.getCheckedItemPosition();
								String sessionShot = sessionShotList[selectedPosition];
								// break up the strings
								String[] fileSplits = sessionShot.split(" ");
								// Entries are split on spaces and must have the form "Session A B
								// C Shot N": tokens 1 to 3 rebuild the session key and token 5 the
								// shot number, so "Session A B C Shot 3" gives session "A B C" and
								// shot 3.
								GlRenderer.newShotSessionDate = fileSplits[1] + " " + fileSplits[2]
										+ " " + fileSplits[3];
								// Setting newShot afterwards is how the load is requested; the
								// number is parsed first, so a bad token throws before any request
								// is made.
								GlRenderer.newShotNbr = Integer.parseInt(fileSplits[5]);
								// Trip listener for new shot
								GlRenderer.newShot = true;
							}
						}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
	}

	
	// Delete shot dialog
	public void deleteDialog() {
		// The message shows the currently displayed session and shot, which are the ones that 'm'
		// and 'k' will delete.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(review);
		alertDialogBuilder.setMessage("Session:  " + GlRenderer.newShotSessionDate +  System.getProperty("line.separator") +  "Shot:  " + GlRenderer.newShotNbr);
		//
		// Build shot delete dialog
		//
		alertDialogBuilder
				.setPositiveButton("Delete Session",
						new DialogInterface.OnClickListener() {
							// Each button dismisses the dialog automatically; this one routes to
							// code 'm', which deletes the whole session.
							public void onClick(DialogInterface dialog, int id) {
								buttonClick('m');
							}
						});

		alertDialogBuilder.setNegativeButton("Delete Shot",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						buttonClick('k');
					}
				});

		alertDialogBuilder.setNeutralButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Dismiss dialog
					}
				});

		// Create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		// Show it
		alertDialog.show();
	}


	
	// Update the display of shot data
	public static void updateReviewTextView() {
		// Check if QMD connected...or not
		if ( !Connect.mConnectedDeviceName.equals("QMD-0000")) {
			// Connect.sessionDate and Connect.shotNbr describe the recording side; the name
			// "QMD-0000" instead selects the Recording Off text.
			shot_info.setText("Recording Session " + Connect.sessionDate + " Shot " + Connect.shotNbr);
		} else {
			shot_info.setText("Recording Off - Setup/Connect to begin recording");
		}
		review_displaying.setText("  Displaying Session "
				+ GlRenderer.newShotSessionDate + " Shot " + GlRenderer.newShotNbr);
		// The frame position is zero-based and shown one-based: position 0 of 120 frames displays
		// "Frame 1/120".
		review_shot_frame.setText("  Frame " + (GlRenderer.currentShotFramePos + 1)
				+ "/" + LoadShot.nbrFrames);
	}
	
	// Update the view button text
	public static void updateReviewShotView() {
		// Views 1 to 3 set the label; any other value leaves the previous text unchanged.
		if (GlRenderer.view == 1)
			view_button.setText("Side View");
		if (GlRenderer.view == 2)
			view_button.setText("Top View");
		if (GlRenderer.view == 3)
			view_button.setText("Back View");
	}

	/**
	 * Codes: a/c step one frame back or forward, b toggles play, d/e change session, f/g change
	 * shot, h cycles view, j opens the delete dialog, k/m delete a shot or session, n opens the
	 * shot chooser.
	 */
	public void buttonClick(char what) {
		// Before any shot is chosen, the current recording session is used, so the database
		// lookups below have a session key.
		if ( GlRenderer.newShotSessionDate == null ) GlRenderer.newShotSessionDate = Connect.sessionDate;
		if ( what == 'a' ) {
			// Step down one frame from new shot
			GlRenderer.animate = false;
			play_button.setText("  Play  ");
			// Stopping animation first keeps a manual step from being overridden by playback, and
			// the Play label is restored to match.
			glRenderer.bumpFrame(false);
		}
		if ( what == 'b' ) {
			// Play start to end of shot
			if ( GlRenderer.animate ) {
				GlRenderer.animate = false;
				play_button.setText("  Play  ");
			} else {
				GlRenderer.animate = true;
				play_button.setText("Pause");
				// Starting playback rewinds to frame 0, so Play always runs from the start of the
				// shot, while Pause keeps the current frame.
				GlRenderer.currentShotFramePos = 0;
			}
		} 
		if ( what == 'c' ) {
			// Step up one frame from new shot
			GlRenderer.animate = false;
			play_button.setText("  Play  ");
			glRenderer.bumpFrame(true);
		}
		// The codes d to h form one else-if chain while a to c are separate ifs; since each call
		// carries a single code, only one branch does any work.
		if ( what == 'd' ) {
			// Step down to prior session
			SQLDBMgr db = new SQLDBMgr(this, null, null, 1);
			// selectSession returns the string "None" when there is no session in the requested
			// direction, and this leaves the current shot untouched.
			String newSession = new String(db.selectSession(GlRenderer.newShotSessionDate, 'p'));
			if ( newSession.equals("None") ) {
				Toast.makeText(getApplicationContext(), "No Prior Session", Toast.LENGTH_SHORT).show();
			} else {
				// Passing shot 0 with mode 'x' asks the database which shot to open in the newly
				// chosen session.
				int newShotNbr = db.selectShot(newSession, 0, 'x');
				GlRenderer.newShotSessionDate = newSession;
				GlRenderer.newShotNbr = newShotNbr;
				GlRenderer.newShot = true;
			}
		} else if ( what == 'e' ) {
			// Step up to next session
			SQLDBMgr db = new SQLDBMgr(this, null, null, 1);
			String newSession = new String(db.selectSession(GlRenderer.newShotSessionDate, 'n'));
			if ( newSession.equals("None") ) {
				Toast.makeText(getApplicationContext(), "No Next Session", Toast.LENGTH_SHORT).show();
			} else {
				int newShotNbr = db.selectShot(newSession, 0, 'x');
				GlRenderer.newShotSessionDate = newSession;
				GlRenderer.newShotNbr = newShotNbr;
				GlRenderer.newShot = true;
			}			
		} else if ( what == 'f' ) {
			// Step down to prior shot
			SQLDBMgr db = new SQLDBMgr(this, null, null, 1);
			int newShotNbr = db.selectShot(GlRenderer.newShotSessionDate, GlRenderer.newShotNbr, 'p');
			// selectShot returns 0 when no shot lies in that direction, and the current shot stays
			// loaded.
			if ( newShotNbr == 0 ) {
				Toast.makeText(getApplicationContext(), "No Prior Shot for this Session", Toast.LENGTH_SHORT).show();
			} else {
				GlRenderer.newShotNbr = newShotNbr;
				GlRenderer.newShot = true;
			}
		} else if ( what == 'g' ) {
			// Step up to next shot
			SQLDBMgr db = new SQLDBMgr(this, null, null, 1);
			int newShotNbr = db.selectShot(GlRenderer.newShotSessionDate, GlRenderer.newShotNbr, 'n');
			if ( newShotNbr == 0 ) {
				Toast.makeText(getApplicationContext(), "No Next Shot for this Session", Toast.LENGTH_SHORT).show();
			} else {
				GlRenderer.newShotNbr = newShotNbr;
				GlRenderer.newShot = true;
			}
		} else if (what == 'h') {
			// Change top view, side view, or back view
			glRenderer.bumpView();
		}
		// Delete a shot
		if ( what == 'j' ) deleteDialog();
		// The fixed placeholder session string is excluded from deletion, so both 'k' and 'm' do
		// nothing while it is displayed.
		if ( what  == 'k' ) {
			// Delete a shot - from the delete dialog
			if ( !GlRenderer.newShotSessionDate.equals("QMD-0000 2000-01-01 001") ) {
				SQLDBMgr db = new SQLDBMgr(this, null, null, 1); 
				db.deleteShot(GlRenderer.newShotSessionDate, GlRenderer.newShotNbr);
				// After delete load up prior shot in session if any first
				int newShotNbr = db.selectShot(GlRenderer.newShotSessionDate, GlRenderer.newShotNbr, 'p' );
				int newShotNbrNext = db.selectShot(GlRenderer.newShotSessionDate, GlRenderer.newShotNbr, 'n' );
				if ( newShotNbr != 0 ) {
					GlRenderer.newShotNbr = newShotNbr;
					GlRenderer.newShot = true;
				} else if ( newShotNbrNext != 0 ){
					GlRenderer.newShotNbr = newShotNbrNext;
					GlRenderer.newShot = true;
				} else {
					// Go up to prior session, or the next one when this was the oldest
					String newSession = new String(db.selectSession(GlRenderer.newShotSessionDate, 'p'));
					// When the deleted item was in the oldest session, there is no prior session,
					// so the next session is taken instead.
					if ( newSession.equals("None") ) newSession = db.selectSession(GlRenderer.newShotSessionDate, 'n');
					newShotNbr = db.selectShot(newSession, 0, 'x');
					GlRenderer.newShotSessionDate = newSession;
					GlRenderer.newShotNbr = newShotNbr;
					GlRenderer.newShot = true;
				}
			}
		} else if ( what  == 'm' ) {
			// Delete a session - from the delete dialog
			if ( !GlRenderer.newShotSessionDate.equals("QMD-0000 2000-01-01 001") ) {
				SQLDBMgr db = new SQLDBMgr(this, null, null, 1); 
				db.deleteSession(GlRenderer.newShotSessionDate);
				// After delete load up the prior session, or the next one when this was the oldest
					String newSession = new String(db.selectSession(GlRenderer.newShotSessionDate, 'p'));
					// Session deletion uses the same fallback as shot deletion: the prior session,
					// otherwise the next one, opened at the shot that mode 'x' selects.
					if ( newSession.equals("None") ) newSession = db.selectSession(GlRenderer.newShotSessionDate, 'n');
					int	newShotNbr = db.selectShot(newSession, 0, 'x');
					GlRenderer.newShotSessionDate = newSession;
					GlRenderer.newShotNbr = newShotNbr;
					GlRenderer.newShot = true;
			}
		}
		// Select shot to display
		if ( what  == 'n' ) {
			// The chooser only records the choice and sets GlRenderer.newShot; the actual load
			// happens outside this method.
			displayShotDialog();
		}
	}
}
