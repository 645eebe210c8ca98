package com.talvivex.qmdv11;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Exports one session as one .qms file per shot and uploads each over FTP. doInBackground runs on
 * a worker thread, while onProgressUpdate and onPostExecute run on the main thread, so the dialog
 * and the Toast are touched only there.
 */
public class UploadSession extends AsyncTask<String, String, String>  {
	
	Context thisContext;
	String thisSessionToUpload;
	ProgressDialog thisProgress;
	
	public UploadSession(Context context, String sessionToUpload, ProgressDialog inProgress) {
		super();
		thisContext = context;
		thisSessionToUpload = sessionToUpload;
		thisProgress = inProgress;
	}

	/**
	 * The execute() arguments are ignored; the session comes from the constructor. An IOException
	 * becomes the result string, so it reaches the Toast.
	 */
	@Override
	protected String doInBackground(String... sessionToUpload) {
		// writeSessionToFiles returns either a String of failure or the status of the session upload
		String result;
		try {
			result = writeSessionToFiles(thisSessionToUpload);
		} catch (IOException e) {
			System.out.println("writeSessionToFiles Exception" + e);
			result = "writeSessionToFiles Exception" + e;
		}

		return result;
	}
	

	@Override
	protected void onProgressUpdate(String... progress) {
		thisProgress.setMessage(progress[0]);		// update the progress bar via the main thread
	}	
	

	@Override
	protected void onPostExecute(String result) {
		// if this task takes so little time that the progress never gets invoked, don't clear a non-existent progress object
		if ((thisProgress != null) && (thisProgress.isShowing())) {
			thisProgress.dismiss();
		}

		System.out.println(result);
		Toast.makeText(thisContext, result, Toast.LENGTH_SHORT).show();		// result is "Upload status" message
	}
		
	
	/**
	 * Stops at the first shot that fails, and files already written and shots already uploaded
	 * stay. Returns a status string, never null.
	 */
	public String writeSessionToFiles(String sessionToExport) throws IOException {
		
		String returnStatus;
		int nbrShotsExported=0;
		
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			returnStatus = "Export Storage Not Available";
		} else {
			// get the public Downloads directory
			File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			
			// Create a directory to contain all of the session files
			final File qmdSessionDir = new File(downloadsDir, "QMD" + File.separator + "Session " + sessionToExport);  

			if (!qmdSessionDir.exists()) {
			    qmdSessionDir.mkdirs();
			}
			
	        if (qmdSessionDir.exists()) {
	        	
	    		SQLDBMgr db = new SQLDBMgr(thisContext, null, null, 1);
	    		int nbrShots = db.getShotCount(sessionToExport);
	    		// Each call from the previous shot number gives the next one, and 0 when none is
	    		// left, so a shot numbered 0 would end the walk.
	    		int shotToExport = db.selectShot(sessionToExport, 0, 'N');		// get the first shot to export in this session
	    		while (shotToExport != 0) { 		// 	0 == no more shots found
	    			
	    			// copy the selected shot into local shot array
	    			double[][] exportShotArray = db.selectShot(sessionToExport, shotToExport);                                
	    			
	    			// convert the shot number to a string with 3 digits and leading zeros
	        		String shotNbr = String.format("%03d",shotToExport);
        			
	    			// We form the actual file name from the 
	    			//    Session ID - which is the device and date and time of the upload or download
	    			// 	  Shot Number - which we now know is 3 digits with leading zeros.
	    			
	    			String SessionDevice;
	    			String SessionDate;
	    			String SessionTime;
	    			String SessionFileName;

	    			// The session must be exactly three space-separated parts: device, date and
	    			// time. A double space also breaks the count. This is checked only inside the
	    			// loop, so a session with no shots reports 0 exported whatever its form.
	    			String[] sessionSplits = sessionToExport.split(" ");
	    			
	    			if (sessionSplits.length != 3)
	    				return "Upload Failed";
	    			
    				SessionDevice = sessionSplits[0];
    				SessionDate = sessionSplits[1];
    				SessionTime = sessionSplits[2];
	    			SessionTime = SessionTime.replace(':', '-');		// cannot have a colon in a file name
    				
    				// create the file name for the shot based on the session device, date, time and shot number
    				SessionFileName = SessionDevice + " " + SessionDate + " " + SessionTime;    				
    				
    				// For example, session "Dev1 D1 10:05:30" with shot 7 gives "Dev1 D1 10-05-30
    				// 007.qms". %03d is a minimum width, so shot 1234 keeps all four digits.
    				final File sessionFile = new File(qmdSessionDir + File.separator + SessionFileName + " " + shotNbr + ".qms");    
	        		
	    			// An existing file is not rewritten; it is uploaded as it stands.
	    			if (!sessionFile.exists()) {
	    				sessionFile.getParentFile().mkdirs();
	    				
	    			    FileOutputStream writer = new FileOutputStream(sessionFile);
	    			    try {
	    			    // exportShotArray must hold at least this many rows of 14 values each.
	    			    int nbrFramesToExport = db.getFrameCount(sessionToExport, shotToExport);		// get number of frames associated with the shot to export
	    			    
	    			    // write the shotToExport to the newly created file
	    			    for (int m=0; m < nbrFramesToExport; m++ ) {
	    			    
	    			    	// Each value is followed by a comma, so every line ends in ",\n".
	    			    	// getBytes uses the platform default charset.
	    			    	writer.write( (exportShotArray[m][0] + ",").getBytes() );
	    			    	writer.write( (exportShotArray[m][1] + ",").getBytes() );
	    			    	writer.write( (exportShotArray[m][2] + ",").getBytes() );
	    			    	writer.write( (exportShotArray[m][3] + ",").getBytes() );
	    			    	writer.write( (exportShotArray[m][4] + ",").getBytes() );
	    			    	writer.write( (exportShotArray[m][5] + ",").getBytes() );
	    			    	writer.write( (exportShotArray[m][6] + ",").getBytes() );
	    			    	writer.write( (exportShotArray[m][7] + ",").getBytes() );
	    			    	writer.write( (exportShotArray[m][8] + ",").getBytes() );
	    			    	writer.write( (exportShotArray[m][9] + ",").getBytes() );
	    			    	writer.write( (exportShotArray[m][10] + ",").getBytes() );
	    			    	writer.write( (exportShotArray[m][11] + ",").getBytes() );
	    			    	writer.write( (exportShotArray[m][12] + ",").getBytes() );
	    			    	writer.write( (exportShotArray[m][13] + ",").getBytes() );
	    
	    			    	// write a newline to end a line in the file
	        	            writer.write(("\n").getBytes() );
	    			    }
	    		
	    			    writer.flush();			    			
	    			    } finally {		// closed on a write or database error too
	    			    writer.close();	
	    			    }
	    			}

    				if (sessionFile.exists()) {

	    			    // Upload the shotToExport to FTP!!!!!!!!!
	    			    boolean ftpStatus = this.uploadShotFTP(sessionFile.toString());
	    				
	    				if (!ftpStatus) {
	    					returnStatus = "Upload Failed";
	    					return returnStatus;
	    				}
	    			    else {
	    			    	nbrShotsExported++;
	    			    	publishProgress("Exporting Shot " + nbrShotsExported + "/" + nbrShots );
	        				shotToExport = db.selectShot(sessionToExport, shotToExport, 'N');
	        				
	    			    }
    				}
    				else {
    		    		returnStatus = "Export Shot " + shotToExport + " Failed";
    		    		return returnStatus;
    				}
    			}	// while loop to upload shots and increment to next shot in list

	 			// Counts uploaded shots; nbrShots is used only in the progress text.
	 			returnStatus = nbrShotsExported + " Shot(s) Exported for Session " + sessionToExport;
	 			
	        } // else (qmdSessionDir.exists())
	        else {
	        	returnStatus = "Export Storage Directory Creation Failed";
	        }
	        
        } // else {
			
