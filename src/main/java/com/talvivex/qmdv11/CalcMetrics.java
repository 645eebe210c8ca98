/*
 * Works out how far a loaded shot's yaw, pitch and roll move away from their first-frame values,
 * formats those figures for display and flags each one that falls outside limits read from shared
 * preferences. The constructor stores the shot in static state and then runs calc, which reads
 * animateShotArray columns 0, 1 and 2 through the three diff helpers and overwrites every public
 * static result field. Because all state is static, calc reuses whichever shot was last passed to
 * a constructor, so one must have been constructed first. calcTempo works on its own: it times a
 * swing from a caller-supplied array and fills the tempo fields.
 */
package com.talvivex.qmdv11;

import android.content.Context;
import android.content.SharedPreferences;

public class CalcMetrics {
	
	//hold the most recently referenced shot and its number
	private static LoadShot loadedShot;
	/**
	 * Copied from the shot's shotNbr each time the constructor runs.
	 */
	public static int loadedShotNbr;

	// pitch, yaw, roll metrics vars
	public static double maxYaw = 0.0;
	/**
	 * The search for these extremes starts at 0, so a max is never below 0 and a min is never
	 * above 0; all values are rounded to two decimals.
	 */
	public static double maxPitch = 0.0;
	public static double maxRoll = 0.0;
	public static double minYaw = 0.0;
	public static double minPitch = 0.0;
	public static double minRoll = 0.0;
	/**
	 * The differences at the last frame (nbrFrames-1) relative to frame 0.
	 */
	public static double impactYaw = 0.0;
	public static double impactPitch = 0.0;
	public static double impactRoll = 0.0;
	// formatted strings  for Display
	public static String formattedLateralRange = " ";
	public static String formattedVerticalRange = " ";
	public static String formattedRollRange = " ";
	public static String formattedLateralAtImpact = " ";
	public static String formattedVerticalAtImpact = " ";
	public static String formattedRollAtImpact = " ";
	
	// booleans to check for metrics that are out-of-range
	public static boolean lateralRangeOK = true;
	public static boolean verticalRangeOK = true;
	public static boolean lateralAtImpactOK = true;
	public static boolean verticalAtImpactOK = true;
	public static boolean rollRangeOK = true;
	public static boolean rollAtImpactOK = true;

	// tempo vars
	public static double tempoElapsedBackward = 0.0;
	/**
	 * Set only by calcTempo, in the units of the time column it is given.
	 */
	public static double tempoElapsedForward = 0.0;
	public static double tempoTotalElapsed = 0.0;
	public static double tempoRatio = 0.0;
	

	//quick shot metrics grouping constructor
	public CalcMetrics(LoadShot inLoadedShot) { 
		// The shot must be stored before calc runs, because calc and its helpers read loadedShot.
		loadedShot = inLoadedShot;
		loadedShotNbr = loadedShot.shotNbr;
		calc();
	}
	
