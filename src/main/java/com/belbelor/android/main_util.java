/*
 * Runs the main screen and the sync engine of the Android client, with every piece of state held
 * in static fields. onCreate loads the native library and picks a branding-specific helper. The
 * first time, it calls ConnectEngine, which fills setup, enabled and profile from resources and
 * small stored text files, opens the engine and starts three background threads; on market builds
 * a license check follows. fA holds the current activity: onCreate and onResume set it, onDestroy
 * clears it, and click handlers and doSync act through it. onResume refreshes counts, titles and
 * block widths and may raise one warning. The Upd* methods pass display updates on to the shared
 * sync_thread.
 */
package com.belbelor.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.ServerManagedPolicy;
import com.belbelor.R;
import com.belbelor.SDK_util;
import com.belbelor.VAR_String;
import com.belbelor.android.choice.ask_updateSW;
import com.belbelor.android.choice.base_choice;
import com.belbelor.android.choice.ok_finish;
import com.belbelor.android.qaleido.Specific_Qaleido;
import com.belbelor.android.lorlenex.Specific_Lorlenex;
import com.belbelor.android.synthesis.Specific_Synthesis;
import com.belbelor.android.viadeo.Specific_Viadeo;
import com.belbelor.custom;
import com.belbelor.dat_entry;
import com.belbelor.datastore;
import com.belbelor.enabled;
import com.belbelor.interface_specific;
import com.belbelor.profile;
import com.belbelor.setup;
import com.belbelor.syerror;
import com.belbelor.sync_dbapidef;
import com.belbelor.uiapp;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * Every member is static. The interfaces supply constants such as the DB_Error code that
 * ConnectEngine returns; the method of the same name is a separate member.
 */
public class main_util implements sync_dbapidef,syerror {
	private static final String TAG_C = "main_util";
	/**
	 * Copied into setup.buildNr and passed to each ok_finish dialog shown here.
	 */
	private static final int BuildNumber = 16;
	/**
	 * Builds log tags such as "main_util.onCreate".
	 */
	private static String TAG_S(String aFn) { return TAG_C+"."+aFn; }

	/**
	 * The main activity in use. onCreate sets it only when aFromMain, onResume sets it while the
	 * engine is connected, and onDestroy sets it to null, so anonymous listeners use whichever
	 * activity is current rather than the one that created them.
	 */
	public static Activity fA = null;
	/**
	 * Set by onCreate on the first load and again by ConnectEngine.
	 */
	public static Context fC = null;

	public static Activity fFinish = null;

	/**
	 * Makes CreateScreenShots do its work only once per process.
	 */
	private static boolean first = true;
	/**
	 * onCreate sets this and onResume clears it. The first resume after a create therefore skips
	 * the "during tsync -> finish" branch.
	 */
	private static boolean fromCreate = false;
	/**
	 * Built in onCreate and shared by all nine block long-click listeners; each press loads its
	 * own datastore into it before showing it.
	 */
	private static sel_sync fSelSync = null;
	private static base_choice fSelOn = null;
	/**
	 * Toggled by a title-bar click; MainTitle shows the version when it is true and the app title
	 * when it is false.
	 */
	private static boolean fShowV = false;

	/**
	 * Both are built by SetupMarket and used by doCheck, so SetupMarket must run first or
	 * checkAccess is called on null.
	 */
	private static LicenseCheckerCallback mLicChkCB = null;
	private static LicenseChecker mChecker = null;
	
	/**
	 * The three threads are started only inside ConnectEngine. A Java Thread may be started only
	 * once, so that path must not run twice in one process.
	 */
	public static sync_update fUpdateNow = new sync_update();
	public static sync_thread fThread = new sync_thread();
	private static sync_blink fBlink = new sync_blink();
	private static sync_counters fCount = new sync_counters();
	/**
	 * Each wrapper passes one fixed code to fThread.UpdB, so callers never deal with the numbers
	 * themselves.
	 */
	public static void UpdStatus() { fThread.UpdB(2); }
	public static void UpdWait() { fThread.UpdB(8); }
	public static void UpdNextTime() { fThread.UpdB(9); }
	public static void UpdTSync() { fThread.UpdB(17); }
	public static void UpdTSyncOffs() { fThread.UpdB(18); }
	public static void UpdCounters_Z() { fThread.UpdB(20); }
	public static void UpdCounters() { fThread.UpdB(21); }
	public static void UpdScreenShot() { fThread.UpdB(22); }

	/**
	 * The one-argument form passes -1 as the value.
	 */
	public static void UpdD(String aRes) { fThread.UpdD(aRes,-1); }
	public static void UpdD(String aRes,int aVal) { fThread.UpdD(aRes,aVal); }
	public static void Upd(String aStr1,String aStr2) { fThread.Upd(aStr1,aStr2); }
	public static void Upd(String aStr,int aRes) { fThread.Upd(aStr,aRes); }
	public static void Upd(String aStr1,int aVal,String aStr2) { fThread.Upd(aStr1,aVal,aStr2); }
	public static void Upd(String aStr,int aVal,int aRes) { fThread.Upd(aStr,aVal,aRes); }

