/*
 * Static bridge between the screens and the engine behind JCallback64. It opens and closes keys of
 * the settings tree, reads and writes typed values through one shared enginemodulebase, and brings
 * the engine up with Connect_Engine, then OpenEngine or InitEngine. A sync runs on two threads:
 * RunSyncSession on the UI thread sets the session flags, and DoSyncSession on sync_thread loops
 * over engine steps, sending and receiving over HTTP with SendData and GetData. Transport failures
 * go back to the engine as STEPCMD_TRANSPFAIL and are kept in fComuErr.
 */
package com.belbelor;

import com.belbelor.android.main_util;
import com.belbelor.android.reg_temp;

import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.cert.CertificateExpiredException;
import java.util.ArrayList;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLHandshakeException;

/**
 * The UI side of the engine, static only: settings tree access, engine start, the sync session
 * with its HTTP transport, the licence state and the state the screens share.
 */
public class uiapp implements SDK_def, syerror, sync_dbapidef, engine_defs
{
	// == E N G I N E ==============================================

	/**
	 * thisCB of the UI outside plugin callbacks; 0 selects the default engine.
	 */
	public static long uiCB = 0;
	public static String fConfigXML = "";	// raw resource android_client

	public static debug du = new debug("uiapp");
	/**
	 * Typed value access on the key in fu.fKey. UI and sync thread share it, so the typed
	 * accessors below are synchronized.
	 */
	public static enginemodulebase fu = new enginemodulebase("uiapp");
	public static interface_reporting fReporting = new RDefault();

	// == S E S S I O N ============================================

	public static String fSyID = "";
	public static short fError = 0;
	public static short fComuErr = 0;		// transport error, replaces 20043
	/**
	 * fBreak, fAbort and fPrepAbort are written by RunSyncSession on the UI thread and read on the
	 * sync thread by DoSyncSession and TranspFail.
	 */
	public static boolean fBreak = false;
	public static boolean fAbort = false;
	public static boolean fPrepAbort = false;
	public static boolean fCritical = false;	// blocked in getResponseCode
	public static boolean fUseSSL = false;		// fsConn is live, else fConn
	/**
	 * True only from a successful connect until Disconnect, so Disconnect never touches a
	 * connection that didn't connect.
	 */
	public static boolean isConn = false;
	public static HttpURLConnection fConn = null;
	public static HttpsURLConnection fsConn = null;

	// == L I C E N S E ============================================

	public static short fLicenseStatus = LOCERR_BADREG;
	public static int fLicenseDaysLeft = 0;	// <0 unlimited, 0 none or expired
	public static String fLicenseErr = "";
	public static String fLicenseText_Rsc = "";
	public static String fLicenseCode_Rsc = "";
	public static String fLicenseMarket = "";

	// == U P D A T E ==============================================

	public static String fID_DL = "";
	public static String fID_DL_PRO = "";
	public static int fChkUpdateDay = 0;		// Julian day number

	// == S C R E E N ==============================================

	public static String fSyncTxt = "";
	public static int fScreenWidth = 0;
	public static int fScreenHeight = 0;
	public static double fScreenDensity = 0;
	public static boolean calVisible = false;
	public static String fAcc = "";
	public static String fCal = "";
	public static String fAccColor = "";
	public static boolean fAccCre = false;
	public static account intPhoneBook = new account("", "");

	// == K E Y S ==================================================

	public static short OpenKeyByPath(KeyH aKey, String aPath) {
		return OpenKeyByPath(aKey, new KeyH(), aPath);
	}

	/**
	 * aPath is relative to aParent; a path starting with "/" is taken from the root.
	 */
	public static short OpenKeyByPath(KeyH aKey, KeyH aParent, String aPath) {
		VAR_long k = new VAR_long();
		// The engine writes the new handle into k, and it is copied to aKey even when err is set.
		short err = JCallback64.OpenKeyByPath(uiCB, k, aParent.value, aPath, (short)0);
		aKey.value = k.value;
		return err;
	}

