/*
 * Runs a background loop that waits for enabled.duringSession, holds a partial wake lock and a
 * WiFi lock, and then handles one request per pass: a pending non-sync request (license, server
 * settings, disabled datastores, temporary license, docs or an update check) or a sync. A sync
 * goes run, then Run_MultiSession, then Run_RealSession, then Run_Session, which calls
 * uiapp.DoSyncSession with a retry and a SyncML version fallback, may send log files, and writes a
 * log record. Screen updates go through UpdB, which posts a numbered message through
 * main_util.fUpdateNow and blocks until a matching done flag in util is set. Almost all state is
 * shared through static fields of util, uiapp, enabled, profile and datastore.
 */
package com.belbelor.android;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import com.belbelor.R;
import com.belbelor.SDK_util;
import com.belbelor.actives;
import com.belbelor.datastore;
import com.belbelor.enabled;
import com.belbelor.profile;
import com.belbelor.setup;
import com.belbelor.syerror;
import com.belbelor.uiapp;

import java.util.LinkedList;
import java.util.ListIterator;

/**
 * The unqualified LOCERR_* error codes used below come from the syerror interface, because Thread
 * declares none of them.
 */
public class sync_thread extends Thread implements syerror
{
	private static final String TAG_C = "com.belbelor.android.sync_thread";

	/** Return tag for subroutine */
	
	private static String TAG_S(String routine)
	{
		// For example, TAG_S("run") gives "com.belbelor.android.sync_thread.run".
		return TAG_C + "." + routine;
	}

	/** Returns resource string */

	private String getString(int id)
	{
		// Resolves the text through util.RS, using whatever context util.validContext() returns at
		// the time of the call.
		return util.RS(util.validContext(), id);
	}

	public void UpdD(String T, int dbN)
	{
		// Wraps one blocking display update, UpdB(1), in reporting time markers keyed by dbN;
		// callers pass -1 when no particular datastore applies.
		String TAG = "Upd " + T;

		uiapp.fReporting.Time_BEGIN(dbN, TAG);
		UpdB(1);
		uiapp.fReporting.Time_END(dbN, TAG);
	}

	/** Updates main screen with status text */

	public void Upd(String T, int dbN, String txt)
	{
		// The text must be stored before UpdD, because the display update shows uiapp.fSyncTxt.
		uiapp.fSyncTxt = txt;
		UpdD(T, dbN);
	}

	public void Upd(String T, int dbN, int id)
	{
		uiapp.fSyncTxt = getString(id);
		UpdD(T, dbN);
	}

	public void Upd(String T, String txt)
	{
		// A dbN of -1 means the update is not tied to one datastore.
		Upd(T, -1, txt);
	}

	public void Upd(String T, int id)
	{
		Upd(T, -1, id);
	}

