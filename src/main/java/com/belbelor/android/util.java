package com.belbelor.android;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belbelor.KeyH;
import com.belbelor.R;
import com.belbelor.SDK_def;
import com.belbelor.SDK_util;
import com.belbelor.VAR_String;
import com.belbelor.VAR_int;
import com.belbelor.account;
import com.belbelor.actives;
import com.belbelor.android.choice.ok_finish;
import com.belbelor.custom;
import com.belbelor.dat_entry;
import com.belbelor.datastore;
import com.belbelor.enabled;
import com.belbelor.engine_defs;
import com.belbelor.profile;
import com.belbelor.setup;
import com.belbelor.syerror;
import com.belbelor.tokens;
import com.belbelor.uiapp;

import java.io.DataInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Locale;
import java.util.StringTokenizer;

public class util implements syerror, engine_defs, CC {
	
	public static final String ACC_GROUP = "Account: ";
	public static final int BLK_TOT = 290;
	public static final int BLK_WIDTH = 196;
	private static final double DENSITY_UNDEF = 0.0;
	public static final String EXT_GROUP = "External: ";
	public static final int FLD_HEIGHT = 27;
	public static final int FLD_WIDTH = 94;
	public static final int GAP_LEFT = 12;
	public static final int GAP_WIDTH = 208;
	public static final String MY_CONTACTS = "My Contacts";
	public static final int NextUpdOffs = 7;
	public static final String STARRED = "Starred in Android";
	public static final String SYSTEM_GROUP = "System Group: ";

	private static final String TAG_C = "util";

	/**
	 * Builds log tags of the form "util.<name>", e.g. TAG_S("GetEntries") gives "util.GetEntries",
	 * so every message from these helpers shares one prefix.
	 */
	private static String TAG_S(String tag) {
		return TAG_C + "." + tag;
	}

	/**
	 * Timed-sync bookkeeping. A nextAlarm of 0 means nothing is scheduled: TSyncIcon then hides
	 * the timed-sync icon and NextTSync reports the inactive text. lastAlarm and lastAutoSync are
	 * what NextTSync shows when the last sync is displayed instead of the next.
	 */
	public static long nextAlarm = 0;
	public static long lastAlarm = 0;
	public static long lastAutoSync = 0;
	
	public static int fWhat = -1;
	
	/**
	 * Cached display density. It stays DENSITY_UNDEF (0.0) until fDensity is first called with a
	 * non-null Activity, and fDensity reports 1 while it is still 0.
	 */
	public static double fDensity_value = DENSITY_UNDEF;
	
	public static Context alarm_receiver_fC = null;
	public static Context widget_fC = null;
	
	/**
	 * Screens register themselves in these fields. validActivity and validContext return the first
	 * non-null one in their own fixed order, so that order, not the declaration order here,
	 * decides which screen's Context the helpers use.
	 */
	public static Activity registration_fA = null;
	public static Activity tasks_fA = null;
	public static Activity tasks_edit_fA = null;
	public static Activity notes_fA = null;
	public static Activity notes_edit_fA = null;
	public static Activity settings_tsync_fA = null;
	public static Activity settings_tsync_fA_sv = null;
	public static Activity log_fA = null;
	public static Activity log_details_fA = null;
	public static Activity profiles_fA = null;

	public static boolean fDoit = false;
	
	public static TToggle  fCNT_widget = new TToggle();
	
	public static String fCurTitle;
	
	public static boolean fIsDone = false;
	public static boolean fIsDoneD = false;
	public static boolean fIsDoneNT = false;
	public static boolean fIsDoneB = false;
	public static boolean fIsDoneS = false;
	public static boolean fIsDoneLU = false;
	
	public static int fUpdVersion = 0;
	public static int fUpdPROVersion = 0; 
	public static int fNxVers = 0;
	public static int fNxVersPRO = 0;
	public static boolean tmp_tsync_on = false;

	// task edit state
	public static long te_cur_dueM;
	public static boolean te_dueFlag;
	public static boolean te_lastFlag;
	public static boolean te_startFlag;
	
	/**
	 * One db_info per index 0..8. The static block below creates every entry and sets dbN to its
	 * index, so no element is null after class initialisation.
	 */
	public static db_info fDBi[] = new db_info[9];
	
	public static account fCurAcc = null;
	public static int fCurCal = 0;
	public static int fCurDBn = 0;
	
	// regular time check
	public static byte tmp_weekdayMask = 0;
	/**
	 * The tmp_* fields are read instead of profile.tsync_weekdayMask, tsync_startTime,
	 * tsync_endTime and tsync_details whenever tsync_detail or tsync_next is called with
	 * useTmp=true. Bit n of the mask stands for Time.weekDay n, with 0 being Sunday.
	 */
	public static int  tmp_startTime = 0; // minutes
	public static int  tmp_endTime = 0; // minutes
	public static boolean tmp_details = false;
	
	// multi profile sync
	public static LinkedList<multi_profile> prof_hd = new LinkedList<multi_profile>();
	public static int profile_once_n = -1;
	public static String profile_once = null;
	/**
	 * MPS_Info renders these as a position counter. For example, nth=2 and tot=5 give the
	 * bracketed "2/5" followed by two spaces; tot <= 0 gives an empty string.
	 */
	public static int mps_nth = 0;
	public static int mps_tot = 0;
	
	static {
		for (int i=0;i<9;i++) {
			fDBi[i] = new db_info();
			fDBi[i].dbN = i;
		}
	}	

	// Providers strings
	public final static String TABLE_PROVIDERS = "providers";
	   private static final String[] PROJ_Providers = {
		   "_id",
		   "name", 
		   "fullname" };	
	
	// Accounts strings
	public final static String TABLE_ACCOUNTS = "accounts";
	   /**
	    * Column order matters. AddAdaptProfiles, UpdateDB and DispAccounts read these by position
	    * (0 id, 1 provider, 2 name, 3 serverurl … 9 altmodel), so inserting or reordering a name
	    * shifts every cu.Dat(n)/DatI(n) index.
	    */
	   private static final String[] PROJ_Accounts = {
		   "_id",
		   "provider",
		   "name",
		   "serverurl",
		   "username",
		   "pw",
		   "syncmlvers",
		   "ignoressl",
		   "legacymode",
		   "altmodel" };

	private static Uri T_Uri(String table) {
		return Uri.parse("content://" + setup.subPkgName + "/" + table);
	}
	
	public final static Uri Providers_URI() {
		return T_Uri(TABLE_PROVIDERS);
	}
	
	public final static Uri Accounts_URI() {
		return T_Uri(TABLE_ACCOUNTS);
	}
	
	// Datastores strings
	public final static String TABLE_DATASTORES = "datastores";
	   /**
	    * Positions 1..10 line up with v[1..10] in PrepFields and with the cu.Dat/DatI indices in
	    * GetProvDS and Datastores, which compare and copy by index.
	    */
	   private static final String[] PROJ_Datastores = { 
		   "_id", 
		   "account", 
		   "name", 
		   "serverpath",
		   "aaccept", 
		   "enabled", 
		   "forceslow", 
		   "syncmode",
		   "extras" ,
		   "limit1",
		   "limit2" };	
	
	public final static Uri Datastores_URI() {
		return T_Uri(TABLE_DATASTORES);
	}
	
	public final static String TABLE_TASKS = "tasks";	
	public final static String[] PROJ_TASKS = {
			"_id",
			"title",
			"location",
			"description",
			"due",
			"dueTimezone",
			"start",
			"startTimezone",
			"end",
			"endTimezone",
			"priority",
			"status",
			"visibility",			
			"geoLat",
			"geoLong",
			"uid",
			"rrule",
			"orig",
			"origTimezone",
			"alarmMinutes",
			"percentComplete",
			"categories",
			"account_name",
			"account_type"
	};
	
	public final static String TABLE_NOTES = "notes";
	public final static String[] PROJ_NOTES = {
			"_id",
			"subject",
			"text"
	};	
	
	public  final static String[] PROJ_Astrid = { "_id", 
		"title", "notes", "dueDate", "importance", 
		"completed", "deleted", "recurrence", "snoozeTime" };
	
	public final static String[] PROJ_AstridMeta = { "_id",
		"task", "value" };
	
	public final static Uri TASKS_URI() {
		return T_Uri(TABLE_TASKS);
	}
	
	public final static Uri NOTES_URI() {
		return T_Uri(TABLE_NOTES);
	}
	
	public final static Uri Astrid_URI() {
		return Uri.parse("content://com.todoroo.astrid/tasks");
	}
	
	public final static Uri AstridMeta_URI() {
		return Uri.parse("content://com.todoroo.astrid/metadata");
	}
	
	/**
	 * The column name holding the original event's reference switches when custom.an40_plus() is
	 * true.
	 */
	public static final String OEV() {
		return custom.an40_plus() ? "original_sync_id" : "originalEvent";
	}

	/**
	 * Authority root for the calendar provider. The four URI builders below append their table to
	 * it, so they all change together with custom.an22_plus().
	 */
	public static String AndroidCalendarURI() {
		return custom.an22_plus() ? "content://com.android.calendar/" : "content://calendar/";
	}

	public static Uri CALS_URI() {
		return Uri.parse(AndroidCalendarURI() + "calendars"); 
	}
	
	public static Uri EVENTS_URI() {
		return Uri.parse(AndroidCalendarURI() + "events");	
	}
	
	public static Uri REMINDERS_URI() {
		return Uri.parse(AndroidCalendarURI() + "reminders");
	}
	
	public static Uri ATTENDEES_URI() {
		return Uri.parse(AndroidCalendarURI() + "attendees");
	}
	
	/**
	 * With custom.an20_plus() the projection has 7 entries and the access level sits at index 4
	 * (K); otherwise it has 4 entries and the access level sits at index 3. Under
	 * custom.an40_plus() all six names come from the newer column set. In the older branch with
	 * an20_plus, indices 3, 5 and 6 take _sync_account_type, _sync_account and color. Index 0 is
	 * always _id and index 2 the visible/selected flag, the same positions Active_dEnt reads.
	 */
	public static String[] CALS_FIELDS() {
		final boolean isNew = custom.an20_plus();
		final int SLEN = isNew ? 7 : 4; 
		final int K = isNew ? 4 : 3;
		
		String[] s = new String[SLEN];
		
		s[0] = "_id";
		if (custom.an40_plus()) {
			s[1] = "calendar_displayName";
			s[2] = "visible";
			s[3] = "account_type";
			s[4] = "calendar_access_level";	
			s[5] = "account_name";
			s[6] = "calendar_color";
		} else {
			s[1] = "displayName";
			s[2] = "selected";
			s[K] = "access_level";	
			if (isNew) {
				s[3] = "_sync_account_type";
				s[5] = "_sync_account";
				s[6] = "color";
			}
		}
		return s;
			
	}
	
	public static String[] REMINDER_FIELDS() {
		return REMINDER_FIELDS(true, true);
	}
	
	/**
	 * Column order is fixed: minutes, method, then the optional _id and event_id. (true,true)
	 * gives [minutes, method, _id, event_id]. (false,true) gives [minutes, method, event_id]
	 * because o stays 0. (true,false) gives [minutes, method, _id].
	 */
	public static String[] REMINDER_FIELDS(boolean with_id, boolean with_evID) {
		int sLen = 2;
		int o = 0;
		if (with_id) {
			sLen++;
			o++;
		}
		if (with_evID) {
			sLen++;
		}
		String[] s = new String[sLen];
		
		s[0] = "minutes";
		s[1] = "method";
		if (with_id) {s[2] = "_id";}
		if (with_evID) {s[o + 2] = "event_id";}
		
		return s;
	}
	
	/**
	 * Adds the filter deleted=<del> only when custom.an22_plus() is true; otherwise the selection
	 * is returned as given. For example, QD("calendar_id=3", 0) joins the selection with
	 * "deleted=0" through SDK_util.concat_sel.
	 */
	public static String QD(String s, int del) {
		String sel = s;
		if (custom.an22_plus()) {
			sel = SDK_util.concat_sel(sel, "deleted=" + del);
		}
		return sel;   	
	}
	
	/**
	 * Event selections get the table prefix "events." when custom.an22_plus() is false, and always
	 * exclude deleted rows through QD with del 0.
	 */
	public static String QD_ev(String sel) {
		return QD(((custom.an22_plus()) ? "" : "events.") + sel, 0);
	}
	
	// returns dat_entry array of strings (no integers)
	public static dat_entry[] GetEntries(Uri u, String Selection, String[] Cols) {
		// Runs one query with no selection arguments or sort order and transposes the cursor into
		// one dat_entry per requested column, where d[j].value[i] is row i of column Cols[j]. The
		// Context comes from validContext. With no registered screen or receiver, every entry
		// keeps index -1 and an empty value array. A query error is only logged; the entries then
		// hold whatever was filled before the failure.
		final String TAG=TAG_S("GetEntries");
		uiapp.du.DebugDB(TAG, "url=" + u + SDK_util.ApoSl("sel", Selection));
		Cursor Result = null;
		int j;
		Context c = util.validContext();
		
		if (enabled.aDBG) {
			Log_i(TAG, "url=" + u + " / valid context=" + (c != null));
		}
		
		final int len = Cols.length;
		dat_entry[] d = new dat_entry[len];
		
		for (j=0;j<len;j++) {
			d[j] = new dat_entry();
			d[j].index = -1;
			d[j].value = new String[0];
		}
		if (c != null) {
			try
			{
				Result = c.getContentResolver().query(u, Cols, Selection, null, null);
				if (Result != null) {
					final int count = Result.getCount();

					// get indices
					for (j=0;j<len;j++) {
						// A column the provider doesn't know gets index -1. Its value array is
						// still sized to the row count, but its elements stay null, so callers
						// must check index before reading values.
						d[j].index = Result.getColumnIndex(Cols[j]);
						d[j].value = new String[count];
					}
					
					// store all entries
					String s;
					// The cursor is positioned by row number so that i matches the slot written in
					// every column array.
					for (int i=0;i<count;i++) {
						if (i == 0)
							Result.moveToFirst();
						else
							Result.moveToNext();
						
						if (enabled.aDBG) {
							String[] a = Result.getColumnNames();
							for (j=0;j<a.length;j++) {
								s = Result.getString(j);
								Log_i(TAG, "i: " + j + " " + a[j] +
										"=" + SDK_util.Apo(s));
							}
							Log_i(TAG, " ");
						}
					
						for (j=0;j<len;j++) {
							if (d[j].index>=0) {
								s = Result.getString(d[j].index);
								// SQL NULL is stored as an empty string, so callers see "" rather
								// than null for columns that exist.
								if (s == null)
									s = "";
								d[j].value[i] = s;
							}
						}
					}
				}
			}
			catch (Exception e) {
				uiapp.du.DebugDB(TAG, SDK_util.Apo("err", e.getMessage()));			
			}
		}
		
		if (Result != null)
			Result.close();
		
		return d;
	}		
	
	public static void DispEntries(String tag, dat_entry[] d) {
		int j;
		// The row count is taken from the first column, so d must be non-empty and all value
		// arrays must have the same length, as GetEntries produces them.
		for (int i=0;i<d[0].value.length;i++) {
			String s = "i=" + i;
			for (j=0;j<d.length;j++) {
				s += SDK_util.ApoSP(d[j].value[i]);
			}
			uiapp.du.DebugExotic(tag, s, true);
		}
	}
	
	/**
	 * Logs all columns (null projection) of the rows matching sel. With no rows it logs only the
	 * column names. Otherwise it stops after the first row, closing the cursor, unless
	 * enabled.DB_AllEvents is set.
	 */
	public static void DispDBFields(Context c, Uri u, String sel, boolean disp) {
		final String tag = "DispDBFields";
		cur_util cu = null;
		String[] arrS = null;
		String s;
		
		uiapp.du.DebugBlock(tag, sel);
		
		try {
			cu = new cur_util(c, u, null, sel);
			if (cu.cur != null)
				arrS = cu.cur.getColumnNames();
			if (cu.cnt == 0) {
				for (int i=0;i<arrS.length;i++) {
					s = arrS[i];
					uiapp.du.DebugExotic(tag, "i=" + i + " " + s, disp);
				}
			}
			while (cu.CStep()) {
				uiapp.du.DebugDB(tag, "n=" + cu.n, disp);
				for (int i=0;i<arrS.length;i++) {
					s = arrS[i] + "=" + SDK_util.Apo(cu.cur.getString(i));
					uiapp.du.DebugExotic(tag, "i=" + i + " " + s, disp);
				}
				if (!enabled.DB_AllEvents) {
					cu.CClose();
					break;
				}
			}
		}
		catch (Exception e) {
			uiapp.du.DebugDB(tag, e.getMessage());
		}
		uiapp.du.DebugEndBlock(tag);
	}
	
