/*
 * Imports the shots of one named session from the FTP server's export folder into the local shot
 * database, on a background thread, and then hands the last imported session to the renderer.
 * doInBackground runs downLoadSession, which counts the matching files and then downloads, parses
 * and stores each one, reporting each step through publishProgress to the progress dialog.
 * onPostExecute runs on the UI thread afterwards: it closes the dialog, shows the result, and on
 * success sets GlRenderer's static fields so that the GL thread loads the new shot on its next
 * frame. dbSessionDate is written in the background and read in onPostExecute.
 */
package com.talvivex.qmdv11;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class DownloadSession extends AsyncTask <String, String, String> {   
    
    Context thisContext;
    ProgressDialog thisProgress;
    /**
     * Session name to import; a server file belongs to it when its name starts with this text.
     */
    String sessionToDownLoad;
    /**
     * Set from each imported file's name, so after the import it holds the last file's "<device>
     * <date> <time>". It stays null when no file matched.
     */
    String dbSessionDate;


    public DownloadSession(Context context, ProgressDialog iProgress, String iDownLoadSession) {
        super();
        thisContext = context;
        thisProgress = iProgress;
        sessionToDownLoad = iDownLoadSession;

    }

    @Override
    protected void onPreExecute() {
               
    }
      
    @Override
    protected String doInBackground(String... sessionToUpload) {

        // A null result makes onPostExecute report failure, and any other value reports success.
        boolean sessionDownloadedOK = downLoadSession();

        if(!sessionDownloadedOK) {
            return null; }

        return "success";
    }

    @Override
    protected void onProgressUpdate(String... progress) {
    	// Runs on the UI thread for each publishProgress call and assumes the dialog was passed
    	// in, unlike onPostExecute, which checks it for null.
    	thisProgress.setMessage(progress[0]);
    }

    @Override
    protected void onPostExecute(final String resultStr) {

        if( (thisProgress != null) && (thisProgress.isShowing()) ) {
            thisProgress.dismiss();
        }

        if (resultStr == null) {
            
            Toast.makeText(thisContext, "Unable to Import Session " + sessionToDownLoad, Toast.LENGTH_SHORT).show();
        }
        else {
            
            Toast.makeText(thisContext, "Session " + sessionToDownLoad + " Imported", Toast.LENGTH_SHORT).show();

            SQLDBMgr shotDB = new SQLDBMgr(thisContext,null,null,1);	
	        // The returned count becomes the shot number that the renderer loads.
	        int nbrShots = shotDB.selectShot(dbSessionDate, 0, 'x');

            GlRenderer.newShotSessionDate = dbSessionDate;
            GlRenderer.newShotNbr = nbrShots;
            // Set last because newShot is volatile, so the GL thread sees the session and number
            // written before it.
            GlRenderer.newShot = true;
        }

    }  

    /**
     * Returns true once the folder listing is non-empty and every matching file has parsed and
     * been stored, including when no file matched. A false return stops the loop where it is, and
     * shots stored on earlier passes remain in the database.
     */
    protected boolean downLoadSession() {

        String site = "shotdata.example";
        String host = "ftp." + site;
        String user = "ftpuser";
        String pass = "FTP_PASSWORD_PLACEHOLDER";
        String exportedSessionFolder = "/exported_sessions";

        FTPClient ftp = new FTPClient( );
        try {

            ftp.connect(host);  

            int reply = ftp.getReplyCode();
            if (!FTPReply.isPositiveCompletion(reply)) {
                return false;
            }

            ftp.login(user, pass);
            if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
                ftp.disconnect( );
                return false;
            }

            ftp.enterLocalPassiveMode( );

            ftp.changeWorkingDirectory(exportedSessionFolder);                      
            FTPFile[] files = ftp.listFiles( );

            if( (files != null) && (files.length > 0) ) {

                int importedShot = 0;
                int shotsInSession = 0;
                // First pass only counts the matches, so the progress text can show a total. For
                // session "S1 D T", the file "S1 D T 2.txt" has the prefix "S1 D T" and counts.
                for (FTPFile file : files) { 
                    if (file.isFile( ) ) {
                        String listFileName = file.getName( );
                        // A name shorter than the session name is another file and doesn't match.
                        String sessionDate = listFileName.substring(0, Math.min(listFileName.length(), sessionToDownLoad.length()));

                        if(sessionDate.equals(sessionToDownLoad)) {
                        	shotsInSession++;
                        }
                    }
                }

                for (FTPFile file : files) { 
                    if (file.isFile( ) ) {
                        String listFileName = file.getName( );
                        String sessionDate = listFileName.substring(0, Math.min(listFileName.length(), sessionToDownLoad.length( )));

                        if(sessionDate.equals(sessionToDownLoad)) {
                       
                        	// importedShot starts at 0, so three matches show 0/3, 1/3 and 2/3.
                        	publishProgress("Importing Shot " + importedShot + "/" + shotsInSession);
                            String fileName=listFileName;
                            String imeiMac=null;
                            String dateStr=null;
                            String timeStr=null;
                            String shotStr=null;

                            String[] fileSplits;
                            int index=listFileName.lastIndexOf(".");	

                            // With no '.' the whole name is split.
                            if (index!=-1) {				
                                fileName = listFileName.substring(0,index);				
                            }

                            // file name is "<device> <date> <time> <shot>"
                            fileSplits = fileName.split(" ");

                            // Example: "S1 D T 2.txt" loses ".txt" and splits into S1, D, T and 2.
                            // Any other count of space-separated parts ends the whole import with
                            // false.
                            if(fileSplits.length != 4) {
                                return false;
                            }

                            imeiMac = fileSplits[0];
                            dateStr = fileSplits[1];
                            timeStr = fileSplits[2];
                            shotStr = fileSplits[3];	

                            // Dashes in the time part become colons. A "PRO" in the shot part
                            // becomes "999", so that parseDouble below accepts it.
                            timeStr = timeStr.replace('-', ':');
                            shotStr = shotStr.replace("PRO", "999");

                            System.out.println("Formatted Shot Name : " + imeiMac + " " + dateStr+ " " + timeStr + " " + shotStr + " ");

                            String[] spitsList;
                            int nbrSplits;
                            int nbrColSplits;
                            double[][] importShotArray;
                            double shotNbr;

                            ByteArrayOutputStream out = new ByteArrayOutputStream( );
                            ftp.retrieveFile(listFileName, out);
                            String fileString = out.toString( );
                            String eol = System.getProperty("line.separator" );
                            // The file is split on this device's line separator. String.split
                            // drops trailing empty strings, so a final line break adds no row, but
                            // an empty line in the middle becomes a one-field row.
                            spitsList = fileString.split(eol);
                            nbrSplits = spitsList.length;

                            // One row per line, with colsInReadingsArray+1 numeric columns.
                            importShotArray = new double[nbrSplits][Engine.colsInReadingsArray+1];

                            for (int importShotRow=0;importShotRow < nbrSplits;importShotRow++ ) {

                                String rawColumns = spitsList[importShotRow];

                                String delims = "[,]";
                                String[] columnSplits = rawColumns.split(delims);
                                nbrColSplits = columnSplits.length;

                                // With N = colsInReadingsArray, a line must have N+1 or N+2
                                // comma-separated fields. Only the first N+1 are parsed, and an
                                // extra last field is ignored.
                                if( (nbrColSplits != Engine.colsInReadingsArray+1)
                                &&  (nbrColSplits != Engine.colsInReadingsArray+2) )  {
                                    
                                    System.out.println("ERROR!!!!!!!!!!!!!!!!!  nbrColSplits : " + nbrColSplits);
                                    return false;
                                }

                                for(int importColumn=0;importColumn < Engine.colsInReadingsArray+1; importColumn++) {
                                    // A field that isn't a number throws NumberFormatException,
                                    // which the catch below turns into false.
                                    importShotArray[importShotRow][importColumn] = Double.parseDouble(columnSplits[importColumn]);
                                }

                            }
                            shotNbr= Double.parseDouble(shotStr);

                            // The session key drops the shot part, so every shot of one session
                            // shares the same key.
                            dbSessionDate = imeiMac + " " + dateStr + " " + timeStr;
                        
                            
                            System.out.println("dbSessionDate : " + dbSessionDate + " dbShotNbr "+ shotNbr);
                            
                            SQLDBMgr shotDB = new SQLDBMgr(thisContext,null,null,1);	
                            
                            // Called with the same session and shot number as the insert below,
                            // and before it.
                            shotDB.deleteShot(dbSessionDate, (int)shotNbr);                            
                            shotDB.insertShot(dbSessionDate,shotNbr,nbrSplits,importShotArray);

                            importedShot++;

                        }

                    }
                }
                
                ftp.logout( );
                ftp.disconnect( );
            } 
            else {
                ftp.logout( );
                ftp.disconnect( );
                return false;
            }
        }

        catch (Exception ex) {
            ex.printStackTrace( );
            return false;
        }
        finally {
            // Every way out closes the connection, a failed or bad file included.
            try { ftp.disconnect( ); } catch (IOException e) { }
        }
        return true;
    }
}