		return returnStatus;
	} // writeSessionToFiles
	
	
	protected boolean uploadShotFTP(String shotFileToUpload) {
		
        // We use Apache's FTPClient to send files over FTP
   	    FTPClient ftpClient = new FTPClient();
   	    boolean uploadSuccess = false;
   	    BufferedInputStream buffIn = null;
   	    
		// Every failure leaves uploadSuccess false. SocketException and UnknownHostException are
		// subclasses of IOException, so their catches must come before it.
		try {
			
		     ftpClient.connect(InetAddress.getByName("ftp.example"), 21);
		     
	         // The reply to connect is the server greeting, and it must be a positive completion
	         // to go on.
	         int reply = ftpClient.getReplyCode();

	         if(!FTPReply.isPositiveCompletion(reply))
	         {
	             ftpClient.disconnect();
	             System.out.println("FTP Connection Failed");
	             return uploadSuccess;
	         }
	         
	         ftpClient.login("FTP_USER_PLACEHOLDER", "FTP_PASSWORD_PLACEHOLDER");
	         
	         // use passive mode and binary transfers
	         ftpClient.enterLocalPassiveMode();
	         ftpClient.setFileType(FTP.BINARY_FILE_TYPE);

	         // we'll create the parent directory first - just in case
	         ftpClient.makeDirectory("/exported_sessions");

	         // The result of makeDirectory is ignored, so an existing directory does no harm; this
	         // change of directory decides whether to go on.
	         if(!ftpClient.changeWorkingDirectory("/exported_sessions/"))
	         {			// change to a new working directory on the FTP server
	                ftpClient.disconnect();
	                System.out.println("Create/Change Dir Failed");
	                return uploadSuccess;
	         }

		      // Checks the reply text of the directory change for code 250.
		      if(ftpClient.getReplyString().contains("250")){
		             ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
		             
		             buffIn = new BufferedInputStream(new FileInputStream(shotFileToUpload));
		             ftpClient.enterLocalPassiveMode();

					 // export the file name without any directory path 
					 
					 String exportFileName = (new File(shotFileToUpload)).getName();
		             // Only the base name is sent, so the file lands directly in
		             // /exported_sessions.
		             if(!ftpClient.storeFile(exportFileName, buffIn))		// store shot in FTP's working directory 
		            {
		                   ftpClient.disconnect();
		                   System.out.println("FTP Failed");
		                   return uploadSuccess;
		             }
		             ftpClient.logout();
		             ftpClient.disconnect();
		             uploadSuccess = true;
		      }
		      
		      
		} catch (SocketException e) {
			System.out.println("Socket Exception!");
		} catch (UnknownHostException e) {
			System.out.println("UnknownHostException!");
		} catch (IOException e) {
			System.out.println("IO Exception!");
		} finally {
			// the file and the connection are closed on every way out, a failed transfer included
			try { ftpClient.disconnect(); } catch (IOException e) { }
			try { if (buffIn != null) buffIn.close(); } catch (IOException e) { }
		}   // ftpClient
		
		return uploadSuccess;
		
	} // uploadShotFTP
	
}   // class UploadSession
