/*
 * Mirrors birthdays from the contacts into a calendar as yearly recurring events. updateAll walks
 * every contact_event row whose account is in use, gathers the contact's name, organization,
 * address and phone, and passes them with the date to update. update looks for an existing entry
 * in fXC with the same title, start, alarm, location and description and marks it found for this
 * contact; otherwise it inserts a new event through the content resolver, adds a reminder when one
 * is selected, and records the entry in fXC.
 */
package com.belbelor.android;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.text.format.Time;

import com.belbelor.DB_Callback;
import com.belbelor.R;
import com.belbelor.SDK_util;
import com.belbelor.custom;
import com.belbelor.enabled;
import com.belbelor.profile;
import com.belbelor.setup;

public class bday_cal extends extcal {
	
	/**
	 * Both constructors run the superclass setup first and then init, which sets the birthday
	 * fields before super.init; the second constructor passes the mode '-'.
	 */
	public bday_cal(Context c, char mode){
		super(c);
		init(mode);
	}
	
	public bday_cal(Context c, String myDB, DB_Callback aCB){
		super(c, myDB, aCB);
		init('-');
	}

	// ------------------------------------------

	@Override protected int CalID() {
		return setup.calID_BDAY;
	}
	@Override protected void init(char mode) {
		fCalID 	 = CalID();
		fgmail = setup.gmail_BDAY;
		// Birthdays are handled only when both the profile and enabled allow them.
		fWithP = profile.withBDAY && enabled.cal_birthdays;
		fColor = Color.RED;
		fCalName = util.RS(vc, R.string.bdays);
		fTitle 	 = util.RS(vc, R.string.bday_x);
		super.init(mode);
	}

	public void update(char mode, String aID,
             String fn, String org, String loc, String dsc, String bday, String uid){
		boolean withN = (!fn.equals("") || !org.equals("")); //a name is needed for title!!! (in case bday is found)
		boolean withB = (!bday.equals(""));
		if (withB || enabled.aDBG) DebugDB("update", (with_extcal ? 'v' : 'o') + " " + mode +
				" " + SDK_util.Apo(fn) + " " + SDK_util.Apo(org) + " " + SDK_util.Apo(loc) + 
				" " + SDK_util.Apo(dsc) + " " + SDK_util.Apo(bday), enabled.aDBG);
		// Nothing happens unless the external calendar is on, a date is present and there is a
		// name or organization.
		if (with_extcal && withB && withN) {
			if (fn.equals("")) fn = org; // for title ...
			// years before 1992 are moved to 1992
			if (bday.indexOf("-") == 4){
				int i = SDK_util.atoi(bday.substring(0, 4));	
				// Only dates whose first dash is at index 4 are touched: "1985-03-04" gives i=1985
				// and becomes "1992-03-04".
				if (i < 1992) bday = bday.replace(i + "-", "1992-");
			}
			util.Log_x("update", "bday=" + SDK_util.Apo(bday));

			long m = util_time.TimeMilli(bday, (profile.allDayFlag ? "DATE" : ""));
			
			String bf_eng = SDK_util.TitleSuff(fn, util.RS(vc, R.string.eng_bday_x));
			String bf_ger = SDK_util.TitleSuff(fn, util.RS(vc, R.string.ger_bday_x));
			int allDay = (profile.allDayFlag ? 1 : 0);
			// bday_m is the alarm lead time in minutes; BDAY_h() of 1.5 gives 90, so mins starts
			// at -90.
			int bday_m = (int)(setup.BDAY_h() * 60);
			boolean sel = (setup.BDAY_sel() > 0);
			// Default duration of one day: 86,400,000 ms.
			long rema = 24 * 60 * 60 * 1000;
			int mins = -bday_m;
			// On SDK below 11 with all-day events, the minute difference between the plain time
			// and the DATE time is also subtracted from mins.
			if (profile.allDayFlag && (custom.vSDK < 11)) {
				long mp = util_time.TimeMilli(bday, "");
				int diff = (int)((mp - m) / (60 * 1000));
				mins -= diff;	
			}
			// When mins is not positive the event becomes a timed event: with bday_m=90, start
			// moves 95 minutes later, rema becomes 86,400,000 - 5,400,000 - 300,000 = 80,700,000,
			// and the alarm fires 5 minutes before.
			if (mins <= 0){
				if (custom.vSDK >= 11) m = util_time.TimeMilli(bday, "system");
				m    += (-mins * 60000L) + (5 * 60 * 1000L);
				rema -= (bday_m * 60000L) + (5 * 60 * 1000L);
				mins = 5; allDay = 0; //no rema/dur with allDay ...
			}
			for (extcal_entry xce : fXC) {
				// Any entry already bound to this contact is unmarked first, so only a
				// still-matching entry ends up marked.
				if (xce.fnd && xce.dbO_id.equals(aID)) xce.fnd = false;
				// Existing entries are matched on either of the two title forms built from
				// eng_bday_x and ger_bday_x.
				if (xce.title.equals(bf_eng) ||
				    xce.title.equals(bf_ger)) 
				{
					// The alarm flags must match; the minutes are compared only when an alarm is
					// selected.
					boolean sameA = ((xce.alarm == sel) && ((xce.alarm_mins == mins) || !sel));
					if (SDK_util.eq(xce.dsc, dsc)) DebugExotic("update", "sameA=" + sameA + " xce.start==m: " + (xce.start == m));
					// A full match binds the entry to this contact and returns without inserting
					// anything.
					if (sameA && (xce.start == m) && xce.loc.equals(loc) && xce.dsc.equals(dsc)) {
						xce.fnd  = true;
						xce.dbO_id = aID;
						return;
					}
			    }
			}
			
			String bf = SDK_util.TitleSuff(fn, fTitle);
			// New events recur yearly with start m, and their duration is derived from rema.
			extcal_entry xce = new extcal_entry("" /*cal_id*/, bf, loc, dsc, 2, "FREQ=YEARLY", m, SDK_util.Duration(rema), rema, uid, 0L);
			xce.alarm = sel;
			xce.alarm_mins = mins; 
			// The event is stored in the device's current time zone.
			String tz = Time.getCurrentTimezone();
			util.Log_x("update",  SDK_util.Apo("title", xce.title) + SDK_util.ApoSP("loc", xce.loc) +
			                      SDK_util.ApoSP("dsc", xce.dsc) +
					              " start=" + xce.start + SDK_util.ApoSl("dur", xce.durTxt) + SDK_util.ApoSl("tz", tz));
 
			ContentValues cv = new ContentValues();
			cv.put("calendar_id", fCalID);
			cv.put("title", xce.title);
			cv.put("eventLocation",   xce.loc);  //location (in GUI)
			cv.put("description",   xce.dsc);  //description
			cv.put("dtstart", xce.start);//Long
			cv.put("duration",   xce.durTxt);
			cv.put("allDay", allDay);//int
			cv.put("eventTimezone", tz);
			cv.put("rrule", xce.rrule);
            cv.put("lastDate", (String)null);
			cv.put("hasAlarm", xce.alarm);

			// The insert goes through the sync adapter URI for fAcc.
			Uri u = util.SyncAdapterUri(evURI, fAcc, true);
			Uri rslt = fResolver.insert(u, cv);
			//system's ID, not datastore ID!
			if (rslt != null){
				// The entry is bound to the contact and takes its system ID only when the insert
				// returned a URI; a reminder with method 1 is added only when an alarm is
				// selected.
				xce.fnd  = true;
				xce.dbO_id = aID;
				xce.cal_id = rslt.getLastPathSegment();
		    	if (xce.alarm){
				    ContentValues cv1 = new ContentValues();
				    cv1.put("event_id", xce.cal_id);
				    cv1.put("minutes", xce.alarm_mins);
				    cv1.put("method", 1);
				    u = util.SyncAdapterUri(remURI, fAcc, true);
				    fResolver.insert(u, cv1);
		    	}
			}
			fXC.add(xce);
			DebugDB("update", xce.disp(-1, false) + " h=" + SDK_util.Apo(setup.hours_BDAY));
		}
	}
	