	/**
	 * Passes code 3 when aRetry is true and 4 otherwise.
	 */
	public static void UpdSendLogs(boolean aRetry) { fThread.UpdB(aRetry ? 3 : 4); }
	/**
	 * The true argument is the same finish flag that ValidLicense passes as aFinish.
	 */
	private static void DB_Error(String a_titleTxt) {
		new ok_finish().call(fA,a_titleTxt,BuildNumber,true);
	}
	/**
	 * Returns 0 on success or the error code from the engine. Static configuration is filled in
	 * before uiapp.Connect_Engine is called. If that call fails, only a log line is written: no
	 * stored preferences are read, no threads start, and the code goes back to onCreate, which
	 * then returns early.
	 */
	private static short ConnectEngine(Context aC) {
		String TAG = TAG_S("ConnectEngine");
		SDK_util.TitleL("BEGIN "+TAG);
		fC = aC;
		setup.isAndroid = true;
		setup.isMobile = true;
		setup.buildNr = BuildNumber;
		setup.debugFlags = -17;
		setup.raw_config = R.raw.android_client;
		setup.raw_license = R.raw.license;
		setup.title_txt = R.id.title;
		setup.title_bar = R.id.title_bar;
		util.SetupValues(aC);
		util_custom.GetCustomInfo(aC);
		uiapp.fConfigXML = raw_resources.GetConfigRsc(aC);

		short err = uiapp.Connect_Engine();
		if (err != 0)
			SDK_util.Log_t(TAG,"Can't connect: err="+err);
		else {
			if (setup.licenseReq)
				raw_resources.GetLicenseRsc(aC);
			
			// sw_type defaults to 1. The hardcoded checks run in the order LITE, CAL, PRO and the
			// first match wins, so a LITE build is 0 even if the later checks would also match.
			boolean remLicense = false;
			enabled.sw_type = 1;
			if (util.Hardcoded_LITE(aC))
				enabled.sw_type = 0;
			else if (util.Hardcoded_CAL(aC))
				enabled.sw_type = 3;
			else if (util.Hardcoded_PRO(aC))
				enabled.sw_type = 2;
			SDK_util.Log_t(TAG,"prod_flag="+SDK_util.Apo(util.RS(aC,R.string.prod_flag))+" / sw_type="+enabled.sw_type+" / app="+enabled.AppType()+" / lic="+enabled.LicenseType());
			// On PRO builds, a pup.txt holding "remove_license" is a one-shot command. The file is
			// emptied so it acts once, licenseCode becomes "X", and remLicense stops GetLicense
			// below from loading the stored license back over it.
			if (enabled.sw_type == 2) {
				String v = SDK_util.VA_Read("pup.txt");
				SDK_util.Log_t(TAG,"PRO action="+SDK_util.Apo(v));
				if (v.equals("remove_license")) {
					SDK_util.VA_Write("pup.txt","",true);
					setup.licenseCode = "X";
					remLicense = true;
				}
			}

			profile.serverUsr = SDK_util.USR_Read();
			profile.pName = profile.Initial_ProfileName();
			profile.astridTasks = SDK_util.VA_ReadBo("ast.txt");
			// Keeps the value read from ast.txt for the log line, because Astrid_N may change
			// profile.astridTasks; onResume depends on the same possibility.
			boolean svAst = profile.astridTasks;
			// Stays -1 unless the tasks datastore is accessible and Astrid tasks are turned on.
			int n_ast = -1;
			if (( datastore.fDB[2].accessible ) && ( profile.astridTasks )) {
				n_ast = util.Astrid_N(aC, false);
			}
			SDK_util.Log_t(TAG,"Astrid="+svAst+"/"+profile.astridTasks+" n="+n_ast);

			if (!remLicense)
				uiapp.GetLicense();
			// Runs whether or not the stored license was loaded.
			reg_temp.GetTmpLicense(false);
			uiapp.AssignPlugins();
				
			// preferences
			enabled.disp_fullTasks = !SDK_util.VA_ReadBo("tto.txt");
			enabled.tasks_sort_by = SDK_util.VA_ReadI("tsb.txt");
			enabled.disp_fullNotes = !SDK_util.VA_ReadBo("nto.txt");
			enabled.disp_active_ds = SDK_util.VA_ReadBo("ads.txt");
			enabled.disp_chg_log = SDK_util.VA_ReadBo("ldc.txt");
			enabled.multiProfileSync = SDK_util.VA_ReadBo("mpo.txt");
			enabled.direct_ne = SDK_util.VA_ReadBo("dne.txt");
			enabled.direct_te = SDK_util.VA_ReadBo("dte.txt");
			enabled.marketToken = SDK_util.VA_Read("tok.txt");

			// spec_profile
			setup.hours_BDAY = SDK_util.VA_Read("brt.txt");
			setup.hours_TASK = SDK_util.VA_Read("trt.txt");
			util.setup_alt_org(SDK_util.VA_Read("org.txt"));
			setup.supportMail = SDK_util.VA_Read("sup.txt");
			enabled.summaryFilterTxt = SDK_util.VA_Read("flt.txt");
			
			// The default is "10". A trailing "R" sets logd_R and is cut off before parsing. For
			// example, "25R" gives logd_R true and logd_cnt 25, while a missing file gives "10",
			// false and 10.
			String s = SDK_util.VA_Read("llc.txt","10",false);
			setup.logd_R = SDK_util.SameEnd(s,"R");
			if (setup.logd_R)
				s = SDK_util.CutEnd(s,"R");
			setup.logd_cnt = SDK_util.atoi(s);

			datastore ds = datastore.fDB[2];
			ds.kDisp = SDK_util.VA_ReadBo("dct.txt");
			// The widget mode for tasks and notes defaults to 1 when no value is stored.
			ds.kWidgetMode = SDK_util.VA_ReadI("wct.txt",1);

			ds = datastore.fDB[4];
			ds.kWidgetMode = SDK_util.VA_ReadI("wcn.txt",1);
			
			int vv,foVal;
			// A stored 0 is treated as 3. G is forced for 2 or 4 and O for 3 or 4: 0 gives O only,
			// 4 gives both, and 1 gives neither.
			foVal = SDK_util.VA_ReadI("uid.txt");
			vv = foVal;
			if (vv == 0) vv = 3;
			enabled.forced_uid_G = (( vv == 2 )||( vv == 4 ));
			enabled.forced_uid_O = (( vv == 3 )||( vv == 4 ));
			SDK_util.Log_t(TAG,"forced_uid_G="+enabled.forced_uid_G+" / forced_uid_O="+enabled.forced_uid_O+" / foVal="+foVal);

			// The profile list is rebuilt from scratch. sysynclib_mps.txt is read first, and
			// mps.txt only when that returns null. Each line becomes one multi_profile with only
			// its name set.
			util.prof_hd = new LinkedList<multi_profile>();
			ArrayList<String> sl = SDK_util.L_Read("sysynclib_mps.txt",true,false);
			if (sl == null)
				sl = SDK_util.L_Read("mps.txt",true,false);
			if ( sl != null ) {
				for (ListIterator<String> ni=sl.listIterator(); ni.hasNext(); ) {
					String v = ni.next(); 
					multi_profile mp = new multi_profile();
					mp.profileName = v;
					util.prof_hd.add(mp);
				}
			}

			// fix detection of calendar DB
			if (datastore.fDB[1].accessible) {
				// The calendar datastore is marked inaccessible only when no calendars come back
				// and the index is negative. Either condition alone leaves it accessible. The code
				// expects at least one entry in d.
				dat_entry [] d = util.GetEntries(util.CALS_URI(),"",util.CALS_FIELDS());
				int len = d[0].value.length;
				SDK_util.Log_t(TAG,"#calendars="+len+" / index="+d[0].index);
				if (( len == 0 )&&( d[0].index < 0 ))
					datastore.fDB[1].accessible = false;
			}

			// count tasks
			if (datastore.fDB[2].accessible) {
				ds = datastore.fDB[2];
				VAR_String eTxt = new VAR_String();
				// With Astrid tasks on, the count from Astrid_N replaces the engine count. Any
				// error text from TasksCnt ends the connect before OpenEngine: a dialog is shown,
				// engineConnected becomes false, and the threads are not started.
				ds.cX = setup.std.TasksCnt(ds.kWidgetMode,eTxt);
				if ( profile.astridTasks ) ds.cX = n_ast;
				if (!SDK_util.empty(eTxt.value)) {
					DB_Error(eTxt.value);
					setup.engineConnected = false;
					return DB_Error;
				}
			}
			// Index 3 is the SMS datastore (see AssignResources). It stays accessible only if
			// custom.imei is non-empty.
			if (datastore.fDB[3].accessible) {
				datastore.fDB[3].accessible = !SDK_util.empty(custom.imei);
			}

			// A failure here is only logged. Timestamps are still read and threads are still
			// started, and this err is what the method returns, so onCreate stops after it.
			err = uiapp.OpenEngine();
			if (err == 0) {
				SDK_util.Log_t(TAG,"Engine connected / tsync="+enabled.tsync_avail);

				util.Align_ProfileDB(aC,true);
			}
			else
				SDK_util.Log_t(TAG,"Can't open engine: err="+err);

			util.lastAlarm = SDK_util.atol(SDK_util.VA_Read("lst.txt"));
			util.lastAutoSync = SDK_util.atol(SDK_util.VA_Read("lat.txt"));

			// A stored 0 or a missing value means no check day has been saved. In that case a
			// check is scheduled seven days after today's Julian day number; otherwise the stored
			// day is used as it is.
			int chk = SDK_util.atoi(SDK_util.VA_Read("cku.txt","",true));
			if (chk == 0) {
				util.AdaptUpd(SDK_util.JulianDayNumber()+7);
			} else
				uiapp.fChkUpdateDay = chk;

			fThread.start();
			fBlink.start();
			fCount.start();
			SDK_util.TitleL("END "+TAG);
		}
		return err;
	}