	/**
	 * Sends message code what and, except for code 22, waits until the done flag for that code is
	 * set. Codes 2, 9, 17/18 and 19 each have their own flag, and every other code shares fIsDone.
	 * Only code 1 and the default group set enabled.duringUpd.
	 */
	public void UpdB(int what)
	{
		boolean isDisp = (what == 1);
		boolean isWait = (what == 8);

		// Code 8 is a display update with a "trying" text: for example, UpdB(8) clears
		// uiapp.fError, sets the text, is sent as code 1, and sleeps one second at the end.
		if (isWait)
		{
			uiapp.fError = 0;
			uiapp.fSyncTxt = getString(R.string.do_trying);
			what = 1;
		}

		boolean noUpd = false;
		if (isDisp && noUpd) { enabled.duringUpd = false; return; }

		/*
		 *	Reset the done flag for the requested update; the UI handler sets it again
		 *	when the update has been processed.
		 */
		
		util.fWhat = what;
		switch (what)
		{
			case 1 : {
				util.fIsDoneD = false;
				enabled.duringUpd = true;
				break;
			}
			case 2 : {
				util.fIsDoneS = false;
				break;
			}
			case 9 : {
				util.fIsDoneNT = false;
				break;
			}
			case 17 :
			case 18 : {
				util.fIsDoneB = false;
				break;
			}
			case 19 : {
				util.fIsDoneLU = false;
				break;
			}
			// Code 22 has no done flag, so the thread does not wait for it.
			case 22 : {
				break;
			}
			default  : {
				util.fIsDone = false;
				enabled.duringUpd = true;
				break;
			}
		}

		try
		{
			// The flag is reset before the message is sent, so the wait below cannot end on a true
			// value left over from an earlier update.
			main_util.fUpdateNow.sendEmptyMessage(what);
			boolean noDone = false;
			if (isDisp && noDone) { enabled.duringUpd = false; return; }
			// Each wait polls every 10 ms with no timeout, so this thread stays here until the
			// flag is set.
			switch (what)
			{
				case 1 : {
					while (!util.fIsDoneD) { sleep(10); };
					// The flag is cleared again once it has been seen, ready for the next update
					// of the same kind.
					util.fIsDoneD = false;
					enabled.duringUpd = false;
					break;
				}
				case 2 : {
					while (!util.fIsDoneS) { sleep(10); };
					util.fIsDoneS = false;
					break;
				}
				case 9 : {
					while (!util.fIsDoneNT) { sleep(10); };
					util.fIsDoneNT = false;
					break;
				}
				case 17 :
				case 18 : {
					while (!util.fIsDoneB) { sleep(10); };
					util.fIsDoneB = false;
					break;
				}
				case 19 : {
					while (!util.fIsDoneLU) { sleep(10); }	
					util.fIsDoneLU = false;	
					break;
				}
				case 22 : {
					break;
				}
				default  : {
					while (!util.fIsDone) { sleep(10); }
					util.fIsDone = false;
					enabled.duringUpd = false;
					break;
				}
			}
		}
		catch (InterruptedException e) { System.out.println("interrupted"); }

		// -1 marks that no update is pending any more.
		util.fWhat = -1;
		if (isWait) { try { sleep(1000); } catch (InterruptedException e) {} }
	}

	/**
	 * Checks the edition in use (pro when sw_type is 2). It checks the pro edition as well only
	 * when allowedUpdPRO is set and the edition is not pro, so fUpdPROVersion stays 0 otherwise.
	 * The results are logged in hex and then shown with UpdB(14).
	 */
	private void ChkForUpdates()
	{
		String TAG = TAG_S("ChkForUpdates");

		boolean isProVersion = enabled.sw_type == 2;

		util.fUpdVersion = util.CheckForUpdates(true, isProVersion, "");

		util.fUpdPROVersion = 0;
		if (enabled.allowedUpdPRO && !isProVersion)
		{
			util.fUpdPROVersion = util.CheckForUpdates(true, true, "");
		}

		util.Log_i(TAG, SDK_util.Apo("fUpdVersion", Integer.toHexString(util.fUpdVersion)) +
				SDK_util.ApoSl("fUpdPROVersion", Integer.toHexString(util.fUpdPROVersion)));

		UpdB(14);
	}

	/**
	 * Stores and persists the version, so that the next DoSyncSession uses it.
	 */
	private void UpdateSyncMLVersion(Context c, int v)
	{
		profile.syncMLVersion = v;
		util.UpdateProfile_DB(c);
	}