	public static void calc() {
		// A key that has not been saved falls back to the matching Alerts default, and getFloat's
		// float is widened to double.
		SharedPreferences app_preferences = TabBar.thisTabBar.getSharedPreferences("QMD",Context.MODE_PRIVATE);
		double minYawValue = app_preferences.getFloat("minYawValue", Alerts.defaultPrefMinYawValue);
		double maxYawValue = app_preferences.getFloat("maxYawValue", Alerts.defaultPrefMaxYawValue);
		double minPitchValue = app_preferences.getFloat("minPitchValue", Alerts.defaultPrefMinPitchValue);
		double maxPitchValue = app_preferences.getFloat("maxPitchValue", Alerts.defaultPrefMaxPitchValue);
		double minRollValue = app_preferences.getFloat("minRollValue", Alerts.defaultPrefMinRollValue);
		double maxRollValue = app_preferences.getFloat("maxRollValue", Alerts.defaultPrefMaxRollValue);
		double minImpactYawValue = app_preferences.getFloat("minImpactYawValue", Alerts.defaultPrefMinImpactYawValue);
		double maxImpactYawValue = app_preferences.getFloat("maxImpactYawValue", Alerts.defaultPrefMaxImpactYawValue);
		double minImpactPitchValue = app_preferences.getFloat("minImpactPitchValue", Alerts.defaultPrefMinImpactPitchValue);
		double maxImpactPitchValue = app_preferences.getFloat("maxImpactPitchValue", Alerts.defaultPrefMaxImpactPitchValue);
		double minImpactRollValue = app_preferences.getFloat("minImpactRollValue", Alerts.defaultPrefMinImpactRollValue);
		double maxImpactRollValue = app_preferences.getFloat("maxImpactRollValue", Alerts.defaultPrefMaxImpactRollValue);
		
		maxYaw = findMaxYPRDiff('y');
		maxPitch = findMaxYPRDiff('p');
		maxRoll = findMaxYPRDiff('r');

		minYaw = findMinYPRDiff('y');
		minPitch = findMinYPRDiff('p');
		minRoll = findMinYPRDiff('r');

		// The last frame is the impact frame, so nbrFrames must be at least 1.
		impactYaw = findYPRDiff('y',loadedShot.nbrFrames-1);
		impactPitch = findYPRDiff('p',loadedShot.nbrFrames-1);
		impactRoll = findYPRDiff('r',loadedShot.nbrFrames-1);

		formattedLateralRange = String.format("%.2f",minYaw)
		+ "\u00B0" + " to " + String.format("%.2f",maxYaw) + "\u00B0";
		formattedVerticalRange = String.format("%.2f",minPitch)
		+ "\u00B0" + " to " + String.format("%.2f",maxPitch) + "\u00B0";
		formattedRollRange = String.format("%.2f",minRoll)
		+ "\u00B0" + " to " + String.format("%.2f",maxRoll) + "\u00B0";
		// The sign chooses the word and the magnitude is printed, so -1.23 becomes "1.23° left".
		String leftRight;
		if (impactYaw < 0) {
			leftRight = " left";
		} else {
			leftRight = " right";
		}
		formattedLateralAtImpact = String.format("%.2f",Math.abs(impactYaw))
		+ "\u00B0" + leftRight;
		String highLow;
		if (impactPitch < 0) {
			highLow = " high";
		} else {
			highLow = " low";
		}
		formattedVerticalAtImpact = String.format("%.2f",Math.abs(impactPitch))
		+ "\u00B0" + highLow;
		// For roll the sign mapping is reversed (negative means right), and leftRight is reused
		// for it.
		if (impactRoll < 0) {
			leftRight = " right";
		} else {
			leftRight = " left";
		}
		formattedRollAtImpact = String.format("%.2f",Math.abs(impactRoll))
		+ "\u00B0" + leftRight;
		
		// check for out-of-range values
		lateralRangeOK = true;
		// All flags are reset to true so that failures from an earlier shot do not carry over.
		verticalRangeOK = true;
		rollRangeOK = true;
		lateralAtImpactOK = true;
		verticalAtImpactOK = true;
		rollAtImpactOK = true;
		// A range fails if either extreme lies past its limit, and a value equal to a limit
		// passes; for example, minYaw -3.5 against a minYawValue of -3.0 sets the flag false.
		if (minYaw < minYawValue || maxYaw > maxYawValue) {
			lateralRangeOK = false;
		}
		if (minPitch < minPitchValue || maxPitch > maxPitchValue) {
			verticalRangeOK = false;
		}
		if (minRoll < minRollValue || maxRoll > maxRollValue) {
			rollRangeOK = false;
		}
		// Impact values are checked against their own separate pair of limits.
		if (impactYaw < minImpactYawValue || impactYaw > maxImpactYawValue) {
			lateralAtImpactOK = false;
		}
		if (impactPitch < minImpactPitchValue || impactPitch > maxImpactPitchValue) {
			verticalAtImpactOK = false;
		}
		if (impactRoll < minImpactRollValue ||  impactRoll > maxImpactRollValue) {
			rollAtImpactOK = false;
		}
	}
	
