package com.talvivex.qmdv11;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;


/**
 * doInBackground runs on a worker thread; onPostExecute runs on the UI thread, so the dialog and
 * toast are handled there.
 */
public class ProfileSession extends AsyncTask<String, String, String>{
	
	Context thisContext; String thisSessionToProfile; ProgressDialog thisProgress;
	public ProfileSession(Context context, String sessionToProfile, ProgressDialog inProgress){
    	
		thisContext = context;
		thisSessionToProfile = sessionToProfile;
		thisProgress = inProgress;
		
	}
	
	/**
     * Create the session profile in the background
     * */
   
    @Override
    protected String doInBackground(String... sessionToProfile) {

		// Uses the session given to the constructor; execute() arguments are ignored.
		return createSessionProfile(thisContext, thisSessionToProfile);
		
    }
    
    /**
     * After completing background task
     * **/
    @Override
    protected void onPostExecute(String result) {
        // dismiss the dialog after getting all results
        if ( thisProgress != null ) {
            // The progress dialog is optional and may already be dismissed.
            if (thisProgress.isShowing()) thisProgress.dismiss();
        }

        System.out.println(result);
        Toast.makeText(thisContext, result, Toast.LENGTH_SHORT).show();
		
        return;
    }
    
    
    public static String createSessionProfile(Context context, String sessionToProfile) {
    	
    	String results = "default";
    	
		SQLDBMgr db = new SQLDBMgr(context, null, null, 1);
		
		int i, j;
		
		// Look for existing shot 999 and delete
		db.deleteShot(sessionToProfile, 999);
		
		// Select all shots within session and count them
		double [] shotNbrListArray = db.selectShotNbrs(sessionToProfile);
		
		// Determine number of shots in the session
		int nbrShots = 0;
		// Expects a 1000-entry array where 0 marks an empty slot; the loops below read the first
		// nbrShots entries as the shots.
		for ( i = 0; i < 1000; i++ ) {
			if ( shotNbrListArray[i] != 0 ) {
				nbrShots++;
				System.out.println("Shot in Session" + shotNbrListArray[i]);
			}	
		}
		System.out.println("Number Shots in Session" + nbrShots);
		
		// Build shot array of arrays
		int [] profileNbrRowsArray;
		profileNbrRowsArray = new int[nbrShots];
		// One column more than colsInReadingsArray, matching the shot arrays read from the
		// database.
		double [][][] profileShotArray = new double[nbrShots][Engine.rowsInReadingsArray][Engine.colsInReadingsArray + 1];
		double [][] shotArray;
		int nbrRows;
		int maxNbrRows = 0;
		for ( i = 0; i < nbrShots; i++ ) {
			// iterate through shot numbers and load
			nbrRows = db.getFrameCount(sessionToProfile, shotNbrListArray[i]);
			profileNbrRowsArray[i] = nbrRows;
			if ( nbrRows > maxNbrRows ) {
				maxNbrRows = nbrRows;
			}
			shotArray = db.selectShot(sessionToProfile, shotNbrListArray[i]);
			// Move shot to array of shots
			for ( j = 0; j < nbrRows; j++ ) {
				for ( int k = 0; k < Engine.colsInReadingsArray + 1; k++ ) {
					profileShotArray[i][j][k] =  shotArray[j][k];
				}
			}
		}
		
		double [][] profiledArray;
		profiledArray = new double[maxNbrRows][Engine.colsInReadingsArray + 1];
		
		// Iterate through maximum number rows in shot, x value
		// Iterate through each column, y value
		// Sum over all shots, then create average
		int posShotRowNbr;
		double floatVal, ratio;
		int x, y, fNbrRows, tNbrRows;
		// number of rows in shot ... nbr columns ... number of shots
		for ( i = 0; i < nbrShots; i++ ) {
			fNbrRows = profileNbrRowsArray[i] - 1; 
			tNbrRows = maxNbrRows - 1;
			// Stretch each shot's rows over the longest shot's rows
			ratio = (double) (fNbrRows) / tNbrRows; //999 items / 1000 rows = 0.999
			// x stops at maxNbrRows - 2, so the last row of profiledArray is left at zero.
			for ( x = 0; x < tNbrRows; x++ ) { 
				for ( y = 0; y < Engine.colsInReadingsArray + 1; y++) { 
					posShotRowNbr = (int) (x * ratio);
					profiledArray[x][y] = profiledArray[x][y] + profileShotArray[i][posShotRowNbr][y];
				}
			}			
		}
		
		for ( i = 0; i < maxNbrRows - 1; i++ ) {
			for ( j = 0; j < Engine.colsInReadingsArray + 1; j++ ) {
				// Turns the sums into a mean over all shots; the first three columns are then
				// rounded to two decimals, for example 1.2345 becomes 1.23.
				profiledArray[i][j] = profiledArray[i][j] / nbrShots;
				if ( j < 3 ) {
					floatVal = profiledArray[i][j] * 100.0;
			        floatVal = Math.round(floatVal);
			        profiledArray[i][j] = floatVal / 100.0;
				}
			}
		}

		// Passes the row count less one, matching the rows that were filled and averaged.
		boolean valid = Engine.valAndLoadSessionProfileArray(maxNbrRows - 1, nbrShots, profiledArray);
		
		if ( valid ) {
			// Stores the profile as shot 999 of the session, then raises the flag so the renderer
			// displays it.
			db.insertShot(sessionToProfile, 999.0, (maxNbrRows), Engine.validShotArray);
			GlRenderer.newShotSessionDate = sessionToProfile;
			GlRenderer.newShotNbr = 999;
			GlRenderer.newShot = true;
			results = "Session Profile Created";
		} else results = "Session Profile Creation Failed";
		
		
		
		return results;
	}
}
