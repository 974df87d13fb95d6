/*
 * Mirrors the events of one calendar under this app's account into fXC and removes the ones no
 * longer wanted. init can create the account and calendar (mode 'C') and loads events and their
 * reminders. Depending on the mode, it then calls the subclass's updateAll and/or finalize.
 * finalize deletes from the provider every entry whose fnd flag is still false, and delete removes
 * entries by dbO_id or all at once. Everything is skipped unless with_extcal, which needs fWithP
 * and a positive calendar id.
 */
package com.belbelor.android;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.belbelor.DB_Callback;
import com.belbelor.SDK_util;
import com.belbelor.account;
import com.belbelor.datastore;
import com.belbelor.debug;
import com.belbelor.enabled;
import com.belbelor.setup;

import java.util.LinkedList;
import java.util.ListIterator;

public abstract class extcal extends debug implements CC {
    private final String            TAG_C = "com.belbelor.android.extcal";
    protected String      TAG_S(String s) { return TAG_C +"."+ s; }

    // ============================================================================================
    protected Context     vc;
    protected ContentResolver fResolver;
    protected account		  fAcc;

    /**
     * Zero means the calendar doesn't exist yet; mode 'C' then creates it and reads the id from
     * CalID.
     */
    protected int       fCalID = 0;
    protected boolean with_extcal,
                        fgmail = false, fWithP = false;
    protected int       fColor = 0;
    protected String    fCalName= "", fTitle="";
    /**
     * Set to a fresh list only when init gets past the with_extcal check.
     */
    protected LinkedList<extcal_entry> fXC;
    protected Uri   evURI = util.EVENTS_URI(), remURI = util.REMINDERS_URI();
    /**
     * Only passed on to the debug output in finalize.
     */
    protected boolean isDirect = false;

    /**
     * fAcc is built from setup.auth, with every "com." removed, and setup.pkgName. It marks the
     * deletions made through the sync adapter URI.
     */
    private void assign(Context c) {
        vc = c;
        fResolver = c.getContentResolver();
        fAcc = new account( setup.auth.replace("com.", ""), setup.pkgName );
    }
    public extcal(Context c) {
        super("direct", new DB_Callback());
        isDirect = true;
        assign(c);
    }
    public extcal(Context c, String myDB, DB_Callback aCB) {
        super(myDB, aCB);
        assign(c);
    }
    protected abstract int CalID();
    protected abstract void updateAll();

    /**
     * The projection order fixes the Dat indices below: 0 id, 1 title, 2 location, 3 description,
     * 4 rrule, 5 start, 6 duration, 7 sync id, 8 original instance time.
     */
    protected void init(char mode) {
        String PROJ_EXTCAL[] = { "_id", "title", "eventLocation", "description", "rrule", "dtstart",
                                 "duration", "_sync_id", "originalInstanceTime", "originalAllDay"};
        String calL = fCalName + "=" + fCalID;
        DebugDB("init", calL + " / mode=" + SDK_util.Apo(mode));
        if (mode == 'C') {                              // CREATE CALENDAR
            datastore.fDB[1].ai.Update(1, false);
            // Account rows are created in both stores, only the second with the calendar name and
            // colour, before CalID can find the new calendar.
            if (fCalID == 0) {
                datastore.fDB[0].ai.CreateAccount(fAcc.name, "", fAcc.type, 0);
                datastore.fDB[1].ai.CreateAccount(fAcc.name, fCalName, fAcc.type, fColor);
                fCalID = CalID();
            }
        }
        with_extcal = (fWithP && (fCalID > 0));
        DebugDB("init", "withExtCal=" + with_extcal + " fWithP=" + fWithP + " fCalID=" + fCalID);
        // Without a calendar id or the fWithP flag, fXC stays unloaded and no mode action runs.
        if ( !with_extcal ) return;

        DebugBlock("init", fCalName);
        String sel = util.QD("calendar_id=" + fCalID, 0);
        DebugDB("init", SDK_util.Apo("sel", sel));
        fXC = new LinkedList<>();
        cur_util cu = new cur_util(vc, evURI, PROJ_EXTCAL, sel);
        DebugDB("init", "n=" + cu.cnt);
        while ( cu.CStep() ) {
            String title = cu.Dat(1);
            long dtstart = cu.DatL(5);
            String dur   = cu.Dat(6),
                  sync_id= cu.Dat(7);
            String uid   = util.CutOrigTime(sync_id);
            long orig    = cu.DatL(8);
            tzTime sORG = new tzTime(orig);
            String syu = "syncid=" + ( SDK_util.eq(sync_id, uid) ? "" :
                                       (sync_id +  " / ") ) + SDK_util.Apo("uid", uid);
            DebugDBCX("init", SDK_util.Apo(title) + " / " + util_time.Time8601(dtstart, false) +
                              " " + syu + " " + orig + " " + sORG.disp());
            // Every loaded entry starts with status 2 and fnd false; dur is the duration text
            // converted to milliseconds.
            extcal_entry xce = new extcal_entry(
                                cu.Dat(0), title, cu.Dat(2), cu.Dat(3),2, cu.Dat(4),
                                dtstart, dur, SDK_util.DurationMilli(dur), uid, orig);
            fXC.add(xce);
        }                   
        // All reminder rows are read. Column 3 is matched against the event id and column 0 gives
        // the minutes. Rows for events not in fXC are ignored. When one event has several
        // reminders, each row overwrites alarm_mins, so the last row read wins.
        cu = new cur_util(vc, remURI, util.REMINDER_FIELDS(true, true), null);
        for (ListIterator<extcal_entry> g; cu.CStep(); ) {
            String id = cu.Dat(3);
            int    mins = cu.DatI(0);
            for (g = fXC.listIterator(); g.hasNext(); ) {
                extcal_entry xce = g.next();
                if ( xce.cal_id.equals(id) ) {
                    xce.alarm = true;
                    xce.alarm_mins = mins;
                    break;
                }
            }
        }
        int i = 0;
        for (ListIterator<extcal_entry> g = fXC.listIterator(); g.hasNext(); ++i) {
            extcal_entry xce = g.next();
            DebugExotic("init", xce.disp(i, false) );
            DebugExotic("init", xce.disp_t(i, false));
        }
        DebugEndBlock("init");
        // Nothing in init sets fnd, so 'D' deletes every loaded event. 'U' lets updateAll run
        // before finalize.
        switch (mode) {
            case 'C' : updateAll();                           break;    // create
            case 'D' : finalize('D');                         	break;    // delete
            case 'U' : updateAll(); finalize('U');            break;    // update
            default  : break;
        }
    }