	/**
	 * aID is the subkey's ID or one of KEYVAL_ID_FIRST (-2), KEYVAL_ID_NEXT (-3) and
	 * KEYVAL_ID_NEW_DEFAULT (-5).
	 */
	public static short OpenSubkey(KeyH aKey, KeyH aParent, int aID) {
		VAR_long k = new VAR_long();
		short err = JCallback64.OpenSubkey(uiCB, k, aParent.value, aID, (short)0);
		aKey.value = k.value;
		return err;
	}

	/**
	 * A key never opened, or closed already, is skipped.
	 */
	public static short CloseKey(KeyH aKey) {
		short err = 0;
		// The handle is zeroed either way, so a second CloseKey on the same KeyH calls nothing and
		// returns 0.
		if (aKey.value != 0) err = JCallback64.CloseKey(uiCB, aKey.value);
		aKey.value = 0;
		return err;
	}

	public static short GetKeyID(KeyH aKey, VAR_int aID) {
		return JCallback64.GetKeyID(uiCB, aKey.value, aID);
	}

	public static short DeleteSubkey(KeyH aParent, int aID) {
		return JCallback64.DeleteSubkey(uiCB, aParent.value, aID);
	}

	// == V A L U E S ==============================================

	private static enginemodulebase Fu(KeyH aKey) {
		// fu is shared and its key is set here, so the caller must keep the class lock until the
		// read or write has used that key; every typed accessor is synchronized for this.
		fu.fKey = aKey.value;
		return fu;
	}

	/**
	 * "" when the value can't be read.
	 */
	public static synchronized String GetStr(KeyH aKey, String aValName) {
		return Fu(aKey).GetStr(aValName, new VAR_short());
	}

	public static synchronized short SetStr(KeyH aKey, String aValName, String aText) {
		return Fu(aKey).SetStr(aValName, aText);
	}

	public static synchronized byte GetInt8(KeyH aKey, String aValName) {
		return Fu(aKey).GetInt8(aValName, new VAR_short());
	}

	public static synchronized short SetInt8(KeyH aKey, String aValName, byte aValue) {
		return Fu(aKey).SetInt8(aValName, aValue);
	}

	/**
	 * err goes in and out as in enginemodulebase.
	 */
	public static synchronized short GetInt16_E(KeyH aKey, String aValName, VAR_short err) {
		return Fu(aKey).GetInt16(aValName, err);
	}

	/**
	 * 0 when the value can't be read.
	 */
	public static synchronized int GetInt32(KeyH aKey, String aValName) {
		return Fu(aKey).GetInt32(aValName, new VAR_short());
	}

	public static synchronized int GetInt32_E(KeyH aKey, String aValName, VAR_short err) {
		return Fu(aKey).GetInt32(aValName, err);
	}

	public static synchronized short SetInt32(KeyH aKey, String aValName, int aValue) {
		return Fu(aKey).SetInt32(aValName, aValue);
	}

	// The engine has no boolean type, a boolean is kept as int32.
	public static boolean GetBool(KeyH aKey, String aValName) {
		// Any nonzero stored value reads as true; SetBool writes only 1 or 0.
		return GetInt32(aKey, aValName) != 0;
	}

	public static short SetBool(KeyH aKey, String aValName, boolean aValue) {
		return SetInt32(aKey, aValName, aValue ? 1 : 0);
	}

	// == E N G I N E  S T A R T ===================================

