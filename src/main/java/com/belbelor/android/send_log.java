/*
 * Uploads, emails, keeps or deletes the app's log files, depending on the choice the user makes in
 * a dialog. Send_Logs dispatches on fLogMode to DoLogs or DoKeep, then builds a status line from
 * the nSynLogs and nMsgLogs counters. DoLogs walks the sorted log directory and hands each file to
 * SendFile. SendFile either POSTs the file over HTTPS through SendFile_Local, or queues it, zipped
 * or raw, in static lists that SendEmail later turns into one send intent. The lists, counters and
 * fMemErr are static and shared between calls, so AskLog must set fLogMode before Send_Logs runs,
 * and the lists must be started before SendEmail appends to them.
 */
package com.belbelor.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

import com.belbelor.R;
import com.belbelor.SDK_util;
import com.belbelor.custom;
import com.belbelor.enabled;
import com.belbelor.profile;
import com.belbelor.setup;
import com.belbelor.uiapp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ListIterator;

import javax.net.ssl.HttpsURLConnection;

public class send_log {

	private static final String 	TAG_C = "send_log";
	private static String TAG_S (String f) { return( TAG_C + "." + f ); }

	private static final String 	URL_LogPost 			= "https://www.logserver.example/logpost.php";
	private static final String 	URL_LogPost_Alt 		= "https://www.logserver.example:10443/logpost.php";


	/**
	 * Index of the item picked in AskLog. Send_Logs maps 0 to upload, 1 to email, 2 to keep and 3
	 * to DoLogs without sending. AskLog presets 3, so Back or a null activity leads to that last
	 * case.
	 */
	public static int 			fLogMode;

	/**
	 * Set when a write runs out of memory. SendFile then retries with a capped size, and DoLogs
	 * moves on past a failed file instead of stopping.
	 */
	public static boolean			fMemErr								= false;
	
	// only these are zipped at the end as msgs, if email at all
	private static ArrayList<String> fMsgs;
	/**
	 * Attachment URIs for the send intent. Zips of non-message logs are added directly; message
	 * logs are added later by CompressMsgs.
	 */
	private static ArrayList<Uri> 	fUris;

	/**
	 * Counts of message logs and other logs handled in this run. Send_Logs resets them, and they
	 * drive the progress text and the final status line.
	 */
	private static int				nMsgLogs;
	private static int				nSynLogs;