	private void Run_Session(Context c, int lCnt, int lMPS)
	{
		String TAG = TAG_S("Run_Session");
		short err = 0;
		int lType = 0;
		String tStart = util_time.Now8601(true);

		// The WiFi text has its spaces removed and the state appended: a name "My Net" becomes
		// "MyNet_" plus the state, and no name becomes "-_" plus the state.
		String tWifi = util_custom.WName(c);
		if (tWifi == null)
		{
			// A timed sync that requires WiFi and has none fails with LOCERR_NO_WIFI, and no
			// session is run.
			if (profile.tsync_wifiReq && enabled.duringTSync) { err = LOCERR_NO_WIFI; }

			tWifi = "-";
		}
		else
		{
			tWifi = SDK_util.ReplaceAll(tWifi, " ", "");
		}
		tWifi += "_" + util_custom.WState(c);

		if (err == 0)
		{
			Upd(TAG, "");									//clear the last status
			UpdB(2);
			err = uiapp.DoSyncSession();                    //Do the sync
			// A session that ends with LOCERR_RESTART gets exactly one more try.
			if (err == LOCERR_RESTART) { err = uiapp.DoSyncSession(); }  /* 2nd try */

			/*
			 *	SyncML version fallback
			 */

			int svSy = profile.syncMLVersion;
			boolean fb = (svSy == 0) || (svSy == 3);
			// The fallback only applies when the version is 0 or 3. Example: version 3 gives
			// LOCERR_BADURL, so version 2 is tried; BADURL again leads to version 1; if that
			// returns 0, version 1 is kept. If the last error is not 0, svSy is restored.
			fb = fb && ((err == LOCERR_BADURL) || (err == LOCERR_EMPTYANSWER) || (err == 10412));
			if (fb)
			{
				UpdateSyncMLVersion(c, 2);

				uiapp.fError = 0; Upd(TAG, getString(R.string.try_1_1)); try { sleep(1000); } catch (InterruptedException e) {}
				err = uiapp.DoSyncSession();

				if ((err == LOCERR_BADURL) || (err == LOCERR_EMPTYANSWER))
				{
					UpdateSyncMLVersion(c, 1);
					uiapp.fError = 0; Upd(TAG, getString(R.string.try_1_0)); try { sleep(1000); } catch (InterruptedException e) {}
					err = uiapp.DoSyncSession();
				}

				if (err != 0) { UpdateSyncMLVersion(c, svSy); }
			}
		}

		util.Log_i(TAG, "fError=" + uiapp.fError + " / err=" + err);

		// An error already set in uiapp.fError takes precedence over err. Error 20014 is replaced
		// by the temporary license status.
		if (uiapp.fError == 0) { uiapp.fError = err; }
		if (uiapp.fError == 20014)
		{
			uiapp.GetTmpLicenseStatus();
			uiapp.fError = uiapp.fLicenseStatus;
		}
		err = uiapp.fError;

		if (uiapp.fError != 0) { Upd(TAG, util_error.ErrText(c, uiapp.fError, false)); }

		String tEnd = util_time.Now8601(true);
		util.UpdateFilesCnt(true);

		/*
		 *	Log files (if requested)
		 */

		if (!((uiapp.fError == 20014) || (uiapp.fError == 20018)))
		{
			profile.disp_flags("Run_Session");

			// Logs are only sent when a flag asks for them and send_log.N_LogFiles() reports at
			// least one file.
			boolean sendLog = profile.logNext || profile.msgNext;
			if (sendLog || profile.logAll)
			{
				if (send_log.N_LogFiles() > 0)
				{
					uiapp.fError = 0;
					enabled.duringSendLogs = true;
					Upd(TAG, util.CurProfName(20, false) + getString(R.string.logs_sending));
					if (profile.logAll && !profile.logAsk)
					{
						// Log mode 0 applies to logAll without asking, and mode 2 to timed or
						// WSync sessions. In all other cases the thread waits for the main screen.
						send_log.fLogMode = 0;
					}
					else if (enabled.duringTSync || enabled.duringWSync)
					{
						send_log.fLogMode = 2;
					}
					else
					{
						/* wait until the main screen is available */
						for (int i = 0; (main_util.fA == null) && (about.fA == null); i++)
						{
							try { sleep(1000); } catch (InterruptedException e) {}
							// Logs each of the first ten waits and then every tenth one; the loop
							// ends early on fBreak or fAbort.
							if((i < 10) || (i % 10 == 0))
							{
								util.Log_i(TAG, "wait for main screen " +
										SDK_util.Parans(i) + " / fBreak=" + uiapp.fBreak + " / fAbort=" + uiapp.fAbort);
							}

							if (uiapp.fBreak || uiapp.fAbort) { break; }
						}

						if (uiapp.fBreak || uiapp.fAbort)
						{
							send_log.fLogMode = 3;
						}
						else
						{
							// UpdB(7) is only sent when logAsk is off and UpdB(6) left fLogMode at
							// 3. A false fDoit after it switches the mode to 2.
							UpdB(6);
							if (!profile.logAsk && (send_log.fLogMode == 3))
							{
								UpdB(7);
								if (!util.fDoit) { send_log.fLogMode = 2; }
							}
						}
					}

					lType = send_log.Send_Logs(c);
					enabled.duringSendLogs = false;
					// Sending logs cleared fError, so the session error is put back here.
					uiapp.fError = err;
				}
			}
		}

		/*
		 *	Log syncsession itself
		 */

		setup.std.WriteLogInfo(err, tStart, tEnd, tWifi, lCnt, lMPS, lType, enabled.duringTSync, uiapp.fSyID);
		// Blocks on fIsDoneLU until the UI side confirms code 19.
		UpdB(19);
	}

