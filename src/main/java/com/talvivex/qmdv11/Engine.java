/*
 * Turns each comma-separated sensor message into calibrated readings, keeps them in a 500-row
 * circular buffer and short per-axis histories, and detects shots and swing movement from X
 * acceleration and yaw. parseNewReading is the entry point. It calls readingTimeTracker (rate
 * display and auto-calibration), then saveReading, then isFinishOrBeep. isFinishOrBeep calls
 * isFinish, and a candidate shot must pass valAndLoadValidShotArray before saveShot writes it to
 * the database and the buffer is cleared. Validation copies the buffer into validateShotArray and
 * uses findSPF to derive a velocity trace that marks backswing and forward swing. The trimmed,
 * normalized rows plus one metadata row end up in validShotArray. All state is in unsynchronized
 * static fields, so each message must be fully processed before the next one starts.
 */
package com.talvivex.qmdv11;

import android.media.ToneGenerator;

import java.util.Date;

public class Engine {


    /**
     * Reading time of the last accepted shot; isFinishOrBeep skips all detection until 3000 ms
     * after it.
     */
    public static long lastShotTimeMillis = 0;

    /**
     * Reading time of the last movement beep; movement checks are skipped for 750 ms after it.
     */
    public static long lastBeepReadingTimeMillis = 0;

    /**
     * Epoch milliseconds stamped by readingTimeTracker on each sensor reading; saveReading also
     * writes it into column 12 of the stored row.
     */
    public static long currentReadingTimeMillis = 0;

    /**
     * Time of the reading that closed the previous batch of 100, used to compute
     * readingsPerSecond.
     */
    public static long prior100ReadingTimeMillis = 0;

    /**
     * Counts sensor readings only, not voltage messages; every 100th reading triggers the rate
     * display and the calibration check.
     */
    public static long readingsCounter = 0;

    public static int readingsPerSecond = 0;


    // Keep the running pitch log for the past 4 readings
    public static double p0 = 0;
    public static double p1 = 0;
    public static double p2 = 0;
    public static double p3 = 0;

    // Keep the running roll log for the past 4 readings
    public static double r0 = 0;
    public static double r1 = 0;
    public static double r2;
    public static double r3 = 0;

    // Keep the running yaw log for the past 4 readings
    public static double y0 = 0;
    public static double y1 = 0;
    public static double y2 = 0;
    public static double y3 = 0;

    public static double aX0 = 0; // x values of the accelerometer samples
    public static double aX1 = 0;
    public static double aX2 = 0;
    public static double aX3 = 0;
    public static double aX4 = 0;


    public static double aY0 = 0; // y values
    public static double aY1 = 0;
    public static double aY2 = 0;
    public static double aY3 = 0;

    public static double aZ0 = 0; // Z values
    public static double aZ1 = 0;
    public static double aZ2 = 0;
    public static double aZ3 = 0;
    /**
     * The X history is six deep (aX0 newest), while the other axes keep four.
     */
    public static double aX5 = 0;
    /**
     * Oldest of the four gyro samples per axis; gX0, gY0 and gZ0 are the newest.
     */
    public static double gX3 = 0;
    public static double gY3 = 0;
    public static double gZ3 = 0;
    /**
     * Set by isFinishOrBeep from isMedialMovement and isLateralMovement; both are reset to false
     * when a shot is accepted.
     */
    public static boolean medialMovement = false;
    public static boolean lateralMovement = false;

    public static double gX0 = 0;
    public static double gX1 = 0;
    public static double gX2 = 0;

    public static double gY0 = 0;
    public static double gY1 = 0;
    public static double gY2 = 0;

    public static double gZ0 = 0;
    public static double gZ1 = 0;
    public static double gZ2 = 0;

    /**
     * Result of the latest isFinish call, which is true only if the candidate also passed
     * validation.
     */
    public static boolean shotDetected = false;



    /**
     * Battery voltage from the latest two-field message; it stays 3.3 until one arrives.
     */
    public static double voltage = 3.3;

    /**
     * Pitch band: readings outside it skip shot and movement detection, and loadValShotArray
     * starts a shot after the last buffered reading outside it.
     */
    static int pitchLowLimit = -20;
    static int pitchHighLimit = 40;


    /**
     * Column layout: 0 yaw, 1 pitch, 2 roll, 3 to 5 acceleration X/Y/Z, 6 to 8 gyro X/Y/Z, 9 to 11
     * further parsed fields, 12 reading time.
     */
    public static int rowsInReadingsArray = 500;
    public static int colsInReadingsArray = 13;
    /**
     * Value clearReadingsArray writes to every cell; a row whose first three columns all equal it
     * is counted as empty.
     */
    public static float vacantColIndicator = 0;
    /**
     * Row of the newest reading. saveReading advances it before writing, so after
     * clearReadingsArray the first reading lands in row 1.
     */
    public static int readingsArrayPos = 0;
    static double[][] readingsArray = new double[rowsInReadingsArray][colsInReadingsArray];