	/**
	 * Returns true only when the server answers HTTP 200 and no OutOfMemoryError occurred. aSize
	 * caps the bytes sent, so a smaller value sends only the start of the file. Any exception is
	 * logged and yields false.
	 */
	static boolean SendFile_Local (String fileName, String logName, long aSize) {

		boolean ok = false; 
		boolean rOK = false;
		int r = -1;
		DataInputStream rslt;
		DataOutputStream wr;
		InputStream rd;

		uiapp.fBreak 	= false;
		uiapp.fPrepAbort= false;
		fMemErr			= false;

		try {
			uiapp.fUseSSL 	= true;
			String pURL 	= (enabled.useAltBelbelor_ssl ? URL_LogPost_Alt : URL_LogPost);
			System.out.println ("send " + SDK_util.Apo (fileName) + " size=" + aSize + " to " + SDK_util.Apo (pURL));
			uiapp.fsConn = (HttpsURLConnection)new URL (pURL).openConnection();
			uiapp.fsConn.setRequestProperty("content-type", "application/X-Example-Log");
			uiapp.fsConn.setRequestProperty("x-device", custom.deviceID);
			uiapp.fsConn.setRequestProperty("x-logfile", fileName);
			uiapp.fsConn.setUseCaches (false);
			uiapp.fsConn.setDoOutput (true);
			uiapp.fsConn.setRequestMethod ("POST");

			util.Log_i("SendFile_Local", "before connect");
			uiapp.fsConn.connect ();
			util.Log_i("SendFile_Local", "after  connect");

			wr 		= new DataOutputStream (uiapp.fsConn.getOutputStream());
			rd 		= new FileInputStream (logName);
			int nBytes;
			int nTot = 0;
			long rema = aSize;

			for (;;) {
				// Chunks are at most 120000 bytes, read into the shared setup.syncBuffer. For
				// example, aSize 300000 sends 120000, 120000 and 60000 bytes, then rema is 0. A
				// file shorter than aSize ends the loop at end of stream.
				long n 	= (rema < 120000) ? rema : 120000;
				nBytes 	= rd.read(setup.syncBuffer, 0, (int)n);
				if (nBytes == -1 ) {
					break;
				}
				nTot += nBytes;
				try {
					wr.write (setup.syncBuffer, 0, nBytes);
					rema -= nBytes;
					if (rema > 0) continue;
				} catch (OutOfMemoryError ee) {
					// Setting rOK here skips the response read below. fMemErr still forces the
					// result to false further down.
					rOK = true;		// this is even later an error
					fMemErr = true;		// misuse for this purpose
				}
				break;
			}
			rd.close ();
			wr.flush ();
			wr.close ();

			util.Log_i("SendFile_Local", "after sending log file " + SDK_util.Apo (fileName));

			if ( !rOK ) {
				uiapp.fCritical = true;
				r = uiapp.fsConn.getResponseCode ();
				uiapp.fCritical = false;
				rOK = (r == HttpsURLConnection.HTTP_OK);
				if ( rOK ) {
					// The response body is only printed; its content does not affect the result.
					rslt = new DataInputStream (uiapp.fsConn.getInputStream());
					for (;;) {
						nBytes = rslt.read(setup.syncBuffer, 0, 120000);
						if (nBytes == -1 ) {
							break;
						}
						System.out.println(new String (setup.syncBuffer, 0, nBytes));
					}
					rslt.close ();
				}
			}
			uiapp.fsConn.disconnect ();
			ok = rOK;
		} catch (Exception e) {
			util.Log_i("SendFile_Local", "Exception " + e);
		}

		if (fMemErr) {
			ok = false;
		}

		System.out.println ("response=" + r + " rOK=" + rOK + " ok=" + ok + " / fMemErr=" + fMemErr) ;
		return (ok) ;
	}


	/**
	 * Builds the zip path. /sdcard/download/logs is used when it can be listed after mkdir,
	 * otherwise LogPath. For example, "x.log" without email gives
	 * "/sdcard/download/logs/x.log.zip". Email names get an "aa_" prefix, which Remove_AA_Files
	 * matches.
	 */
	private static String ZipFile (String fileName, boolean asEmail) {
		File f 			= new File ("/sdcard/download/logs");
		boolean onSD	= false;
		String s;
		f.mkdir ();
		if (f.list() == null) {
			onSD = false;
		} else {
			onSD = true;
		}

		if (asEmail) {
			fileName = SDK_util.CutBegin(fileName, "sysynclib_android_");
			fileName = "aa_" + fileName;
		}
		s = ( onSD ? "/sdcard/download/logs" : uiapp.LogPath() );
		return (s + File.separator + fileName + ".zip");
	}


