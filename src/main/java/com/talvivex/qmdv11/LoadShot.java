package com.talvivex.qmdv11;

import android.content.Context;

public class LoadShot { 
	
	int shotNbr = 1;
	int strokeLength = 10;
	public static double [][] animateShotArray = new double [Engine.rowsInReadingsArray][Engine.colsInReadingsArray+1];
	//variables for determining length of, and start and end data for animation
	public static double[][] distanceArray = new double [Engine.rowsInReadingsArray][3];
	static int startBackward, endBackward, startForward, endForward;
	static double startMillis, endMillis, millisPerFrame, durationMillis; // milliseconds of start, end and period of string for upswing/downswing with duration 
	static float adjYaw, adjPitch, adjRoll;
	static String shotSessionDate;
	static int nbrFrames; 
	
	// method for loading shot frames into arrays for animation
	public boolean loadShot(Context context, String inNewShotSessionDate, int inNewShotNbr) {
		int i;
		shotSessionDate = inNewShotSessionDate;
		shotNbr = inNewShotNbr;
		// database instance
		SQLDBMgr db = new SQLDBMgr(context, null, null, 1);
	
		// get shot data from database into animateShotArray
		int frameCount = db.getFrameCount(shotSessionDate, shotNbr);
		animateShotArray = db.selectShot(shotSessionDate, shotNbr);
		// The last row returned by selectShot holds swing metadata rather than a frame: columns 0
		// to 7 are start/end indices, millis, millisPerFrame and duration. The frame rows are 0 to
		// frameCount-2, which is why nbrFrames is frameCount - 1.
		startBackward = (int)animateShotArray[frameCount -1][0];
		endBackward = (int)animateShotArray[frameCount -1][1];
		startForward = (int)animateShotArray[frameCount -1][2];
		endForward = (int)animateShotArray[frameCount -1][3];
		startMillis = animateShotArray[frameCount -1][4];
		endMillis = animateShotArray[frameCount -1][5];
		millisPerFrame = animateShotArray[frameCount -1][6];
		durationMillis = animateShotArray[frameCount -1][7];
		nbrFrames = frameCount - 1;
		// Smoothing runs before the drift adjustment, so the adjustment pulls toward the smoothed
		// first frame. adjYaw, adjPitch and adjRoll are then read from the adjusted row 0.
		smoothShotArrayYaw(nbrFrames);	
		smoothShotArrayPitch(nbrFrames);	
		adjustAnimateShotArrayYaw(nbrFrames);
		adjustAnimateShotArrayPitch(nbrFrames);
		
		adjYaw = (float) animateShotArray[0][0];
		adjPitch = (float) animateShotArray[0][1];
		adjRoll = (float) animateShotArray[0][2];	
		
		// Find backward and forward check points
		double [] velocityArray = new double [frameCount - 1]; 
		double avg0 = 0;
		double avg1 = 0;
		double avg2 = 0;
		double avg3 = 0;
		double avg4 = 0;
		double avg123 = 0;
		double avg4x = 0;
		
		double vel = 0 ;
		// Column 3 is filtered twice and then summed, so velocityArray holds a running total of
		// the filtered readings. avg1 to avg3 start at 0, so the first few entries are damped.
		for (i = 0; i < frameCount - 1; i++){
			// use forward velocity for determining isolated range for start/end of back/forward swing 
			avg0 = animateShotArray[i][3];
			avg123 = (avg1 + avg2 + avg3)/3.0; // average of the three previous readings
			avg4x = 0.7 * avg123 + 0.3 * avg0;  // pass thru 2 separate filters
			avg4 = (avg4 + avg4x) /2.0; // pass thru 2 separate filters
			vel = vel + avg4;
			velocityArray[i] = vel;
			avg3 = avg2;
			avg2 = avg1; 
			avg1 = avg0;
		}
		
		// initialize variables
		double velCheckA = 0;
		double velCheckB = 0; 
		int checkPointA = 0;
		int checkPointB = 0;
		
		// determine end of backward swing: last crossing of velocity from >= 0 to <= 0
		for (i = 5; i < frameCount - 1; i++){
			velCheckA = velocityArray[i - 1];
			velCheckB = velocityArray[i];
			if(velCheckA >= 0 && velCheckB <= 0) {
				checkPointA = i; // start of downswing
			}		
		} // end for 
		
		// Find beginning of forward swing
		for (i = checkPointA + 1; i < frameCount - 1; i++){
			velCheckA = velocityArray[i - 1];
			velCheckB = velocityArray[i];
			// The first drop greater than 0.3 after checkPointA marks the forward start.
			if(velCheckA - velCheckB > 0.3) {
				checkPointB = i; // beginning of forward swing
				break;
			}	
		} //end for
	
		// The detected forward start is never allowed to precede the stored startForward.
		if(checkPointB < startForward) {
			checkPointB = startForward;
		}
		
		// zero velocity between end of backward swing and beginning of forward swing
		for (i = 0; i < frameCount - 1; i++){
			if(i >= checkPointA && i < checkPointB) {
				velocityArray[i] = 0;
			}
		}
		
		// normalize velocity to zero
		if(checkPointA != 0 && checkPointB != 0) {
			// Shifts the forward part so it starts from 0 at checkPointB. Column 13 is written
			// only when both check points were found.
			double velNormalizer = velocityArray[checkPointB];
			for (i = checkPointB; i < frameCount - 1; i++){
				velocityArray[i] = velocityArray[i] - velNormalizer;
			}
			
			// load back/forward velocities into the animation array
			for (i = 0; i < frameCount - 1; i++){
				animateShotArray[i][13] = velocityArray[i];
			}
		}
		
		if(checkPointA != 0 && checkPointB != 0) {
			// use detected end of backward and start of forward swing
			endBackward = checkPointA;
			startForward = checkPointB;
		}
		
		// no forward start detected: forward swing starts right after backward swing ends
		if(checkPointA != 0 && checkPointB == 0) {
			endBackward = checkPointA;
			startForward = checkPointA + 1;
		}
	
		// Average duration of individual frames for individual forward & backward movement 
		double timeBackward = (animateShotArray[endBackward][12] - animateShotArray[startBackward][12])/ (endBackward - startBackward);
		double timeForward = (animateShotArray[endForward][12] - animateShotArray[startForward][12])/ (endForward - startForward);
	
		// distanceBackward is distance of the backward swing
		double distanceBackward = 0.0;
   		// Distance is the velocity times the average frame time for each segment.
   		for (i = startBackward + 1; i < endBackward; i++){
   			distanceBackward += velocityArray[i] * timeBackward;
   		}
		double distanceForward = 0.0;
		for (i = startForward; i < endForward; i++){
			distanceForward += velocityArray[i] * timeForward;
		}
		
		// set stroke length
		strokeLength = 18;
		
    	// The thresholds run in ascending order, so the smallest matching one wins. Each step of
    	// 100 below 2800 lowers strokeLength by one, with 18 at 2700 or more and a floor of 4
    	// below 1400. For example, 1950 gives 9.
    	if(distanceBackward < 2700 ) {
    		strokeLength = 17;
    	}
    	if(distanceBackward < 2600 ) {
    		strokeLength = 16;
    	}
    	if(distanceBackward < 2500 ) {
    		strokeLength = 15;
    	}
    	if(distanceBackward < 2400 ) {
    		strokeLength = 14;
    	}
    	if(distanceBackward < 2300 ) {
    		strokeLength = 13;
    	}
    	if(distanceBackward < 2200 ) {
    		strokeLength = 12;
    	}    	
    	if(distanceBackward < 2100 ) {
    		strokeLength = 11;
    	}    	
    	if(distanceBackward < 2000 ) {
    		strokeLength = 10;
    	}
    	if(distanceBackward < 1900 ) {
    		strokeLength = 9;
    	}
    	if(distanceBackward < 1800 ) {
    		strokeLength = 8;
    	}
    	if(distanceBackward < 1700 ) {
    		strokeLength = 7;
    	}
    	if(distanceBackward < 1600 ) {
    		strokeLength = 6;
    	}
    	if(distanceBackward < 1500 ) {
    		strokeLength = 5;
    	}
    	if(distanceBackward < 1400 ) {
    		strokeLength = 4;
    	}	
		return true;	
	} // end loadShot method
	