    /**
     * Working copy of one candidate shot, oldest row first; the extra column 13 carries a stored
     * velocity when a profile is loaded.
     */
    static double[][] validateShotArray = new double[rowsInReadingsArray][colsInReadingsArray+1];
    /**
     * Output of findSPF: the trimmed shot with velocity in column 13, followed by one metadata
     * row; saveShot stores this array.
     */
    static double[][] validShotArray = new double[rowsInReadingsArray][colsInReadingsArray+1];

    /**
     * Swing markers found by findSPF as row indexes; after copying they are rebased so that row 0
     * of validShotArray is the backswing start.
     */
    static int startBackward = 0;
    static int endBackward = 0;
    static int startForward = 0;
    static int endForward = 0;
    static double startMillis = 0;
    static double endMillis = 0;
    static double millisPerFrame = 0;
    static double durationMillis = 0;
    /**
     * Rows in validShotArray including the metadata row.
     */
    static int nbrRowsValidShotArray = 0;

    static int toneNbr = 1;

    /**
     * Sums of calibrated acceleration and gyro over the current batch of 100 readings;
     * readingTimeTracker averages and then resets them.
     */
    static double accumAX = 0;
    static double accumAY = 0;
    static double accumAZ = 0;

    static double accumGX = 0;
    static double accumGY = 0;
    static double accumGZ = 0;

    /**
     * Sums of uncalibrated X acceleration and Z gyro over the batch, reset together with the other
     * sums.
     */
    static double accumAXU = 0;
    static double accumGZU = 0;

    /**
     * Offsets subtracted from each reading in parseNewReading. readingTimeTracker adds batch
     * averages to them, so they converge while the device rests. Yaw has no offset.
     */
    static double calibrateAdjPitch = 0;
    static double calibrateAdjRoll = 0;
    static double calibrateAdjAX = 0;
    static double calibrateAdjAY = 0;
    static double calibrateAdjAZ = 0;
    static double calibrateAdjGX = 0;
    static double calibrateAdjGY = 0;
    static double calibrateAdjGZ = 0;


//  **************************************************************************************************************************
//  *************  Parse the QMD comma separated text string into double values for immediate use
//  **************************************************************************************************************************

    public static boolean parseNewReading(String buffer) {

        // Accepts a 12-field reading or a 2-field voltage message. Any other field count, or an
        // unparsable number, returns false before any shared state changes. Column 12 of tempDbl
        // stays 0 here; saveReading fills it with the time.
        double[] tempDbl = new double[colsInReadingsArray];

        String[] splits = buffer.split(",");
        int nbrSplits = splits.length;
        // 12 fields means a sensor reading; 2 fields means a voltage update, of which only the
        // first field is parsed.
        if ((nbrSplits != colsInReadingsArray-1) && (nbrSplits != 2)) {return false;}
        if (nbrSplits != 2) {
            int i = 0;
            do {
                try {tempDbl[i] = Double.parseDouble(splits[i]);} catch(NumberFormatException e) {return false;}
                i++;
            } while (i < nbrSplits);
            // Raw values are summed before calibration is applied.
            accumAXU+= tempDbl[3];
            accumGZU+= tempDbl[8];

            // Pitch, roll, acceleration and gyro are corrected by the current offsets; yaw in
            // column 0 is left raw.
            tempDbl[1] = tempDbl[1]-calibrateAdjPitch;
            tempDbl[2] = tempDbl[2]-calibrateAdjRoll;
            tempDbl[3] = tempDbl[3]-calibrateAdjAX;
            tempDbl[4] = tempDbl[4]-calibrateAdjAY;
            tempDbl[5] = tempDbl[5]-calibrateAdjAZ;
            tempDbl[6] = tempDbl[6]-calibrateAdjGX;
            tempDbl[7] = tempDbl[7]-calibrateAdjGY;
            tempDbl[8] = tempDbl[8]-calibrateAdjGZ;

            // readingTimeTracker runs before saveReading, so its getReading(0, ...) calls see the
            // row saved for the previous reading, not this one.
            readingTimeTracker();
            saveReading (tempDbl, currentReadingTimeMillis);


// **********************  Keep the running log for the past several readings

            y3 = y2;
            y2 = y1;
            y1 = y0;
            y0 = tempDbl[0];

            p3 = p2;
            p2 = p1;
            p1 = p0;
            p0 = tempDbl[1];

            r3 = r2;
            r2 = r1;
            r1 = r0;
            r0 = tempDbl[2];

            aX5 = aX4;
            aX4 = aX3;
            aX3 = aX2;
            aX2 = aX1;
            aX1 = aX0;
            aX0 = tempDbl[3];

            aY3 = aY2;
            aY2 = aY1;
            aY1 = aY0;
            aY0 = tempDbl[4];

            aZ3 = aZ2;
            aZ2 = aZ1;
            aZ1 = aZ0;
            aZ0 = tempDbl[5];

            gX3 = gX2;
            gX2 = gX1;
            gX1 = gX0;
            gX0 = tempDbl[6];

            gY3 = gY2;
            gY2 = gY1;
            gY1 = gY0;
            gY0 = tempDbl[7];

            gZ3 = gZ2;
            gZ2 = gZ1;
            gZ1 = gZ0;
            gZ0 = tempDbl[8];


            // Pitch outside the band returns before detection, but the reading stays in the buffer
            // and in the histories.
            if ((p0 < pitchLowLimit) || (p0 > pitchHighLimit)) {
                return true;
            }

       // If pitch is within limits then check for movement and or a shot
            isFinishOrBeep();


        } else { // this is a battery voltage reading update
            // Voltage updates bypass calibration, the buffer and detection.
            try {tempDbl[0] = Double.parseDouble(splits[0]);} catch(NumberFormatException e) {return false;}
            voltage = tempDbl[0];
            return true;
        }
    return true;
    }


//  *************************************************************************************************************************
//  *************  Process all feedback as a new reading is received
//  **************************************************************************************************************************

