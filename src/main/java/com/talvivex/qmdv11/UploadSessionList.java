package com.talvivex.qmdv11;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

/**
 * AsyncTask to upload stored list of sessions
 *
 */


public class UploadSessionList extends AsyncTask<String, String, String[]>

{

    String[] sessionList;
    Context thisContext;
    ProgressDialog thisProgress;

    /*  Constructor that takes context and progress dialog   */

    public UploadSessionList(Context context, ProgressDialog inProgress) {
        thisContext = context;
        thisProgress = inProgress;
    }

    /**     Pre execution processing  **/

    protected void onPreExecute() {

    }

    /**     Background processing       **/

    protected String[] doInBackground(String... sessionToUpload) {

        // A null result tells onPostExecute that no session list could be built.
        if (buildSessionArray()) {
            return sessionList;
        } else {
            return null;
        }
    }

    /**     Processing following Async Task       **/

    protected void onPostExecute(String[] inSessionListArray) {

        // The dialog is closed before either outcome so it never stays up behind the toast or the
        // export.
        if (thisProgress != null && thisProgress.isShowing()) {
            thisProgress.dismiss();
        }

        if (inSessionListArray == null) {
            Toast.makeText(thisContext, "Unable to Export Session", Toast.LENGTH_SHORT).show();

        } else {
            // The field is passed rather than the parameter; both hold the same array whenever
            // this branch runs.
            Connect.exportSession('2',
                    thisContext,
                    sessionList,
                    null);
        }
    }

    /**
     * Method to locally collect list of sessions
     *
     * @return if SQLite is able to access records - returns true
     */

    protected boolean buildSessionArray() {

        SQLDBMgr db = new SQLDBMgr(thisContext, null, null, 1);

        sessionList = db.selectSessionList();

        // A first entry of a single space is read as "no sessions found", so this returns false
        // and the upload is skipped.
        return !sessionList[0].equals(" ");
    }


}
