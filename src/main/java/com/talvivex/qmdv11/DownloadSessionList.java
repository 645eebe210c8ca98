/*
 * Fetches the FTP export folder's listing in the background and builds a sorted list of distinct
 * session names from the file names. A session name is a file name up to its last space, so "S1 D
 * T 2.txt" gives "S1 D T", the same prefix DownloadSession matches. buildSessionArray stores the
 * list in sessionList, doInBackground returns it, and onPostExecute, on the UI thread, closes the
 * dialog and either reports failure or hands the list to Connect.importSession.
 */
package com.talvivex.qmdv11;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.IOException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class DownloadSessionList extends AsyncTask <String, String, String[]> {   
    
    Context thisContext;
    ProgressDialog thisProgress;
    /**
     * Set only when the listing is non-empty, and then holds the same array that doInBackground
     * returns.
     */
    String[] sessionList;


    public DownloadSessionList(Context context,  ProgressDialog iProgress ) {
        super();
        thisContext = context;
        thisProgress = iProgress;

    }

    @Override
    protected void onPreExecute() {
               
    }
      
    @Override
    protected String[] doInBackground(String... sessionToUpload) {

        boolean sessionDownloadedOK = buildSessionArray() ;

        if(!sessionDownloadedOK) {
        	return null;
        	}

        // Null here means failure to onPostExecute, while an empty array means no file name had a
        // space.
        return sessionList;
    }

    @Override
    protected void onPostExecute(final String[] inSessionListArray) {

        if( (thisProgress != null) && (thisProgress.isShowing()) ) {
            thisProgress.dismiss();
        }

        if (inSessionListArray == null) {
            
            Toast.makeText(thisContext, "Unable to Import Session", Toast.LENGTH_SHORT).show();
        }
        else {
        	// Passes the field rather than the parameter, but both refer to the same array
        	// whenever this branch runs.
        	Connect.importSession('2', thisContext,sessionList,null);
        }
    }

    /**
     * Returns false on a connection or login reply that isn't a positive completion, on an empty
     * or missing listing, or on a socket or I/O error. Otherwise it returns true and sets
     * sessionList.
     */
    protected boolean buildSessionArray( ) {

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

            if(( files != null) && (files.length > 0) ) {

                ArrayList<String> arrayListSessionNames = new ArrayList<String>();
                String[] result;
                                     
                // the session name is the file name up to its last space
                for (FTPFile file : files) { 
                    if (file.isFile( ) ) {
                        String listFileName = file.getName( );
                       
                        String sessionName = null;
                        int index=listFileName.lastIndexOf(" ");	

                        if (index!=-1) {				
                        	sessionName = listFileName.substring(0,index);				
                        }
                        // A file name with no space is no session's file and is left out.
                        if((sessionName != null) && !arrayListSessionNames.contains(sessionName)) {
                        arrayListSessionNames.add(sessionName);
                        }
                    }
               }

                // Natural String order, which is case-sensitive and compares character by
                // character.
                Collections.sort(arrayListSessionNames);
                result = new String[arrayListSessionNames.size()];
                for(int i = 0; i < arrayListSessionNames.size(); i++) {
                    result[i] = arrayListSessionNames.get(i).toString();
                    System.out.println("result[i]  " + result[i] );
                }
        	
                sessionList = result;


                ftp.logout( );       
                ftp.disconnect( );
            } 
            else {
                ftp.logout( );
                ftp.disconnect( );
                return false;
            }
        }
        
        catch (SocketException e1) {
                 e1.printStackTrace();
                 return false;
            } catch (IOException e1) {
                 e1.printStackTrace();
                 return false;
            } finally {
                 // Every way out closes the connection, a failed listing included.
                 try { ftp.disconnect( ); } catch (IOException e1) { }
            }
        
        return true;
    }
}