	/**
	 * Attaches the UI to the engine and reads the engine's version from the root key.
	 */
	public static short Connect_Engine() {
		// the preference files (usr.txt etc.) go to the app's files directory
		if (SDK_util.empty(SDK_util.fMyPath) && main_util.fC != null)
			SDK_util.fMyPath = main_util.fC.getFilesDir().getAbsolutePath();

		// du and fu get uiCB before the first key is opened, since the GetInt32 and GetStr calls
		// below run through fu.
		du.fThisCB = uiCB;
		du.fCB.dbgFlags = setup.debugFlags;
		fu.fThisCB = uiCB;

		KeyH root = new KeyH();
		short err = OpenKeyByPath(root, "/");
		// The version values are read only when the root opened; otherwise the setup fields keep
		// what they held.
		if (err == 0) {
			setup.engVersion    = GetInt32(root, "engVersion");
			setup.engVersionStr = GetStr  (root, "engVersionStr");
			setup.engPlatform   = GetStr  (root, "engPlatform");
			setup.sdkVersion    = GetInt32(root, "sdkVersion");
			CloseKey(root);
		}
		setup.engineConnected = (err == 0);
		SDK_util.Log_t("Connect_Engine", "err=" + err + " / engine=" + SDK_util.EngVersion() + " " + setup.engPlatform + " / path=" + SDK_util.fMyPath);
		return err;
	}

	/**
	 * First full configuration, leaves the settings tree ready for use.
	 */
	public static short OpenEngine() {
		return InitConfig();
	}

	/**
	 * Re-applies everything the configuration depends on. Returns the licence error first, else
	 * the configuration error.
	 */
	public static short InitEngine() {
		// Plugin names are set before InitConfig, so the new configuration is built with them;
		// each CRC flag is the negated result of its profile hash.
		AssignPlugins();
		enabled.con_crc = !profile.Hash_ACON();
		enabled.cal_crc = !profile.Hash_ACAL();
		fLicenseStatus = LicStatus();
		short err = InitConfig();
		// The licence error wins: a working configuration with status 20018 still returns 20018,
		// and 0 comes back only when both are 0.
		if (fLicenseStatus != 0) err = fLicenseStatus;
		return err;
	}

	public static short InitConfig() {
		// fConfigXML must hold the configuration by now; if loading fails, the log path is
		// skipped.
		short err = JCallback64.InitEngineXML(uiCB, fConfigXML);
		if (err == 0) {
			// the engine writes its session logs there
			KeyH root = new KeyH();
			err = OpenKeyByPath(root, "/");
			if (err == 0) {
				// The engine gets the temporary log directory, not the kept one.
				err = SetStr(root, "logpath", LogPath());
				CloseKey(root);
			}
		}
		return err;
	}

	public static void AssignPlugins() {
		// Every store is reset to the text database first, so a store whose flag has been turned
		// off since the last call goes back to it.
		for (int i = 0; i < datastore.fDB.length; i++)
			datastore.fDB[i].pluginName = INT_TEXTDB;
		// Contacts always get their own plugin, with the suffix chosen by custom.an20_plus().
		datastore.fDB[DB_CONTACTS].pluginName = JNI_BELBELOR + (custom.an20_plus() ? "cc_contacts" : "ds_contacts");
		// Tasks switch plugin only when both the profile and the enabled flag allow it.
		if (profile.astridTasks && enabled.astridAllowed)
			datastore.fDB[DB_TASKS].pluginName = DS_astrid;
	}

	// == S E S S I O N ============================================

	/**
	 * UI thread: when idle, arms sync_thread for a session; during a session the presses step
	 * suspend, then abort (during log sending: retry, then abort).
	 */
	public static void RunSyncSession(String aSyID) {
		// First press: the flags of the last session are cleared; the last branch below is reached
		// only after a second press has set fPrepAbort.
		if (!enabled.duringSession) {
			fSyID = aSyID;
			fBreak = false;
			fAbort = false;
			fPrepAbort = false;
			fComuErr = 0;
			// while the market answer is pending, LicChkCB.Execute starts the session
			if (!enabled.wantToRun) enabled.duringSession = true;
		} else if (!fPrepAbort) {
			fPrepAbort = true;
			// While logs are being sent, the second press sets no break, so only a third press
			// stops that work.
			if (!enabled.duringSendLogs) fBreak = true;
		} else {
			fAbort = true;
			fBreak = true;
		}
		main_util.fUpdateNow.BuDisp(false);
	}