	private boolean Run_RealSession(Context c, int lCnt, int lMPS)
	{
		String TAG = TAG_S("Run_RealSession");
		boolean syncOK = true;
		SDK_util.TitleS("Sync Session START");
		// Counters are read at the start and written back at the end of each session (Cnt_Write).
		actives.Cnt_Read();
		UpdD(TAG, -1);
		enabled.disp_orange = false;
		uiapp.fError = 0;
		util.Log_i(TAG, "Init Datastores");
		// Only enabled datastores are initialised; disabled ones are skipped in every loop here.
		for (int n = 0; n < datastore.fDB.length; n++)
		{
			if(!datastore.fDB[n].enabled) { continue; }
			datastore.fDB[n].init();
		}

		// fDoit is set before UpdB(5) and is checked at the Run_Session gate, so if it is false
		// after that call, the session is skipped.
		util.fDoit = true;

		/*
		 *	Zapping
		 */

		if (!enabled.duringTSync && !enabled.duringWSync)
		{
			if (profile.dangerZapClient || profile.dangerZapServer) { UpdB(5); }
		}

		util.Log_i(TAG, "Preparing");
		String prep = getString(R.string.do_preparing) + " ...";
		for (int n = 0; n < datastore.fDB.length; n++)
		{
			if(!datastore.fDB[n].enabled) { continue; }
			datastore.fDB[n].s1_txt = prep;
		}

		// The next timed sync time is only computed for the first profile of a run (lMPS 0).
		if (enabled.duringTSync && lMPS == 0) {
			util.Log_i(TAG, "UpdNextTime");
			setup.tsync_timeInfo = util.NextTSync();
			main_util.UpdNextTime();
		}

		/*
		 *	Let's start
		 */

		util.Log_i(TAG, "Run_Session BEGIN " + SDK_util.Parans("fDoit=" + util.fDoit));
		if (util.fDoit)
		{
			Run_Session(c, lCnt, lMPS);
			profile.LogAdapt(true);
		}
		util.Log_i(TAG, "Run_Session END " + SDK_util.Parans("fError=" + uiapp.fError));

		// Only a missing WiFi counts as a failed sync here. Other errors still return true.
		if (uiapp.fError == LOCERR_NO_WIFI) { syncOK = false; }

		if (!syncOK)
		{
			uiapp.fError = 0; Upd(TAG, util.CurProfName());
		}

		profile.GetProfile();
		// Restores the last-sync texts when the screen will not replace them: for background
		// syncs, with no main screen, when fDoit is false, for error 20018 or for an HTTP error.
		// An empty lastSync shows the "never" text.
		if (enabled.duringTSync || enabled.duringWSync || (main_util.fA == null) || !util.fDoit || (uiapp.fError == 20018) || util_error.HttpError(uiapp.fError))
		{
			for (int n = 0; n < datastore.fDB.length; n++)
			{
				String lastSync = datastore.fDB[n].lastSync;
				if (SDK_util.empty(lastSync))
				{
					lastSync = getString(R.string.last_never);
				}
				else
				{
					lastSync = util_time.LDateTime(lastSync);
				}
				if (datastore.fDB[n].enabled)
				{
					datastore.fDB[n].s1_txt = getString(R.string.lastsync);
					datastore.fDB[n].s2_txt = lastSync;
				}
			}
		}
		// Clears any "preparing" text that nothing replaced during the session.
		for (int n = 0; n < datastore.fDB.length; n++)
		{
			if (!(datastore.fDB[n].enabled && datastore.fDB[n].s1_txt.equals(prep))) { continue; }
			datastore.fDB[n].s1_txt = "";
		}

		main_util.fUpdateNow.dotAdder.Init();
		UpdD(TAG, -1);
		actives.Cnt_Write();

		return syncOK;
	}