    public static boolean isFinishOrBeep () {

        // Runs only when at least 3000 ms have passed since the last shot. A detected shot beeps,
        // vibrates, saves and clears the buffer. Otherwise, unless a movement beep sounded within
        // the last 750 ms, movement is beeped only when both the medial and lateral checks pass.
        // Returns true on a shot or inside the beep quiet period.
        boolean ret = false;
        double millisSinceLastShot = currentReadingTimeMillis - lastShotTimeMillis;

        if (millisSinceLastShot >= 3000) { // don't shot detect within the 3 seconds of a valid shot
            shotDetected = isFinish(Connect.shotSens);

            if (shotDetected) {
                lastShotTimeMillis = currentReadingTimeMillis;

                medialMovement = false;
                lateralMovement = false;

                beep(ToneGenerator.TONE_CDMA_MED_PBX_S_X4, 300);
                vibrate(150);
                // validShotArray already holds the copy made during isFinish, so clearing
                // afterwards drops only raw readings; the next search then sees only readings
                // taken after this shot.
                saveShot(); // store the captured shot
                clearReadingsArray();
                ret = true;

       // if there is no shot but there was recent beep then exit fast
            } else if (currentReadingTimeMillis - lastBeepReadingTimeMillis < 750) {
                       ret = true;

       // If there is no shot and no recent beep then determine if there is movement & beep
            } else {
                // Both checks use the lateral sensitivity setting.
                medialMovement = isMedialMovement(Connect.lateralSens);
                lateralMovement = isLateralMovement(Connect.lateralSens);
                if (medialMovement && lateralMovement) {
                    lastBeepReadingTimeMillis = currentReadingTimeMillis;
                    beep(ToneGenerator.TONE_CDMA_ONE_MIN_BEEP, 200);
                    vibrate(50);
                }
            }
        }
        return ret;
    }


//  *************************************************************************************************************************
//  *************  Sound the beep(s)
//  **************************************************************************************************************************

    public static void beep(int tone, int dur) {

        // Plays only when sound is enabled; dur is passed to ToneGenerator.startTone as
        // milliseconds.
        if (Connect.isSoundOn) {

            Connect.toneG1.startTone(tone, dur);

        }
    }


//  *************************************************************************************************************************
//  *************  Vibrate the device
//  **************************************************************************************************************************

    public static void vibrate(int dur) {

        // Vibrates for dur milliseconds only when vibration is enabled.
        if (Connect.isVibrateOn) {Connect.vibrator.vibrate(dur);}
    }


//  *************************************************************************************************************************
//  *************  Look for a shot using the X-axis acceleration, then validate it
//  **************************************************************************************************************************

    static boolean isFinish(double inSens) {

        // Thresholds shrink as inSens rises. At 50, adjSens is 50, s1 is 0.4 and s2 is 0.8: the
        // newest X acceleration must exceed 0.4 and beat one of the three earlier samples by more
        // than 0.8.
        boolean ret = false;
        double adjSens = 100 - inSens;

        double s1 = adjSens*0.008;
        double s2 = adjSens*0.016;
        double s3 = 0.9;


    // This method reviews most recent readings for the sudden G jumps that indicate a likely shot.

            if (aX0 > s1  && ((aX0 - aX1 > s2) || (aX0 - aX2 > s2) || (aX0 - aX3 > s2))) {
                ret = true;
            }

        // Three consecutive samples above 0.9 also count, whatever the sensitivity.
        if (aX0 > s3 && aX1 > s3 && aX2 > s3) {ret = true;}

            if (ret) {
                // A candidate becomes a shot only if the buffer yields a full backswing and
                // forward swing; this call also fills validShotArray for saveShot.
                ret = valAndLoadValidShotArray();
            }

            return ret;
        }

// **********************  END OF  isFinish()  **********************


    public static boolean isMedialMovement (double inSens) {

        // At sensitivity 50, adjSens is 1 + 2.5 = 3.5, so with the 150 scale a raw X step must
        // exceed about 0.023 in one of the last three sample pairs. The summed X change must also
        // exceed both the summed Y and summed Z change.
        double adjSens = ((100-inSens) / 50) + 2.5;

        double delta1a = Math.abs((aX0-aX1) * 150);
        double delta1b = Math.abs((aX1-aX2) * 150);
        double delta1c = Math.abs((aX2-aX3) * 150);

        double delta2a = Math.abs((aY0-aY1) * 150);
        double delta2b = Math.abs((aY1-aY2) * 150);
        double delta2c = Math.abs((aY2-aY3) * 150);

        double delta3a = Math.abs((aZ0-aZ1) * 150);
        double delta3b = Math.abs((aZ1-aZ2) * 150);
        double delta3c = Math.abs((aZ2-aZ3) * 150);

        // X must jump past the limit and dominate the Y and Z movement
        return (delta1a > adjSens || delta1b > adjSens || delta1c > adjSens)
                && (delta1a + delta1b + delta1c) > (delta2a + delta2b + delta2c)
                && (delta1a + delta1b + delta1c) > (delta3a + delta3b + delta3c);
    }