	/**
	 * sync_thread: runs one session of profile.curProfile. Returns the first of the step error,
	 * fError (the session result, set by ReportStep) and fComuErr.
	 */
	public static short DoSyncSession() {
		VAR_long sH = new VAR_long();
		fComuErr = 0;
		// Nothing is open yet when opening fails, so the early return needs no cleanup.
		short err = JCallback64.OpenSession(uiCB, sH, profile.curProfile, fSyID);
		if (err != 0) return err;

		String cType = ContentType(sH.value);
		// duringTSync picks the auto-start command over the plain start.
		VAR_short stepCmd = new VAR_short(enabled.duringTSync ? STEPCMD_CLIENTAUTOSTART : STEPCMD_CLIENTSTART);
		TEngineProgressInfo info = new TEngineProgressInfo();
		boolean brkSent = false;
		boolean done = false;
		while (!done) {
			// a user break replaces the next command, once
			if (fBreak && !brkSent) {
				// fAbort at this moment picks abort over suspend, and brkSent limits this to one
				// replaced command per session.
				stepCmd.value = fAbort ? STEPCMD_ABORT : STEPCMD_SUSPEND;
				brkSent = true;
			}
			// SessionStep reads stepCmd and writes the engine's next request back into it, with
			// the progress in info.
			err = JCallback64.SessionStep(uiCB, sH.value, stepCmd, info);
			fReporting.ReportStep(err, stepCmd.value, info);
			// A step error ends the loop and becomes the result, ahead of fError and fComuErr.
			if (err != 0) break;

			// The transport result is the next command: STEPCMD_SENTDATA or STEPCMD_GOTDATA on
			// success, and STEPCMD_TRANSPFAIL on failure, which the engine then handles.
			switch (stepCmd.value) {
			case STEPCMD_SENDDATA: stepCmd.value = SendData(sH.value, cType); break;
			case STEPCMD_NEEDDATA: stepCmd.value = GetData(sH.value); break;
			case STEPCMD_DONE: done = true; break;
			case STEPCMD_RESTART: err = LOCERR_RESTART; done = true; break;
			// Any other request is answered with a plain STEPCMD_STEP.
			default: stepCmd.value = STEPCMD_STEP; break;
			}
		}
		// The connection is dropped before the session is closed, also when the loop ended on an
		// error.
		Disconnect();
		JCallback64.CloseSession(uiCB, sH.value);

		if (err == 0) err = fError;
		if (err == 0) err = fComuErr;
		return err;
	}

	private static String ContentType(long aSession) {
		// Empty when the session key can't be opened; SendData then sends that empty string as the
		// content type.
		String s = "";
		VAR_long k = new VAR_long();
		if (JCallback64.OpenSessionKey(uiCB, aSession, k, (short)0) == 0) {
			KeyH sKey = new KeyH(k.value);
			s = GetStr(sKey, "contenttype");
			CloseKey(sKey);
		}
		return s;
	}