	/**
	 * Any char other than 'y', 'p' or 'r' leaves col at 0 (yaw); if no frame rises above the
	 * first, the result is 0.
	 */
	private static double findMaxYPRDiff(char what){
		double maxDiff = 0;
        int col=0;
        if (what=='y') col=0;
        if (what=='p') col=1;
        if (what=='r') col=2;
        double firstYPR = loadedShot.animateShotArray[0][col];
		for (int i=0;i<loadedShot.nbrFrames;i++) {
			double diff = loadedShot.animateShotArray[i][col] - firstYPR;
			if (diff > maxDiff) {
				maxDiff = diff;
			}
		}
		// Scaling by 100, rounding and dividing back keeps two decimals, for example 1.237 becomes
		// 123.7, then 124, then 1.24.
		return (double) Math.round(maxDiff*100)/100;
	}

	/**
	 * Mirrors findMaxYPRDiff but keeps the most negative difference, which is capped at 0.
	 */
	private static double findMinYPRDiff(char what){
		// on screen the following is true:
		// for YAW motion, left is negative, right is positive
		// for PITCH motion, high is negative, low is positive
		// for roll motion, cw (right) is negative, ccw (left) is positive
		double minDiff = 0;
        int col=0;
        if (what=='y') col=0;
        if (what=='p') col=1;
        if (what=='r') col=2;
        double firstYPR = loadedShot.animateShotArray[0][col];
		for (int i=0;i<loadedShot.nbrFrames;i++) {
			double diff = loadedShot.animateShotArray[i][col] - firstYPR;
			if (diff < minDiff) {
				minDiff = diff;
			}
		}
		return (double) Math.round(minDiff*100)/100;
	}
	
	

	/**
	 * wherePos must be a valid row of animateShotArray.
	 */
	private static double findYPRDiff(char what, int wherePos){
		// on screen the following is true:
		// for YAW motion, left is negative, right is positive
		// for PITCH motion, high is negative, low is positive
		// for roll motion, cw is negative, ccw is positive
        int col=0;
        if (what=='y') col=0;
        if (what=='p') col=1;
        if (what=='r') col=2;
        double firstYPR = loadedShot.animateShotArray[0][col];
		double diff = loadedShot.animateShotArray[wherePos][col] - firstYPR;
		return (double) Math.round(diff*100)/100;
	}
	
	/**
	 * Example: times 0, 900 and 1200 give a backward time of 900, a forward time of 300, a total
	 * of 1200 and a ratio of 3.0.
	 */
	public static double calcTempo(double[][] inArray
			, int millisColPos
			, int startBackPos
			, int startForwardPos
			, int endForwardPos){
		// backswing runs from startBackPos to startForwardPos,
		// forward swing from startForwardPos to endForwardPos
		double startBackMillis = inArray[startBackPos][millisColPos];
		double startForwardMillis = inArray[startForwardPos][millisColPos];
		double endForwardMillis = inArray[endForwardPos][millisColPos];
		
		double elapsedBackward = startForwardMillis - startBackMillis;
		double elapsedForward = endForwardMillis - startForwardMillis;
		double totalElapsed = endForwardMillis - startBackMillis;
		// With double division, a forward time of zero does not throw; it yields infinity or NaN.
		double ratio = elapsedBackward / elapsedForward;
		
		tempoElapsedBackward = elapsedBackward;
		tempoElapsedForward = elapsedForward;
		tempoTotalElapsed = totalElapsed;
		tempoRatio = roundTwoDecimals(ratio);
		
		return tempoRatio;
	}
	
	/**
	 * Math.round rounds a .5 remainder upward, so 3.14159 becomes 3.14.
	 */
	public static double roundTwoDecimals(double inDouble) {
    	return (double) Math.round(inDouble * 100) / 100;
	}
}