	/**
	 * Saves the current profile and loads the new one only when the IDs differ.
	 */
	private void ChangeProfile(int oldID, int newID)
	{
		String TAG = TAG_S("ChangeProfile");
		if (oldID != newID)
		{
			profile.UpdateProfile();
			profile.GetProfile(newID, false);
			SDK_util.Log_t(TAG, "profile: " + oldID + " => " + newID);
		}
	}

	/**
	 * once_n -1 changes nothing, 0 clears all log flags, and 1 forces a log for this one sync
	 * without asking.
	 */
	private void once_flags(int once_n)
	{
		if (once_n == 0)
		{
			profile.logNext = false;
			profile.msgNext = false;
			profile.logAsk = false;
			profile.logAll = false;
			profile.LogAdapt(false);
		}
		if (once_n == 1)
		{
			profile.logNext = true;
			profile.logAsk = false;
			profile.logAll = false;
			profile.LogAdapt(true);
		}
	}

	private boolean Run_MultiSession(Context c)
	{
		String TAG = TAG_S("Run_MultiSession");
		util.Log_i_BEGIN(TAG);
		profile.GetProfile();

		// lCnt identifies this sync run in the log records, and lMPS counts the profiles synced so
		// far.
		int lCnt = SDK_util.atoi(util.CreateNewID("lgn.txt", 0L));
		int lMPS = 0;
		util.mps_tot = 0;
		boolean isOnce = util.profile_once != null;
		boolean syncOK;

		// A run over several profiles and a one-time request both go through the profile loop.
		// Otherwise a single session runs.
		if (util.IsMPS() || isOnce)
		{
			syncOK = false;

			short mErr = 0;
			int sv = profile.curProfile;

			/* adaptive Sachen sichern: */

			int cur = sv;
			// The log flags of the starting profile are saved here and applied to each profile the
			// loop syncs.
			boolean svLog = profile.logNext || profile.logAll;
			boolean svMsg = profile.msgNext || profile.msgAll;
			boolean svAsk = profile.logAsk;
			boolean svAll = profile.logAll;

			SDK_util.TitleL("Multi profile sync BEGIN / sv=" + sv + " / lCnt=" + lCnt);
			ListIterator<multi_profile> ni;
			int once_n = -1;

			if (!isOnce)
			{
				ni = util.prof_hd.listIterator();
				util.mps_tot = util.prof_hd.size();
			}
			else
			{
				// A one-time request becomes a one-item list. once_n 0 or 1 targets the current
				// profile by name, and the request fields are cleared so it runs only once.
				LinkedList<multi_profile> prof_once = new LinkedList<multi_profile>();
				once_n = util.profile_once_n;
				if ((once_n == 0) || (once_n == 1)) { util.profile_once = "current profile"; }
				multi_profile mp = new multi_profile();
				mp.profileName = util.profile_once;
				prof_once.add(mp);
				ni = prof_once.listIterator();
				util.profile_once_n = -1;
				util.profile_once = null;
			}
			util.mps_nth = 0;
			while (ni.hasNext())
			{
				multi_profile mp = ni.next();
				// myProfile turns the list entry into a profile ID, with sv passed for it.
				int nx = mp.myProfile(sv);
				util.mps_nth++;
				util.Log_i(TAG, "profile=" + SDK_util.Apo(mp.profileName) + " / nx=" + nx + " / sv=" + sv);

				ChangeProfile(cur, nx); cur = nx;
				// Each profile's own flags are saved, the starting flags and once flags are
				// applied and persisted, and the saved values are put back after its session.
				boolean tmpLog = profile.logNext; profile.logNext = svLog;
				boolean tmpMsg = profile.msgNext; profile.msgNext = svMsg;
				boolean tmpAsk = profile.logAsk; profile.logAsk = svAsk;
				boolean tmpAll = profile.logAll; profile.logAll = svAll;
				once_flags(once_n);
				profile.UpdateProfile();										//Sichern
				profile.logNext = svLog;
				profile.msgNext = svMsg;
				once_flags(once_n);
				profile.disp_flags("Run_MultiSession");

				if (Run_RealSession(c, lCnt, lMPS)) { syncOK = true; }

				util.Log_i(TAG, "profile=" + SDK_util.Apo(mp.profileName) + " / syncOK=" + syncOK + " / fError=" + uiapp.fError);
				// The first non-zero error of any profile becomes the result of the whole run.
				if (mErr == 0) { mErr = uiapp.fError; }

				lMPS++;

				profile.logNext = tmpLog;
				profile.msgNext = tmpMsg;
				profile.logAsk = tmpAsk;
				profile.logAll = tmpAll;

				// A user suspend or abort stops the loop, so the remaining profiles are not
				// synced.
				if ((uiapp.fError == LOCERR_USERSUSPEND) || (uiapp.fError == LOCERR_USERABORT))
				{
					break;
				}
			}
			// Switches back to the starting profile and refreshes the counters and display if it
			// had changed.
			ChangeProfile(cur, sv);

			if (cur != sv)
			{
				actives.Cnt_Read();
				UpdD(TAG, -1);
			}

			// One-time log requests are cleared unless logAll is set.
			if (!profile.logAll)
			{
				profile.logNext = false;
				profile.msgNext = false;
				profile.UpdateProfile();
			}

			uiapp.fError = mErr;
			if (uiapp.fError != 0) { Upd(TAG, util_error.ErrText(c, uiapp.fError, false)); }
			util.mps_tot = 0;

			util.Log_i_END(TAG);
			SDK_util.TitleL("Multi profile sync END / syncOK=" + syncOK + " fError=" + uiapp.fError);
		}
		else
		{
			syncOK = Run_RealSession(c, lCnt, lMPS);
		}
		return syncOK;
	}