	/**
	 * POSTs the engine's message to profile.serverURL.
	 */
	private static short SendData(long aSession, String aContentType) {
		VAR_long n = new VAR_long();
		// n gets the number of bytes the engine put into setup.syncBuffer, and only those are
		// written.
		short err = JCallback64.ReadSyncMLBuffer(uiCB, aSession, setup.syncBuffer, setup.SyncBufferSize, n);
		if (err != 0) return TranspFail(err);

		try {
			URL u = new URL(profile.serverURL);
			// The scheme decides which field holds the connection, and GetData and Disconnect read
			// that field later; any scheme other than http or https is reported as LOCERR_BADURL.
			fUseSSL = u.getProtocol().equals("https");
			if (!fUseSSL && !u.getProtocol().equals("http")) throw new MalformedURLException(profile.serverURL);

			HttpURLConnection c;
			if (fUseSSL) {
				fsConn = (HttpsURLConnection)u.openConnection();
				if (profile.ignore_SSL) SDK_util.TrustAllCerts(fsConn);
				c = fsConn;
			} else {
				fConn = (HttpURLConnection)u.openConnection();
				c = fConn;
			}
			// The request properties and the output flag are set before connect(), because
			// HttpURLConnection accepts them only before the connection is made.
			c.setRequestProperty("content-type", aContentType);
			if (profile.useHttpAuth) {
				String auth = Base64.encode(profile.transpUsr + ":" + profile.transpPwd, 0);
				// Any CRLF in the encoded text is removed so the header stays on one line.
				c.setRequestProperty("Authorization", "Basic " + SDK_util.ReplaceAll(auth, CRLF, ""));
			}
			c.setUseCaches(false);
			c.setDoOutput(true);
			c.setRequestMethod("POST");
			c.connect();
			// isConn turns true only after connect() returns, so a failed connect leaves nothing
			// for Disconnect.
			isConn = true;

			DataOutputStream wr = new DataOutputStream(c.getOutputStream());
			wr.write(setup.syncBuffer, 0, (int)n.value);
			wr.flush();
			wr.close();
		} catch (Exception e) {
			return TranspFail(e);
		}
		return STEPCMD_SENTDATA;
	}

	/**
	 * Reads the whole answer and hands it to the engine.
	 */
	private static short GetData(long aSession) {
		int len = 0;
		try {
			// This reuses the connection SendData opened, so fUseSSL must still match it.
			HttpURLConnection c = fUseSSL ? fsConn : fConn;
			// fCritical brackets the wait for the server, and the catch clears it too, so an
			// exception never leaves it set.
			fCritical = true;
			int r = c.getResponseCode();
			fCritical = false;
			// A non-200 status is added to LOCERR_HTTP, so 404 gives LOCERR_HTTP + 404, cast to
			// short.
			if (r != HttpURLConnection.HTTP_OK) return TranspFail((short)(LOCERR_HTTP + r));

			InputStream rd = c.getInputStream();
			int n = 0;
			// Reads fill setup.syncBuffer until it is full or the stream ends.
			while (len < setup.SyncBufferSize && (n = rd.read(setup.syncBuffer, len, setup.SyncBufferSize - len)) != -1)
				len += n;
			// A full buffer needs one more read to tell an answer that fits from one that is too
			// long. With a 4-byte buffer, a 4-byte answer gets -1 here and passes, while a 5-byte
			// answer gets a byte and fails with LOCERR_BUFTOOSMALL. When the stream ended first, n
			// is -1 and no extra read is made.
			boolean more = (n != -1) && (rd.read() != -1);
			rd.close();
			Disconnect();
			if (more) return TranspFail(LOCERR_BUFTOOSMALL);
		} catch (Exception e) {
			fCritical = false;
			return TranspFail(e);
		}

		// Only the len bytes read are handed to the engine.
		short err = JCallback64.WriteSyncMLBuffer(uiCB, aSession, setup.syncBuffer, len);
		if (err != 0) return TranspFail(err);
		return STEPCMD_GOTDATA;
	}

	/**
	 * A failure caused by the user's break is not a transport error; the break goes to the
	 * engine instead.
	 */
	private static short TranspFail(short aErr) {
		Disconnect();
		// During a user break fComuErr stays 0, so DoSyncSession reports the engine's result for
		// the break rather than a transport error.
		if (!fBreak) fComuErr = aErr;
		return STEPCMD_TRANSPFAIL;
	}