    /**
     * Deletes through the sync-adapter form of the event URI. A thrown exception is logged and
     * counted as 0 deleted.
     */
    private int delete_permanently(String aID) {
        int nDel = 0;   Uri u = null;
        try {
            u = Uri.withAppendedPath(evURI, aID);
            u = util.SyncAdapterUri(u, fAcc, true);
            nDel = fResolver.delete(u, null, null);
            DebugDB("delete_permanently", u + " / nDel=" + nDel, false);
        } catch (Exception e) {
            DebugDB("delete_permanently", u + ": err=" + e.getMessage());
        }
        return nDel;
    }
    /**
     * A null aID means all entries. Permanent deletion removes events from the provider and from
     * fXC. Otherwise the entry only loses its fnd flag so that finalize deletes it later.
     */
    public void delete(String aID, boolean permanently) {
        String iS = SDK_util.Apo("aID", aID) + " ";
        DebugDB("delete", iS + "/ withExtCal=" + with_extcal);
        if ( !with_extcal ) return;
        boolean all = (aID==null);
        if (all) iS = "";
        int n = fXC.size();
        // Bulk delete of the whole calendar; the list is cleared only if at least as many rows
        // went as were loaded. Otherwise the loop below deletes each entry again one by one.
        if ( all && permanently && (n > 0) ) {
            int nDel = setup.std.DeleteEvents(fAcc, fCalID);
            DebugDB("delete", "perm=" + SDK_util.Bo(permanently) + " size()=" +
                    n + " nDel=" + nDel, enabled.aDBG);
            if (nDel >= n) fXC = new LinkedList<>();
        }
        for ( ListIterator<extcal_entry> g = fXC.listIterator(); g.hasNext(); ) {
            extcal_entry xce = g.next();
            if (!all && !SDK_util.eq(xce.dbO_id, aID) ) continue;
            if ( permanently )  {
                delete_permanently(xce.cal_id);
                g.remove();                         // fXC der extcal_entries löschen
            } else xce.fnd = false;
            DebugDB("delete", iS + "perm=" + SDK_util.Bo(permanently) +
                    " fn=" + SDK_util.Apo(xce.title), enabled.aDBG);
            // A single aID stops at the first entry with that dbO_id.
            if (!all) break;
        }
    }

    public void finalize(char mode) {
        DebugDB("finalize", "with_extcal=" + with_extcal + " " + mode);
        if ( !with_extcal ) return;
        DebugBlock("finalize", fCalName);
        int i = 0;
        for (ListIterator<extcal_entry> g = fXC.listIterator(); g.hasNext(); ++i) {
            extcal_entry xce = g.next();
            DebugExotic("finalize", xce.disp(i, true), isDirect);
            DebugExotic("finalize", xce.disp_t(i, true) +
                        (xce.fnd ? "" : " => delete"));
            // Deleted entries stay in fXC; only their events leave the provider.
            if ( !xce.fnd ) {                       // delete event (= don't copy it to new db)
                int nDel = delete_permanently(xce.cal_id);
                DebugDB("finalize", "id=" + xce.cal_id + " / nDel=" + nDel +
                                        SDK_util.ApoSl(" tit", xce.title) + " status="+xce.status );
            }
        }
        DebugEndBlock("finalize");
    }
}