    public static boolean isLateralMovement (double inSens) {

        // At sensitivity 50 the limit is 0.05 + 0.025 = 0.075. The check compares y1 and y3, two
        // readings apart, and does not use the newest y0.
        double adjSens = ((100-inSens) / 1000) + 0.025;

            // Stays 0 unless y1 and y3 are both strictly positive or both strictly negative, so a
            // move through zero or from exactly zero never counts.
            double yLnDiff = 0;


            // Only compare yaw readings on the same side of zero
            if ((y1 > 0) && (y3 > 0)) {
                yLnDiff = Math.abs(y1 - y3);
            }

            if ((y1 < 0) && (y3 < 0)) {

                yLnDiff = Math.abs(y1 - y3);
            }

    return yLnDiff > adjSens;
}





    /**
     * Stamps the reading time and adds the newest buffered values to the batch sums. On every
     * 100th reading it shows the rate and averages, and folds at-rest averages into the
     * calibration offsets. Always returns true.
     */
    public static boolean readingTimeTracker() {

        currentReadingTimeMillis = new Date().getTime();
                readingsCounter++;

        accumAX+= getReading(0, 3);
        accumAY+= getReading(0, 4);
        accumAZ+= getReading(0, 5);

        accumGX+= getReading(0, 6);
        accumGY+= getReading(0, 7);
        accumGZ+= getReading(0, 8);

//  Display the readings/sec, acc, gyro, pitch and roll data on a periodic basis
        if (readingsCounter % 100 == 0) {
            // Example: 100 readings in 2000 ms give 100 / 2 = 50 per second. On the first batch
            // prior100ReadingTimeMillis is still 0, so the interval is the whole epoch time and
            // the rate shows 0.
            double interval = currentReadingTimeMillis - prior100ReadingTimeMillis;
            prior100ReadingTimeMillis = currentReadingTimeMillis;
            readingsPerSecond = (int)(100/(interval/1000));
            Connect.qmd_readings_activity.setText("FPS: " +
                    readingsPerSecond + ", A: " +
                    String.format("%.3f", (accumAX / 100)) + ", G: " +
                    String.format("%.3f", (accumGZ / 100)) +
                    ", P: " + String.format("%.3f", getReading(0, 1)) +
                    ", R: " + String.format("%.3f", getReading(0, 2)));


            // When the averages show the device at rest (or calibration is forced), fold them into the calibration offsets
            if ((((accumAX / 100) <  0.2) &
                ((accumAX / 100) > -0.2) &
                ((accumAY / 100) <  0.2) &
                ((accumAY / 100) > -0.2) &
                ((accumAZ / 100) <  0.2) &
                ((accumAZ / 100) > -0.2))
                 || Connect.forceCalibrate) {

                // Readings already have the offsets subtracted, so each average is the remaining
                // error, and adding it moves the offset toward zero. For example, offset 0.10 with
                // average 0.05 becomes 0.15. Gyro offsets are folded in too, although only
                // acceleration decides whether this runs.
                calibrateAdjAX += (accumAX / 100);
                calibrateAdjAY += (accumAY / 100);
                calibrateAdjAZ += (accumAZ / 100);

                calibrateAdjGX += (accumGX /100);
                calibrateAdjGY += (accumGY /100);
                calibrateAdjGZ += (accumGZ /100);

                // Pitch and roll are zeroed only on a forced calibration: adding the current
                // calibrated value makes the same attitude read about 0 afterwards.
                if (Connect.forceCalibrate == true) {
                    calibrateAdjPitch = calibrateAdjPitch + getReading(0, 1);
                    calibrateAdjRoll = calibrateAdjRoll + getReading(0, 2);
                }
                // The forced request is consumed once it has been applied.
                Connect.forceCalibrate = false;
            }
            // Sums restart for every batch, whether or not calibration happened.
            accumAX = 0;
            accumAY = 0;
            accumAZ = 0;
            accumAXU = 0;

            accumGX = 0;
            accumGY = 0;
            accumGZ = 0;
            accumGZU = 0;
        }


        return true;
    }


//  *************************************************************************************************************************
//  *************  Save the reading to the readings array
//  **************************************************************************************************************************

    public static void saveReading (double tempDbl[], long currentReadingTimeMillis) { // tempDbl is an array of the different data from the reading, currentReadingTimeMillis identifies the timestamp of the reading

        // Advances the write position first and wraps 500 back to 0, so readingsArrayPos always
        // names the newest row. All 13 columns are copied, then column 12 is overwritten with the
        // reading time.
        readingsArrayPos++;
        if (readingsArrayPos == rowsInReadingsArray) {readingsArrayPos = 0;}

        for (int colPos =0; colPos < colsInReadingsArray; colPos++) {
            readingsArray[readingsArrayPos][colPos] = tempDbl[colPos];
        }
        readingsArray[readingsArrayPos][colsInReadingsArray - 1] = currentReadingTimeMillis;
    }


//  *************************************************************************************************************************
//  *************  Retrieve a single reading/col from the readings array
//  **************************************************************************************************************************