	/**
	 * Takes the prefix of the first entry, cut before "_msg" or else "_trm". It zips every entry
	 * containing that prefix into one "_MSG" archive, adds its URI, then deletes those files and
	 * entries. The first entry always contains its own prefix, so each pass shrinks the list. For
	 * example, s1_msg1.xml, s1_msg2.xml and s2_msg1.xml give two zips, one for s1 and one for s2.
	 */
	private static void CompressMsgs () {
		String TAG 		= TAG_S ("CompressMsgs");
		String[] s;
		String zip;
		String zCmp;
		ListIterator<String> sL;

		for (;;) {
			zCmp 	= null;
			int n 	= fMsgs.size();
			int j;
			int i;
			if (n > 0) {
				zCmp 		= fMsgs.get (0);
				int p 		= zCmp.indexOf ("_msg");
				 if (p <= 0) {
					p 		= zCmp.indexOf ("_trm");
				}
				zCmp 		= zCmp.substring (0, p);
			}

			util.Log_i(TAG, "# fMsgs=" + n + " " + SDK_util.Apo (zCmp));
			if (n <= 0) {
				break;
			}

			// 1st count how many of the current set
			for (j = i = 0; i < n; i++) {
				String sm = fMsgs.get (i);
				if (sm.indexOf(zCmp) >= 0) {
					j++;
				}
			}

			// 2nd, get the file names
			s  		= new String[j];

			for (j = i = 0; i < n; i++) {
				String sm = fMsgs.get (i);
				if (sm.indexOf(zCmp) >= 0) {
					s[j] = uiapp.LogPath()	+ File.separator + fMsgs.get (i);
					util.Log_i(TAG, SDK_util.Apo ("s[ " + j + " ]", s[j]));
					j++;
				}
			}

			// 3rd Compress
			zip 		= ZipFile (zCmp + "_MSG", true);
			util.Log_i(TAG, SDK_util.Apo ("zip", zip));
			Compress cc = new Compress(s, zip);
			cc.zip();
			fUris.add (Uri.parse ("file://" + zip));

			// 4th Delete source files
			sL = fMsgs.listIterator();
			while (sL.hasNext()) {
				String sm = sL.next();
				if (sm.indexOf(zCmp) >= 0) {
					File f = new File(uiapp.LogPath() + File.separator + sm);
					f.delete ();
					sL.remove ();
				}
			}
		}
	}

	
	/**
	 * Deletes "aa_*.zip" archives left in the download folder by earlier email runs before new
	 * ones are made.
	 */
	private static void Remove_AA_Files () {
		File f 	= new File ("/sdcard/download/logs");
		f.mkdir ();
		String[] sL = f.list ();
		if (sL != null) {
			for (int i = 0; i < sL.length; i++) {
				String nm = sL[i];
				if (nm.startsWith ("aa_") && nm.endsWith(".zip")) {
					File ff = new File ("/sdcard/download/logs" + File.separator +  nm);
					ff.delete ();
				}
			}
		}
	}


	private static boolean SendEmail (Context c, boolean isMsg, String fileName, int nAct) {

		boolean ok 		= true;
		String emailTo;
		String subj;
		String text;
		Intent iX;

		// A negative nAct sends the collected mail; nAct 0 starts new lists, and any other value
		// appends to them. DoLogs starts them too, as nAct also counts files skipped before.
		if (nAct < 0) {
			// The configured address is used only when supportMail_on is set and the address is
			// non-empty; otherwise the default address is used.
			boolean useDef 		= setup.supportMail_on && !SDK_util.empty (setup.supportMail) ? false : true;
			emailTo 			= useDef ? setup.supportMail_default : setup.supportMail;

			subj 				= setup.company + " Log Files " + SDK_util.Parans(custom.vHardware);
			text 				= util.RS (c, R.string.mail_cre) + ": " + util_time.LDateTime_Now (false, true, true, true) + " " + util_time.SystemTZ () + "\n" +
								  custom.vHardware + " - " + custom.vFirmware + "\n" +  setup.licenseText + "\n\n" +
								  util.RS (c, R.string.mail_desc) + ":" + "\n";

			// Must run before the intent is built so the grouped message zips are in fUris.
			CompressMsgs ();

			try {
				
				iX 	= new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
				// Needed because c may be a non-Activity context, which cannot start an activity
				// without a new task.
				iX.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
				iX.setType("application/zip");
				iX.putExtra(android.content.Intent.EXTRA_EMAIL		, new String[] { emailTo });
				iX.putExtra(android.content.Intent.EXTRA_SUBJECT	, subj);
				iX.putExtra(android.content.Intent.EXTRA_TEXT		, text);
				iX.putExtra(android.content.Intent.EXTRA_STREAM		, fUris);
				// True here means only that the intent was started, not that mail was sent.
				c.startActivity (iX);
			} catch (Exception ee) {
				ok 	= false;
			}

		} else {

			if (nAct == 0) {
				fUris = new ArrayList<Uri>();
				fMsgs = new ArrayList<String>();
			}
			
			if (isMsg) {
				fMsgs.add (fileName);
			} else {
				fUris.add (Uri.parse ("file://" + fileName));
			}
		}
		return (ok);
	}