	/**
	 * There are two ways to fetch rows for one event id. With append, the id is added as a path
	 * segment and no selection is used, e.g. .../reminders/42. Without it, the base URI is queried
	 * with the selection "event_id=42".
	 */
	public static dat_entry[] GetIDEntries(Uri u, String iID,
			String[] keys, boolean append) {
		Uri ui = append ?
				Uri.withAppendedPath(u, iID) : u;
		return GetEntries(ui, append ? null :
			"event_id=" + iID, keys);
	}

	public static String Mime(String mt) {
		return "mimetype=" + SDK_util.Apo(mt); 
	}
	
	/**
	 * Returns the first registered Activity in a fixed priority order (tsync settings, log
	 * details, profiles, about, settings, main, datastore settings, account settings, tasks, task
	 * edit, notes, note edit), or null if none is set.
	 */
	public  static Activity validActivity() {
		Activity a = settings_tsync_fA;
		if (a == null) {a = log_details_fA;}
		if (a == null) {a = profiles_fA;}
		if (a == null) {a = about.fA;}
		if (a == null) {a = settings.fA;}
		if (a == null) {a = main_util.fA;}
		if (a == null) {a = settings_ds.fA;}
		if (a == null) {a = settings_account.fA;}
		if (a == null) {a = tasks_fA;}
		if (a == null) {a = tasks_edit_fA;}
		if (a == null) {a = notes_fA;}
		if (a == null) {a = notes_edit_fA;}
		return a;
	}
	
	/**
	 * Widens validActivity with the alarm receiver's and the widget's contexts, then main_util.fC.
	 * It returns null only when all of them are null.
	 */
	public  static Context validContext() {
		Context c = validActivity();
		if (c == null) {c = alarm_receiver_fC;}
		if (c == null) {c = widget_fC;}
		if (c == null) {c = main_util.fC;}	
		return c;
	}
	
	public  static Context validContext(Context c) {
		if (c == null) {c = validContext();}
		return c;
	}
	
	public static void ClrSyncTxt() {
		uiapp.fSyncTxt = "";
		uiapp.fError = 0;		
	}
	
	/**
	 * Builds "aSyUID" + aID + "." + session id. When the session id is empty, "X" + SDK_util.Now()
	 * is used instead, so aID "7" with no session gives "aSyUID7.X" followed by the current time
	 * value.
	 */
	public static String CreateNewUID(String aID) {
		String sID = uiapp.SessionID();
		if (SDK_util.empty(sID)) {
			sID = "X" + SDK_util.Now();
		}
		return "aSyUID" + aID + "." + sID;
	}
	
	/**
	 * Drops the last "_"-separated segment: "a_b_c" becomes "a_b" and "a_b" becomes "a", while a
	 * string without "_" is returned whole.
	 */
	public static String CutOrigTime(String gUID) {
		String[] g = gUID.split("_");
		String s = g[0];
		for (int i=1;i<g.length-1;i++) {
			s += "_" + g[i];
		}		
		return s;
	}
	
	// last token is the e-mail, the tokens before form the name
	public static void setup_alt_org(String alt_org) {
		String tag = TAG_S("setup_alt_org");
		String name = "";
		String email = "";
		String tok;
		String nSp;
		
		// Each new token pushes the previous e-mail candidate onto the name. After the loop, email
		// holds the last token and name holds the tokens before it, joined by single spaces: "t1
		// t2 t3" gives name "t1 t2" and email "t3", and a single token gives an empty name. The
		// loop ends at the first empty token from tokens.NextStr.
		tokens t = new tokens(alt_org, " ");
		for (;;) {
			tok = t.NextStr();
			if (SDK_util.empty(tok))
				break;
			else {
				nSp = (SDK_util.empty(name) || 
						SDK_util.empty(email)) ? "" : " ";
				name += nSp + email;
				email = tok;
			}
		}
		setup.alt_organizerName = name;
		setup.alt_organizerEmail = email;
		
		Log_i(tag, new StringBuilder(SDK_util.Apo("name", name)).
				append(SDK_util.ApoSP("email", email)).toString());
	}

	public static String DispUID(String sUID, String gUID) {
		return DispUID(sUID, gUID, null, true);
	}
	
	// Note: if gUID matches p_sUID, "p_sUID" is shown at its location
	public static String DispUID(String sUID, String gUID, 
			String p_sUID, boolean withInfo) {
		// When sUID equals gUID (per SDK_util.eq), its value is omitted, leaving "sUID=gUID=" plus
		// the quoted gUID. When gUID equals a non-empty p_sUID, the literal "p_sUID" is shown
		// instead, with its value only if withInfo is set.
		String uid = "sUID="; 
		if (!SDK_util.eq(sUID, gUID)) {
			uid += SDK_util.Apo(sUID) + " / ";
		}
		
		uid += "gUID=";
		
		// check for p_sUID-case
		if (!SDK_util.empty(p_sUID) &&
				SDK_util.eq(gUID, p_sUID)) {
			uid += "p_sUID";
			if (withInfo) {
				uid += "=" + SDK_util.Apo(p_sUID);
			}
		} else {
			uid += SDK_util.Apo(gUID);
		}
		return uid;
	}
	
	public static boolean forced_uid(boolean is_gmail) {
		return is_gmail ? 
				enabled.forced_uid_G : enabled.forced_uid_O;	
	}
	
	public static String MPS_Info() {
		return 	(mps_tot <= 0) ? "" :
			 (SDK_util.Parans(mps_nth + "/" + mps_tot) + "  ");
	}
	
	/**
	 * Returns "" when no profile name is set, or when ignoreDefault is true and the name is
	 * "default profile". Otherwise the name is cut to fit maxLen after reserving room for the
	 * prefix. With addTitle, the prefix is setup.tProfile plus ": ", so a 7-character tProfile
	 * with maxLen 33 leaves 33 - 9 = 24 characters. Without addTitle, the prefix is the MPS_Info
	 * text followed by ":  ". In screenshot mode the screenshot profile name replaces the real
	 * one.
	 */
	private static String CurrentProfileTxt(int maxLen, 
			boolean ignoreDefault, boolean addTitle) {
		String s;
		if (SDK_util.empty(profile.pName))
			s = "";
		else if (ignoreDefault && SDK_util.eq(profile.pName, "default profile"))
			s = "";
		else {
			String m = MPS_Info();
			
			// profile cut
			int i = maxLen - (
					addTitle ? 
							(setup.tProfile.length()+2) : 
								(m.length()+3));
			String p = (screenshot.active()) ?
					screenshot.PROF() :
				    profile.pName;
			p = profile.CutName(p, i, false);
		
			s = addTitle ?
					(setup.tProfile + ": " + p) :
						(m + p + ":  ");
		}
		return s;
	}
	
	public static String CurProfName(int maxLen, boolean addTitle) {
		return CurrentProfileTxt(maxLen, true, addTitle);
	}

	public static String CurProfName() {
		return CurProfName(33, true);
	}	
	
	/**
	 * A null Context yields "" rather than an exception, and every RS-based label helper inherits
	 * this behaviour.
	 */
	public static String RS(Context c, int id) {
		return (c == null) ? "" : c.getText(id).toString();
	}

	public static String RSP(Context c, int id) {
		return RS(c, id) + " ";
	}
	
	public static String EditText_CutSP(EditText t) {
		return SDK_util.CutSP(t.getText().toString());
	}
	
	public static String EditText_CutSpec(EditText t) {
		return SDK_util.CutSpec(t.getText().toString(), true, true);
	}
	
	public static Button SetButton(Activity a, int id, String txt) {
		Button b;
		b = (Button)a.findViewById(id);
		if (b != null) {
			b.setText(txt);
		}
		return b;
	}
	
	public static Button SetButton(Activity a, int id, int sID) {
		return SetButton(a, id, RS(a, sID));
	}
	
	/**
	 * The Activity itself becomes the click listener, so it must implement View.OnClickListener,
	 * and View.OnLongClickListener when longClick is set. A non-null txt additionally requires the
	 * view to be a Button. A null view is returned unchanged.
	 */
	public static View Clicker(Activity a, View v, String txt,
			boolean longClick) {
		if (v != null) {
			v.setOnClickListener((View.OnClickListener)a);
			if (longClick) {
				v.setOnLongClickListener((View.OnLongClickListener)a);
			}
			if (txt != null) {
				((Button)v).setText(txt);
			}
		}
		return v;
	}
	
	public static View Clicker(Activity a, int id, String txt, 
			boolean longClick) {
		return Clicker(a, a.findViewById(id), txt,longClick);
	}
	
	public static View Clicker(Activity a, int id) {
		return Clicker(a, id, null, false);
	}	

	public static ToggleButton ToggleClicker(Activity a, int id, boolean enabled) {
		ToggleButton v = (ToggleButton)(Clicker(a, id));
		if (v != null) {
			v.setChecked(enabled);
		}
		return v;
	}
	
	/**
	 * The custom background is applied only when setup.buttonColor is non-zero; otherwise the
	 * button keeps its layout background.
	 */
	public static void ButColor(Button b, boolean extended) {
		int button2 = extended ? 
				R.drawable.button2: R.drawable.button;
		
		if (setup.buttonColor != 0 && button2 != 0) {
			b.setBackgroundResource(button2);
		}
	}

	public static void ButColor(Button b) {
		ButColor(b, false);
	}
	
	public static void ButColor(Activity a, int id) {
		util.ButColor((Button)a.findViewById(id));
	}

	/**
	 * Text size drops from 14 to 11 when the effective language (see MyLocale) is French.
	 */
	public static Button ClickerB(Activity a, int id, boolean extended) {
		Button b = (Button)(Clicker(a, id));
		ButColor(b, extended);
		b.setTextSize(!is_fr() ?
				14 : 11);
		return b;
	}
	
	public static Button ClickerDone(Activity a) {
		return ClickerB(a, R.id.done, false);
	}

	public static Button ClickerCancel(Activity a) {
		return ClickerB(a, R.id.cancel, false);
	}

	public static Button ClickerSave(Activity a) {
		return ClickerB(a, R.id.save, false);
	}
	
	public static Button ClickerCreate(Activity a) {
		return ClickerB(a, R.id.create, false);
	}
	
	public static Button ClickerDelete(Activity a) {
		return ClickerB(a, setup.delete_button, false);
	}

	
	public static ToggleButton Toggle(Activity a, int id,
			boolean active) {
		
		ToggleButton v = (ToggleButton)(a.findViewById(id));
		if (v != null) {
			v.setOnClickListener((View.OnClickListener)a);
			v.setChecked(active);
		}
		return v;
	}

	/**
	 * Builds a top-aligned text block. Padding is 17 left and 0 right normally, and GAP_LEFT (12)
	 * on both sides when moreLeft is set.
	 */
	public static TextView BlkView(Activity a, String txt, int txtSize,
			int width, int height, boolean isBold, boolean moreLeft) {
		final int GAP1 = (moreLeft ? GAP_LEFT : 17);
		final int GAP2 = (moreLeft ? GAP_LEFT : 0);
		
		TextView tv = util_disp.TxtView(a, txt, txtSize, isBold);
		util_disp.setLayout(a, tv);
		util_disp.setWH(a, tv, width, height);
		util_disp.setPadding(a, tv, GAP1, 0, GAP2, 0);

		tv.setGravity(Gravity.TOP);
		return tv;
	}
	
	public static TextView BlkView(Activity a, int txtID, int txtSize,
			int width, int height, boolean isBold, boolean moreLeft) {
		return BlkView(a, RS(a, txtID), txtSize, 
				width, height, isBold, moreLeft);
	}
	
	/**
	 * The short form uses the standard block width 208 (the GAP_WIDTH value) without bold text or
	 * the extra left shift.
	 */
	public static TextView BlkView(Activity a, String txt, int txtSize, int height) {
		return BlkView(a, txt, txtSize, 208, height, false, false);
	}
	
	public static TextView BlkView(Activity a, int txtID, int txtSize, int height) {
		return BlkView(a, RS(a, txtID), txtSize, height);
	}

	/**
	 * Reads row n of an account or calendar table. The row is active when column 2 equals 1, or,
	 * for events, when the access-level column is at least 700. The access-level index is 4 under
	 * custom.an20_plus() and 3 otherwise, matching the CALS_FIELDS layout, and it is skipped when
	 * dEnt has too few columns. A null dEnt counts as inactive.
	 */
	public static boolean Active_dEnt(dat_entry[] dEnt, int n, boolean isEvent) {
		boolean active = false;
		
		if (dEnt != null) {
			int i = (isEvent && custom.an20_plus()) ?
					4: 3;
			int sw = SDK_util.atoi(dEnt[2].value[n]);
			int att = (isEvent && dEnt.length>i) ?
					SDK_util.atoi(dEnt[i].value[n]) : 0;
			active = 
					sw == 1 || 
					att >= 700;
		}
		return active;
	}
	
	private static int ArrowID(boolean active) {
		return active ? R.drawable.to_right_state : 
			R.drawable.to_right_off;
	}
	
	public static void SetArrow(ImageButton ib, boolean active) {
		if (ib != null) {
			ib.setImageResource(ArrowID(active));
		}		
	}
	
	/**
	 * Adds an empty full-width TextView, size dip high, as vertical spacing; Dip makes the gap
	 * scale with screen density.
	 */
	public static void Distance(Activity a, LinearLayout la, int size) {
		ViewGroup.LayoutParams p;
		TextView tv = new TextView(a);
		p = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, Dip(a, size));
		tv.setLayoutParams(p);
		