    public static double getReading(int bumpAmt, int col) {

        // bumpAmt is an offset from the newest row: 0 is the newest and -1 the one before. The
        // position wraps only once, so the offset must stay within one buffer length. Example:
        // newest row 2 with bumpAmt -5 gives row 497.
        int posToGet = readingsArrayPos + bumpAmt;
        if (posToGet < 0) {posToGet = posToGet + rowsInReadingsArray;} else if (posToGet > rowsInReadingsArray -1) {posToGet = posToGet - rowsInReadingsArray;}

        return readingsArray [posToGet][col];
    }


//  *************************************************************************************************************************
//  *************  Save Shot to DB Table
//  **************************************************************************************************************************

    public static boolean saveShot() {

        // Stores the rows and metadata that findSPF left in validShotArray under the current
        // session date and shot number. It then flags GlRenderer to animate that shot and advances
        // the shot number for the next one. Returns true.
        SQLDBMgr db = new SQLDBMgr(Connect.connect, null, null, 1);

        db.insertShot(Connect.sessionDate, Connect.shotNbr, nbrRowsValidShotArray, validShotArray); // save the validated readings for the shot

        GlRenderer.newShotSessionDate = Connect.sessionDate;
        GlRenderer.newShotNbr = Connect.shotNbr;
        GlRenderer.newShot = true; // Tell the visualizer to animate the new shot
        Connect.shotNbr++;

        return true;
    }


// *************************************************************************************************************************
// ************* Count up the number of readings in the Readings Array
// **************************************************************************************************************************

    public static int getNbrReadingsInReadingsArray() {
        // Counts rows whose yaw, pitch and roll are not all equal to vacantColIndicator; a real
        // reading with all three exactly 0 is counted as vacant.
        int nbrRowsVacant = 0;
        for (int rowPos =0; rowPos < rowsInReadingsArray; rowPos++) {
            boolean checkCol0 = readingsArray[rowPos][0] == vacantColIndicator;
            boolean checkCol1 = readingsArray[rowPos][1] == vacantColIndicator;
            boolean checkCol2 = readingsArray[rowPos][2] == vacantColIndicator;
            boolean vacantFlg = checkCol0 & checkCol1 & checkCol2;
            if (vacantFlg) {nbrRowsVacant++;}
        }
        return rowsInReadingsArray - nbrRowsVacant;
    }


    //  **************************************************************************************************************************************************************
    //  *************  Clear the Readings Array to vacant to indicate empty cells *************************************************************************************
    //  **************************************************************************************************************************************************************

    public static void clearReadingsArray() {
        // Resets every cell and the write position, so the next saved reading goes to row 1.
        for (int rowPos =0; rowPos < rowsInReadingsArray; rowPos++) {
            for (int colPos = 0; colPos < colsInReadingsArray; colPos++) {
                readingsArray[rowPos][colPos] = vacantColIndicator;
            }
        }
        readingsArrayPos = 0;
    }


    // *************************************************************************************************************************************************************
    // ************* Read All the Readings in the ReadingsArray and then look back through the array to find and verify the shot and beginning of the swing ********
    // *** In the case of a profile this is called with the first (if only) shot of the profile ********************************************************************
    // **************************************************************************************************************************************************************

    public static boolean valAndLoadValidShotArray () {
    // Copies the buffered swing into validateShotArray, then runs findSPF on it as a live shot
    // rather than a profile.
    int nbrRowsWorkArray = loadValShotArray();
    return findSPF(nbrRowsWorkArray,0, false);
    }

    /**
     * Loads inNbrRows rows of all 14 columns, including column 13, and runs findSPF in profile
     * mode. An inNbrShotsProfiled of 1 makes findSPF use column 13 as the velocity instead of
     * recomputing it.
     */
    public static boolean valAndLoadSessionProfileArray (int inNbrRows, int inNbrShotsProfiled, double[][] inProfileArray) {

        for (int i =0; i < inNbrRows; i++) {
            validateShotArray[i][0] = inProfileArray[i][0];
            validateShotArray[i][1] = inProfileArray[i][1];
            validateShotArray[i][2] = inProfileArray[i][2];
            validateShotArray[i][3] = inProfileArray[i][3];
            validateShotArray[i][4] = inProfileArray[i][4];
            validateShotArray[i][5] = inProfileArray[i][5];
            validateShotArray[i][6] = inProfileArray[i][6];
            validateShotArray[i][7] = inProfileArray[i][7];
            validateShotArray[i][8] = inProfileArray[i][8];
            validateShotArray[i][9] = inProfileArray[i][9];
            validateShotArray[i][10] = inProfileArray[i][10];
            validateShotArray[i][11] = inProfileArray[i][11];
            validateShotArray[i][12] = inProfileArray[i][12];
            validateShotArray[i][13] = inProfileArray[i][13];
        }
        return findSPF(inNbrRows, inNbrShotsProfiled, true);
    }