	/**
	 * Copies one datastore's view and string ids into it, so generic code such as dsResumeDB can
	 * find a datastore's views from its index alone.
	 */
	private static void Assign_DS_Rsc(
			datastore aDS,
			int R_id_icon,
			int R_id_title,
			int R_status,
			int R_status2,
			int R_cnt,
			int R_string,
			int R_block,
			int R_subblock,
			int R_set_icon,
			int R_set_name,
			int R_set_on,
			int R_set_mode,
			int R_set,
			int R_set_block) {
		aDS.id_icon = R_id_icon;
		aDS.id_title = R_id_title;
		aDS.id_s1 = R_status;
		aDS.id_s2 = R_status2;
		aDS.id_cnt = R_cnt;
		aDS.id_dispNm = R_string;
		aDS.id_block = R_block;
		aDS.id_subblock = R_subblock;
		aDS.id_set_icon = R_set_icon;
		aDS.id_set_name = R_set_name;
		aDS.id_set_on = R_set_on;
		aDS.id_set_mode = R_set_mode;
		aDS.id_set = R_set;
		aDS.id_set_block = R_set_block;
	}
	/**
	 * Fixes the index order of datastore.fDB: 0 contacts, 1 events, 2 tasks, 3 SMS, 4 notes, 5
	 * raw, 6 files, 7 docs, 8 example. ConnectEngine and onResume rely on these indices, and the
	 * long-click loops in onCreate assume exactly nine entries.
	 */
	public static void AssignResources() {
		// individual values depend on layout
		Assign_DS_Rsc(datastore.fDB[0],	R.id.contacts_icon,R.id.contacts,R.id.contacts_status,R.id.contacts_status2,R.id.contacts_cnt,R.string.contacts,
		                                                    R.id.contacts_block,R.id.contacts_subblock,
		                                                    R.id.set_contacts_icon,R.id.set_contacts_name,R.id.set_contacts_on,R.id.set_contacts_mode,R.id.set_contacts_sel,
		                                                    R.id.set_contacts_block);
		Assign_DS_Rsc(datastore.fDB[1],		R.id.events_icon,R.id.events,R.id.events_status,R.id.events_status2,R.id.events_cnt,R.string.events,
				                                            R.id.events_block,R.id.events_subblock,
				                                            R.id.set_events_icon,R.id.set_events_name,R.id.set_events_on,R.id.set_events_mode,R.id.set_events_sel,
                                                            R.id.set_events_block);
		Assign_DS_Rsc(datastore.fDB[2],		R.id.tasks_icon,R.id.tasks,R.id.tasks_status,R.id.tasks_status2,R.id.tasks_cnt,R.string.tasks,
		                                                    R.id.tasks_block,R.id.tasks_subblock,
		                                                    R.id.set_tasks_icon,R.id.set_tasks_name,R.id.set_tasks_on,R.id.set_tasks_mode,R.id.set_tasks_sel,
                                                            R.id.set_tasks_block);
		Assign_DS_Rsc(datastore.fDB[3],			R.id.sms_icon,R.id.sms,R.id.sms_status,R.id.sms_status2,R.id.sms_cnt,R.string.sms,
				                                            R.id.sms_block,R.id.sms_subblock,
				                                            R.id.set_sms_icon,R.id.set_sms_name,R.id.set_sms_on,R.id.set_sms_mode,R.id.set_sms_sel,
                                                            R.id.set_sms_block);
		Assign_DS_Rsc(datastore.fDB[4],		R.id.notes_icon,R.id.notes,R.id.notes_status,R.id.notes_status2,R.id.notes_cnt,R.string.notes,
		                                                    R.id.notes_block,R.id.notes_subblock,
		                                                    R.id.set_notes_icon,R.id.set_notes_name,R.id.set_notes_on,R.id.set_notes_mode,R.id.set_notes_sel,
                                                            R.id.set_notes_block);
		Assign_DS_Rsc(datastore.fDB[5],			R.id.raw_icon,R.id.raw,R.id.raw_status,R.id.raw_status2,R.id.raw_cnt,R.string.raw,
		                                                    R.id.raw_block,R.id.raw_subblock,
				                                            R.id.set_raw_icon,R.id.set_raw_name,R.id.set_raw_on,R.id.set_raw_mode,R.id.set_raw_sel,
                                                            R.id.set_raw_block);
		Assign_DS_Rsc(datastore.fDB[6],		R.id.files_icon,R.id.files,R.id.files_status,R.id.files_status2,R.id.files_cnt,R.string.files,
		                                                    R.id.files_block,R.id.files_subblock,
				                                            R.id.set_files_icon,R.id.set_files_name,R.id.set_files_on,R.id.set_files_mode,R.id.set_files_sel,
                                                            R.id.set_files_block);
		Assign_DS_Rsc(datastore.fDB[7],		R.id.docs_icon,R.id.docs,R.id.docs_status,R.id.docs_status2,R.id.docs_cnt,R.string.docs,
		                                                    R.id.docs_block,R.id.docs_subblock,
				                                            R.id.set_docs_icon,R.id.set_docs_name,R.id.set_docs_on,R.id.set_docs_mode,R.id.set_docs_sel,
                                                            R.id.set_docs_block);
		Assign_DS_Rsc(datastore.fDB[8],		R.id.example_icon,R.id.example,R.id.example_status,R.id.example_status2,R.id.example_cnt,R.string.example,
		                                                    R.id.example_block,R.id.example_subblock,
				                                            R.id.set_example_icon,R.id.set_example_name,R.id.set_example_on,R.id.set_example_mode,R.id.set_example_sel,
                                                            R.id.set_example_block);
	}