	/**
	 * Returns true when the file counts as handled. A leftover .zip in the log directory is
	 * deleted and counts as done. In email mode, message logs are queued raw and other logs are
	 * zipped and queued. In upload mode the raw file is POSTed; after a memory error a 200000-byte
	 * prefix is sent, and then the whole file is zipped and uploaded too. The returned value comes
	 * from the first send; ok1 only decides whether the zip is deleted.
	 */
	private static boolean SendFile (Context c, String fileName, boolean isMsg, boolean asEmail, int nAct) {

		boolean doneAlready = false;
		boolean ok 			= true;
		boolean ok1;
		String TAG 			= TAG_S ("SendFile");

		String logName 		= uiapp.LogPath() + File.separator + fileName;
		File logF 			= new File (logName);
		long logLen 		= logF.length ();

		util.Log_i(TAG, "SND " + SDK_util.Apo (fileName) + " asEmail=" + asEmail);

		if ( logName.endsWith (".zip") ) {
			logF.delete ();
			util.Log_i(TAG, "DEL " + SDK_util.Apo (logName));
			return (true);				// delete left over zip
		}

		if (asEmail) {
			if (isMsg) {
				doneAlready = true;
				ok = SendEmail (c, true, fileName, nAct);
				if (!ok) {
					return (false);
				}
			}
		} else {
			doneAlready = true;
			ok = SendFile_Local (fileName, logName, logLen);


			if (!ok && fMemErr) {	// try again with a really small file
				ok = SendFile_Local (fileName, logName, 200000);
				// The second SendFile_Local call cleared fMemErr at its start, so it is set again
				// here to let DoLogs continue.
				fMemErr = true;		// keep fMemErr true
				if (!ok) {
					return (false);
				}
				doneAlready = false;
			}
		}


		if ( !doneAlready ) {

			String zipName = ZipFile (fileName, asEmail);
			Compress cc = new Compress(logName, zipName);
			cc.zip ();
			File zipF = new File (zipName);

			long zipLen = zipF.length ();
			// Compression ratio for the log only. For example, 50000 zipped bytes from 200000
			// gives 25.0.
			float p = (float)100 * zipLen / logLen;
			String ps = Float.toString (p);

			util.Log_i(TAG, "ZIP " + SDK_util.Apo (zipName) + " / length: " + (zipLen) + " / " + ps + "%.");

			if ( zipLen == 0 ) {
				return (false);
			}

			if ( asEmail ) {
				ok1 = SendEmail (c, false, zipName, nAct);
			} else {
				ok1 = SendFile_Local (fileName + ".zip", zipName, zipLen);
			}

			if (ok1 && !asEmail) {
				zipF.delete ();
				util.Log_i(TAG, "DEL " + SDK_util.Apo (zipName));
			}
		}
		return (ok);
	}


	/**
	 * Returns -1 when the directory cannot be listed.
	 */
	public static int N_LogFiles () {
		File f 	= new File (uiapp.LogPath ());
		String[] s = f.list ();
		return ( s == null ? -1 : s.length );
	}

	
	/**
	 * Message logs are recognised by their .xml or .wbxml extension only.
	 */
	static boolean IsMsgLog (String fileName) {
		return ( fileName.endsWith (".xml") || fileName.endsWith (".wbxml") );
	}


	static int N_MsgLogs () {
		File f 	= new File (uiapp.LogPath ());
		String[] s = f.list ();
		int n  = 0;
		if (s == null) {
			n = -1;
		} else {
			for (int i = 0; i < s.length; i++) {
				if (IsMsgLog (s[i])) {
					n++;
				}
			}
		}
		return n;
	}