    /**
     * Returns the number of rows copied into validateShotArray; they start at the last buffered
     * reading whose pitch was outside the band. Column 13 is not written here.
     */
    public static int loadValShotArray () {

        int nbrReadings = Engine.getNbrReadingsInReadingsArray(); // get a count of the number of readings in the readings array


        //*** Make a copy of the valid section of readingsArray ***
        int i = 1 - nbrReadings;
        int rowFrom = 0;
        int nbrRowsWorkArray = 0;

        double[][] workArray = new double[Engine.rowsInReadingsArray][Engine.colsInReadingsArray];

        while (i < 1) {
            workArray[rowFrom][0] = Engine.getReading(i, 0);
            workArray[rowFrom][1] = Engine.getReading(i, 1);
            workArray[rowFrom][2] = Engine.getReading(i, 2);
            workArray[rowFrom][3] = Engine.getReading(i, 3);
            workArray[rowFrom][4] = Engine.getReading(i, 4);
            workArray[rowFrom][5] = Engine.getReading(i, 5);
            workArray[rowFrom][6] = Engine.getReading(i, 6);
            workArray[rowFrom][7] = Engine.getReading(i, 7);
            workArray[rowFrom][8] = Engine.getReading(i, 8);
            workArray[rowFrom][9] = Engine.getReading(i, 9);
            workArray[rowFrom][10] = Engine.getReading(i, 10);
            workArray[rowFrom][11] = Engine.getReading(i, 11);
            workArray[rowFrom][12] = Engine.getReading(i, 12);
            rowFrom++;
            i++;
        }
        nbrRowsWorkArray = rowFrom;
        rowFrom = 0;


        //*** Advance to the last reading whose pitch is outside the limits ***//


        int startShot = 0;

        // Keeps the last index outside the pitch band; if no row is outside, startShot stays 0 and
        // the whole copy is used.
        for (i = 0; i < nbrRowsWorkArray; i++) {
            if ((workArray[i][1] < Engine.pitchLowLimit) || (workArray[i][1] > Engine.pitchHighLimit)) {
                startShot = i;
            }
        }

        int rowTo = 0;

        for (i = startShot; i < nbrRowsWorkArray; i++) {
            validateShotArray[rowTo][0] = workArray[i][0];
            validateShotArray[rowTo][1] = workArray[i][1];
            validateShotArray[rowTo][2] = workArray[i][2];
            validateShotArray[rowTo][3] = workArray[i][3];
            validateShotArray[rowTo][4] = workArray[i][4];
            validateShotArray[rowTo][5] = workArray[i][5];
            validateShotArray[rowTo][6] = workArray[i][6];
            validateShotArray[rowTo][7] = workArray[i][7];
            validateShotArray[rowTo][8] = workArray[i][8];
            validateShotArray[rowTo][9] = workArray[i][9];
            validateShotArray[rowTo][10] = workArray[i][10];
            validateShotArray[rowTo][11] = workArray[i][11];
            validateShotArray[rowTo][12] = workArray[i][12];
            rowTo++;
        }

        nbrRowsWorkArray = rowTo;
        return nbrRowsWorkArray;

    }


    // *************************************************************************************************************************************************************
    // ************* Look back from the shot to find various areas of interest: Start of the shot, end of the shot, start and end of the forward swing *************
    // *** In the case of a profile this is called with the first (if only) shot of the profile ********************************************************************
    // **************************************************************************************************************************************************************