	@Override protected void updateAll(){
		String TAG = TAG_S("updateAll");
		// Only contact_event rows are selected, ordered by raw_contact_id and then mimetype.
		String SEL = util.Mime("vnd.android.cursor.item/contact_event");
		int i = 0;
		cur_util cu = new cur_util(vc, CC_URI, PROJ_CC, SEL, "raw_contact_id ASC, mimetype ASC");	 
		DebugDB(TAG, "n=" + cu.cnt);
		// Each row gives the contact ID from column 0 and the event date from data1; util.fDBi[0]
		// decides whether its account is in use.
		while (cu.CStep()){
			String id = cu.Dat(0);
			String info     = cu.Dat("data1");
			boolean inUse = util.fDBi[0].inUse(cu);
			util.Log_x(TAG, "i=" + i + " / id=" + id + " / info=" + SDK_util.Apo(info)+" inUse="+inUse);
			if (inUse) {
				String fn = "", org = "", loc = "", dsc = "";		
				// A second cursor reads all data rows of the contact; when a mime type repeats,
				// the last row wins, and contact_event rows are skipped.
				Cursor dCur = util.CC_Cursor(vc, null, id, false);
	            cur_util v = new cur_util(dCur);
	            while (v.CStep()){
	            	String mime =  v.Dat("mimetype");
	            	if (mime.equals("vnd.android.cursor.item/name"))             fn  = v.Dat("data1");
	            	else if (mime.equals("vnd.android.cursor.item/organization")) org = v.Dat("data1");
	            	else if (mime.equals("vnd.android.cursor.item/contact_event")); // skipped
	            	else if (mime.equals("vnd.android.cursor.item/postal-address_v2"))
	            		loc = SDK_util.CombineCo(v.Dat("data4"), v.Dat("data7"));
	            	else if (mime.equals("vnd.android.cursor.item/phone_v2"))
	            		dsc = v.Dat("data1");
	            }
	            // The event date is passed as bday, with mode 'A' and an empty uid.
	            update('A', "" + id, fn, org, loc, dsc, info, "");			
			}//inUse
			// i is only used in the log line.
			i++;
		}//while
	}
	
}