	/**
	 * Returns false and leaves the data unchanged when there are fewer than 10 rows. The seed
	 * reads rows 0 to 2. The copy loops before and after the filter write back the same values.
	 */
	public static boolean smoothShotArrayYaw (int nbrRows) { // apply moving average filter to yaw
	
		if(nbrRows >= 10) { 
			double movingAvg = 0;
			double expFilter = 0;
			int i; // frame reading integer
			for (i = 0; i < nbrRows; i++) {
				expFilter = animateShotArray[i][0];
				animateShotArray[i][0] = expFilter;
			}
			movingAvg = (animateShotArray[0][0] +animateShotArray[1][0] + animateShotArray[2][0])/3.0;
			for (i = 0; i < nbrRows; i++) {
				// Applies an exponential filter with weight 0.3 on each new reading, seeded with
				// the mean of the first three rows.
				movingAvg = 0.7 * movingAvg + animateShotArray[i][0] * 0.3;
				animateShotArray[i][0] = movingAvg;
			}	
			for (i = 0; i < nbrRows; i++) {
				expFilter = animateShotArray[i][0];
				animateShotArray[i][0] = expFilter;
			}
		} else {
			return false;
		}
		return true;
	} // end method smoothShotArrayYaw

	public static boolean smoothShotArrayPitch (int nbrRows) { // apply moving average filter to pitch
		
		if(nbrRows >= 10) { 
			double movingAvg = 0;
			int i; // frame reading integer
			movingAvg = (animateShotArray[0][1] +animateShotArray[1][1] + animateShotArray[2][1])/3.0;
			for (i = 0; i < nbrRows; i++) {
				movingAvg = 0.7 * movingAvg + animateShotArray[i][1] * 0.3;
				animateShotArray[i][1] = movingAvg;
			}		
		} else {
			return false;
		}
		return true;
	} // end method smoothShotArrayPitch
	