	private static short TranspFail(Exception e) {
		SDK_util.Log_t("DoSyncSession", "transport: " + e);
		// Any exception not listed below counts as server not reachable.
		short err = LOCERR_SYNNOTREACH;
		if (e instanceof MalformedURLException) err = LOCERR_BADURL;
		else if (e instanceof UnknownHostException) err = LOCERR_SRVNOTFOUND;
		else if (e instanceof SSLHandshakeException) {
			err = LOCERR_CERT_INVALID;
			// The search of the cause chain starts with the exception itself, so an expired
			// certificate wrapped in the handshake failure gives LOCERR_CERT_EXPIRED instead of
			// LOCERR_CERT_INVALID.
			for (Throwable t = e; t != null; t = t.getCause())
				if (t instanceof CertificateExpiredException) err = LOCERR_CERT_EXPIRED;
		}
		return TranspFail(err);
	}

	private static void Disconnect() {
		if (isConn) {
			if (fUseSSL) fsConn.disconnect();
			else fConn.disconnect();
			isConn = false;
		}
	}

	public static String SessionID() {
		return setup.sessionID;
	}

	// == L I C E N S E ============================================

	/**
	 * Nothing here verifies a licence code: every code counts as not registered (20018). A
	 * temporary code (reg_temp) whose 30 days from "fud" are over counts as expired (20014).
	 */
	private static short LicStatus() {
		short st = LOCERR_BADREG;
		// Only a present temporary code leads to the expiry test; without one the status stays
		// LOCERR_BADREG.
		if (!reg_temp.IsTmpCodeOK().equals("")) {
			KeyH k = new KeyH();
			if (OpenKeyByPath(k, "/licensing") == 0) {
				int fud = GetInt32(k, "fud");
				CloseKey(k);
				// With fud 100 the code counts as expired from day 130 on, while day 129 still
				// gives LOCERR_BADREG; a fud of 0 or less never expires.
				if (fud > 0 && fud + 30 <= SDK_util.JulianDayNumber()) st = LOCERR_EXPIRED;
			}
		}
		return st;
	}

	public static void GetLicense() {
		fLicenseStatus = LicStatus();
		// After this call the days left are always 0.
		fLicenseDaysLeft = 0;
	}

	public static void UpdateLicense() {
		GetLicense();
	}

	/**
	 * Status only; reg_temp computes the days left itself.
	 */
	public static void GetTmpLicenseStatus() {
		fLicenseStatus = LicStatus();
	}

	// == L O G S ==================================================

	public static String LogPath() {
		return LogPath(false);
	}

	public static String LogPath(boolean kept) {
		// kept picks the kept log directory over the temporary one that InitConfig gives the
		// engine.
		return kept ? SD_DL_LOGS_KEPT : SD_DL_LOGS_TMP;
	}

	/**
	 * Keeps the files of the setup.logd_cnt newest sessions in the log directory (-1: all). A
	 * session's files share the name part before the first "_".
	 */
	public static void LCut() {
		File[] fl = new File(LogPath()).listFiles();
		// listFiles returns null for a missing directory, which ends the cut, just as a negative
		// count does.
		if (setup.logd_cnt < 0 || fl == null) return;

		// Newest first, so the sessions met first are the ones kept.
		Arrays.sort(fl, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
		ArrayList<String> kept = new ArrayList<String>();
		for (File f : fl) {
			String nm = f.getName();
			int p = nm.indexOf('_');
			// A name that starts with "_" or has no "_" counts as a session of its own.
			String sess = (p > 0) ? nm.substring(0, p) : nm;
			if (kept.contains(sess)) continue;
			// Example with logd_cnt 2 and the files a_2, b_1, a_1, c_1 from newest to oldest:
			// sessions a and b keep all their files and c_1 is deleted. A logd_cnt of 0 deletes
			// every file.
			if (kept.size() < setup.logd_cnt) kept.add(sess);
			else f.delete();
		}
	}

	public static String StatFlags() {
		// One log line with the statistics flags and the debug flags in hex.
		return "showStatistics=" + enabled.showStatistics + " / proStatistics=" + enabled.proStatistics + " / dbgFlags=" + SDK_util.HexStr(du.fCB.dbgFlags);
	}
}