	/**
	 * duringSession is cleared first, so that after UpdB returns the run loop waits for the next
	 * request.
	 */
	private void updateWithReason(int why, String reason)
	{
		enabled.duringSession = false;

		String TAG = TAG_S("UpdT");
		util.Log_i(TAG, reason + " / what=" + why);

		UpdB(why);
	}

	@Override
	public void run()
    {
        String TAG = TAG_S("run");

        util.Log_i(TAG, "Sync thread started");
        Context c = util.validContext();
        PowerManager pm = (PowerManager)c.getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wal = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SyncSession");
		WifiManager wm = util_custom.WMgr(c);
        WifiManager.WifiLock wil = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "SyncSession");

        // first prevents the locks from being released before they have been acquired once.
        boolean syncOK; boolean first = true; boolean svWifiEnabled = false; boolean wifiTSync = false; enabled.duringSession = false;
		while (true)
		{
			// Each pass starts with the timed and WSync flags cleared, and sends UpdB(2).
			enabled.duringTSync = false; enabled.duringWSync = false; UpdB(2);
			if (!first)
			{	
				// WiFi is only switched off again when this thread switched it on for a timed
				// sync.
				if (wifiTSync && !svWifiEnabled)
				{
					wm.setWifiEnabled(false);
				}
				wal.release();
				wil.release();
				util.Log_i(TAG, "Power/WiFi released");
			}

			// Polls every 100 ms until a session is requested.
			try { while (!enabled.duringSession) { sleep(100); } } catch (InterruptedException e) { }
			wal.acquire();
			wil.acquire();
			util.Log_i(TAG, "Power/WiFi acquired: " + util_custom.WName(c) + " " + util_custom.WState(c));

			wifiTSync = profile.tsync_wifiReq && enabled.duringTSync;
			if (wifiTSync)
			{	/* timed sync requires WiFi */
				int i = 0;
				svWifiEnabled = wm.isWifiEnabled();
				if (!svWifiEnabled)
				{
					// Makes up to 30 attempts one second apart, stopping on success or when a
					// SecurityException shows that enabling WiFi is not allowed.
					for (i = 0; i < 30; i++)
					{
						try
						{
							if (wm.setWifiEnabled(true)) { break; }
						}
						catch (SecurityException e)
						{
							util.Log_i(TAG, "not allowed to enable WiFi");
							break;
						}
						try { sleep(1000); } catch (InterruptedException e) {}
					}
				}
    			util.Log_i(TAG, "req=" + profile.tsync_wifiReq + " / tsync=" + enabled.duringTSync + " / svWifi=" + svWifiEnabled + " enabled=" + wm.isWifiEnabled() + " i=" + i);
			}
			enabled.wantToRun = false; first = false;

			// Each pending request clears its own flag, shows its update code and starts the next
			// pass without syncing.
			if (enabled.duringLicense)
			{
				enabled.duringLicense = false;
				updateWithReason(10, "License not valid");
				continue;
			}
			if (enabled.duringSrvSettings)
			{
				enabled.duringSrvSettings = false;
				updateWithReason(15, "Server settings not done");
				continue;
			}
			if (enabled.duringDB_Disabled)
			{
				enabled.duringDB_Disabled = false;
				updateWithReason(16, "All DS disabled");
				continue;
			}

			if (enabled.duringApplyTmp)
			{
				enabled.duringApplyTmp = false;
				updateWithReason(11, "Apply for tmp license");
				util.ApplyForTmpLicense();
				UpdB(12);
				continue;
			}

			if (enabled.duringDownDoc)
			{
				enabled.duringDownDoc = false;
				updateWithReason(13, "Download Docu");
				continue;
			}

			// duringSession is cleared directly because ChkForUpdates does not clear it.
			if (enabled.duringChkUpd)
			{
				enabled.duringChkUpd = false;
				enabled.duringSession = false;
				util.Log_i(TAG, "Check for updates");
				ChkForUpdates();
				continue;
			}

			syncOK = Run_MultiSession(c);
			// lastAlarm records the time of the last successful sync and is saved to "lst.txt"
			// below.
			if (syncOK) { util.lastAlarm = SDK_util.Now(); }

			setup.std.UpdateTasksCnt(true);
			util.UpdateNotesCnt(true);
			util.UpdateFilesCnt(true);
			enabled.duringSession = false; enabled.duringWSync	= false;

			// After a timed sync, a successful run is stored as the last automatic sync, and the
			// next time is recalculated and shown.
			if (enabled.duringTSync)
			{
				enabled.duringTSync = false;
				util.Log_i(TAG, "UpdNextTime: timedSync=" + profile.tsync_on);
				if (syncOK)
				{
					util.lastAutoSync = util.lastAlarm;
					SDK_util.VA_Write("lat.txt", util.lastAutoSync + "", false);
				}
				setup.tsync_timeInfo = util.NextTSync();
				util.Log_i(TAG, "timeInfo=" + setup.tsync_timeInfo);
				main_util.UpdNextTime();
			}

			util.StopService(util.alarm_receiver_fC, setup.tsync_service_class);

			if (syncOK) { SDK_util.VA_Write("lst.txt", util.lastAlarm + "", false); }

			SDK_util.TitleS("Sync Session END");
		}
    }
}