	/**
	 * Moves each yaw toward row 0 by a fraction that grows from 10% to nearly 20% by the last row.
	 * For example, at i = nbrRows/2 the fraction is 15%.
	 */
	public static boolean adjustAnimateShotArrayYaw(int nbrRows) { // pull yaw readings toward the first frame's yaw
		double yawBeg, origYaw, adjYaw, adjYawDiff, smoothPercent;
		int i; // frame reading integer
		if (nbrRows == 0) {
			return false;
		}
		
		double smoothBeg = 0.1;
		double smoothSpan = 0.1;
		yawBeg = animateShotArray[0][0];
		for (i = 1; i < nbrRows; i++) {
			origYaw = animateShotArray[i][0];
			smoothPercent = smoothBeg + ((double)i/nbrRows) * smoothSpan;
			adjYawDiff = (yawBeg - origYaw) * smoothPercent;
			adjYaw = origYaw + adjYawDiff;
			animateShotArray[i][0] = adjYaw;
		}
		
		return true;
	}
	
	/**
	 * Works the same way for pitch, with the fraction rising from 20% to nearly 50%.
	 */
	public static boolean adjustAnimateShotArrayPitch(int nbrRows) { // pull pitch readings toward the first frame's pitch
		double pitchBeg, origPitch, adjPitch, adjPitchDiff, smoothPercent;
		int i; // frame reading integer
		if (nbrRows == 0) {
			return false;
		}
		
		double smoothBeg = 0.2;
		double smoothSpan = 0.3;
		
		pitchBeg = animateShotArray[0][1];
		for (i = 1; i < nbrRows; i++) {
			origPitch = animateShotArray[i][1];
			smoothPercent = smoothBeg + ((double)i/nbrRows) * smoothSpan;
			adjPitchDiff = (pitchBeg - origPitch) * smoothPercent;
			adjPitch = origPitch + adjPitchDiff;
			animateShotArray[i][1] = adjPitch;
		}
	
		return true;
	}

} // end LoadShot class