    public static boolean findSPF (int nbrRowsValidateShotArray, int nbrShotsProfiled, boolean isProfile) {

        // Resets the markers at the start. Returns false for fewer than 10 rows, no backswing end,
        // velocity above 0.5 after that end, no backswing start on a live shot, or yaw leaving the
        // band in normalizeYPR. Otherwise validShotArray is complete and the result is true.
        startBackward = 0;
        endBackward = 0;
        startForward = 0;
        endForward = 0;

        if (nbrRowsValidateShotArray < 10) {return false;}

        // This local accumAX shadows the static batch sum; here it integrates smoothed X
        // acceleration into a velocity-like value.
        double accumAX = 0;
        double averageAccel = 0; // average the accelerations attributed to each frame
        double accumAverageAccel = 0; // accumulate the averages

        double[] velocityArray = new double[nbrRowsValidateShotArray];
        // Rows 0 to 2 lack three earlier samples and keep velocity 0.
        int i = 3;
        while (i < nbrRowsValidateShotArray) {

            double A = validateShotArray[i][3];
            // X acceleration between -0.05 and 0.05 is treated as 0 to suppress noise.
            if (A > -0.05 && A < 0.05) {A = 0;}

            double B = validateShotArray[i-1][3];
            if (B > -0.05 && B < 0.05) {B = 0;}

            double C = validateShotArray[i-2][3];
            if (C > -0.05 && C < 0.05) {C = 0;}

            double D = validateShotArray[i-3][3];
            if (D > -0.05 && D < 0.05) {D = 0;}

            // Four quiet samples in a row reset the running velocity to 0.
            if (A==0 && B==0 && C==0 && D==0) {accumAX = 0;}
            // Example: A = 1 with B, C and D at 0 gives averageAccel 0.3. With a previous smoothed
            // value of 0, the new smoothed value is 0.15, which is added to the velocity.
            averageAccel = (A*0.3)+(((B+C+D)/3)*0.7) ;
            accumAverageAccel = (accumAverageAccel + averageAccel)/(2);
            accumAX = accumAX + accumAverageAccel;
            velocityArray[i] = accumAX;
            i++;
        }

        if (isProfile) {

            // For a single-shot profile, the velocity stored with the profile replaces the
            // recomputed one.
            if (nbrShotsProfiled == 1) {
            i = 0;
            while (i < nbrRowsValidateShotArray) {
                velocityArray[i] = validateShotArray[i][13];
                i++;
            }}
        }


        // ***  Look backwards for the end of the backswing. ***
        double velocity1 = 0;
        double velocity2 = 0;
        double velocity0 = 0;
        i = 3;

        // The int casts truncate toward zero, so (int) v > 0 means v is at least 1 and (int) v <=
        // 0 means v is below 1. endBackward is the last row where velocity drops from at least 1
        // to below 1.
        while (i < nbrRowsValidateShotArray) {
            velocity0 = velocityArray[i];
            velocity1 = velocityArray[i-1];
            velocity2 = velocityArray[i-2];

            if ((int) velocity1 > 0 && (int) velocity0 <=0)
            {endBackward = i;}

            i++;

        }

        // Rejects the buffer if no drop was found, or if velocity exceeds 0.5 anywhere from four
        // rows after the drop to four rows before the end.
        if (endBackward != 0) {
            i = endBackward+4;
         while (i < nbrRowsValidateShotArray - 4) {
            if (velocityArray[i] > .5) {return false;}
            i++;
            }
        } else {return false;}

        // ***  Look backwards for the start of the back swing ***

        i = 3;
        // The backswing starts at the last row before endBackward where the row two back is below
        // 1, the previous row is at least 1, and the current truncated value is not lower.
        while (i < endBackward) {
            velocity0 = velocityArray[i];
            velocity1 = velocityArray[i-1];
            velocity2 = velocityArray[i-2];

            if ((int) velocity1 > 0 && (int) velocity0 >= (int)velocity1 && (int) velocity2 <= 0)
            {startBackward = i;}

            i++;
        }

        // Live shots without a backswing start are rejected; profiles always start at row 0.
        if (isProfile) { // *** just start at beginning of the profile buffer
            startBackward = 0;
        } else if (startBackward == 0) {endBackward = 0; return false;}


        // ***  Look forward for the start of the forward swing


        i = endBackward + 1;
        // The forward swing starts at the last row after endBackward whose velocity is -1 or
        // lower, has a lower truncated value than the row before, and has the row two back above
        // -1. Without such a row it defaults to the row after endBackward.
        while (i < nbrRowsValidateShotArray) {
            velocity0 = velocityArray[i];
            velocity1 = velocityArray[i-1];
            velocity2 = velocityArray[i-2];

            if ((int) velocity0 < 0 && (int) velocity0 < (int)velocity1 && (int) velocity2 >= 0)
            {startForward = i;}

            i++;
        }

        if (startForward == 0) {
            startForward = endBackward + 1;
        }

        int j = 0;
        // Rows before startBackward are dropped; j ends as the number of rows copied, with the
        // velocity written into column 13.
        for (i = startBackward; i < nbrRowsValidateShotArray; i++) {
            validShotArray[j][0] = validateShotArray[i][0];
            validShotArray[j][1] = validateShotArray[i][1];
            validShotArray[j][2] = validateShotArray[i][2];
            validShotArray[j][3] = validateShotArray[i][3];
            validShotArray[j][4] = validateShotArray[i][4];
            validShotArray[j][5] = validateShotArray[i][5];
            validShotArray[j][6] = validateShotArray[i][6];
            validShotArray[j][7] = validateShotArray[i][7];
            validShotArray[j][8] = validateShotArray[i][8];
            validShotArray[j][9] = validateShotArray[i][9];
            validShotArray[j][10] = validateShotArray[i][10];
            validShotArray[j][11] = validateShotArray[i][11];
            validShotArray[j][12] = validateShotArray[i][12];
            validShotArray[j][13] = velocityArray[i];
            j++;
        }

        // i - 1 is therefore the metadata row, placed just after the last copied row.
        i = j+1;

        // Example: 120 rows with startBackward 20 give j = 100, data rows 0 to 99, endForward 99,
        // metadata in row 100 and nbrRowsValidShotArray 101.
        endBackward = endBackward - startBackward;
        startForward = startForward - startBackward;
        startBackward = 0;
        endForward = j-1;

        startMillis = validShotArray[0][12];
        endMillis = validShotArray[endForward][12];
        // Average time per row over the copied span, taken from the reading times in column 12.
        millisPerFrame = (endMillis -  startMillis) / endForward;
        durationMillis = endMillis - startMillis;
        nbrRowsValidShotArray = j+1;

        // **** Add shot parameters metadata to the array


        validShotArray[i-1][0] = startBackward;
        validShotArray[i-1][1] = endBackward;
        validShotArray[i-1][2] = startForward;
        validShotArray[i-1][3] = endForward;
        validShotArray[i-1][4] = startMillis;
        validShotArray[i-1][5] = endMillis;
        validShotArray[i-1][6] = millisPerFrame;
        validShotArray[i-1][7] = durationMillis;
        validShotArray[i-1][8] = nbrRowsValidShotArray;
        validShotArray[i-1][9] = 0;
        validShotArray[i-1][10] = 0;
        validShotArray[i-1][11] = 0;
        validShotArray[i-1][12] = 0;
        validShotArray[i-1][13] = 0;

        //** backfill the velocity numbers for the preswing so the graph looks proper
        for (int jj = endBackward ; jj < startForward; jj++) {
            validShotArray[jj][13] = 0;
        }


        //***** force the last 2 readings to the same YPR readings as the last reading of meat off the swing
        validShotArray[i-2][0] = validShotArray[i-4][0];
        validShotArray[i-2][1] = validShotArray[i-4][1];
        validShotArray[i-2][2] = validShotArray[i-4][2];

        validShotArray[i-3][0] = validShotArray[i-4][0];
        validShotArray[i-3][1] = validShotArray[i-4][1];
        validShotArray[i-3][2] = validShotArray[i-4][2];

        // Only the j data rows are normalized; the metadata row is left as written.
        return normalizeYPR(j);
    }