		la.addView(tv);
	}
	
	/**
	 * Draws a 1-pixel light-gray rule preceded by a gap of height dip and, unless pure is set,
	 * followed by a 10-dip gap. The short form uses 5 dip before and 10 after.
	 */
	public static void Sep_Line(Activity a, LinearLayout la, 
			int height, boolean pure) {
		util.Distance(a, la, height);
		
		ViewGroup.LayoutParams p;
		TextView gray = new TextView(a);
		p = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,	1);
		gray.setLayoutParams(p);
		gray.setBackgroundColor(Color.LTGRAY);
		la.addView(gray);
		
		if (!pure) {
			util.Distance(a, la, 10);
		}
	}	

	public static void Sep_Line(Activity a, LinearLayout la) {
		Sep_Line(a, la, 5, false);
	}
	
	/**
	 * Image-only toggle: both state texts are empty and the look comes from R.drawable.toggle,
	 * sized 94 x 27 (the FLD_WIDTH x FLD_HEIGHT values).
	 */
	private static ToggleButton Toggle(Activity a){
		ToggleButton tb;
		tb = new ToggleButton(a);
		util_disp.setLayoutWH(a, tb, 94, 27);
		tb.setTextOn("");
		tb.setTextOff("");
		tb.setBackgroundResource(R.drawable.toggle);
		return tb;
	}
	
	/**
	 * Lays out one row as [title | counter] plus a toggle in nested horizontal layouts. The three
	 * views are stored in tt so that the Activity, which receives all their clicks, can tell them
	 * apart. The title is clickable only when titleClick is set. The toggle starts checked when
	 * inUse is set and is hidden (GONE) when active is false.
	 */
	public static void AddToggle(Activity a, LinearLayout la,
			TToggle tt, String title, boolean titleClick, boolean active_t, 
			boolean active, boolean inUse, int height, boolean isBold, 
			boolean isWide, boolean moreLeft, int aCnt) {
		// Counter width nn is 0 when aCnt < 0 (no counter), 30 for 0..99 and 60 from 100 on, and
		// the title shrinks by the same amount. For example, aCnt 150 gives nn 60 and a title
		// width of 208 - 60 = 148, plus 3 when moreLeft is set. Wide rows always get 318 (+3).
		int nn = 0;
		final int font_S = 12;
		final int font_L = 20;		
		
		final LinearLayout hor = util_disp.LinLay_HORIZONTAL(a);
		final LinearLayout hIn = util_disp.LinLay_HORIZONTAL(a);
		la.addView(hor);
		hor.addView(hIn);
		
		String cntS = (aCnt < 0 ? "" : aCnt + "");		
		if (aCnt >= 0) {
			nn += 30;
		}
		if (aCnt >= 100) {
			nn += 30;
		}
		
		int i = isWide ? 
				318 :
					208 - nn;
				if (moreLeft) {
					i += 3;
				}
		// counter color: counterColor, else titleColor
		int col = (setup.counterColor == 0) ?
				setup.titleColor : setup.counterColor;
		
		tt.tTitle = BlkView(a, title, font_S, i, height, isBold, moreLeft);
		ActiveView(tt.tTitle, active_t);
		if (titleClick) {
			tt.tTitle.setOnClickListener((View.OnClickListener)a);
		}
		hIn.addView(tt.tTitle);			

		// The counter uses setup.counterColor, falls back to setup.titleColor when that is 0, and
		// turns light gray when inactive.
		tt.tCount = BlkView(a, cntS, font_L, nn, height, true, false);
		tt.tCount.setGravity(Gravity.RIGHT);
		util_disp.setPadding(a, tt.tCount, 0, 0, 5, 0);
		ActiveView(tt.tCount, active, false, col);
		tt.tCount.setOnClickListener((View.OnClickListener)a);
		
		hIn.addView(tt.tCount);
		
		tt.tb =  Toggle(a);
		tt.tb.setChecked(inUse);
		if (!active)
			tt.tb.setVisibility(View.GONE);
		tt.tb.setOnClickListener((View.OnClickListener)a);
		hor.addView(tt.tb);	
		
	}
	
	public static void AddToggle(Activity a, LinearLayout la,
			TToggle tt, int aID, boolean active_t, boolean active, boolean inUse, int height, boolean isBold,
			boolean isWide, boolean moreLeft, int aCnt) {
		AddToggle(a, la, tt, RS(a, aID), false, active_t, active, 
				inUse, height, isBold, isWide, moreLeft, aCnt);
	}	

	// no counter version
	public static void AddToggle(Activity a, LinearLayout la,
			TToggle tt, String aTxt, boolean inUse, int height, 
			boolean moreLeft) {
		AddToggle(a, la, tt, aTxt, false, true, true, inUse, height, false, false, moreLeft, -1);
	}
	
	public static void AddToggle(Activity a, LinearLayout la,
			TToggle tt, int aID, boolean inUse, int height, 
			boolean moreLeft) {
		AddToggle(a, la, tt, RS(a, aID), inUse, height, moreLeft);		
	}
	
	public static void AddToggle(Activity a, LinearLayout la,
			TToggle tt, String aTxt, boolean inUse, int height) {
		AddToggle(a, la, tt, aTxt, inUse, height, false);
	}
	
	public static void AddToggle(Activity a, LinearLayout la,
			TToggle tt, int aID, boolean inUse, int height) {
		AddToggle(a, la, tt, aID, inUse, height, false);		
	}
	
	public static void ActVis(TEdit te, boolean active) {
		ActiveView(te.title, active);
		util_disp.Visible(te.field1, active);
	}

	/**
	 * Adds a row with an optional title and an edit field. width and widthTot default to 94 and
	 * 302, so the title gets widthTot - width, which is 208 by default. When aTxt is empty no
	 * title view is created and te.title is not assigned. The starting value is recorded in
	 * field1_orig next to the field.
	 */
	public static void AddEditEntry(Activity a, LinearLayout la, 
			TEdit te, String aTxt, String aValue, boolean active, int width, 
			int widthTot) {
		
		te.blk = util_disp.LinLay_HORIZONTAL(a);
		la.addView(te.blk);
		if (width <= 0) width = 94;
		if (widthTot <= 0) widthTot = 302;
		if (!SDK_util.empty(aTxt)) {
			te.title = BlkView(a, aTxt, 12, widthTot-width, 40, false, false);
			ActiveView(te.title, active);
			te.blk.addView(te.title);
		}
		
		// Field
		te.field1 = util_disp.EditTextView(a);
		util_disp.setLayoutW(a, te.field1, width);
		te.field1.setText(aValue);
		te.field1_orig = aValue;
		te.field1.setHorizontallyScrolling(true);
		util_disp.Visible(te.field1, active);
		te.blk.addView(te.field1);
	}

	public static void AddEditEntry(Activity a, LinearLayout la, 
			TEdit te, int aID, String aValue, boolean active, int width, 
			int widthTot) {
		AddEditEntry(a, la, te, RS(a, aID), aValue, active, width, widthTot);
	}
	
	public static int NCount_Contacts(Context c, String sel) {
		return NCount(c, RAW_CC_URI, 
				SDK_def.PROJ_ACC, QD(sel, 0), false);
	}	
	
	public static int NCount_Calendar_cID(Context c, int cID) {
		String sel = SDK_util.SelStr(
				"calendar_id", ""+cID);
		return NCount(c, EVENTS_URI(), SDK_def.PROJ_ID, QD(sel, 0), false);
	}
	
	// if called with n < 0, no calendar filter is applied
	public static int NCount_Calendar(Context c, int n) {
		// n is a row of settings_ds.dEnt whose column 0 holds the calendar id. Deleted events are
		// excluded through QD in both cases.
		String s = (n < 0) ? null : 
			SDK_util.SelStr("calendar_id", 
					settings_ds.dEnt[0].value[n]);
		return NCount(c, EVENTS_URI(), SDK_def.PROJ_ID,
				QD(s, 0), false);
	}	

	public static int NCount_Tasks(Context c, String sel) {
		return NCount(c, TASKS_URI(), PROJ_TASKS, sel, false);
	}

	/**
	 * Returns the row count of the query, never negative. With dbg, every row is logged (id,
	 * account, title, categories) and the cursor is consumed by CStep; otherwise the cursor is
	 * closed at once. An exception prints a message and leaves cnt at its last value, which is 0
	 * if the query itself failed. A null Context also gives 0.
	 */
	public static int NCount(Context c,Uri u, String[] proj,String sel, boolean dbg) {
		cur_util cu = null;
		int cnt = 0;

		if (c != null) {
			try {
				cu = new cur_util(c, u, proj, sel);
				cnt = SDK_util.max(cu.cnt, 0);
				if (dbg) {
					while (cu.CStep()) {
						Log_i("NCount", 
								"i=" + cu.n +
								" id=" + cu.DatI(0) +
								" " +
								cu.Dat_acc().disp() +
								SDK_util.ApoSl("tit", cu.Dat("title")) +
								SDK_util.ApoSl("cat", cu.Dat_cat()));
					}
					Log_i("NCount", "cnt=" + cnt + SDK_util.ApoSl("sel", sel));
				} else {
					cu.CClose();
				}
			}
			catch (Exception e) {
				System.out.println("can't get counter");
			}
		}
		return cnt;
	}
	
	public static boolean IsMyAccount(dat_entry[] d, int i, boolean asGroup,
			account acc) {
		account ac = new account(d, i, asGroup, false);
		return ac.eq(acc);
	}
	
	public static boolean IsMyGroupAccount(dat_entry[] d, int i,
			account acc) {
		return IsMyAccount(d, i, true, acc);		
	}

	/**
	 * Returns null when custom.an1X() is true. Otherwise it reads all groups, or only acc's groups
	 * through acc.sel() for a non-internal account. For an internal acc the selection is empty,
	 * and the result is then filtered to rows whose account is internal in two passes: one counts
	 * them to size the arrays, one copies them. A null acc returns every group unfiltered.
	 */
	public static dat_entry[] Get_Groups(account acc) {
		dat_entry[] d = null;
		if (!custom.an1X()) {
			boolean all = (acc == null || acc.internal());
			String selS = all ? null : acc.sel();
			boolean aInt = all && acc != null;
			d = GetEntries(GROUP_URI, selS, PROJ_GROUP);
			
			if (aInt) {
				int K = 0;
				final int len = d[0].value.length;
				// count internal
				account iAcc = new account();
				for (int i=0;i<len;i++) {
					iAcc.assign(d, i, true, false);
					if (iAcc.internal()) {
						K++;
					}
				}
				
				final int kLen = K;
				K = 0;
				// copy internal entries only
				int j;
				dat_entry[] dk= new dat_entry[d.length];
				for (j=0;j<d.length;j++) {
					dk[j] = new dat_entry();
					dk[j].index = d[j].index;
					dk[j].value = new String[kLen];
				}
	
				for (int i=0;i<len;i++) {
					iAcc.assign(d, i, true, false);
					if (iAcc.internal()) {
						for (j=0;j<d.length;j++) {
							dk[j].value[K] = d[j].value[i];
						}
						K++;
					}
				}
				d = dk;
			}
		}
		return d;
	}
	
	/**
	 * Reads title (column 3) and notes (column 4) and strips a "System Group: " prefix. It returns
	 * null for an empty title, or for the built-in group whose title is "My Contacts" and whose
	 * notes are "System Group: My Contacts".
	 */
	public static String Get_Group(dat_entry[] g, int i) {
		String grp = g[3].value[i]; // title
		String dsc = g[4].value[i]; // notes
		grp = SDK_util.CutBegin(grp, util.SYSTEM_GROUP);
		return (SDK_util.empty(grp) || 
				(SDK_util.eq(grp, util.MY_CONTACTS) && SDK_util.eq
						(dsc, util.SYSTEM_GROUP + util.MY_CONTACTS))) ? 
				null : grp;		
	}

	/**
	 * Returns the first leaf value of elem, or null when it has no leaves.
	 */
	public static String V1(dat_elem elem) {
		ListIterator<dat_leaf> g = elem.leaf_hd.listIterator();
		return g.hasNext() ? g.next().l_Value : null;
	}
	
	public static void ToDatEN(ContentValues cv, String datKey, String value) {
		cv.put(datKey, SDK_util.null_E(value));
	}
	
	public static void ToDatES(ContentValues cv, String datKey, String value) {
		cv.put(datKey, SDK_util.empS_E(value));
	}
	
	/**
	 * Returns the title only. The description starts empty, so an "External: " or "Account: "
	 * prefix is stripped from the title.
	 */
	public static String GroupTitle(String grp) {
		VAR_String grpV = new VAR_String(grp);
		VAR_String dscV = new VAR_String();
		
		SetGroupTitle(grpV, dscV);
		return grpV.value;		
	}
	
	// The notes field marks groups with the prefixes "External: " and
	// "Account: " followed by the title; system group prefixes are cut.
	public static boolean SetGroupTitle(VAR_String grp,
			VAR_String dsc) {
		
		// make sure we don't transport the wrong title
		if (SDK_util.SameBegin(dsc.value, EXT_GROUP) && !SDK_util.eq(dsc.value, EXT_GROUP + grp.value))
			dsc.value = "";
		if (SDK_util.SameBegin(dsc.value, ACC_GROUP) && !SDK_util.eq(dsc.value, ACC_GROUP + grp.value))
			dsc.value = "";
	
		// Traced: grp "External: Work" with empty dsc ends as grp "Work" and dsc "External: Work".
		// grp "Work" with dsc "External: Home" first has dsc cleared, because it doesn't match the
		// title. A matching non-empty dsc is kept while the prefix is still removed from grp. The
		// result is false when nothing is left of the title.
		boolean emp = SDK_util.empty(dsc.value);
		SDK_util.CutBegin(grp, SYSTEM_GROUP);
		
		if (emp)
			dsc.value = "";
		
		if (SDK_util.CutBegin(grp, EXT_GROUP)) {
			if (emp)
				dsc.value = EXT_GROUP + grp.value;
		} else if (SDK_util.CutBegin(grp, ACC_GROUP)) {
			if (emp)
				dsc.value = ACC_GROUP + grp.value;
		}
		
		return !SDK_util.empty(grp.value);
	}
	
	/**
	 * Writes title and notes into cv only when the title survives; on false, cv is left untouched
	 * so the caller can skip the insert.
	 */
	public static boolean SetGroupTitle(ContentValues cv, String grp, 
			String dsc) {
	    VAR_String grpV = new VAR_String(grp);
	    VAR_String dscV = new VAR_String(dsc);
	    
	    boolean ok = SetGroupTitle(grpV, dscV);
	    
	    if (ok) {
			cv.put("title", grpV.value);
			cv.put("notes", dscV.value);
	    }
	    return ok;
	}
	
	/**
	 * Returns the new group's row id, taken as the last path segment of the inserted URI. It
	 * returns "" when the title is empty after prefix handling, the insert returns null, or an
	 * exception occurs. The insert goes through SyncAdapterUri with callerFlag true, adding
	 * account parameters where that method does.
	 */
	public static String CreateGroup(Context c, account acc, String grp, 
			String dsc) {
		final String TAG = "CreateGroup";
		
		uiapp.du.DebugDB(TAG, acc.disp() + SDK_util.ApoSl("grp", grp) + 
				SDK_util.ApoSP("dsc", dsc));
		
		Uri r, rslt;
		boolean cre = false;
		String cat = "";
		try {
			ContentValues cv = new ContentValues();
			if (!SetGroupTitle(cv, grp, dsc)) {
				return "";
			}
			ToDatEN(cv, "account_name", acc.name);
			ToDatEN(cv, "account_type", acc.type);
			
			r = SyncAdapterUri(GROUP_URI, acc, true);
			rslt = c.getContentResolver().insert(r, cv);
			cre = rslt != null;
			if (cre)
				cat = rslt.getLastPathSegment();
		}
		catch (Exception e) {
			uiapp.du.DebugDB(TAG, 
					SDK_util.Apo("err", e.getMessage()));
		}
		uiapp.du.DebugDB(TAG, SDK_util.Apo("grp", grp) +
				SDK_util.ApoSP("dsc", dsc) + 
				" cre=" + cre + SDK_util.ApoSl("cat", cat));		
		return cat;
	}
	
	/**
	 * Counts the external provider's tasks and returns the count, or -1 when access is not
	 * allowed, no cursor comes back, or the query throws. chk starts from profile.astridTasks and
	 * is only ever cleared here, so this can switch the flag off but never on. When the flag
	 * changes, or stays off while datastore 2 has the fixed plugin name string, it is stored:
	 * through UpdateProfile when saveIt is set, otherwise by re-initialising the engine, and in
	 * both cases into ast.txt.
	 */
	public static int Astrid_N(Context c, boolean saveIt) {
		final String TAG = TAG_S(" Astrid_N");
		int n = -1;
		String msg = "Astrid ";
		boolean chk = profile.astridTasks;
		
		if (!enabled.astridAllowed) {
			chk = false;
		} else {
			try {
				Cursor cur =  c.getContentResolver().query(
					Astrid_URI(), PROJ_Astrid, null, null, null);
				if (cur != null) {
					n = cur.getCount();
					msg += "count=" + n;
					cur.close();
				} else {
					chk = false;
					msg += " not available";
				}
			}
			catch (Exception e) {
				chk = false;
				msg += " access problems";
			}
		}
		String pName = datastore.fDB[2].pluginName;
		SDK_util.Log_t(TAG, msg + " " + SDK_util.Parans("plugin=" + pName) +
				" / chk=" + chk);		
		boolean chg = chk ^ profile.astridTasks;
		if (chg || 
				(!chk && 
				SDK_util.eq(pName, "[JNI]!/com/belbelor/ds_astrid"))) {
			
			profile.astridTasks = chk;
			if (saveIt)
				profile.UpdateProfile();
			else
				uiapp.InitEngine();
			SDK_util.VA_WriteBo("ast.txt", profile.astridTasks, false);
		}
		return n;
	}
	
	
	/**
	 * Start of the past sync window: the TodayMilli value minus limit1 days of 86400000 ms each,
	 * so limit1 7 moves back 604800000 ms. Date-only values get one minute added.
	 */
	public static tzTime PastLim(boolean is_date) {
		int lim = datastore.fDB[2].limit1; 	
		long m = util_time.TodayMilli(false) -
				lim * 86400000L;
		if (is_date) {
			m += 60000L;
		}	
		return new tzTime(m, util_time.SystemTZ());
	}
	
	/**
	 * End of the future window: limit2 + 1 days after the TodayMilli value, so limit2 0 still
	 * covers one day. Timed values stop one minute (60000 ms) earlier; date-only values don't.
	 */
	public static tzTime FutureLim(boolean is_date) {
		int lim = datastore.fDB[2].limit2;
		long m = util_time.TodayMilli(false) +
				(lim+1) * 86400000L;
		if (!is_date) {
			m -= 60000L;
		}
		return new tzTime(m, util_time.SystemTZ());
	}
	
	/**
	 * Refreshes datastore 4's count from the notes table when that datastore is enabled or always
	 * is set; the cursor is used only for its count.
	 */
	public static void UpdateNotesCnt(boolean always) {
		Context c = util.validContext();
		datastore ds = datastore.fDB[4];
	
		if (ds.enabled || always) {
			cur_util cu = new cur_util(c, NOTES_URI(), PROJ_NOTES, null);
			ds.cN = cu.cnt;
			cu.CClose();
		}
	}

	public static void UpdateFilesCnt(boolean always) {
	}
	
	/**
	 * Only English, German and French are used as they are; any other default language falls back
	 * to Locale.US. Formatting and is_fr follow this choice, not the raw system locale.
	 */
	public static Locale MyLocale() {
		Locale lo = Locale.getDefault(); // current
		String lang = lo.getLanguage();
	
		if (!lang.equals("en") &&
			!lang.equals("de") && 
			!lang.equals("fr")) {
			lo = Locale.US;
		}
		return lo;
	}
	
	public static String lang() {
		return MyLocale().getLanguage();
	}

	public static boolean is_fr() {
		return SDK_util.eq(lang(), "fr");
	}
	
	/**
	 * Sets both the JVM default locale and the configuration of the Activity's base resources, so
	 * resource lookups after this call use lo.
	 */
	@SuppressWarnings("deprecation")
	public static void ChangeLocale(Activity a,	Locale lo)
	{
		Locale.setDefault(lo);
		Configuration conf = new Configuration();
		conf.locale = lo;
		Resources rsc = a.getBaseContext().getResources();
		rsc.updateConfiguration(conf, rsc.getDisplayMetrics());
	}
	
	/**
	 * Anything other than "de" or "fr", including null, selects Locale.US.
	 */
	public static void ChangeLocale(Activity a, String loc) {
		Locale lo = Locale.US;
		if (SDK_util.eq(loc, "de"))
			lo = Locale.GERMANY;
		else if (SDK_util.eq(loc, "fr"))
				lo = Locale.FRANCE;
		
		ChangeLocale(a, lo);
	}
	
	/**
	 * Formats t in MyLocale. With cut, a result ending in "." has every period removed, because
	 * String.replace replaces all occurrences, not only the trailing one.
	 */
	public static String Form(Time t, String pattern, boolean cut) {
	    Date d = util_time.GetDate(t);
	    SimpleDateFormat sdf = new SimpleDateFormat(pattern, 
	    		MyLocale());
	    String s = sdf.format(d);
	    if (cut && s.endsWith(".")) {
	    	s = s.replace(".", "");
	    }	  
	    return s;
	}
	
	public static String WkdayName(Time t) {
		return Form(t, "EE", true);
	}

	// 2011-07-24 is a Sunday
	public static String WkdayName(int wkday) {
		if (wkday < 0) {
			wkday = 0;
		}
		if (wkday > 6) {
			wkday = 6;
		}
		// Adds wkday to day 24 of the fixed month named above. The clamped range 0..6 therefore
		// walks Sunday through Saturday, and the locale's abbreviated day name is returned.
		String s = "201107" + (24+wkday);
		tzTime tt = new tzTime(s, "");
		Time t = tt.GetTime(false);
		return WkdayName(t);
	}
	
	public static void Log_i(String tag, String txt) {
		Log.i(tag, txt);
	}

	/**
	 * Logs only when enabled.aDBG is set, whereas Log_i always logs at info level.
	 */
	public static void Log_x(String tag, String txt) {
		if (enabled.aDBG) {
			Log_i(tag, txt);
		}
	}

	public static void Log_i_BEGIN(String tag, String txt) {
		Log_i(tag, "BEGIN" + (SDK_util.empty(txt) ? "" :
			(" " + txt)));
	}
	
	public static void Log_i_BEGIN(String tag) {
		Log_i_BEGIN(tag, "");
	}
	
	public static void Log_i_END(String tag, String txt) {
		Log_i(tag, "END" + (SDK_util.empty(txt) ? "" :
			(" " + txt)));
	}
	
	public static void Log_i_END(String tag) {
		Log_i_END(tag, "");
	}
	
	/**
	 * Multi-profile sync is in effect only when the feature and PRO flags are set and prof_hd
	 * holds either two or more entries, or exactly one that is not the current profile.
	 */
	public static boolean IsMPS() {
		boolean b = false;
		
		if (enabled.multiProfileSync && 
				enabled.IsPRO() &&
				prof_hd != null) {
			switch (prof_hd.size()) {
			case 0:
				break;
			case 1:
				ListIterator<multi_profile> ni = prof_hd.listIterator();
				b = !ni.next().isCurrent();
				break;
			default:
				b = true;
				break;
			}
		}
		return b;
	}
	
	/**
	 * Builds the license line shown to the user. Later checks override earlier ones: days left
	 * wins over a status error, which wins over the expired text.
	 */
	public static String LicenseStatus() {
		String dL = "";
		Context c = validContext();
		boolean tmp = setup.licenseText.equals("temporary license");
		
		// convert error
		if (tmp && 
			uiapp.fLicenseDaysLeft <= 0 &&
			uiapp.fLicenseStatus == 20018) {
			uiapp.fLicenseStatus = 20014;
		}
	
		// A negative days-left count with status 0 means there is nothing to report, so "" is
		// returned; ApplyTmpAvail requires a non-empty result.
		if (uiapp.fLicenseDaysLeft < 0 && uiapp.fLicenseStatus == 0)
		  return dL;
	
		dL = RS(c, R.string.license_expired);
	
		if (uiapp.fLicenseStatus != 0) {
			dL = util_error.ErrText(c, uiapp.fLicenseStatus, false);
			dL = dL.replace("%s1", setup.company);
			}
		
		if (uiapp.fLicenseDaysLeft > 1) {
			dL = uiapp.fLicenseDaysLeft + " " + RS(c, R.string.license_daysleft);
			}
	
		if (uiapp.fLicenseDaysLeft == 1) {			
			dL = uiapp.fLicenseDaysLeft + " " + RS(c, R.string.license_day_left);
			}	
		return dL;
	}
	
	/**
	 * True only when there is a license message and no days are left, and, after the license is
	 * reloaded, reg_temp.IsTmpCodeOK reports an empty string.
	 */
	public static boolean ApplyTmpAvail() {
		boolean ok =
		!LicenseStatus().equals("") &&
		uiapp.fLicenseDaysLeft <= 0;
		
		if (ok) {
			uiapp.GetLicense();
			if (!reg_temp.IsTmpCodeOK().equals("")) {
				ok = false;
			}
		}
		
		Log_i(TAG_S("ApplyTmpAvail"), "ok=" + ok);
		return ok;
	}
	
	// maybe returns non-fatal license error
	public static short DispRegistration(Activity a) {
		// Shows or hides the registration line and returns the license status when no days are
		// left, else 0. Outside a session it rebuilds the text from the license text, server user
		// and status. During a session it only redisplays profile.last_reg_text, and visibility
		// depends on that text being non-empty.
		short err = 0;
		boolean lVis, doit;
		String rslt = "";
		String dL;
		
		if (enabled.duringSession) {
			lVis = !profile.last_reg_text.equals("");
			doit = false;
		} else {
			doit = !SDK_util.empty(setup.licenseText);
			lVis = doit;
		}
		
		if (doit) {
			reg_temp.GetTmpLicense(true);
	
			boolean with_email = false;
			String s[], attr = "";
			int i, n;
			boolean with_attr, with_restr;
			
			// Trailing tokens are scanned from the end. Attribute tokens starting with ":" are
			// collected in order, and those starting with "::" are dropped. The first token
			// containing "@" is dropped and ends the scan, and any other token also stops it. For
			// example, "T1 T2 a@b :x" keeps "T1 T2" and attr " :x". If every token was consumed, n
			// is reset to 1 so the first token stays.
			s = setup.licenseText().split(" ");
			// scan trailing e-mail and attribute tokens
			for (n=s.length; n>0 && !with_email; n--) {
				with_email = s[n-1].contains("@");
				with_restr = s[n-1].startsWith("::");
				
				// attribute
				with_attr = s[n-1].startsWith(":");
				
				if (with_attr && !with_restr && n > 1) {
					attr = " " + s[n-1] + attr;
				}
				
				if (!with_email && !with_attr) {
					break;
				}
			}
	
			if (n == 0 && s.length > 0) {
				n = 1; // minimum info
			}
			
			for (i=0;i<n;i++) {
				if (i > 0) {
					rslt += " ";
				}
				rslt += s[i];
			}
			
			// The server user is appended directly after the attributes, with the serverUsr_cut
			// part removed from it when both are set.
			String sc = profile.serverUsr;
			if (!sc.equals("") && !profile.serverUsr_cut.equals("")) {
				sc = sc.replace(profile.serverUsr_cut, "");
			}
			rslt += attr + sc;
			
			// In market mode the status shows the market's error, or a verification message while
			// no response has arrived. Otherwise it shows LicenseStatus, hidden when the license
			// text is the resource default and the status equals the R.string.sync_err_20018 text.
			if (enabled.androidMarket && (!enabled.androidResponse || !uiapp.fLicenseErr.equals(""))) {
				dL = enabled.androidResponse ? uiapp.fLicenseErr : 
					RS(a, R.string.verification);
			} else {
				dL = LicenseStatus();
				if (setup.licenseText.equals(uiapp.fLicenseText_Rsc) && 
						dL.equals(RS(a, R.string.sync_err_20018))) {	
					dL = "";
					lVis = false;
				}
			}
			
			if (uiapp.fLicenseDaysLeft == 0) err = uiapp.fLicenseStatus;
			
			// The placeholder "$APPLY" is replaced by the localized apply text and forces the line
			// visible.
			if (rslt.equals("$APPLY")) {
				rslt = RS(a, R.string.apply);
				lVis = true;
			}
			
			String rsltX = rslt;
			
			if (enabled.marketTokenDisp && enabled.androidMarket) { 
				rsltX = rsltX + " " + enabled.marketToken;
			}
			
			if (!SDK_util.empty(dL)) {
				rsltX += "\n" + SDK_util.Parans(dL);
	      	}
			
		    // When no license is required and market mode is off, a line without status is hidden.
		    if (!setup.licenseReq &&
		    		!enabled.androidMarket && 
		    		SDK_util.empty(dL)) {
				lVis = false;
			}
		    
		    if (!lVis) {
		    	rslt = rsltX = "";
		    }
		    
		    if (rslt.equals(""))
		    	lVis = false;
			profile.last_reg_text = rsltX;
		}
		
		// The line is shown while last_reg_text still holds rsltX, before it is overwritten with
		// rslt below. So the screen gets the version with status and market token, while the
		// stored text keeps only the name part.
		String s = screenshot.active() ? screenshot.LIC() : profile.last_reg_text;

		util_disp.VisibleGone(a, R.id.registered_text, lVis);
		if (lVis) {
			util_disp.SetTextView(a, R.id.registered, s);
		}
		
		// store result
		if (doit)
			profile.last_reg_text = rslt;
		
		return err;
	}

	// license: "Trying ..."
	public static void DispLicense_Trying() {
		Activity a = main_util.fA;

		util_disp.SetTextView(a, R.id.registered,
				RS(a, R.string.do_trying) + " ...");
	}
	
	public static long WidgetSecs() {
		boolean slowWidget = false;
		return ((slowWidget) ? 30 : 6 ) * SDK_def.SEC;
	}
	
	/**
	 * Returns null when the engine is not connected, or when the count, the widget mode and
	 * forceDisp are all unchanged against cntPRV/wmoPRV. Otherwise it updates those holders and
	 * returns the display text. The tasks datastore shows cX and all others cN; enabled.n999
	 * forces 9999.
	 */
	public static String UpdateWidget(boolean forceDisp, int i, VAR_int cntPRV, VAR_int wmoPRV) {
		String s = null;
		boolean b;
		if (setup.engineConnected) {
			final int wmo = datastore.fDB[i].kWidgetMode;
			int cnt = i==SDK_def.DB_TASKS ? datastore.fDB[i].cX : datastore.fDB[i].cN;
			if (enabled.n999) {
				cnt = 9999;
			}
			b = (cnt != cntPRV.value || wmo != wmoPRV.value || forceDisp);
			if (b) {
				// Counts are right-aligned to three characters: 5 → "  5", 42 → " 42", 1234 →
				// "999". -2 shows " ..." and any other negative value "  --". Widget mode 0 blanks
				// the text but the new values are still recorded.
				s = "  --";
				if (cnt == -2) {
					s = " ...";
				}
				if (cnt >= 0) {
					s = "" + cnt;
					if (cnt < 100)
						s = " " + s;
					if (cnt < 10)
						s = " " + s;
					if (cnt > 999)
						s = "999";
				}	
				
				if (b) {
					Log_i(TAG_S("UpdateWidget"), cntPRV.value + " => " + cnt + " " + SDK_util.Apo(s));
					cntPRV.value = cnt;
					wmoPRV.value = wmo;
				}
			
				if (wmo == 0)
					s = "";
			}
		}
		return s;
	}

	/**
	 * Consumes the remaining tokens so that the last one becomes country and the one before it
	 * rem, while each earlier rem is trimmed and appended to addr. For example, with rem "R" and
	 * tokens "X", "Y", addr gets " R" appended, rem becomes "X" and country "Y".
	 */
	private static void RemAssign(StringTokenizer v, dat_addr d) {
		String tmp, addr;
		
		while (v.hasMoreTokens()) {
	      	if (!d.country.equals("")) {
	      		tmp = SDK_util.CutSP_SCCL(d.rem);
	      		if (!tmp.equals("")) {
	      			addr = d.addr;
	      			d.addr = addr + " " + tmp;
	      		}
	      		d.rem = d.country;
	      	}
	      	d.country = v.nextToken();
      	}
	}
	
	/**
	 * Accepts v as a zip when SDK_util.atoi gives a positive number, and stores that number's
	 * text, which can differ from v. Zero or a negative value leaves d.zip unchanged.
	 */
	private static boolean IsZip(dat_addr d, String v) {
		int i = SDK_util.atoi(v);
    	boolean ok = i > 0;
    	if (ok) {
    		d.zip = "" + i;
    	}
    	return ok;
	}
	
	// URL access
	public static short NetResponse(String aURL, VAR_String response) {
		// Fetches aURL and puts the body into response only for HTTP 200. Any other status, and
		// any exception, leaves response empty and returns LOCERR_SYNNOTREACH; otherwise the
		// result is 0. The connection object is kept in uiapp.fConn.
		final String TAG = TAG_S("Netresponse");
		short err = 0;
		boolean rOK = false;
		int r;
		response.value = "";
		
		try {
			Log_i(TAG,	SDK_util.Apo("url", aURL));
			URL u = new URL(aURL);

			uiapp.fConn = (HttpURLConnection)(u.openConnection());
			uiapp.fConn.connect();

			Log_i(TAG, "DONE");

			byte[] b = new byte[80];
			// fCritical is raised only around getResponseCode, the call that waits for the
			// server's answer.
			uiapp.fCritical = true;
			r = uiapp.fConn.getResponseCode();
			uiapp.fCritical = false;
			
			Log_i(TAG, SDK_util.Apo("r", r)); 

			rOK = (r == 200);

			if (rOK) {
				DataInputStream rslt = new DataInputStream(uiapp.fConn.getInputStream());
				int nBytes;
				for (;;) {
					// Reads in 80-byte chunks until -1 (end of stream); each chunk is turned into
					// a String separately with the platform default charset.
					nBytes = rslt.read(b, 0, b.length);
					if (nBytes == -1) {
						break;
					}
					response.value +=
						new String(b, 0, nBytes);
				}
				rslt.close();
			}
			
			uiapp.fConn.disconnect();
		}
		catch (Exception e) {
			Log_i(TAG, "Exception " + e);
		}
		
		if ((err == 0) && !rOK) {
			err = LOCERR_SYNNOTREACH;
		}
		return err;
	}
	
	/**
	 * Decides from the cached version file ("version [PRO]") whether an online check is needed. A
	 * cached entry applies for a PRO check, for build type 2, or when the entry is not a PRO one.
	 * An applicable entry equal to the current program version means no check (false); a different
	 * one is cleared. Empty or inapplicable caches give true.
	 */
	private static boolean VersionOK(boolean asPRO) {
		tokens t = new tokens(SDK_util.VER_Read());
		String vv = t.NextStr();
		boolean pro = t.NextStr().equals("PRO");
		boolean usePRO = 
				asPRO || 
				enabled.sw_type == 2;
		boolean doit = usePRO || !pro;
		String vp = SDK_util.VersionStr(setup.prgVersion);
		
		Log_i(TAG_S("VersionOK"), 
				SDK_util.Apo(vv)  +	
				" / cur=" + SDK_util.Apo(vp) + 
				" pro=" + pro + " / doit=" + doit);
		
		if (!vv.equals("") && doit) { // version cached
			if (vv.equals(vp)) {
				return false;
			}
			SDK_util.VER_Write("");
		}
		return true;
	}
	
	// checks online for updates to the application
	public static int CheckForUpdates(boolean always, boolean asPRO, String v_file) {		
		// Returns the remote version packed into one int, or 0 when no check is due or the
		// download fails. Unless always or enabled.alwaysChkUpdates is set, a check runs only once
		// the Julian day number reaches uiapp.fChkUpdateDay.
		final String TAG = TAG_S("CheckForUpdates");
		if (always || VersionOK(asPRO)) {
			boolean ok;
			int v = 0;
			int j = 0;
			int n;
			
			if (always || enabled.alwaysChkUpdates) {
				ok = true;
			} else {
				j = SDK_util.JulianDayNumber();
				if (j >= uiapp.fChkUpdateDay) {
					ok = true;
				} else {
					ok = false;
					Log_i(TAG, "in " + (uiapp.fChkUpdateDay - j) + " days.");
				}
			} 
			if (!ok) {
				return 0;
			}
			
			String U_URL = setup.downloadURL + "/android/";
			
		    String u = U_URL + v_file;
		    
			// With no explicit file, the name is chosen from the beta and PRO flags: version_new,
			// version_pro, version_beta or version_betapro, each with .txt.
			if (v_file.equals("")) {
			    u = U_URL + "version_new.txt";
			    
			    if (asPRO) {
			    	u = U_URL + "version_pro.txt";
			    }
		
				if (enabled.chkForUpdatesBeta) {
					u = U_URL + "version_beta.txt";
			    	if (asPRO) {
			    		u = U_URL + "version_betapro.txt";
			    	}
				}
			}
	
			VAR_String response = new VAR_String();
			short err = 0;
			
			// Explicit checks try up to five times, scheduled ones once; the first success ends
			// the loop.
			n = always ? 5 : 1;
			for (int i=0;i<n;i++) {		
		    	err = NetResponse(u, response);
				Log_i(TAG, "err=" + err + " " + SDK_util.Apo(response.value));
				if (err == 0)
					break;
		    	}
			
			if (err != 0) {
				return 0;
			}

			int z;
			tokens sta = new tokens(response.value);
			tokens st = new tokens(sta.NextStr(), ".");
			
			for (int i=0;i<4;i++) {
				  z = st.NextInt();
				  v = 256 * v + z;
			}
			// download ident
			String ident = sta.NextStr();
			if (asPRO) {
				uiapp.fID_DL_PRO = ident;
			} else {
				uiapp.fID_DL = ident;
			}
			Log_i(TAG, SDK_util.VersionStr(v) + 
					" / token=" + SDK_util.Apo(ident) +
					(asPRO ? " (PRO)" : ""));
			
			// Scheduled checks move the next check NextUpdOffs (7) days ahead, unless
			// fChkUpdateDay is Integer.MAX_VALUE, which leaves it untouched.
			if (!always &&
					uiapp.fChkUpdateDay < Integer.MAX_VALUE)  {
				AdaptUpd(
						SDK_util.JulianDayNumber() + NextUpdOffs);
				}
			return v;	
		}
		else {
			return 0;
		}
	}
	
	// split an address label into address, city, zip and country
	public static dat_addr GetAddrParts(String aLabel) {
		// Splits a multi-line label. The first line, cut at its first comma, is the street part.
		// Later lines and comma parts are shifted through rem and country by RemAssign, and rem is
		// then split into city, zip and country. "S\n12345 T\nC" gives addr "S", zip "12345", city
		// "T" and country "C". With "T, C 12345" as rem, the comma branch gives city "T", zip
		// "12345" and, if no later line set it, country "C".
		String a1, a2, b1, b2;
		String rem_addr;
		String sv;
		rem_addr = "";
    
      	StringTokenizer st = new StringTokenizer(aLabel, "\n");
      	
      	dat_addr d = new dat_addr();
      	
      	if (st.hasMoreTokens()) {
      		
      		d.addr = st.nextToken();  // address comes first
      		
      		boolean more = st.hasMoreTokens(); 
      		StringTokenizer sa = new StringTokenizer(d.addr, ",");
      		
      		if (sa.hasMoreTokens()) {
      			d.addr = sa.nextToken();
      			if (sa.hasMoreTokens()) {
      				rem_addr = sa.nextToken();
      			}
      		}
      		
      	  	d.addr = SDK_util.CutSP_SCCL(d.addr); // <address>
      	  	d.rem = rem_addr;
          	// Any further comma parts of the first line are shifted through rem and country here.
          	RemAssign(sa, d);
	      	
          	// The second line becomes rem if the first line had no comma part, otherwise country;
          	// the remaining lines are shifted on by RemAssign.
          	if (more) {
      	      	if (d.rem.equals("")) {
      	      		d.rem = st.nextToken();
      	      	} else {
      	      		d.country = st.nextToken();
      	      	}
      	      	RemAssign(st, d);
          	}

          	a1 = ""; a2 = "";
          	
           	// rem is split at commas. The last part goes to a2, and all earlier parts are joined
           	// into a1 with spaces, losing their commas.
           	st = new StringTokenizer(d.rem, ","); 
	      	if (st.hasMoreTokens()) {
	      		a1 = st.nextToken();
	      		while (st.hasMoreTokens()) {
	      			if (!a2.equals("")) {
	      				a1 += " " + a2;
	      			}
	      			a2 = st.nextToken();
	      		}
	      	}
      	
	      	// With a comma, a1 is the city and the last part is split into words. Its last word
	      	// becomes zip if it is numeric, and the words before it become country unless one is
	      	// already set.
	      	if (!a2.equals("")) {
	      		// ZIP and / or COUNTRY
	      		b1 = ""; b2 = "";      	
	      		d.city = a1;
	      	
	      		st = new StringTokenizer(a2, " ");
	      		if (st.hasMoreTokens()) {
	      			b1 = st.nextToken();
	      			while (st.hasMoreTokens()) {
	      				if (!b2.equals("")) {
	      					b1 += " " + b2;
	      				}
	      				b2 = st.nextToken();
	      			}
	      		}
	
	      		if (!b2.equals("")) {
	      			b2 = SDK_util.CutSP_SCCL(b2);
	      			IsZip(d, b2);
	      		}
	      	
	      		if (d.country.equals("")) {
	      			d.country = b1; 
	      		}	
	      	} else { 
	      		// Without a comma, the first word is taken as zip and the remaining words as city.
	      		// A zip written as "X-zip" also gives country X when none is set. A single word is
	      		// the city, and the country line may then carry "country zip".
	      		st = new StringTokenizer(a1, " ");
	      		if (st.hasMoreTokens()) {
		      		d.city = st.nextToken();
		      		if (st.hasMoreTokens()) {
			      		sv = d.city;
			      		d.city = st.nextToken()	;	
			      		while (st.hasMoreTokens()) {
			      			d.city += " " + st.nextToken();
			      		}
		
			      		d.city = SDK_util.CutSP_SCCL(d.city);
			      		
			      		st = new StringTokenizer(sv, "-");
			      		if (st.hasMoreTokens()) {
				      		d.zip = st.nextToken();
				      		if (st.hasMoreTokens()) {
				      			if (d.country.equals("")) {
				      				d.country = d.zip;
				      			}
				      			d.zip = st.nextToken();
				      		}
			      		}
			      		
		      		} else {
		      			st = new StringTokenizer(d.country, " ");
		      			if (st.hasMoreTokens()) {
		      				sv = st.nextToken();
		      				if (st.hasMoreTokens() &&
		      				IsZip(d, st.nextToken())) {
		      						d.country = sv;		
		      					}
		      			}
		      		}
		      		d.zip = SDK_util.CutSP_SCCL(d.zip);
	      		}
		      	// If the word taken as city is numeric, city and zip are swapped, so "T 12345"
		      	// gives the same result as "12345 T".
		      	sv = d.zip;
		      	if (IsZip(d, d.city)) {
		      		d.city = sv;
		      	}
	      	}
      	}
      	d.city = SDK_util.CutSP_SCCL(d.city);
      	d.country = SDK_util.CutSP_SCCL(d.country);
    	return d;
	}
	
	/**
	 * Returns "-" when neither side rejected anything; otherwise the non-zero parts are joined by
	 * SDK_util.Combine with ", ".
	 */
	public static String Rejects(Context c, int rServer, int rClient) {
		String s = 
				(rServer == 0 && rClient == 0) ? "-" :
			SDK_util.Combine(
					(rServer == 0) ? "" :
						RSP(c, R.string.by_server) + rServer,
				", ",
				(rClient == 0) ? "" :
					RSP(c, R.string.by_client) + rClient
			);
		return s;
	}

	/**
	 * 0 gives "-", values up to 10000 stay in bytes, and larger ones are rounded to kB: 15000 →
	 * (15000+512)/1024 = 15 → "15 kB".
	 */
	private static String Bytes(int n) {
		String s;
		
		if (n == 0) {
			s = "-";
		} else {
			s = "Bytes";
			if (n > 10000) {
				n = (n + 512) / 1024;
				s = "kB";
			}
			s = n + " " + s;
		}
		return s;		
	}
	
	/**
	 * When neither count is positive, the byte figures are omitted and ": -" closes the line.
	 */
	public static String Transfer(Context c, int received, int sent) {
		boolean specified = received > 0 || sent > 0;
		String r = specified ? (" " + Bytes(received)) : "";
		String s = specified ? (" " + Bytes(sent)) : "";
		
		String trans = RS(c, R.string.data) + ": " +
		RS(c, R.string.received) + r + " / " +
		RS(c, R.string.sent) + s;
		
		if (!specified)
			trans += ": -";
		
		return trans;
	}
	
	public static String LogStatus(Context c, int lType, boolean extended) {
		int id;
		
		switch (lType) {
		case 1: id = extended ? 
				R.string.logs_x_nfnd : R.string.logs_s_nfnd; break;
		case 2: id = extended ?
				R.string.logs_x_sent : R.string.logs_s_sent; break;
		case 3: id = extended ?
				R.string.logs_x_part : R.string.logs_s_part; break;
		case 4: id = extended ?
				R.string.logs_x_kept : R.string.logs_s_kept; break;
		case 5: id = extended ?
				R.string.logs_x_dele : R.string.logs_s_dele; break;
		case 6: id = extended ?
				R.string.logs_x_mail : R.string.logs_s_mail; break;
	    default:
			 id = extended ?
					R.string.logs_x_none : R.string.logs_s_none; break;
		}

		return RS(c, id);
	}
	
	/**
	 * Keeps a persistent counter in the value file ident, seeded with minID when empty. The first
	 * call with minID 100 stores 100 and returns "101", and the next returns "102". A stored value
	 * below minID returns "" and is left as it is.
	 */
	public static String CreateNewID(String ident, long minID) {
		String newID = SDK_util.VA_Read(ident);
		if (newID.equals("")) {
			SDK_util.VA_Write(ident, "" + minID, false);
			newID = SDK_util.VA_Read(ident);
		}
	    long val = SDK_util.atol(newID);
	    if (val < minID) {
	      	newID = "";	
	      	} else {
	    		newID = "" + ++val;
	    		SDK_util.VA_Write(ident, newID, false);
	    	}
	  return newID;
	}
	
	/**
	 * Combines the two settings into one mode code: syncMode*2, plus 1 when slow sync is forced.
	 * For example, syncMode 1 with forceSlow 1 gives 3, which SyncModeID maps to reloaddevice.
	 */
	public static int SyncMode(int forceSlow, int syncMode) {
		int mode = syncMode*2;
		if (forceSlow > 0) {
			mode++;
		}
		return mode;
	}
	
	public static int SyncMode(datastore ds) {
		return SyncMode(ds.kForceSlow, ds.kSyncMode);
	}
	
	/**
	 * Codes 0..5 map to the six sync-mode strings; any other code gives id 0.
	 */
	public static int SyncModeID(int mode) {
		int id = 0;
		
		switch (mode) {
		case 0: id = R.string.normalsync; break;
		case 1: id = R.string.slowsync; break;
		case 2: id = R.string.updatedevice; break;
		case 3: id = R.string.reloaddevice; break;
		case 4: id = R.string.updateserver; break;
		case 5: id = R.string.reloadserver; break;
		}
		return id;
	}
	
	public static String SyncModeStr(Context c, int forceSlow, int syncMode) {
		String s;
		if (c == null) 
			s = "";
		else	{
			int mode = SyncMode(forceSlow, syncMode); 
			int id = SyncModeID(mode); 
			s = c.getText(id).toString();
		}
		return s;
	}
	
	public static String SyncModeStr(Context c, datastore ds) {
		return SyncModeStr(c, ds.kForceSlow, ds.kSyncMode);
	}
	
	/**
	 * Color priority: inactive (light gray) overrides withError (red), which overrides
	 * defaultColor.
	 */
	public static void ActiveView(TextView tv, 
			boolean active, boolean withError, int defaultColor) {
		int col = !withError ? defaultColor : 
			Color.RED;
		if (!active) {col = Color.LTGRAY;}
		tv.setTextColor(col);
	}

	public static void ActiveView(Activity a, int id, boolean active, int defaultColor) {
		if (a != null && id != 0) {
			TextView tv = (TextView)a.findViewById(id);
			if (tv != null) {
				util.ActiveView(tv, active, false, defaultColor);
				}
		}
	}
	
	public static void ActiveView(TextView tv, boolean active) {
		util.ActiveView(tv, active, false, Color.BLACK);
	}
	
	public static void ActiveTextView(Activity a, int id, String txt, boolean active, int defaultColor) {
		if (a != null && id != 0) {
			TextView tv = util_disp.SetTextView(a, id, txt); 
			if (tv != null)
				util.ActiveView(tv, active,	false, defaultColor);
				}
	}
	
	public static boolean ActiveDS(Activity a, int i) {
		return util.ActiveDS(a, datastore.fDB[i]);
	}

	/**
	 * Shows or hides a datastore's block on the main screen and fills its title, last-sync lines
	 * and counter. It returns true only when the block is visible and has a title view. In
	 * screenshot mode every datastore counts as enabled but "sms" is hidden; otherwise, with
	 * disp_active_ds, disabled ones are hidden. Disabled names are bracketed through Parans and
	 * greyed.
	 */
	public static boolean ActiveDS(Activity a, datastore ds) {
		boolean ok = false;
		if (a != null) {
			final boolean ena = ds.enabled || screenshot.active();

			boolean vis = accessible(ds) && ds.visible;
	    	
	    	// no SMS during screenshot
	    	if (screenshot.active()) {
	    		if (SDK_util.eq(ds.dsName, "sms")) {
	    			vis = false;
	    		}
	    	} // hide non-enabled when disp_active_ds
	    	else if (enabled.disp_active_ds) {
	    		if (!ena) {
	    			vis = false;
	    		}
	    	}
	    	
	    	// set block visibility
	    	util_disp.VisibleGone(a, ds.id_block, vis);	
	    	if (vis && ds.id_title != 0) {
		    	util_disp.Visible(a, ds.id_icon, ds.draw_icon, ena);

				String name = RS(a, ds.id_dispNm);
				if (!ena) {
					name = SDK_util.Parans(name);
				}
				util.ActiveTextView(a, ds.id_title, name, ena, Color.BLACK);
	
				// The last-sync text is refreshed only outside a session, so a running sync keeps
				// the previously prepared texts.
				if (!enabled.duringSession) {
					ds.s1_txt = RS(a, R.string.lastsync);
					String lastSync = ds.lastSync;
					if (lastSync.equals("")) {
						lastSync = RS(a, R.string.last_never); 
					} else {
						lastSync = util_time.LDateTime(lastSync);
					}
					ds.s2_txt = lastSync;
				}
		
				// The counter shows the count when it is non-negative, "9999" under n999, and
				// "..." for -2; the last check takes precedence.
				String s = ds.cN >= 0 ? "" + ds.cN : "";
				if (enabled.n999) {
					s = "9999";
				}
				if (ds.cN == -2) {
					s = "...";
				}

				// counter color: counterColor, else titleColor
				int col = (setup.counterColor == 0) ?
						setup.titleColor : setup.counterColor;
				
				util.ActiveTextView(a, ds.id_s1, ds.s1_txt, ena, Color.BLACK);
				util.ActiveTextView(a, ds.id_s2, ds.s2_txt, ena, Color.BLACK);
				util.ActiveTextView(a, ds.id_cnt, s, ena, col);
				ok = true;
	    	}
		}
		return ok;
	}
	
	/**
	 * Icon precedence: the sync icon when requested and set, else the normal icon. Outside
	 * screenshot mode, any active log or message flag switches to the red icon, and logAsk to the
	 * yellow one, which wins.
	 */
	public static int LogIcon(boolean syncIcon) {
		int sID = profile.draw_sync_icon;
		if (sID == 0 || !syncIcon) {
			sID = profile.draw_icon;
		}
		if (!screenshot.active()) {
			if (profile.logAll || 
					profile.logNext || profile.msgNext) {
				sID = profile.draw_icon_red;
			}	
			if (profile.logAsk) {
				sID = profile.draw_icon_yellow;
			}
		}
		return sID;
	}

	/**
	 * During a session the last chosen icon is reused and the profile is not reloaded. Otherwise
	 * the profile is optionally reloaded and the icon is recomputed and remembered. Without an
	 * engine connection, the default app icon is shown and nothing is stored.
	 */
	public static void SyncIcon(Activity a, boolean syncIcon, boolean getP) {		
		int sID = R.drawable.icon;
		if (setup.engineConnected) {
			if (enabled.duringSession) {
				if (profile.last_sync_icon != 0) {
					sID = profile.last_sync_icon;
				}
			} else {
				if (getP)
					profile.GetProfile();

				sID = LogIcon(syncIcon);
			}
			profile.last_sync_icon = sID;
		}	
		util_disp.Visible(a, R.id.syncicon, sID, true);
	}
	
	public static void SyncIcon(Activity a) {
		SyncIcon(a, false, true);
	}	
	
	// aOffs: moves the icon to the left
	public static void TSyncIcon_Active(Activity a, boolean active, int aOffs) {
		if (a != null) {
			int width;
			// corner is true on every screen except the two timed-sync settings screens. On those,
			// the icon follows tmp_tsync_on instead of active and keeps its layout position;
			// elsewhere it is padded into the title corner.
			boolean corner = (a != settings_tsync_fA && a != settings_tsync_fA_sv);
			int right = 5;
			int sID;
			boolean visible = true;
			View v;
			
			if (!corner) {
				active = tmp_tsync_on;
			}
			// The left padding is the spare width from BlkWidth(a, 20) minus aOffs, reduced by 5,
			// and by 5 more for small titles, while at least 5 remain. On a 320-dip screen this
			// gives 20 → 15 → 10.
			width = BlkWidth(a, 20) - aOffs;
			if (width >= 5)
				width -= 5;
			if (width >= 5) {
				if (enabled.smallTitle)
					width -= 5;
			}
	
			// The blinking icon is used only while a timed sync runs with tsync_blink on.
			sID = (enabled.duringTSync && enabled.tsync_blink) ? 
					R.drawable.icon_tsync_active :
						R.drawable.icon_tsync_small;
		
	    	v = (ImageView)a.findViewById(R.id.disp_tsync_icon);
	    	if (v != null) {
		    	visible =
		    			(enabled.tsync_avail && active);
		    	if (enabled.smallTitle) right = 0;
		    	if (corner) {
		    		util_disp.setPadding(a, v, width, 12, right, 0);
		    		util_disp.VisibleGone(a, R.id.disp_tsync_icon, sID, visible);
		    	} else {
		    		util_disp.Visible(a, R.id.disp_tsync_icon, sID,
		    			visible);
		    	}
	    	}
		}
	}

	public static void TSyncIcon(Activity a, int aOffs) {
		util.TSyncIcon_Active(a, profile.tsync_on && nextAlarm != 0, aOffs);
	}
	
	public static void TSyncIcon(Activity a) {
		
		TSyncIcon(a, 0);
	}
	
	/**
	 * Inaccessible datastores show an empty, greyed mode text.
	 */
	public static void DispSyncMode(Activity a, int i) {
		final datastore ds = datastore.fDB[i];
		final boolean accs = accessible(i);
		String s =  accs ? 
				SyncModeStr(a, ds) : "";
    	util.ActiveTextView(a, ds.id_set_mode, s, accs, Color.BLACK);
	}
	
	/**
	 * Tests bit weekDay of the mask, with Sunday as bit 0, so 62 (bits 1..5) allows Monday to
	 * Friday. normalize is needed because tsync_next advances monthDay without updating weekDay,
	 * and it also carries an overflowing day into the next month.
	 */
	private static boolean WkDayOK(Time t, byte w) {
		final int TYPE_M = 1;
		t.normalize(false);
		return (TYPE_M<<t.weekDay & w) != 0;
	}
	
	public static int MinsD(Time t) {
		return t.hour*60 + t.minute;
	}
	
	// Note: for separate ranges overlaps are not detected
	public static boolean tsync_detail(Time t, boolean useTmp) {
		// Decides whether t lies in the allowed window and stores the result in
		// enabled.tsync_detailOK; without details, every time is allowed. With start b and end e
		// in minutes of the day: e == b == 0 allows the whole day, while e == b otherwise never
		// allows. e == 0 means from b to midnight, e > b is the closed range [b, e], and e < b
		// wraps past midnight. For example, b 1200, e 480 rejects 600 but allows 1300 and 300.
		final String TAG = TAG_S("tsync_detail");
		boolean ok = true;
		boolean wdOK;
		final int mins = MinsD(t);
		String s = "tsync NOW=" + mins;
		boolean d = useTmp ?
				tmp_details : profile.tsync_details;
				
		if (d) {
			byte w = useTmp ? tmp_weekdayMask :
				profile.tsync_weekdayMask;
			int b = useTmp ? tmp_startTime : 
				profile.tsync_startTime;
			int e = useTmp ? tmp_endTime : 
				profile.tsync_endTime;
			wdOK = WkDayOK(t, w);
				
			if (!wdOK) {
				ok = false;
			} else {
				// test times of day
				if (e == b) {
					if (b == 0) {
						ok = true;		
					} else {
						ok = false;
					}
				} else {
					if (e == 0) // open end
					{
						ok = (mins >= b); 
					} else {
						if (e > b) {
							ok = 
								mins >= b && mins <= e;
						} 
						else { // start after end, e.g. 20:00 - 8:00
							ok = !(mins < b && mins > e);
						}
					}
				}
			}
			s += " / wkday=" + t.weekDay +
					" mask=" + w +
					" wdOK=" + wdOK +
					" ok=" + ok;
		} else {
			s += " / ok (no details)";
		}
		Log_i(TAG, s);
		enabled.tsync_detailOK = ok;
		return ok;
	}
	
	public static boolean tsync_detail(long m, boolean useTmp) {
		Time t;
		t = new Time();
		t.set(m);
		return tsync_detail(t, useTmp);
	}
	
	public static boolean tsync_detail(boolean useTmp) {
		return tsync_detail(util_time.NowTime(false), useTmp);
	}
	
	// returns 0 if there is no next allowed time
	public static long tsync_next(long m, boolean useTmp) {
		// Returns m itself when it is allowed. It returns 0 when no weekday is set or the window
		// is empty (e == b, non-zero). Otherwise the result is the start of the next allowed
		// stretch, on the same day when possible.
		Time t;
		int b, mins;
		byte w;
		boolean ok;
		t = new Time();
		t.set(m);
		if (tsync_detail(t, useTmp)) // current time ok
			return m;	
		w = useTmp ? tmp_weekdayMask :
			profile.tsync_weekdayMask;
		b = useTmp ? tmp_startTime :
			profile.tsync_startTime;
		int e = useTmp ? tmp_endTime :
			profile.tsync_endTime;
		if (w == 0) return 0;
		if (
				e == b && b != 0) {return 0;}
		
		mins = MinsD(t);
		ok = WkDayOK(t, w);
		// On the same day, a time before the start moves to b, and a time after the end of a
		// normal range forces the next day. For wrap-around or open-ended windows, a time between
		// e and b moves to b.
		if (ok) {
			if (e > b) {
				if (mins < b) {
					mins = b;
				}
				if (mins > e) {
					ok = false;
				}
			} else {
				if ((e == 0 || mins > e) && mins < b) {
					mins = b;
				}
			}
		}
		
		// Advances day by day until the mask matches, then starts at b, or at midnight (0) for a
		// wrap-around window, which is already open then. For example, a 540..1020 window on
		// Monday to Friday, checked on Friday at 1080, lands on Monday at 9:00.
		if (!ok) {
			do {
				t.monthDay++;
			} while (!WkDayOK(t, w));	
			mins = (e == 0 || e > b) ? b : 0;
		}

		t.hour = mins / 60;
		t.minute = mins % 60;
		
		return t.toMillis(false);
	}
	
	// if nxDetail is != 0, it is used to check
	// 	     for TSync detail information at that time
	public static boolean DoSession(boolean withTSync, boolean evenBlocked, long nxDetail, boolean useTmp) {
		// A timed session runs only when all of these hold: it is not blocked (or evenBlocked is
		// set), the detail window allows nxDetail (0 skips that check), timed sync is available
		// and requested, and tsync_mins is positive.
		return
			(!enabled.tsync_blocked || evenBlocked) &&
			(nxDetail == 0 || tsync_detail(nxDetail, useTmp)) && 
			(enabled.tsync_avail && 
			withTSync &&
			profile.tsync_mins > 0);
	}
	
	/**
	 * The detail window is checked against the current time only for PRO builds; otherwise
	 * nxDetail 0 skips that check.
	 */
	public static boolean DoSession() {
		return DoSession(profile.tsync_on, false,
			enabled.IsPRO() ? SDK_util.Now () : 0L, false);			
	}
	
	public static boolean Hardcoded_LITE(Context c) {
		return SDK_util.eq(RS(c, R.string.prod_flag), 
				"LITE");
	}

	public static boolean Hardcoded_CAL(Context c) {
		return SDK_util.eq(RS(c, R.string.prod_flag), 
				"CAL");
	}

	public static boolean Hardcoded_PRO(Context c) {
		return SDK_util.eq(RS(c, R.string.prod_flag), 
				"PRO");
	}
	
	
	/**
	 * Caches localized strings in setup. NextTSync, NextTimeStr and CurrentProfileTxt return or
	 * measure these cached values, so this has to run with a valid Context before they are used.
	 * PRO builds get the extended auto-mode title.
	 */
	public static void SetupValues(Context c) {	
		setup.tsync_autoMode = RS(c, 
				Hardcoded_PRO(c) ? R.string.tsync_title_ext :
					R.string.tsync_title_none);
		setup.tsync_manuMode = RS(c, R.string.tsync_title_man);
		setup.tsync_lastTitle = RS(c, R.string.tsync_last);
		setup.tsync_nextTitle = RS(c, R.string.tsync_next);
		setup.tsync_now = RS(c, R.string.do_ongoing);
		setup.tsync_inactive = RS(c, R.string.do_inactive);
		setup.tsync_desc = RS(c, R.string.sync_desc);
		setup.tProfile = RS(c, R.string.profile);
		setup.txt_added = RS(c, R.string.added);
		setup.txt_updated = RS(c, R.string.updated);
		setup.txt_deleted = RS(c, R.string.deleted);
	}
	
	public static void StopService(Context c, Class<?> cl) {
		final String TAG = TAG_S("StopService");
		Log_i(TAG, "context=" + (c != null)
				+ " / cl=" + (cl != null));		
		if (c != null && cl != null) {
			c.stopService(new Intent(c, cl));
		}
	}
	
	// nxDetail: time used for the detail check, see tsync_detail
	public static String NextTSync(boolean autoOnly, boolean withTSync,
			boolean lastSync, boolean evenBlocked, long nxDetail, boolean useTmp) {
		// Outside a session, or while sending logs, this returns the next or last sync time;
		// during a session it returns the ongoing text. When timed sync wouldn't run, a block
		// returns "" (unless evenBlocked is set) and the next time is dropped. That gives the
		// inactive text unless lastSync asks for the last time.
		String n;
		if ((!enabled.duringSession && !enabled.wantToRun) || enabled.duringSendLogs) {
			long al = nextAlarm;
			if (!withTSync || !DoSession(withTSync, evenBlocked, nxDetail, useTmp)) {
				if (enabled.tsync_blocked && !evenBlocked) {
					return "";
				}
				if (!lastSync) {
					al = 0;
				}
			}
				
			if (!lastSync && al == 0) {
				n = setup.tsync_inactive;
				
			} else {
				// lastSync shows lastAutoSync when autoOnly is set and lastAlarm otherwise,
				// regardless of nextAlarm.
				if (lastSync) {
					al = autoOnly ?
					lastAutoSync : lastAlarm;
				}
				n = util_time.LDateTime(al,
					false, false, true,	true);			
				}
		} else {
			n = setup.tsync_now;
		}
		
		return n;
	}

	public static String NextTSync() {
		return NextTSync(true, profile.tsync_on, 
				profile.tsync_dispLast, false, SDK_util.Now(), false);
	}
	
	/**
	 * Idle non-PRO, non-CAL builds that don't display the last sync get the fixed description.
	 * Otherwise the title is followed by two spaces and setup.tsync_timeInfo. That text is
	 * recomputed only when update is true; with update false the earlier text is reused.
	 */
	public static String NextTimeStr(String tit, boolean update, boolean autoOnly,
			boolean withTSync, boolean lastSync, boolean evenBlocked, long nxDetail, boolean useTmp) {
		String s;
		
		if (!profile.tsync_dispLast &&
				!enabled.duringSession && 
				!enabled.wantToRun &&
				!enabled.IsPRO() && 
				!enabled.IsCAL()) {
			s = setup.tsync_desc;
		} else {
			if (!tit.equals(""))
				tit += "  "; 
			if (update)
				setup.tsync_timeInfo =
NextTSync(autoOnly, withTSync, lastSync, evenBlocked, nxDetail, useTmp);				
			s = tit + setup.tsync_timeInfo;
		}
		return s;
	}
	
	// Parameters:
	//     autoOnly determines what is displayed as the last sync
	//	   update determines if text information is re-evaluated
	public static String NextTimeStr(boolean update, boolean autoOnly) {
		return
			NextTimeStr(profile.tsync_dispLast ? 
					setup.tsync_lastTitle : setup.tsync_nextTitle, 
					update, 
				autoOnly, profile.tsync_on, 
				profile.tsync_dispLast, false, 0, false);
	}
	
	/**
	 * Black while idle or sending logs, red while a session is running.
	 */
	public static int DuringRed() {
		return (!enabled.duringSession && !enabled.wantToRun) || 
				enabled.duringSendLogs ?
						Color.BLACK : Color.RED;
	}
	
	/**
	 * The active icon is used when always is set, or when active is set and a non-timed session is
	 * running. A profile icon id of 0 falls back to the built-in drawables.
	 */
	public static int IconMode(boolean active, boolean always) {
		boolean durN = (
				always || 
				(active && (enabled.duringSession && !enabled.duringTSync)));
		
		int ico = (durN) ?
				profile.draw_icon_active : 
					LogIcon(true);
		if (ico == 0) {
			ico = (durN) ?			
					R.drawable.icon_active : R.drawable.icon;
		}
		return ico;
	}
	
	/**
	 * Refreshes the timed-sync text on whichever of the settings screen and the log screen is
	 * registered, along with each datastore's mode and the sync icon on the settings screen. The
	 * text is computed once and shared.
	 */
	public static void NextTime() {
		Activity a;
		String nxs = NextTimeStr(true, true);	
		
		a = settings.fA;
    	if (a != null) {
    		int i;
    		for (i=0;i<datastore.fDB.length;i++) {
    			DispSyncMode(a, i);
    		}

    		TextView tv = (TextView)a.findViewById(R.id.tsync_time_title);
    		util.ActiveView(tv, enabled.tsync_avail, false, DuringRed());
    		util.ActiveTextView(a, R.id.tsync_time, nxs, enabled.tsync_avail,
			Color.BLACK);	
    		util.SyncIcon(a);
    	}
    	if (log_fA != null) {
			util_disp.SetTextView(log_fA, setup.tsync_time_next, nxs);
    	}	
	}
	
	public static void DoTSync(int offs) {
		Activity a = validActivity();
		TSyncIcon(a, offs);
	}	

	public static boolean accessible(int i) {
		return accessible(datastore.fDB[i]);
	}
	
	/**
	 * The events datastore also counts as accessible whenever uiapp.calVisible is set.
	 */
	public static boolean accessible(datastore ds) {
		return ds.accessible ||
				SDK_util.eq(ds.dsName, "events"
	) && uiapp.calVisible;
	}

	// stores width and height of the screen
	private static void MyWH(Activity a) {
		if (a != null) {
			Display d = a.getWindowManager().getDefaultDisplay();

			uiapp.fScreenHeight = d.getHeight();
			uiapp.fScreenWidth = d.getWidth();
		}
	}

	// for pixel-independent GUI
	public static double fDensity(Activity a) {
		// Computed once from the default display of the first non-null Activity and then cached;
		// uiapp.fScreenDensity mirrors it. Until then, or if the metrics report 0, callers get 1.
		if (fDensity_value == DENSITY_UNDEF) {
			if (a != null) {
				DisplayMetrics dm = new DisplayMetrics();
				Display d = a.getWindowManager().getDefaultDisplay();
				d.getMetrics(dm);
				fDensity_value = dm.density;
			}
			uiapp.fScreenDensity = fDensity_value;
		}
		return  fDensity_value == 0 ? 1 : fDensity_value;
	}

	/**
	 * Converts dip to pixels by truncation, e.g. density 1.5 and 27 dip give 40 px.
	 */
	public static int Dip(Activity a, int size) {		
		return (int)(fDensity(a) * size);
	}

	public static int MyHeight(Activity a) {
		MyWH(a);
		return (int)(uiapp.fScreenHeight / fDensity(a));
	}

	/**
	 * Width in dip is the stored pixel width divided by density, e.g. 480 px at density 1.5 gives
	 * 320.
	 */
	public static int MyWidth(Activity a) {
		MyWH(a);
		return (int)(uiapp.fScreenWidth / fDensity(a));
	}

	/**
	 * Extra dip beyond a 320-dip layout plus remaining, never negative. A 360-dip screen with
	 * remaining 20 gives 60, and a null Activity gives 0.
	 */
	public static int BlkWidth(Activity a, int remaining) {
		return SDK_util.max(((a == null) ? 0 :
			util.MyWidth(a) - 320 + remaining), 0);
	}
	
	/**
	 * Left offset that centres a 320-dip block: 400 dip gives 40, and 320 or less gives 0.
	 */
	public static int LeftBlk(Activity a) {
		int w = MyWidth(a);
		return (w>320 ? (w-320)/2 : 0);
	}
	public static boolean IsTablet(Activity a) {
	    return (MyWidth(a) > 640);
	}
	
	/**
	 * The requested width is treated as extra dip through BlkWidth and converted to pixels; the
	 * view must be a TextView.
	 */
	public static View BlkWidth(Activity a, int id, int width) {
		TextView v = (TextView)a.findViewById(id);
		v.setWidth(Dip(a, BlkWidth(a, width)));	
		return v;
	}
	
	// General title setting; returns the view for further adjustments
	public static View DialogTitle(Activity a, String txt, int txtSize) {
		TextView tv = new TextView(a);
		util_disp.setLayout(a, tv);
		if (txtSize > 0)
			tv.setTextSize(txtSize);
		tv.setTextColor(Color.WHITE);
		tv.setBackgroundColor(Color.DKGRAY);
		util_disp.setPadding(a, tv, 4, 4, 4, 4);
		tv.setText(txt);	
		return tv;
	}

	public static View DialogTitle(Activity a, int id, int txtSize) {
		return DialogTitle(a, RS(a, id), txtSize);
	}

	public static View DialogTitle_S(Activity a, String txt) {
		return DialogTitle(a, txt, 16);
	}
	
	public static View DialogTitle_S(Activity a, int id) {
		return DialogTitle_S(a, RS(a, id));
	}

	public static View DialogTitle_M(Activity a, String txt) {
		return DialogTitle(a, txt, 20);
	}
	
	public static View DialogTitle_M(Activity a, int id) {
		return DialogTitle_M(a, RS(a, id));
	}
	
	public static ImageView ImgView(Activity a, int id) {
		ImageView iv = new ImageView(a);
		iv.setLayoutParams(util_disp.wwLayout);
		iv.setImageResource(id);
		return iv;
	}
	
	public static ImageButton ImgButton(Activity a, int id) {
		ImageButton iv = new ImageButton(a);
		iv.setLayoutParams(util_disp.wwLayout);
		iv.setImageResource(id);
		// set Transparent
		iv.setBackgroundColor(Color.TRANSPARENT);
		return iv;
	}
	
	/**
	 * Requests a temporary license. On success, or on either of the two listed status codes, it
	 * stores the license, re-initialises the engine and saves the profile. Clicks are disabled
	 * afterwards when days remain or the engine returned 20014.
	 */
	public static void ApplyForTmpLicense() {
		fuInfo fu = new fuInfo();
		boolean doOff = false;
		short err = reg_temp.SetTmpLicense(fu);
		
		if (err == 0 ||
			err == 20018 ||
			err == 20014) {
			
			setup.licenseText = "temporary license";
			setup.licenseCode = reg_temp.TmpCode(fu);
			if (uiapp.InitEngine() == 20014) {
				doOff = true;
			}
			
			profile.UpdateProfile();
			
		}
		if (uiapp.fLicenseDaysLeft > 0 || doOff) {
			enabled.app_clickable = false;
		}
	}
	
	// returns -1 if no datastore is enabled, 0 if all is fine,
	// otherwise the number (+1) of an enabled datastore without active account
	public static int DS_Enabled() {
		// Loads the datastore settings if needed, then checks each accessible, enabled datastore
		// that has inUse data. Among the first min(rows, inUse.n) accounts, at least one must be
		// active (through Active_dEnt, as events for index 1) and marked in use. The first
		// datastore that fails returns its index + 1 at once, e.g. 2 for index 1.
		int i, j, len;
		// This local int shadows the enabled class inside this method, so that class's flags can't
		// be read here by their short name.
		int enabled = -1;
		boolean sel, ok_inUse;
		datastore ds;
		
		Log_i_BEGIN(TAG_S("DS_Enabled"));
		
		if (!actives.loadDone)
			actives.LoadDS();
		
		for (i=0;i<9;i++) {
			ds = datastore.fDB[i];
			if (ds.accessible && ds.enabled) {
				enabled = 0;
				if (ds.inUse != null) {
					ok_inUse = false;
					len = ds.accounts[0].value.length;
					if (len > ds.inUse.n)
						len = ds.inUse.n;
					for (j=0;j<len;j++) {
						sel = util.Active_dEnt(ds.accounts, j, i == 1);
						ok_inUse = sel && ds.inUse.inUse[j];
						if (ok_inUse) 
							break; // inUse flag found
					}
					if (!ok_inUse) {
						enabled = i+1;
						break;
					}
				}
			}
		}
	
		System.out.println("DS_Enabled: " + enabled);
		return enabled;
	}
	
	/**
	 * PRO builds use the same file name with "_pro.apk" in place of ".apk".
	 */
	private static String Apk(boolean isPRO) {
		String s = setup.apkName;
		if (isPRO) {
			s = s.replace(".apk", "_pro.apk");
		}
		return s;
	}

	// if aDL is not empty, it is used as download ident
	public static void DoDownload(Activity a, int aNxVers, String aDL, boolean isPRO, boolean isAPK) {
		// The download URL is setup.downloadURL + "/dl.php/<aDL>" when an ident is given, else
		// "/android/<version>", followed by the APK or PDF file name. It is opened through
		// ACTION_VIEW, so the download is handled by whichever app responds.
		String midS = "/dl.php/" + aDL;
		if (aDL.equals("")) {
			midS = "/android/" + SDK_util.VNrStr(aNxVers);
		}
		String s =  isAPK ? Apk(isPRO) : "SyncML_CLient_for_Android.pdf";
		String u = setup.downloadURL + midS + "/" + s;
		
		System.out.println("aDL=" + SDK_util.Apo(aDL) + " / u=" + SDK_util.Apo(u));
		a.startActivity(new Intent(Intent.ACTION_VIEW, 
			Uri.parse(u)));
		System.out.println("activity started");
	}	
	
	/**
	 * Keeps the next update-check day in memory and persists it to cku.txt.
	 */
	public static void AdaptUpd(int d) {	
		uiapp.fChkUpdateDay = d;
		
		SDK_util.VA_Write("cku.txt", "" + d, true);
	}

	/**
	 * For every account row with this name, its datastore rows are deleted first, then the account
	 * row itself.
	 */
	public static void DeleteDBProfile(Context c, String name) {
		final String TAG = TAG_S("DeleteDBProfile");
		int rslt;
		cur_util cu = new cur_util(c, Accounts_URI(),
				PROJ_Accounts, SDK_util.Apo("name", name));
		while (cu.CStep()) {
			String id = cu.Dat(0);
			rslt = 
				c.getContentResolver().delete(Datastores_URI(), SDK_util.Apo("account", id), null);
			Log_i(TAG, "delete DS: n=" + rslt);
			
			// delete account
			Uri u = Uri.withAppendedPath(Accounts_URI(), id);
			rslt = c.getContentResolver().delete(u, null, null);
			Log_i(TAG, "delete AC: n=" + rslt);
		}
	}
	
	// delete / count provisioning profiles
	public static int RemoveProvisioningProfiles(Activity a, boolean justCount) {
		// Counts provisioning profiles and, unless justCount is set, deletes each one from the
		// database tables and the profile store. Iteration starts with id -2, and profile.Profile
		// advances it until it returns null. After deletions the profile state is re-initialised
		// and saved.
		KeyH profiles = new KeyH();
		KeyH p;
		VAR_int pID;
		int n;
		short err = profile.OpenProfiles(profiles);
		
		if (err != 0)
			return 0;
		
		VAR_int id = new VAR_int(-2);
		pID = new VAR_int();
		String s;
		n = 0;
		for (;;) {
			p = profile.Profile(profiles, id);
			if (p == null)
				break;
			if (profile.IsProvisioning(p)) {
				n++;
				if (!justCount) {
					s = uiapp.GetStr(p, "profileName");
					Log_i(TAG_S("RemoveProvisioningProfiles"), SDK_util.Apo("provName", s));
					DeleteDBProfile(a, s); 
					uiapp.GetKeyID(p, pID);
					uiapp.DeleteSubkey(profiles, pID.value);
				}
			}
		}
		uiapp.CloseKey(profiles);
		if (!justCount) {
			profile.init(true);
			profile.Save_BFI();
		}
		
		return n;
	}
	
	// Returns: new profile if >= 0
	private static int AddAdaptProfiles(Context c) {
		// For each provider account row (provider non-zero), finds the profile with the same name
		// or creates one, writes the account's server settings into it and copies the account's
		// datastore rows into its targets. It returns the id of the last created profile, or -1
		// when none was created or the profile store couldn't be reopened.
		final String TAG = TAG_S("AddAdaptProfiles");
		short errP;
		String pNam, sURL, sUsr, sPwd, cp, acID;
		KeyH profiles = new KeyH();
		KeyH p;
		KeyH targets;
		VAR_int cID, pID;
		int pp, sVer, iSSL, lega, altM;
		String attr, svURL, svUsr, svPwd, svUsrT, svPwdT;
		boolean svProv; boolean svSSL, svLega, svAltM, fnd;
		
		pp = -1;
		
		short err = profile.OpenProfiles(profiles);
		if (err != 0)
			return -1;
		
		cur_util cu = new cur_util(c, Accounts_URI(), PROJ_Accounts, null);
		while (cu.CStep()) {
			if (cu.DatI(1) != 0) { // provider
				acID = cu.Dat(0); // account id
				
				pNam = cu.Dat(2); // profileName
				sURL = cu.Dat(3); // serverURI
				sUsr = cu.Dat(4); // serverUser
				sPwd = cu.Dat(5); // serverPassword
				sVer = cu.DatI(6); // syncmlvers
				iSSL = cu.DatI(7); // ignore_SSL
				lega = cu.DatI(8); // legacy
				altM = cu.DatI(9); // altmodel
				
				cID = new VAR_int(-2);
				pID = new VAR_int();
				fnd = false;
				for (;;) {
					p = profile.Profile(profiles, cID);
					if (p == null) break;	
					cp = uiapp.GetStr(p, "profileName");
					fnd = cp.equals(pNam);
					if (fnd) {
						uiapp.GetKeyID(p, pID);
						}
					uiapp.CloseKey(p);
					if (fnd)
						break;
				}

				attr = SDK_util.USR_Read();
				// The account values are placed into the global profile fields before
				// UpdateProfileData or NewProfileEntry is called; the update branch restores the
				// saved values afterwards.
				svURL = profile.serverURL; svUsr = profile.serverUsr_cut;
				svPwd = profile.serverPwd; svUsrT = profile.transpUsr; svPwdT = profile.transpPwd;
				svProv = profile.isProvisioning; svSSL = profile.ignore_SSL; svLega = profile.legacy;
				svAltM = profile.useAltModel; 
				profile.serverURL = sURL;
				profile.serverUsr_cut = sUsr;
				profile.serverUsr = sUsr + attr;
				profile.serverPwd = sPwd;
				profile.transpUsr = profile.transpPwd = "";
				profile.isProvisioning = true;
				profile.ignore_SSL = (iSSL == 1);
				profile.legacy = (lega == 1);
				profile.useAltModel = (altM == 1);
				
				// overwrite existing profile or create a new one
				if (fnd) {
					p = profile.Profile(profiles, pID);
					profile.UpdateProfileData(p, pNam, sVer);
					profile.serverURL = svURL;
					profile.serverUsr_cut = svUsr; profile.serverUsr = svUsr + attr; 
					profile.serverPwd = svPwd; profile.transpUsr = svUsrT; profile.transpPwd = svPwdT;
					profile.isProvisioning = svProv; profile.ignore_SSL = svSSL; profile.legacy = svLega;
					profile.useAltModel = svAltM;
				} else {
					// The profile store is closed around NewProfileEntry and reopened afterwards
					// before the new entry is looked up.
					uiapp.CloseKey(profiles);
					Log_i(TAG, SDK_util.Apo("srvCut", profile.serverUsr_cut) +
							SDK_util.ApoSl("srvUsr", profile.serverUsr));
					errP = profile.NewProfileEntry(pNam, sVer, false, pID);
					if (profile.OpenProfiles(profiles) != 0)
						return -1;
					if (errP == 0) {
						p = profile.Profile(profiles, pID);
						if (p != null) {
							pp = pID.value;
							fnd = true;
						}
					}
				}
				
				if (fnd) {
					targets = new KeyH();
					if (uiapp.OpenKeyByPath(targets, p, "targets") == 0) {
						GetProvDS(c, targets, acID);
						uiapp.CloseKey(targets);
					}
					uiapp.CloseKey(p);
					}
			}
		}
		uiapp.CloseKey(profiles);
		
		return pp;
	}

	// returns the values to store, or null if unchanged
	private static ContentValues PrepFields(KeyH targets, int ii,
			cur_util cu, String accID) {
		// Builds the datastore row for index ii from the profile's target subkey (id ii +
		// SDK_def.ID_OFFS) and compares fields 1..10 with the cursor's current row. It returns
		// null when all of them match, when the subkey can't be opened, or when cu.cnt is
		// negative.
		ContentValues cv = null;
		short err;
		String[] v;
		int j;

		boolean diff;
		
		// A cursor that was delivered and has been stepped to its end (the insert case) reads as
		// empty, so every field differs.
		if (cu.cnt >= 0) {
			KeyH targ = new KeyH();
			err = uiapp.OpenSubkey(targ, targets, ii + SDK_def.ID_OFFS);
			if (err == 0) {
				v = new String[11];
				v[1] = accID; // account;
				v[2] = datastore.fDB[ii].dsName;
				v[3] = uiapp.GetStr(targ, "remotepath");
				// The accepted types are fixed per index: 0 vCard, 1 calendar, 3 plain text, and
				// "<default>" for all others.
				switch (ii) {
				case 0: v[4] = "text/x-vcard text/vcard"; break;
				case 1: v[4] = "text/x-vcalendar text/calendar"; break;
				case 3: v[4] = "text/plain"; break;
				default: v[4] = "<default>";
				}		
				v[5] = uiapp.GetStr(targ, "enabled");
				v[6] = uiapp.GetStr(targ, "forceslow");
				v[7] = uiapp.GetStr(targ, "syncmode");
				v[8] = uiapp.GetStr(targ, "extras");
				v[9] = uiapp.GetStr(targ, "limit1");
				v[10] = uiapp.GetStr(targ, "limit2");
				
				diff = false;
				for (j=1;j<11;j++) {
					if (!v[j].equals(cu.Dat(j))) {
	       				diff = true;
	       				break;
	       			}
				}
				if (diff) {
					cv = new ContentValues();			
					cv.put("account", v[1]);
					cv.put("name", v[2]);
					cv.put("serverpath", v[3]);
					cv.put("aaccept", v[4]);
					cv.put("enabled", v[5]);
					cv.put("forceslow", v[6]);
					cv.put("syncmode", v[7]);
					cv.put("extras", v[8]);
					cv.put("limit1", v[9]);
					cv.put("limit2", v[10]);
				}
				uiapp.CloseKey(targ);
			}
		}
		return cv;
	}
	
	private static void GetProvDS(Context c, KeyH targets, String accID) {
		// Copies database rows into the profile. For each datastore row of the account whose name
		// matches a visible, accessible datastore, the remote path and numeric settings go into
		// that datastore's target subkey. Targets with no matching row get enabled set to 0.
		boolean[] fnd = new boolean[SDK_def.N_DB];
		String dNam, nm;
		short err;
		int i;
		
		for (i=0;i<SDK_def.N_DB;i++) {
			fnd[i] = false;
		}
		
		cur_util cu = new cur_util(c, Datastores_URI(),
				PROJ_Datastores, SDK_util.Apo("account", accID));
		while (cu.CStep()) {
			dNam = cu.Dat(2); 
			for (i=0;i<SDK_def.N_DB;i++) {
				if (datastore.fDB[i].accessible && datastore.fDB[i].visible) {
					nm = datastore.fDB[i].dsName;
					if (nm.equals(dNam)) {
						KeyH targ = new KeyH();
						err = uiapp.OpenSubkey(targ, targets, i + SDK_def.ID_OFFS);
						if (err == 0) {
							uiapp.SetStr(targ, "remotepath", cu.Dat(3));
							// MIME types are not transmitted
							uiapp.SetInt32(targ, "enabled", cu.DatI(5));
							uiapp.SetInt32(targ, "forceslow", cu.DatI(6));
							uiapp.SetInt32(targ, "syncmode", cu.DatI(7));
							uiapp.SetInt32(targ, "extras", cu.DatI(8));
							uiapp.SetInt32(targ, "limit1", cu.DatI(9));
							uiapp.SetInt32(targ, "limit2", cu.DatI(10));
							uiapp.CloseKey(targ);
							fnd[i] = true;
						}
						break;
					}
				}
			}
		}
		for (i=0;i<SDK_def.N_DB;i++) {
			if (!fnd[i]) {
				KeyH targ = new KeyH();
				err = uiapp.OpenSubkey(targ, targets, i + SDK_def.ID_OFFS);
				if (err == 0) {
					uiapp.SetInt32(targ, "enabled", 0);
					uiapp.CloseKey(targ);
				}
			}
		}	
	}
	
	/**
	 * Chooses the copy direction for the account's datastore rows. For a provisioning profile with
	 * updDB false, the rows are copied into the profile through GetProvDS. Otherwise the profile
	 * drives the table: matching rows are updated when PrepFields finds a difference, rows naming
	 * no visible, accessible datastore are deleted, and missing ones are inserted.
	 */
	private static void Datastores(Context c, KeyH profKey, String accID, boolean updDB) {
		final String TAG = TAG_S("Datastores");
		KeyH targets = new KeyH();
		short err = uiapp.OpenKeyByPath(targets, profKey, "targets");
		if (err == 0) {	
			if (!updDB && profile.IsProvisioning(profKey)) {
				GetProvDS(c, targets, accID);
				uiapp.CloseKey(targets);
			} else
			{
				boolean fnd;
				boolean dBFnd[] = new boolean[9];
				String daID, dNam, nm; int j, i;
				int rslt;
				ContentValues cv;
				
				for (j=0;j<9;j++) {
					dBFnd[j] = false;
				}
				cur_util cu = new cur_util(c, Datastores_URI(),
						PROJ_Datastores, SDK_util.Apo("account", accID));
				while (cu.CStep()) {
					daID = cu.Dat(0);
					dNam = cu.Dat(2); 
					fnd = false;
					for (i=0;i<9;i++) {
						if (datastore.fDB[i].accessible && datastore.fDB[i].visible) {
							nm = datastore.fDB[i].dsName;
							if (nm.equals(dNam)) {
								fnd = true;
								dBFnd[i] = true;
		
								cv = PrepFields(targets, i, cu, accID);
								if (cv != null){
									Uri u = Uri.withAppendedPath(Datastores_URI(), daID);
									rslt = c.getContentResolver().update(u, cv, null, null);
									if (rslt < 0) Log_i(TAG, "update err");
								}
								break;
							}
						}
					}
					if (!fnd) {
						Uri u = Uri.withAppendedPath(Datastores_URI(), daID);
						rslt = c.getContentResolver().delete(u, null, null);
						if (rslt <= 0) Log_i(TAG, "delete err");
					}
				}
				
				for (i=0;i<9;i++) {
					if (datastore.fDB[i].accessible && datastore.fDB[i].visible) {
						if (!dBFnd[i]) {
							cv = PrepFields(targets, i, cu, accID);
							Uri res = null;
							if (cv != null) {
								res = c.getContentResolver().insert(Datastores_URI(), cv);
								if (res == null)
									Log_i(TAG, "insert err");
								}
						}
					}
				}
				uiapp.CloseKey(targets);
			}
		}
	}
	
	// log output of the providers table
	private static void DispProviders(Context c) {
		final String TAG = TAG_S("DispProviders");
		String s;
		Log_i_BEGIN(TAG);
		
		cur_util cu = new cur_util(c, Providers_URI(),
			PROJ_Providers, null);
		while (cu.CStep()) {
			s = cu.DatBlk(0,2) + " " + cu.DatBlk(1,-30) + " " + cu.DatBlk(2,-50);
			Log_i(TAG, s);
		}
		Log_i_END(TAG);
	}
	
	// log output of the accounts table
	private static void DispAccounts(Context c) {
		final String TAG = TAG_S("DispAccounts");
		String s;
		Log_i_BEGIN(TAG);
		
		cur_util cu = new cur_util(c, Accounts_URI(),
			PROJ_Accounts, null);
		while (cu.CStep()) {
			s = cu.DatBlk(0,2) + " " + cu.DatBlk(1,2) + " " + cu.DatBlk(2,-20) + " " + cu.DatBlk(3,-50) + 
					" " + cu.DatBlk(4,-20) + " " + cu.DatBlk(5,-10) + " " + cu.DatBlk(6,1) +
					" " + cu.DatBlk(7,1) + " " + cu.DatBlk(8,1) + " " + cu.DatBlk(9,1);
			Log_i(TAG, s);
		}
		Log_i_END(TAG);
	}
	
	// log output of the datastores table
	private static void DispDatastores(Context c) {
		final String TAG = TAG_S("DispDatastores");
		String s;
		Log_i_BEGIN(TAG);
		int prv = 0;
		
		cur_util cu = new cur_util(c, Datastores_URI(),
			PROJ_Datastores, null, "account ASC");
		while (cu.CStep()) {
			// Rows are sorted by account, and a blank log line separates consecutive accounts.
			if (prv != 0 && prv != cu.DatI(1)) { Log_i(TAG, " ");}
			prv = cu.DatI(1);
			s = cu.DatBlk(0,2) + " " + cu.DatBlk(1,2) + " " + cu.DatBlk(2,-10) + " " + cu.DatBlk(3,-20) + 
					" " + cu.DatBlk(4,-30) + " " + cu.DatBlk(5,2) + " " + cu.DatBlk(6,2) +
					" " + cu.DatBlk(7,2) + " "+ cu.DatBlk(8,3) + " " + cu.DatBlk(9,5) + " " +  cu.DatBlk(10,5);
			Log_i(TAG, s);
		}
		Log_i_END(TAG);
	}
	
	/**
	 * Writes one profile's account settings to the accounts table and then reconciles its
	 * datastores. An existing row, matched by name, is updated only when a field differs.
	 * Provisioning profiles never overwrite their row, except that with updDB they are treated as
	 * ordinary profiles.
	 */
	public static void UpdateDB(Context c, KeyH profKey, boolean updDB) {
		final String TAG = TAG_S("UpdateDB");
		
		boolean doit;
		boolean doInsert;
		boolean prov;
		String cID = null;
		Uri res;
		 
		String cp = uiapp.GetStr(profKey, "profileName");
		String sURL = uiapp.GetStr(profKey, "serverURI");
		String un = uiapp.GetStr(profKey, "serverUser");
		String pw = uiapp.GetStr(profKey, "serverPassword");
		int sVer = uiapp.GetInt32(profKey, "syncmlvers");
		prov = updDB ? false : profile.IsProvisioning(profKey);
		int iSSL = profile.IsIgnoreSSL(profKey);
		int lega = profile.IsLegacyMode(profKey);
		int altM = profile.IsAltModel(profKey);
		
		doInsert = true;
		doit = true;
		// checking entry
		
		cur_util cu = new cur_util(c, Accounts_URI(),
			PROJ_Accounts, SDK_util.Apo("name", cp));
		if (cu.CStep()) {
			cID = cu.Dat(0);
			// name, serverurl, username, pw, syncmlvers
			doit = !prov && !(cp.equals(cu.Dat(2)) &&
					sURL.equals(cu.Dat(3)) &&
					un.equals(cu.Dat(4)) &&
					pw.equals(cu.Dat(5)) &&
					sVer == cu.DatI(6) &&
					iSSL == cu.DatI(7) &&
					lega == cu.DatI(8) &&
					altM == cu.DatI(9)
					);
			doInsert = false;
			cu.CClose();
		}
		
		// A provisioning profile with no matching account row is deleted from the profiles and is
		// not written back.
		if (doit && doInsert && prov) {
			VAR_int pID = new VAR_int();
			KeyH profiles = new KeyH();
			uiapp.GetKeyID(profKey, pID);
			if (profile.OpenProfiles(profiles) == 0) {
				uiapp.DeleteSubkey(profiles, pID.value);
				uiapp.CloseKey(profiles);
			}
			doit = false;
		}
		
		if (doit) { // updated or new entry
			ContentValues cv = new ContentValues();
			cv.put("name", cp);
			cv.put("serverurl", sURL);
			cv.put("username", un);
			cv.put("pw", pw);
			cv.put("syncmlvers", sVer);
			cv.put("ignoressl", iSSL);
			cv.put("legacymode", lega);
			cv.put("altmodel", altM);
			try {
				// New rows get provider 0, and their id is taken from the returned URI so that
				// Datastores below links to it; if the insert fails, cID stays null.
				if (doInsert) {
					cv.put("provider", 0);
					res = c.getContentResolver().insert(Accounts_URI(), cv);
					if (res == null) { 
						Log_i(TAG, "insert err"); 
					} else {
						cID = res.getLastPathSegment();
					}
				} else {
					Uri u = Uri.withAppendedPath(Accounts_URI(), cID);
					int rslt;
					rslt = c.getContentResolver().update(u, cv, null, null);
					if (rslt < 0) Log_i(TAG, "update err");
				}
			}
			catch (Exception e) {
				Log_i(TAG, "can't update BelbeLor DB");
			}
		}
		Datastores(c, profKey, cID, updDB);
	}
	
	
	// Align the profiles with the BelbeLor DB, then add or adapt
	// the provisioned profiles
	public static void Align_ProfileDB(Context c, boolean doAll) {
		// Opens the profile store. With doAll, every profile goes through UpdateDB (provisioning
		// ones pull from the tables instead). With provisioningDbg, each profile and the three
		// tables are logged. Afterwards provider accounts are turned into profiles, the current
		// profile is reloaded, and a newly created profile becomes current.
		final String TAG = TAG_S("Align_ProfileDB");
		String cp, sURL;
		boolean i;
		int iSSL;
		KeyH profiles = new KeyH();
		KeyH p;
		VAR_int id;
		int n;
		short err = profile.OpenProfiles(profiles);
		
		if (err != 0)
			return;
		
		if (enabled.provisioningDbg) Log_i(TAG, "INT profiles " + doAll);
	
		if (enabled.provisioningDbg || doAll)	{
			n = 0;
			id = new VAR_int(-2);
			for (;;) {
				p = profile.Profile(profiles, id);
				if (p == null)
					break;
				
				n++;
				
				if (doAll) {
					UpdateDB(c, p, false);
				}
				
				if (enabled.provisioningDbg) {
					cp = uiapp.GetStr(p, "profileName");
					sURL = uiapp.GetStr(p, "serverURI");
					i = profile.IsProvisioning(p);
					iSSL = profile.IsIgnoreSSL(p);
					
					String s = SDK_util.StrBlk(n, 2) + " " + 
					SDK_util.StrBlk(i?1:0, 2)+ " " + 
					SDK_util.StrBlk(cp, -20) + " " + 
					SDK_util.StrBlk(sURL, -50) + " " + 
					SDK_util.StrBlk(iSSL, 2)
					;
					Log_i(TAG, s);
				}
				uiapp.CloseKey(p);
			}
		
		}
		if (enabled.provisioningDbg) Log_i(TAG, " ");
			
		uiapp.CloseKey(profiles);
	
		if (enabled.provisioningDbg) {
			DispProviders(c);
			DispAccounts(c);
			DispDatastores(c);
		}
	
		int pp = AddAdaptProfiles(c);
		profile.GetProfile();
		if (pp >= 0) {
			profile.curProfile = pp;
		}
	}
	
	/**
	 * Saves the profile, then pushes it to the database with updDB true, so even a provisioning
	 * profile overwrites its rows.
	 */
	public static short UpdateProfile_DB(Context c, KeyH profKey) {
		short err = profile.UpdateProfile(profKey);
		UpdateDB(c, profKey, true);
		return err;
	}
	
	public static short UpdateProfile_DB(Context c) {
		KeyH profiles = new KeyH();
		short err = profile.OpenProfiles(profiles);
		
		if (err != 0)
			return err;
		
		KeyH p = new KeyH();
		// Falls back to the first profile (KEYVAL_ID_FIRST) when no current profile is set or it
		// can't be opened.
		if (profile.curProfile != 0) {
			err = uiapp.OpenSubkey(p, profiles, profile.curProfile);
		}
		if ((profile.curProfile == 0) || (err != 0))
			err = uiapp.OpenSubkey(p, profiles, KEYVAL_ID_FIRST);
		if (err == 0) {
			err = util.UpdateProfile_DB(c, p);
			uiapp.CloseKey(p);
		}
		uiapp.CloseKey(profiles);
		return err;
	}
	
	// checks that the profile name is not empty and unique
	public static boolean UniqueProfile(Activity a, String proName, boolean createIt) {
		// Returns true when the name is non-empty and not "current profile" (in any case), and it
		// either names no existing profile (id <= 0) or, when not creating, names the current one.
		// Otherwise a dialog reports the name as empty or not unique, and false is returned.
		final String TAG = TAG_S("UniqueProfile");
		String title = RS(a, R.string.profile_empty);
		Log_i(TAG, SDK_util.Apo("proName", proName));
		if (!SDK_util.empty(proName)) {
			if (!proName.equalsIgnoreCase("current profile")) {
				int id = profile.ProfileID(proName);
				Log_i(TAG, SDK_util.Apo(proName) + 
					" id=" + id +
					SDK_util.ApoSl("cur", profile.curProfile) +
					" create=" + createIt);
				if (id <= 0 || (!createIt && id == profile.curProfile))
					return true;
			}
			title = RS(a, R.string.profile_notunique);
		}
		new ok_finish().call(a, title);
			
		return false;
	}

	public static void SetProfileID(Context c, String aName, boolean mkCopy) {
		final String TAG = TAG_S("SetProfileID");
		boolean svAst, chg;
		int i;
		
		// Counters are written for the old profile before GetProfile switches to the new one.
		actives.Cnt_Write(); // before switching
		
		profile.GetProfile(profile.ProfileID(aName), false);
		
		// Only when the new profile enables the external task provider is it recounted; Astrid_N
		// may clear the flag, which is then persisted.
		svAst = profile.astridTasks;
		i = profile.astridTasks?
			Astrid_N(c, true) : -1;
		chg = profile.astridTasks ^ svAst;
		if (chg) {
			SDK_util.VA_WriteBo("ast.txt", 
				profile.astridTasks, false);
			profile.UpdateProfile();
			}
		SDK_util.Log_t(TAG, "astrid=" + profile.astridTasks +
			" / chg=" + chg + 
			" / astN=" + i);
		
		// A copy keeps the already loaded datastore settings instead of reloading them for the new
		// profile; the first three are saved either way.
		if (!mkCopy)
			actives.LoadDS();
		actives.SaveIt(0);
		actives.SaveIt(1);
		actives.SaveIt(2);
		
		profile.SaveCurProfile();
		
		// reset ask flags
		setup.askSrvSettings = 0;
		setup.askDB_Disabled = 0;
	}
	
	// adds i only if not yet in the list
	public static void UniqueAdd(ArrayList<Integer> iL, int i) {
		// Linear scan, so each add costs O(n); a value already present is ignored.
		ListIterator<Integer> gI;
		gI = iL.listIterator();
		while (gI.hasNext()) {
			if (gI.next().intValue() == i)
				return;
		}
		iL.add(i); 
	}
	
	/**
	 * Queries contact data rows for an account, or for one raw contact id when acc is null, sorted
	 * by raw contact id and mime type. With acc, or when toFirst is set, the cursor is moved to
	 * its first row, and an empty result returns null. Errors also return null. A returned cursor
	 * is the caller's to close.
	 */
	public static Cursor CC_Cursor(
			Context c, account acc, String aID, boolean toFirst) {
		String s, err = "";
		Cursor cur;
		try {
			s = acc != null ?
					acc.sel() : "raw_contact_id=" + aID;
			cur = c.getContentResolver().query(CC_URI, 
					PROJ_CC, s, null, 
					"raw_contact_id ASC, mimetype ASC");
			if ((acc != null || toFirst) &&
					cur != null) {
				if (!cur.moveToFirst()) {
					cur.close();
					cur = null;
				}
			}
		}
		catch (Exception e) {
			err = e.getMessage();
			cur = null;
		}
		s = cur == null ? 
				"cur==null: aID=" + SDK_util.Apo(aID) +
				" " + err :
			"n=" + cur.getCount();
		uiapp.du.DebugDB("CC_Cursor", s);
		return cur;
	}

	/**
	 * When custom.an20_plus() is false, the URI is returned unchanged. Otherwise
	 * caller_is_syncadapter=true is added under an40_plus or when callerFlag is set. Under
	 * an40_plus, the account_name and account_type of a non-internal account are appended as well.
	 */
	public static Uri SyncAdapterUri(Uri u, account acc, boolean callerFlag) {
		if (custom.an20_plus()) {
			if (custom.an40_plus() || callerFlag)
				u = u.buildUpon().appendQueryParameter(
						"caller_is_syncadapter", "true").build();
			if (custom.an40_plus() && acc != null &&
					!acc.internal()) {
				u = u.buildUpon().
					appendQueryParameter("account_name", acc.name).build().
					buildUpon().appendQueryParameter("account_type", acc.type).build();
			}
		}
		return u;
	}	
}
