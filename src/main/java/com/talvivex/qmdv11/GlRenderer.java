/*
 * Draws the currently loaded shot each frame on the GL thread. It plays the shot's recorded frames
 * back, orients the cue from each frame's yaw, pitch and roll, and draws a ball, axis lines, the
 * cue cylinder, a velocity chart and the cue ball view. Another thread requests a new shot through
 * the static newShot, newShotSessionDate and newShotNbr fields, and onDrawFrame loads it on its
 * next call. Playback position and view are static and are changed by onDrawFrame, bumpFrame and
 * bumpView. Each change is reported through the Handler as a Practice message code.
 */
package com.talvivex.qmdv11;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.Date;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GlRenderer implements GLSurfaceView.Renderer {

    /**
     * Read on every frame without a null check, so a shot must be loaded before the first
     * onDrawFrame.
     */
    public   static LoadShot loadedShot = null;
	public static final String LOG_TAG = "QMDvA1";
	public static final boolean DEBUG = true;

	public static boolean animate = true;

    /**
     * Set from another thread and read on the GL thread; volatile, so the session and shot set
     * before it are seen with it.
     */
    public static volatile boolean newShot = false;
	public static String newShotSessionDate = null;
	public static int newShotNbr = 1;
	/**
	 * Index of the frame being shown, from 0 to nbrFrames-1, which every drawing step reads.
	 */
	public static int currentShotFramePos = 0;
	       
	/**
	 * Selects the camera arrangement: 1 and 2 share one drawing path with different rotation axes,
	 * and 3 has its own.
	 */
	public static int view = 2;

	/**
	 * Starts at 0, so the first playback check after a load passes at once.
	 */
	private long oldFPSTime = 0;

    private Line line;
    private Cylinder cylinder;
	private Sphere sphere;
    private CueBallView cueBallView;
    private static VelocityChart velocityChart;
    public  int strokeLength = 10;
	private float rotateYaw = 0.0f;
    private float rotatePitch = 0.0f;
    private float rotateRoll = 0.0f;

    private Context context;
    private final Handler reviewMsgHandler; 

    /**
     * Sends one of Practice's message codes; MESSAGE_CLICK_NEXT_FRAME is sent when playback
     * reaches the end.
     */
    private void sendMessageToReview(int inMsg) {

        Message msg = reviewMsgHandler.obtainMessage(inMsg);
        Bundle bundle = new Bundle();
        bundle.putInt("key", inMsg);
        msg.setData(bundle);
        reviewMsgHandler.sendMessage(msg); 
    }
    

    public GlRenderer(Context context, Handler review) {
        this.context = context;
        line = new Line();
        cylinder = new Cylinder (1.0f, 0.25f,100.0f, 64, 1);
        sphere = new Sphere(5.0f, 32);
        reviewMsgHandler = review; 

    }

    @Override
    public void onDrawFrame(GL10 gl) {

    	// Wall-clock milliseconds, compared with oldFPSTime to pace playback.
    	long newTime = new Date().getTime() ;

		if(newShot ) {
            // Cleared before loading so that one request loads exactly once.
            newShot = false;

            loadedShot = new LoadShot();
            loadedShot.loadShot(context, newShotSessionDate, newShotNbr);
            strokeLength = loadedShot.strokeLength;

            // When both sensitivities are zero, the stroke length read from the shot is replaced
            // with 18, the largest case in the table below.
            if ( (Connect.lateralSens == 0.0) && (Connect.shotSens == 0.0) ) {

            strokeLength = 18;
            }
                       
            currentShotFramePos = 0;
            
            sendMessageToReview(Practice.MESSAGE_NEW_SHOT_LOADED); 

            velocityChart = new VelocityChart(loadedShot.animateShotArray,loadedShot.nbrFrames  );
		    cueBallView = new CueBallView(loadedShot.animateShotArray,loadedShot.nbrFrames );
            animate = true;  
        }

        if ((loadedShot.nbrFrames != 0) && (animate)) {

			// Each tick advances two frames, once here and once in bumpFrame, and ticks come every
			// two frame periods. Example with nbrFrames 10 at frame 6: 7, then bumpFrame gives 8.
			// The next tick gives 9, so 9+1 >= 10, the position is held at 8 and playback stops.
			if (newTime - oldFPSTime > (loadedShot.millisPerFrame * 2) ) {

				oldFPSTime = newTime;
				currentShotFramePos++;

				if ((currentShotFramePos + 1) >= loadedShot.nbrFrames ) {
					currentShotFramePos = loadedShot.nbrFrames - 2 ;
					animate = false;
					sendMessageToReview(Practice.MESSAGE_CLICK_NEXT_FRAME); 
				}
				if( animate )	 {		    
					bumpFrame(true);
				}
			}
		}

		// Each frame's first three columns are yaw, pitch and roll, offset by the shot's
		// adjustment values.
		rotateYaw = (float) (loadedShot.animateShotArray[currentShotFramePos][0] - loadedShot.adjYaw);
		
		rotatePitch = (float) (loadedShot.animateShotArray[currentShotFramePos][1] - loadedShot.adjPitch);
		
		rotateRoll= (float) (loadedShot.animateShotArray[currentShotFramePos][2] - loadedShot.adjRoll);

		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		
		
	    double cueStartDraw = 0;
	    double strokeDist = 0 ;
	    double ballDraw = 0;
		
		
	    // Maps stroke lengths 4 to 18 to the cue's start position, stroke travel and ball
	    // position. Any other length leaves all three at 0. For example, 12 gives start -30,
	    // travel 20 and ball 6.20.
	    if(strokeLength  ==  4){ cueStartDraw = -43.34  ; strokeDist = 6.66  ; ballDraw = 4.87; }
	    if(strokeLength  ==  5){ cueStartDraw = -41.67  ; strokeDist = 8.33  ; ballDraw = 5.03; }
	    if(strokeLength  ==  6){ cueStartDraw = -40.00  ; strokeDist = 10.00 ; ballDraw = 5.20; }	
	    if(strokeLength  ==  7){ cueStartDraw = -38.35  ; strokeDist = 11.67 ; ballDraw = 5.37; }
	    if(strokeLength  ==  8){ cueStartDraw = -36.68  ; strokeDist = 13.34 ; ballDraw = 5.53; }	
	    if(strokeLength  ==  9){ cueStartDraw = -35.01  ; strokeDist = 15.01 ; ballDraw = 5.70; }
	    if(strokeLength  == 10){ cueStartDraw = -33.34  ; strokeDist = 16.68 ; ballDraw = 5.86; }	
	    if(strokeLength  == 11){ cueStartDraw = -31.67  ; strokeDist = 18.35 ; ballDraw = 6.03; }
	    if(strokeLength  == 12){ cueStartDraw = -30.00  ; strokeDist = 20.00 ; ballDraw = 6.20; }	
	    if(strokeLength  == 13){ cueStartDraw = -28.35  ; strokeDist = 21.67 ; ballDraw = 6.37; } 
	    if(strokeLength  == 14){ cueStartDraw = -26.68  ; strokeDist = 23.34 ; ballDraw = 6.53; }	
	    if(strokeLength  == 15){ cueStartDraw = -25.01  ; strokeDist = 25.01 ; ballDraw = 6.70; }
	    if(strokeLength  == 16){ cueStartDraw = -23.34  ; strokeDist = 26.68 ; ballDraw = 6.86; }	
	    if(strokeLength  == 17){ cueStartDraw = -21.67  ; strokeDist = 28.35 ; ballDraw = 7.03; }
	    if(strokeLength  == 18){ cueStartDraw = -20.00  ; strokeDist = 30.00 ; ballDraw = 7.20; }



	    // Views 1 and 2 share the ball, axes and cue drawing and differ only in which axis takes
	    // yaw and which takes pitch.
	    if(  ((view ==  1) || (view ==  2))      ) {
	    		
				gl.glLoadIdentity(); 
				gl.glTranslatef((float) ballDraw, 0.0f, -10.0f ); // move the drawing position away from the camera	                   
				gl.glScalef(0.025f, 0.025f,0.025f);
				sphere.draw(gl);

				gl.glLoadIdentity();
				gl.glTranslatef(4, 0 , -10.0f );
				line.draw(gl,'v');
				line.draw(gl,'h');
	
						
		        if( view == 1 ) {
		        	gl.glRotatef(90.0f, 0.0f, 1.0f, 0.0f);
		            gl.glRotatef  (rotatePitch       , 1.0f, 0.0f, 0.0f);
		            gl.glRotatef(rotateYaw  , 0.0f,1.0f, 0.0f);
		            gl.glRotatef (rotateRoll       , 0.0f, 0.0f ,1.0f);

		        }
		        
		        if( view == 2 ) {
		        	gl.glRotatef(90.0f, 0.0f, 1.0f, 0.0f);
		            gl.glRotatef  (rotateYaw       , 1.0f, 0.0f, 0.0f);
		            gl.glRotatef (rotatePitch, 0.0f      ,1.0f, 0.0f);
		            gl.glRotatef (rotateRoll       , 0.0f, 0.0f ,1.0f);

		        }

				line.draw(gl,'z');
				      	      
				gl.glScalef(0.1f, 0.1f, 0.1f);
	            
	            double distToMoveCue = strokeCue(currentShotFramePos, strokeDist, loadedShot.startBackward,
	            		    loadedShot.endBackward,loadedShot. startForward,loadedShot.endForward);

	            // The cue sits at its start position plus the stroke offset, which runs from
	            // -strokeDist to 0 over a stroke.
	            gl.glTranslatef(0, 0.0f, (float) (cueStartDraw + distToMoveCue));
	            
	          cylinder.draw(gl);
			}

    	        if( view == 3 ) {

    					gl.glLoadIdentity();
	        			gl.glTranslatef(0, 0 , -12.5f );


	        		    gl.glDisable(GL10.GL_TEXTURE_2D);
	    			    gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
	        			line.draw(gl,'v');
	        			line.draw(gl,'h');

	    			    gl.glEnable(GL10.GL_TEXTURE_2D);

		
	  	    						        		
		        		
		        if( view == 3 ) {
		        	
		        	// View 3 scales yaw by -0.1 and roll by 1/100 before rotating, on a 180-degree
		        	// turned base.
		        	rotateYaw *= -0.1f;
		        	rotateRoll /= 100;
		        	
		        	gl.glRotatef(180.0f, 0.0f, 1.0f, 0.0f);
		            gl.glRotatef  (rotateRoll      ,    1.0f, 0.0f, 0.0f);
		            gl.glRotatef  (rotateYaw       ,    0.0f, 1.0f, 0.0f);
		            gl.glRotatef  (rotatePitch      ,    0.0f, 0.0f ,1.0f);
		       }
		        
				line.draw(gl,'z');																// Draw the line for the cue
				gl.glScalef(0.1f, 0.1f, 0.1f); // scale down the line
	            
	           double distToMoveCue = strokeCue(currentShotFramePos, strokeDist, loadedShot.startBackward,
	            		    loadedShot.endBackward,loadedShot. startForward,loadedShot.endForward);
				
	            gl.glTranslatef( 0, 0.0f , (float) (cueStartDraw + distToMoveCue));
	            
	            cylinder.draw(gl);
		        }

    	        
    	        // The chart is drawn only for shots with a forward stroke end. For more than 100
    	        // frames, the x scale shrinks to fit 100 units, so 200 frames give 0.5.
    	        if (loadedShot.endForward > 0 ) {
            	        	
	    			gl.glLoadIdentity(); 
	    				
	    			float numFramesAdj = 1.0f;
	    			        				     			        				
	    			if(loadedShot.nbrFrames > 100) { numFramesAdj = 100F / loadedShot.nbrFrames; }
	    				
	    			 gl.glScalef( numFramesAdj,0.5f, 1.0f);  
	     				
	    			 gl.glTranslatef(-(loadedShot.endForward/2.0f),  -40.0f, -100.0f );
	
	    			 velocityChart.draw(gl,loadedShot.nbrFrames ,currentShotFramePos);            	        	
	    	
	                } 
            
    	        
    			gl.glLoadIdentity();
    			
    			gl.glScalef(10.0f, 10.0f, 10.0f);
    			gl.glTranslatef( 0, 2 , -10.0f );
    			
    			gl.glDisable(GL10.GL_TEXTURE_2D);
			    gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
    			      			
    			cueBallView.draw(gl, currentShotFramePos, strokeLength);
    			    			
    			gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
    			gl.glEnable(GL10.GL_TEXTURE_2D);


    }

    /**
     * Gives the cue's offset for a frame. From 0 to endBackward it moves linearly to -strokeDist,
     * it holds there until startForward, and then it returns to 0 at endForward. Example with
     * endBackward 10, startForward 15, endForward 25 and strokeDist 20: frame 5 gives -10, frame
     * 12 gives -20, frame 20 gives (20-25)/10*20 = -10, and frame 25 gives 0. With endForward 0
     * the result is 0 for every frame.
     */
    public static double strokeCue(double shotFrame, double strokeDist,
    		double startBackward, double endBackward,double startForward, double endForward) {
    	
    	double distance = 0;
    	
    	double backwardFrames = endBackward;
		double forwardFrames = endForward - startForward;
		
    	double totalPlayBackTime = endForward;
    	
		if (totalPlayBackTime == 0) { distance = 0; }

		else {
			
			if( (shotFrame > endBackward) && (shotFrame < startForward) ) {
				distance = -strokeDist;
				} 		

			else {
				if(shotFrame <= endBackward) {

					distance = ( shotFrame / backwardFrames) * strokeDist * -1;
				}

				else {
		
					// Equivalent to (shotFrame - endForward)/forwardFrames * strokeDist, so frames
					// after endForward give positive offsets.
					distance =  ((shotFrame - startForward  - forwardFrames)/forwardFrames) * strokeDist;
				}
			}
		}

		return distance;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {

    	// Textures are loaded here on the GL thread with a live context, because the constructor
    	// only builds the geometry.
    	cylinder.loadGLTexture( gl,  context);
		sphere.loadGLTexture( gl,  context);
    	
        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glClearColor(0.0f, 0.0f, 0.0f, 0.5f); 
        gl.glClearDepthf(1.0f); 
        gl.glEnable(GL10.GL_DEPTH_TEST); 
        gl.glDepthFunc(GL10.GL_LEQUAL); 
        gl.glCullFace(GL10.GL_BACK);
        
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);

        // Keeps the aspect ratio below from dividing by zero.
        if (height == 0) { 
            height = 1; 
        }

        gl.glViewport(0, 0, width, height); 
        gl.glMatrixMode(GL10.GL_PROJECTION); 
        gl.glLoadIdentity(); 

        // Objects farther than 100 units or nearer than 0.1 are clipped.
        GLU.gluPerspective(gl, 45.0f, (float)width / (float)height, 0.1f, 100.0f);
        gl.glMatrixMode(GL10.GL_MODELVIEW); 
        gl.glLoadIdentity(); 
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

    	gl.glClearColor(0.0f, 0.0f, 0.0f, 0.5f);
    	    	
    }  
    
    /**
     * Steps one frame and wraps at both ends. With nbrFrames 10, forward from 9 gives 0, and back
     * from 0 gives 9.
     */
    public void bumpFrame(boolean inForward) {

    	if(inForward == true ) { currentShotFramePos++; 
    	
	        if ((currentShotFramePos + 1) > loadedShot.nbrFrames ) {
	        	 currentShotFramePos = 0; 
	        }
	    }

        if(inForward == false ) {
        	
        	currentShotFramePos--; 
        	
        	if (currentShotFramePos < 0 ) {
        		currentShotFramePos	= loadedShot.nbrFrames -1; 
        	}
        }
        
        sendMessageToReview(Practice.MESSAGE_NEW_FRAME_ANIMATED); 
        
         
    }
    
    /**
     * Cycles 1, 2, 3 and back to 1.
     */
    public void bumpView() {
    	
    	view++;
    	
    		if( view > 3) { view = 1; }
    	
        sendMessageToReview(Practice.MESSAGE_VIEW_CHANGED); 
        
    }

}