    /**
     * Rewrites yaw as its difference from the first row plus 90, and pitch and roll as their
     * differences from the first row, so row 0 becomes 90, 0, 0. Returns false as soon as a yaw
     * falls outside 45 to 135. At that point earlier rows are already rewritten and later rows are
     * left as they were.
     */
    public static boolean normalizeYPR (int nbrRows) {


        boolean ret = false;

        // *** Normalize around a 90 degree intercept in the yaw and with 0 and 0 intercepts for the pitch and roll
        double startYaw = validShotArray[0][0];
        // Start values are read before the loop overwrites row 0.
        double startPitch = validShotArray[0][1];
        double startRoll = validShotArray[0][2];

        for (int i = 0; i < nbrRows; i++) {


            double yaw = yawDiff(startYaw, validShotArray[i][0]);

            if (yaw < 45 || yaw > 135) {return ret;}
            validShotArray[i][0] = yaw;

            double pitch = pitchRollDiff(startPitch, validShotArray[i][1]);
            validShotArray[i][1] = pitch;

            double roll = pitchRollDiff(startRoll, validShotArray[i][2]);
            validShotArray[i][2] = roll;
        }
        ret = true;

        return ret;
    }


// ****************************************************************************************************************************************************************************************

    public static double yawDiff (double inYaw0, double inYaw1) {


        // Negative yaw values are mapped into the 0 to 360 range so that, across the seam where
        // the sign flips, the shorter way round is chosen. Returns the difference plus 90, rounded
        // to two decimals.
        double yaw0 = inYaw0;
        double yaw1 = inYaw1;

        if (yaw0 < 0) {yaw0 = 360 + yaw0;}
        if (yaw1 < 0) {yaw1 = 360 + yaw1;}

        double diff = 0;

        // Same sign: the plain difference; for two negatives, shifting both by 360 leaves the
        // difference unchanged.
        if (inYaw0 >= 0 && inYaw1 >= 0) {diff = yaw1 - yaw0;}

        if (inYaw0 < 0 && inYaw1 < 0) {diff = yaw1 - yaw0;}

        // Example: 170 to -170 maps yaw1 to 190, giving num1 20 and num2 -340, so diff is 20. From
        // 10 to -10, num1 is 340 and num2 is -20, so diff is -20.
        if (inYaw0 > 0 && inYaw1 < 0) { // rotate from East to West (right to left)

            double num1 = yaw1 - yaw0;
            double num2 = (360 - yaw1 + yaw0) * -1;
            // *** These three lines get the correct value when the diff passes through 0 degrees in the negativeyaw world
            if (Math.abs(num1) <= Math.abs(num2)) {diff = num1;} else {diff = num2;}

        }

        // Example: -10 to 10 maps yaw0 to 350, giving num1 -340 and num2 20, so diff is 20. From
        // -170 to 170, num1 is -20 and num2 is 340, so diff is -20.
        if (inYaw0 < 0 && inYaw1 > 0) { // rotate from West to East (Left to Right)

            double num1 = (yaw0 - yaw1) * -1;
            double num2 = 360 - yaw0 + yaw1;

            if (Math.abs(num2) <= Math.abs(num1)) {diff = num2;} else {diff = num1;}

        }

        // Example: diff 20 returns 110.0; Math.round yields a long, which is cast back to double
        // before dividing by 100.
        return (((double) Math.round((diff + 90)*100)/100));
    }

// ****************************************************************************************************************************************************************************************


    public static double pitchRollDiff (double start, double current) {
        // Current minus start, rounded to two decimals; for example, start 1.5 and current 4.257
        // give 2.757, rounded to 2.76.
        return ((double) Math.round((current - start)*100)/100);
    }

}