	/**
	 * Blocks tsync and clears androidResponse and fLicenseErr, so any later reply starts from a
	 * known state. When the stored token count is above 5, it replays it through LicChkCB.Execute.
	 * It then asks the checker, which answers asynchronously through mLicChkCB.
	 */
	public static void doCheck() {
		String TAG = TAG_S("doCheck");
		SDK_util.Log_t(TAG,"!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		// block tsync
		enabled.tsync_blocked = true;
		SDK_util.Log_t(TAG,"tsync_blocked="+enabled.tsync_blocked);

		int n = LicChkCB.TokenN();
		if (enabled.marketTokenDisp)
			SDK_util.Log_t(TAG,"token="+n);
		enabled.androidResponse = false;
		uiapp.fLicenseErr = "";
		if ( n > 5 )
			LicChkCB.Execute("token",false,true,n,false);
		mChecker.checkAccess(mLicChkCB);
		SDK_util.Log_t(TAG,"tsync_blocked="+enabled.tsync_blocked);
	}
	/**
	 * Builds a new callback and a new LicenseChecker on every call. The policy's stored data is
	 * keyed to the salt, the package name and the device's ANDROID_ID, so it does not carry over
	 * to another device or package.
	 */
	private static void SetupMarket(Context aC) {
		String TAG = TAG_S("SetupMarket");
		SDK_util.Log_t(TAG,"!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		SDK_util.Log_t(TAG,"pkg="+SDK_util.Apo(setup.pkgName));

		String deviceID = Settings.Secure.getString(aC.getContentResolver(),Settings.Secure.ANDROID_ID);
		SDK_util.Log_t(TAG,"deviceID="+deviceID);
		mLicChkCB = new LicChkCB();
		mChecker = new LicenseChecker(aC,new ServerManagedPolicy(aC,new AESObfuscator(setup.salt,setup.pkgName,deviceID)),setup.publicKey);
		SDK_util.Log_t(TAG,"DONE");
	}
	/**
	 * Always returns true. While a delete-all is running, it only shows a wait message. On market
	 * builds with no usable license code, the session still runs, after which the UI blocks are
	 * reset and a fresh license check is started.
	 */
	public static boolean doSync(String aSyID) {
		String TAG = TAG_S("doSync");

		if (enabled.duringDelAll())
			new ok_finish().call(fA,R.string.del_wait);
		else {
			boolean check = false;
			enabled.disp_orange = true;
			if (enabled.androidMarket) {
				// Only an empty code or the fixed all-X pattern counts as unlicensed;
				// androidResponse is marked true for any other code.
				check = ( setup.licenseCode.equals("")||setup.licenseCode.equals("XXXX-XXXX-XXXX-XXXX") );
				enabled.androidResponse = !check;
				enabled.wantToRun = check;
				uiapp.fSyncTxt = "..";
				uiapp.fError = 0;
				fUpdateNow.TxDisp(false);
			}
			uiapp.RunSyncSession(aSyID);
			// Skipped when no activity is current, because the block reset and SetupMarket both
			// need one.
			if (( check )&&( fA != null )) {
				main_util.dsResumeAll(main_util.fA);
				SDK_util.Log_t(TAG,"check again");
				SetupMarket(main_util.fA);
				doCheck();
				uiapp.fSyncTxt = "....";
				uiapp.fError = 0;
				fUpdateNow.TxDisp(false);
			}
			// After a critical error, the connection in use is closed, the SSL one or the plain
			// one depending on fUseSSL, and isConn is cleared.
			if ( uiapp.fCritical )	{
				SDK_util.Log_t(TAG,"onClick: fUseSSL="+uiapp.fUseSSL);
				if (uiapp.fUseSSL)
					uiapp.fsConn.disconnect();
				else
					uiapp.fConn.disconnect();
				uiapp.isConn = false;
			}
		}
		return true;
	}
	
	/**
	 * Branding 2 to 8 each map to a fixed helper. Any other value, which here means 0 or 1, falls
	 * to the default built from aSW_type with false. Every branch creates an object, so the result
	 * is never null.
	 */
	private static interface_specific Specific(int aBranding,int aSW_type) {
		interface_specific isp = null;
		switch (aBranding) {
		case 2:	isp = new Specific_Synthesis(1,true); break;
		case 3:	isp = new Specific_Synthesis(2,true); break;
		case 4:	isp = new Specific_Lorlenex(); break;
		case 5:	isp = new Specific_Qaleido(); break;
		case 6:	isp = new Specific_Synthesis(0,true); break;
		case 7:	isp = new Specific_Synthesis(3,true); break;
		case 8:	isp = new Specific_Viadeo(); break;
		default: isp = new Specific_Synthesis(aSW_type,false); break;
		}
		return isp;
	}
	
	/**
	 * Returns false without a dialog during a session, and true when neither market licensing nor
	 * a license is required. Otherwise, true needs DispRegistration to return 0, a usable code on
	 * market builds, and, when aPRO is set, a PRO or CAL build. On every other path an error
	 * dialog is shown and false is returned.
	 */
	public static boolean ValidLicense(Activity a,boolean aPRO,boolean aFinish) {
		boolean ok = false;
		String TAG = TAG_S("ValidLicense");
		if ( !enabled.duringSession ) {
			if (( !enabled.androidMarket )&&( !setup.licenseReq ))
				ok = true;
			else {
				short dErr = util.DispRegistration(a);
				SDK_util.Log_t(TAG,"dErr="+dErr+" / resp="+enabled.androidResponse);
				if (dErr == 0) {
					boolean invalid = ( enabled.androidMarket )&&
							( ( setup.licenseCode.equals("") )||( setup.licenseCode.equals("XXXX-XXXX-XXXX-XXXX") ) );
					// Preset so that a market build with an unusable code reports 20018. A failed
					// PRO requirement overrides it with 20053.
					dErr = 20018;
					if (aPRO)
						if (( !enabled.IsPRO() )&&( !enabled.IsCAL() )) {
							dErr = 20053;
							invalid = true;
						}
					if ( !invalid )
						return true;
				}
				// A nonzero code from DispRegistration is reported as it is. Only 20018 on a
				// market build with no reply yet becomes 20052.
				if ( ( dErr == 20018 )&&
						( enabled.androidMarket ) &&
						( !enabled.androidResponse ) )
					dErr = 20052;
				String title = util_error.ErrText(a,dErr,false);
				new ok_finish().call(a,title,BuildNumber,aFinish);
			}
		}
		return ok;
	}
	/**
	 * Both short forms act as the main activity; the first uses software type 1.
	 */
	public static void onCreate(Context aC) { onCreate(aC,true,true,1); }
	public static void onCreate(Context aC,int aSW_type) { onCreate(aC,true,true,aSW_type); }
	/**
	 * aFromMain builds the main layout and its listeners. aAsActivity requires aC to be an
	 * Activity, because it is cast below. The library load, ConnectEngine and the market setup run
	 * only while setup.engineConnected is false.
	 */
	public static void onCreate(Context aC,boolean aFromMain,boolean aAsActivity,int aSW_type) {
		String TAG = TAG_S("onCreate");
		util.Log_i_BEGIN(TAG);
		
		SDK_util.log_class = new LAndroid();

		setup.AssignPkg(aC.getPackageName());
		if (!setup.engineConnected) {
			SDK_util.Log_t(TAG,"load Synthesis C++ engine library");
			System.loadLibrary("synthesis_client");
			String s = "";
			PackageInfo pi = null;
			try {
				// If the package is not found, s stays empty and that is what is passed to
				// VersionNr.
				pi = aC.getPackageManager().getPackageInfo(setup.pkgName,0);
				s = pi.versionName;
			} catch (PackageManager.NameNotFoundException e) {  }
			setup.prgVersion = SDK_util.VersionNr(s,3); // client related overwrites lib related info here!

			uiapp.fReporting = new sync_reporting();
			AssignResources();
			fC = aC;
			setup.pro.SetupAlarm(false,true);
		}
		fromCreate = true;

		Activity a = null;
		ImageButton ib = null;
		Button sb = null;
		// The casts to Activity and to each view type assume the main layout's ids are present.
		if (aAsActivity) {
			a = (Activity)aC;
			SDK_util.Log_t(TAG,"asActivity");

			if (aFromMain) {
				fA = a;
				screenshot.prep(a);
				a.setContentView(R.layout.main);

				TextView tv = (TextView)a.findViewById(R.id.registered_text);
				// Uses width 100 when util.is_fr() is true and 88 otherwise.
				util_disp.setW(a,tv,( util.is_fr() ) ? 100 : 88);

				LinearLayout l = (LinearLayout)a.findViewById(R.id.title_bar);
				l.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						fShowV = !fShowV;
						util_disp.SetTextView(fA,R.id.title,MainTitle(fA,fShowV));
					}
				});
	
				ib = (ImageButton)a.findViewById(R.id.syncicon);
				ib.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						doSync("I");
					}
				});
	
				sb = (Button)a.findViewById(R.id.sync);
				sb.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						doSync("B");
					}
				});
	
				// Opens the tasks screen only with a valid license, a tasks class set, and Astrid
				// tasks off. The block is highlighted before leaving, and dsResumeDB sets it back
				// to white on return.
				LinearLayout ll = (LinearLayout)a.findViewById(R.id.tasks_block);
				ll.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (ValidLicense(fA,false,false)) {
							Class<?> cl = setup.tasks_class;
							if (( cl != null )&&( !profile.astridTasks )) {
								LinearLayout ll = (LinearLayout)fA.findViewById(R.id.tasks_block);
								ll.setBackgroundResource(R.color.sel_color);
								menu.AGoto(fA,cl,17,false);
							}
						}
					}
				});

				ll = (LinearLayout)a.findViewById(R.id.notes_block);
				ll.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Unlike tasks, notes pass aPRO true, so a build that is neither PRO nor
						// CAL gets the 20053 dialog.
						if (ValidLicense(fA,true,false)) {
							Class<?> cl = setup.notes_class;
							if (cl != null) {
								LinearLayout ll = (LinearLayout)fA.findViewById(R.id.notes_block);
								ll.setBackgroundResource(R.color.sel_color);
								menu.AGoto(fA,cl,19,false);
							}
						}
					}
				});
			}
			
			// For update steps 5, 10, 15 and 16, the three warning counters are reset to 0 and the
			// step is handed back to fUpdateNow; any other step is ignored. A counter at 0 passes
			// the %5 test, so the next Warning* call can fire again.
			if (enabled.duringUpd) {
				switch (util.fWhat) {
				case 5:
				case 10:
				case 15:
				case 16:
					System.out.println("DURING UPD: what="+util.fWhat);
				  	setup.askInvalidLicense = 0;
				  	setup.askSrvSettings = 0;
				  	setup.askDB_Disabled = 0;
					fUpdateNow.handleMessage(fA,util.fWhat);
					System.out.println("DURING UPD (continue)");
					break;
				}
			}
		}
		
		// Specific
		int branding = 0;
		String p = setup.subPkgName;
		// A PRO type sets branding 1, but a known subpackage name overrides it. Branding 0 and 1
		// both reach the default case of Specific.
		if ( aSW_type == 2 ) branding = 1;
		if ( p.equals("synthesis_std") ) branding = 2;
		else if ( p.equals("synthesis_pro") ) branding = 3;
		else if ( p.equals("lorlenex") ) branding = 4;
		else if ( p.equals("qaleido") ) branding = 5;
		else if ( p.equals("synthesis_lite") ) branding = 6;
		else if ( p.equals("synthesis_cal") ) branding = 7;
		else if ( p.equals("viadeo") ) branding = 8;
		interface_specific isp = Specific(branding,aSW_type);
		SDK_util.Log_t(TAG,"branding="+branding+" / "+((isp != null) ? "with" : "no")+" <spi>");
		if (isp != null) {
			SDK_util.Log_t(TAG,"duringSession="+enabled.duringSession);
			// Step_1 runs on every create outside a session. Step_2 and ConnectEngine run only
			// until the engine is connected, and a connect error returns at once, which skips the
			// listeners, Step_3 and the END log.
			if (!enabled.duringSession) {
				isp.Step_1();

				if (!setup.engineConnected) {
					datastore.fDB[0].intTitle = util.RS(aC,R.string.phone_int);
					datastore.fDB[2].intTitle = util.RS(aC,R.string.tasks_int);
					setup.cur_profile = util.RS(aC,R.string.cur_profile);
					setup.with_logs = util.RS(aC,R.string.with_logs);
					setup.without_logs = util.RS(aC,R.string.without_logs);
					isp.Step_2();
					short err = ConnectEngine(aC);
					if (err != 0) {
						return;
					}
					// Once connected, tsync is unblocked and any running tsync service is stopped
					// before the alarm is set up again.
					enabled.tsync_blocked = false; // enable tsync
					util.StopService(aC,setup.tsync_service_class); // anyway stop any running tsync service

					setup.pro.SetupAlarm(true,true);
					if (enabled.androidMarket) {
						SDK_util.Log_t(TAG,"!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
						SDK_util.Log_t(TAG,"SetupMarket: aFromMain="+aFromMain+" / asActivity="+aAsActivity);
						SetupMarket(aC);
						doCheck();
					}
				}
			}
			
			// Market builds drop the registration class, and CAL builds drop the log and profile
			// classes, so those screens cannot be reached.
			if (enabled.androidMarket)
				setup.reg_class = null; // no registration
			if (enabled.IsCAL()) {
				setup.log_class = null;
				setup.profiles_class = null;
			}

			util.Log_i(TAG,"asActivity="+aAsActivity+" / aFromMain="+aFromMain+" / sync_longClick="+enabled.sync_longClick);
			// ib and sb are only assigned when aFromMain, and that condition is part of this test.
			if (( aAsActivity )&&( aFromMain )&&( enabled.sync_longClick )) {
				ib.setOnLongClickListener(new View.OnLongClickListener() {
					public boolean onLongClick(View v) {
						return setup.std.ProfileSync();
					}
				});
				sb.setOnLongClickListener(new View.OnLongClickListener() {
					public boolean onLongClick(View v) {
						return setup.std.ProfileSync();
					}
				});

				// Each block's listener finds its datastore by comparing the pressed view with
				// every block. With mainSw, sel is moved up by one so that entry 0 can be the
				// on/off text, with %1 replaced by the datastore name; a SyncMode of 2 then
				// selects entry 3.
				fSelSync = new sel_sync(fA,true);
	
				int i;
				for (i=0; i<9; i++) {
					LinearLayout ll = (LinearLayout)a.findViewById(datastore.fDB[i].id_block);
					ll.setOnLongClickListener(new View.OnLongClickListener() {
						public boolean onLongClick(View v) {
							if ( !enabled.duringSession ) {
								for (int i=0; i<9; i++) {
									fSelSync.ds = datastore.fDB[i];
									if (( v == fA.findViewById(fSelSync.ds.id_block) )) {
										int sel = util.SyncMode(fSelSync.ds);
										if ( fSelSync.mainSw ) {
											sel++;
											String s = ( fSelSync.ds.enabled ) ?
													util.RS(fA,R.string.sw_off) :
													util.RS(fA,R.string.sw_on);
											fSelSync.fItemTxt[0] = s.replace("%1",util.RS(fA,fSelSync.ds.id_dispNm));
										} 
										fSelSync.sel = sel;
										fSelSync.sel_call();
										break;
									}
								}
							}
							return true;
						}
					});
				}

				fSelOn = new sel_on();
				LinearLayout rf = (LinearLayout)a.findViewById(R.id.license_block);
				rf.setOnLongClickListener(new View.OnLongClickListener() {
					public boolean onLongClick(View v) {
						// The first pass counts and the second fills; both use the same test of
						// accessible, visible and not enabled, so exactly n slots are filled.
						// Returning false when none qualify leaves the long press unconsumed.
						int i,n = 0;
						for (i=0; i<9; i++) {
							datastore ds = datastore.fDB[i];
							if ((ds.accessible)&&(ds.visible)&&(!ds.enabled))
								n++;
						}
						if ( n != 0 ) {
				    		CharSequence[] items = new CharSequence[n];
							n = 0;
							for (i=0; i<9; i++) {
								datastore ds = datastore.fDB[i];
								if ((ds.accessible)&&(ds.visible)) {
									if (ds.enabled) continue;
									items[n++] = util.RS(fA,ds.id_dispNm);
								}
							}
							String title = util.RS(fA,R.string.sw_on);
							title = title.replace("%1",util.RS(fA,R.string.ds));
							fSelOn.assign(fA,title,items);
							fSelOn.sel_call();
							return true;
						}
						return false;
					}
				});
			}

			if ( !enabled.duringSession ) {
				String svU;
				svU = profile.serverURL;
				isp.Step_3();
				if ((enabled.disp_serverURL)&&
						((SDK_util.empty(profile.serverURL_OLD))||(!SDK_util.eq(profile.serverURL_OLD,svU)))&&
						(!SDK_util.empty(svU))&&
						(!SDK_util.eq(svU,"http://www.")))
					profile.serverURL = svU;
				profile.UpdateProfile();
				SDK_util.Log_t(TAG,"calCat="+profile.calCat);
				// The engine is initialised here only when calCat is false.
				if ( !profile.calCat )
					uiapp.InitEngine();
				
				// Logged only on this path; every early return skips it.
				util.Log_i_END(TAG);
			}
		}
	}

	/**
	 * Starts the engine without the main screen: aFromMain is false, so no layout or listeners are
	 * built. aSW_PRO selects software type 2, otherwise 1.
	 */
	public static void CheckEngineConnected(Context aC,boolean aActivity,boolean aSW_PRO) {
		if (!setup.engineConnected) {
			String TAG = TAG_S("CheckEngineConnected");
			SDK_util.Log_t(TAG,"TSync: engine not connected");
			main_util.onCreate(aC,false,aActivity,aSW_PRO ? 2 : 1);
			SDK_util.Log_t(TAG,"TSync: engine started");
		}
	}
	/**
	 * Sets a visible datastore's block back to white, clearing the highlight left by the tasks and
	 * notes click handlers. Blocks missing from the current layout are skipped.
	 */
	private static void dsResumeDB(Activity a,int aDB) {
		boolean vis = util.ActiveDS(a,aDB);
		if (vis) {
			LinearLayout ll = (LinearLayout)a.findViewById(datastore.fDB[aDB].id_block);
			if (ll != null)
				ll.setBackgroundResource(R.color.white);
		}
	}
	private static void dsResumeAll(Activity a) {
		String TAG = TAG_S("dsResumeAll");
		int i;
		for (i=0; i<datastore.fDB.length; i++)
			dsResumeDB(a,i);
		// Every accessible datastore gets the same minimum sub-block width, taken from BlkWidth
		// with 172 and converted through Dip.
		int width = util.BlkWidth(a,172);
		SDK_util.Log_t(TAG,"BlkWidth="+width);
		for (i=0; i<datastore.fDB.length; i++) {
			if (util.accessible(i)) {
				LinearLayout la = (LinearLayout)a.findViewById(datastore.fDB[i].id_subblock);
				la.setMinimumWidth(util.Dip(a,width));
			}
		}
	}

	/**
	 * A negative counter turns the warning off. When the counter is a multiple of 5 and no session
	 * or license warning is active, the flags are set, and duringSession then blocks the other
	 * warnings. Only a positive counter is incremented: starting at 1, it fires on the call that
	 * sees 5, then 10. A counter left at 0 fires on every resume that passes the other tests.
	 */
	private static void WarningLicense() {
		if ( ( setup.askInvalidLicense >= 0 )&&
				( setup.askInvalidLicense%5 == 0 )&&
				( !enabled.duringSession )&&
				( !enabled.duringLicense ) ) {
			enabled.duringLicense = true;
			enabled.duringSession = true;
		}
		if ( setup.askInvalidLicense > 0 )
			setup.askInvalidLicense++;
	}
	/**
	 * Same counting scheme as WarningLicense, applied to askSrvSettings.
	 */
	private static void WarningSrvSettings() {
		if ( ( setup.askSrvSettings >= 0 )&&
				( setup.askSrvSettings%5 == 0 )&&
				( !enabled.duringSession )&&
				( !enabled.duringSrvSettings ) ) {
			enabled.duringSrvSettings = true;
			enabled.duringSession = true;
		}
		if ( setup.askSrvSettings > 0 )
			setup.askSrvSettings++;
	}
	/**
	 * Same counting scheme as WarningLicense, applied to askDB_Disabled.
	 */
	private static void WarningDisabled() {
		if ( ( setup.askDB_Disabled >= 0 )&&
				( setup.askDB_Disabled%5 == 0 )&&
				( !enabled.duringSession )&&
				( !enabled.duringDB_Disabled ) ) {
			enabled.duringDB_Disabled = true;
			enabled.duringSession = true;
		}
		if ( setup.askDB_Disabled > 0 )
			setup.askDB_Disabled++;
	}
	
	/**
	 * Asks to update when the newest version for this build is greater than the running one.
	 * Non-PRO builds allowed to move to PRO are also asked when the PRO version is equal or
	 * greater.
	 */
	private static void WarningCheckUpdates(Activity a) {		
		String TAG = TAG_S("WarningCheckUpdates");
		boolean doit = false;
		boolean PRO = ( enabled.sw_type == 2 );
		int nx = util.CheckForUpdates(false,PRO,"");
		if ( nx > setup.prgVersion )
			doit = true;
		int nxPRO = 0;
		if (( enabled.allowedUpdPRO )&&
				( !PRO ) ) {
			nxPRO = util.CheckForUpdates(false,true,"");
			if ( nxPRO >= setup.prgVersion )
				doit = true;
		}
		SDK_util.Log_t(TAG,"doit="+doit+
				" always="+enabled.alwaysChkUpdates+" "+SDK_util.VersionStr(nx)+" "+SDK_util.VersionStr(nxPRO));
		if ( doit )
			new ask_updateSW().call(a,false,nx,nxPRO);
	}
	
	private static void CreateScreenShots(Activity a) {
		if (first) {
			first = false;
			String TAG = TAG_S("CreateScreenShots");
			util.Log_i_BEGIN(TAG);
			if (!screenshot.active()) {
				screenshot.set_active();
				screenshot.next(a);
			}
			util.Log_i_END(TAG);
		}
	}

	/**
	 * The version form is two spaces plus the version, left-aligned with a left padding value of
	 * 84. The PRO title adds " PRO" and is right-aligned with a left padding of 0. The caller must
	 * set the returned text itself.
	 */
	private static String MainTitle(Activity a,boolean aVersion) {
		TextView tv = (TextView)a.findViewById(R.id.title);
		String s = ( aVersion ) ? ("  "+SDK_util.PrgVersion()) : setup.title;
		int left = 84;
		tv.setGravity(Gravity.LEFT);
		if (( !aVersion )&&( enabled.IsPRO() )) {
			s += " PRO";
			left = 0;
			tv.setGravity(Gravity.RIGHT);
		}
		util_disp.setPadding(a,tv,left,12,0,12);
		return s;
	}
	/**
	 * With no engine connected, the tsync icon and the main view are hidden and nothing else runs.
	 * During tsync, a resume other than the first after a create finishes the activity with
	 * RESULT_OK.
	 */
	public static void onResume(Activity a) {
		String TAG = TAG_S("onResume");
		SDK_util.Log_t(TAG,"during="+enabled.duringSession+" conn="+setup.engineConnected);
		if (!setup.engineConnected) {
			util_disp.VisibleGone(a,R.id.disp_tsync_icon,false);
			util_disp.VisibleGone(a,R.id.main,false);
		} else {
			fA = a;
			if (( enabled.duringTSync )&&( !fromCreate )) {
				SDK_util.Log_t(TAG,"during tsync -> finish");
				a.setResult(Activity.RESULT_OK, new Intent());
				a.finish();
			} else {
				fromCreate = false;
				boolean svAst = profile.astridTasks;
				int astN = -1;
				if ( profile.astridTasks )
					astN = util.Astrid_N(a,true);
				// Astrid_N may flip profile.astridTasks. Any change is saved to ast.txt and forces
				// InitEngine below.
				boolean aChg = ( profile.astridTasks != svAst );
				if ( aChg )
					SDK_util.VA_WriteBo("ast.txt",profile.astridTasks,false);

				if (!enabled.duringSession) {
					// Each flag is the negation of its hash check. The engine is reinitialised
					// when either differs from the stored crc flag or the Astrid setting changed.
					boolean old_acon = !profile.Hash_ACON();
					boolean old_acal = !profile.Hash_ACAL();
					SDK_util.Log_t(TAG,"con_crc="+enabled.con_crc+" / "+old_acon);
					SDK_util.Log_t(TAG,"cal_crc="+enabled.cal_crc+" / "+old_acal);
					if (( enabled.con_crc != old_acon )||
							( enabled.cal_crc != old_acal )||
							( aChg ))
						uiapp.InitEngine();
					uiapp.GetLicense();
					util.Align_ProfileDB(a,false);
				}

				datastore ds = datastore.fDB[2];
				// cN always uses mode 1 and cX uses the widget mode; with Astrid tasks both take
				// the Astrid count.
				if ( profile.astridTasks ) ds.cN = ds.cX = astN;
				else {
					ds.cN = setup.std.TasksCnt(1,new VAR_String());
					ds.cX = setup.std.TasksCnt(ds.kWidgetMode,new VAR_String());
				}
				short dErr = util.DispRegistration(a);
				dsResumeAll(a);
				uiapp.fSyncTxt = util.CurProfName();
				uiapp.fError = 0;
				fUpdateNow.BuDisp(false);
				fUpdateNow.TxDisp(false);
				util_disp.Title(a,MainTitle(a,false));
				util.SyncIcon(a,true,false);
				util.TSyncIcon(a);

		  		if (!enabled.duringSession) {
		  			if (( dErr != 0 )&& ( setup.licenseReq ))
			  			WarningLicense();
		  			else if (( profile.serverURL.equals("") )||( profile.serverURL.equals("http://www.") )||
		  					( profile.serverUsr.equals("") )||( profile.serverPwd.equals("") ) )
		  				WarningSrvSettings();
		  			else if (util.DS_Enabled() != 0)
		  				WarningDisabled();
		  			else if ( enabled.chkForUpdates )
		  				WarningCheckUpdates(a);
		  		}

		  		enabled.resumeDone = true;

		  		// In screenshot mode, four blocks are hidden and the registration is redrawn
		  		// before capture starts.
		  		if (screenshot.active()) {
		  			util.SyncIcon(a,true,false);
					util_disp.SetTextView(a,R.id.sync_status,util.CurProfName());
					util_disp.VisibleGone(a,R.id.sms_block,false);
					util_disp.VisibleGone(a,R.id.raw_block,false);
					util_disp.VisibleGone(a,R.id.files_block,false);
					util_disp.VisibleGone(a,R.id.docs_block,false);

					util.DispRegistration(a);
					screenshot.start();
				}
				if ( enabled.screenshot ) 
					CreateScreenShots(a);

				// sav
				if (enabled.sav_disp)
					SDK_util.L_ReadP("sysynclib_sav.txt",true,true);

				SDK_util.Log_t(TAG,"DONE");
			}
		}
	}
	/**
	 * Reapplies the tsync icon and the block widths for the new configuration; no END is logged.
	 */
	public static void onConfigurationChanged(Activity a) {
		String TAG = TAG_S("onConfigurationChanged");
		util.Log_i_BEGIN(TAG);
		
		util.TSyncIcon(a);
		dsResumeAll(a);
	}
	/**
	 * Once fA is null, doSync skips the post-session reset, and listeners that still run would act
	 * on no activity.
	 */
	public static void onDestroy(Activity a) {
		String TAG = TAG_S("onDestroy");
		util.Log_i_BEGIN(TAG);
		
		fA = null;
	}
}