	/**
	 * Returns a status code for util.LogStatus. Files not selected by profile.logNext or
	 * profile.msgNext count as done without sending, and are deleted except message logs in email
	 * mode. nAct counts files handled and is passed to SendEmail as its list state.
	 */
	private static int DoLogs (Context c, boolean sendThem, boolean asEmail) {
		String TAG = TAG_S ("DoLogs");

		if (sendThem) {
			main_util.UpdSendLogs (true);
		}
		boolean sendNow;
		boolean done;
		boolean isMsg;
		String nm;
		int tt;
		int nAct;
		int lType;

		if (asEmail) {
			Remove_AA_Files ();
			fUris = new ArrayList<Uri>();
			fMsgs = new ArrayList<String>();
		}


		File f 			= new File (uiapp.LogPath ());
		String[] s 		= f.list ();
		nAct 			= 0;
		int nTot 		= 0;

		if (s != null) {
			nTot = s.length;
			if (sendThem && nTot > 0) {
				main_util.Upd (TAG, R.string.logs_sending);
			}

			int nMsg = N_MsgLogs();
			int nLog = nTot - nMsg;
			int nTotS = 0;

			if (profile.logNext) {
				nTotS += nLog;
			}
			if (profile.msgNext) {
				nTotS += nMsg;
			}

			// Sorting puts files that share a name prefix next to each other and fixes the
			// processing order.
			Arrays.sort (s);
			
			for (int ii = 0; ii < nTot; ii++) {
				nm 		= s[ii];
				isMsg 	= IsMsgLog (nm);
				sendNow =  sendThem && ( (!isMsg && profile.logNext) || (isMsg && profile.msgNext) );
				done  	= !sendNow;

				if (sendNow) {
					// Each round may add one immediate extra try when fPrepAbort is set after a
					// failure.
					for (tt = 0; tt < 3; tt++) {		// try up to 3 times
						done = SendFile (c, nm, isMsg, asEmail, nAct);
						main_util.UpdSendLogs(false);

						if ( done ) {
							uiapp.fPrepAbort = false;		// but this was ok anyway..
							uiapp.fBreak = false;
						} else if ( uiapp.fPrepAbort ) {	// prep abort
							done = SendFile (c, nm, isMsg, asEmail, nAct);
						}
						if (done) {
							nAct++;
						}
						String progress = "...";
						// For example, with 2 message logs and 1 other log already counted, a
						// successful file shows "4/nTotS".
						int sumLogs = nMsgLogs + nSynLogs + (done ? 1 : 0);
						if ( sumLogs > 0) {
							progress = sumLogs + "/" + nTotS;
						}

						int i = (asEmail ? R.string.logs_prpmail : R.string.logs_sending);
						String txt = util.RS (c, i) + ": " + progress;
						main_util.Upd (TAG, txt);
						SDK_util.Log_t (TAG, txt);
						if (done || uiapp.fBreak ) {
							break;
						}
					}
				} else {	// delete logs not to be sent
					nAct++;
				}

				System.out.println ("ii=" + ii + " done=" + done + " fMemErr=" + fMemErr + " " + SDK_util.Apo (nm));

				// The first failure stops the whole run unless it came from a memory error.
				if ( !done && !fMemErr ) {	// fMemErr with done = false is only reported for local
					break;
				}

				if (done) {
					if (!sendThem || sendNow) {
						if (isMsg) {
							nMsgLogs++;
						} else {
							nSynLogs++;
						}
					}

					if (!asEmail || !isMsg) {	// asEmail only: delete added to aa.zip in mail handler
						String fName = uiapp.LogPath() 	+ File.separator + nm;
						File df = new File (fName);
						df.delete();
						if (!fName.endsWith("xml")) {
							util.Log_i(TAG, SDK_util.Apo (fName) + " deleted.");
						}
					}
				}
				if ( uiapp.fBreak) {
					break;
				}
			}
		}


		// remove the log directory once all files are handled
		if (nAct == nTot) {
			// File.delete removes a directory only when it is empty, so this takes effect only
			// when every file was removed.
			f.delete ();
		}

		// analyze log actions
		lType = 1;

		if (nTot > 0) {

			lType = 5;

			if (sendThem) {
				lType = 0;

				if (nAct > 0) {
					lType = 3;

					if (nAct == nTot) {
						lType = (asEmail ? 6 : 2);
					}
				}
			}
		}

		// finally maybe send email?
		if (asEmail && (nAct > 0)) {
			// If the intent cannot be started, the run reports 0 and the counters are cleared.
			boolean ok = SendEmail (c, false, "", -1);
			if ( !ok ) {
				lType 		= 0;
				nMsgLogs 	= 0;
				nSynLogs 	= 0;
			}
		}
		return (lType);
	}


	/**
	 * With a null activity, the mode stays 3 and util.fIsDone is set at once. Otherwise a
	 * single-choice dialog preselects item 3: a pick stores its index, and Back keeps the current
	 * mode. The key listener returns true for every key, consuming them all.
	 */
	public static void AskLog (Activity a){

		fLogMode = 3;

		if (a == null) {
			util.fIsDone = true;
			
		} else {	// Ask Dialog

			CharSequence[] items = {	a.getText (R.string.logs_yes_send),
										a.getText (R.string.logs_email),
										a.getText (R.string.logs_keep),
										a.getText (R.string.logs_no) };

			AlertDialog.Builder bd = new AlertDialog.Builder (a);
			bd 	= new AlertDialog.Builder (a);
			bd.setCustomTitle (util.DialogTitle_S (a, R.string.logs_question));

			bd.setSingleChoiceItems (items, fLogMode, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					fLogMode = item;
					util.fIsDone = true;
					dialog.dismiss();
				}
			});

			bd.setOnKeyListener (new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						util.fIsDone = true;
						dialog.dismiss();
					}
					return true;
				}
			});
			AlertDialog alert = bd.create();
			alert.show();
		}
	}

	
	/**
	 * Only counts files, with an unlistable directory treated as empty. Returns 1 for no files and
	 * 4 otherwise.
	 */
	private static int DoKeep () {

		int n = N_LogFiles ();
		
		if (n < 0) {
			n = 0;
		}
		
		nMsgLogs = N_MsgLogs ();
		
		if (nMsgLogs < 0) {
			nMsgLogs = 0;
		}
		
		nSynLogs 	= n - nMsgLogs;
		
		return ( n == 0 ? 1 : 4 );
	}


	public static int Send_Logs (Context c) {

		int lType	= 0;
		nSynLogs = 0;
		nMsgLogs = 0;

		// fLogMode follows the order of the items in the AskLog dialog
		switch (fLogMode) {
			case 0 	: lType = DoLogs 	(c, true, 		false)	; break;
			case 1 	: lType = DoLogs 	(c, true, 		true)	; break;
			case 2 	: lType = DoKeep	()						; break;
			case 3 	: lType = DoLogs 	(c, false,	 	false)	; break;
		}

		String v = "";

		// The file phrase also appears when both counts are 0, so an empty run still reports zero
		// files. Each "%s" is replaced by the count followed by a space.
		if (nSynLogs > 0 || nMsgLogs == 0) {
			switch (nSynLogs) {
				case 0 		: v = util.RS (c, R.string.log_0_file)	; break;
				case 1 		: v = util.RS (c, R.string.log_1_file)	; break;
				default		: v = util.RS (c, R.string.log_files)	; 
			}
			
			v = v.replace("%s", (nSynLogs + " ")); 
		}

		if (nMsgLogs > 0) {
			if (nSynLogs > 0) {
				v = v + " + ";
			}
			
			v = v + util.RS (c, R.string.msg_logs);
			v = v.replace("%s", (nMsgLogs + " ")); 
		}

		// For codes other than 0 and 3, logNext and msgNext are cleared unless logAll is set.
		// DoLogs reads these flags to choose what to send.
		if ( (lType != 0) && (lType != 3) ) {
			profile.GetProfile ();
			if ( !profile.logAll ) {
				profile.logNext = false;
				profile.msgNext = false;
				profile.UpdateProfile ();
			}
		}

		v = v + " " +  util.LogStatus (c, lType, true);

		main_util.Upd ("Send_Logs", v);
		return (lType);
	}
}
