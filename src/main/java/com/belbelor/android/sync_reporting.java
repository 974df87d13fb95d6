/*
 * Turns progress callbacks from the sync engine into status texts on the per-datastore records in
 * datastore.fDB, and pushes each change to the screen through main_util. ReportStep is the main
 * entry: it sorts events by type, keeps phase and profile text for the session, and sends change,
 * reject, error and byte statistics to the matching datastore. The read, insert, delete, cleanup
 * and BLOB callbacks update the progress line of one datastore. Time_BEGIN/Time_END time nested
 * routines in timeList, which exists only from the begin to the end of the routine named
 * "Session"; ending "Session" writes a sorted timing report and drops the list.
 */
package com.belbelor.android;

import com.belbelor.R;
import com.belbelor.SDK_def;
import com.belbelor.SDK_util;
import com.belbelor.TEngineProgressInfo;
import com.belbelor.datastore;
import com.belbelor.enabled;
import com.belbelor.engine_defs;
import com.belbelor.interface_reporting;
import com.belbelor.profile;
import com.belbelor.setup;
import com.belbelor.stats;
import com.belbelor.syerror;
import com.belbelor.tokens;
import com.belbelor.uiapp;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.ListIterator;

public class sync_reporting implements SDK_def, interface_reporting, engine_defs, syerror {

    private final static String TAG = "sync_reporting";

    /**
     * Counts ReportBLOB calls, so that only every 20th call repaints; it is reset when a BLOB
     * reports full size.
     */
    private int blobCount = 0;
    /**
     * Set by the client-side stats event when it has put off its text; read and cleared by the
     * server-side stats event that follows.
     */
    private boolean later;

    /**
     * One entry per distinct routine name; it is null outside a timed session, and Time then does
     * nothing.
     */
    private java.util.LinkedList<TInfo> timeList = null;
    /**
     * Nesting depth of the timed routines now running; a routine that begins takes the incremented
     * depth as its level.
     */
    private int timeDepth = 0;
    /**
     * Profile-name prefix taken at session start and put before every phase text in the header.
     */
    private String profTxt = "";
    /**
     * Last phase string shown by the send/receive events, so repeated events of the same phase
     * don't repaint.
     */
    private int savedStepId = 0;


    private String getResString(int id) {
        return util.RS(util.validContext(), id);
    }

    /**
     * Gives " n/tot" only when n is at most tot, " n" when n is larger, and "" when n is 0 or
     * less: (3,10) gives " 3/10", (12,10) gives " 12".
     */
    private String ProgressInfo(int aNth, int aTot) {
        String v = "";
        if (aNth > 0) {
            v += " " + aNth;
            if (aNth <= aTot) v += "/" + aTot;
        }
        return v;
    }

    private String ReportInfo(short err, short stepCmd, TEngineProgressInfo p) {
        return stepCmd + " " + p.eventtype + " " + p.targetID + " " + p.extra1 + " " + p.extra2 + " " + p.extra3 +
                " / err=" + err;
    }

    /**
     * Copies the add/update/delete counts into the given stats. On the client side the change text
     * is written at once, unless nothing changed and the store has no error; in that case it waits
     * for the server event. On the server side it only acts on that waiting case, choosing "both
     * no change" when the server also has zero changes and "local no change" otherwise.
     */
    private void ChangeInfo(TEngineProgressInfo p, int dbN, stats st, boolean isClient) {
        int cHash;
        String sType;
        int id;

        if (p.targetID != 0) {
            st.added = p.extra1;
            st.updated = p.extra2;
            st.deleted = p.extra3;
            sType = (isClient ? "client" : "server");
            uiapp.du.DebugDB("ChangInfo", "ChangeInfo: add=" + st.added + " / upd=" + st.updated + " / del=" + st.deleted + " " + SDK_util.Parans(sType));
            datastore ds = datastore.fDB[dbN];

            String s = "";
            if (isClient) {
                // Cleared for each client event, so a waiting state left by an earlier store is
                // not reused.
                later = false;
                if ((st.added == 0) && (st.updated == 0) && (st.deleted == 0)) {
                    if (ds.lError == 0) later = true; // show in later event
                } else
                    s = tokens.StatsString(st);
                // A nonnegative ds.cHash wins; otherwise the count is estimated: total 100, added
                // 5, deleted 2 gives 103. The result is clamped at 0.
                cHash = ((ds.cHash >= 0) ? ds.cHash : (st.total + st.added - st.deleted));
                ds.cN = (cHash >= 0 ? cHash : 0);
                if (dbN == DB_TASKS) ds.cX = setup.std.TasksCnt();
                util.Log_i("ChangInfo", "tot=" + st.total + " / add=" + st.added + " / del=" + st.deleted + " / cN=" + ds.cN);
            } else {
                // The server event only finishes a client text that was put off; otherwise the
                // client text already stands.
                if (!later) return;
                if (ds.lError == 0) {
                    id = R.string.local_nochange;
                    if ((st.added == 0) && (st.updated == 0) && (st.deleted == 0)) id = R.string.both_nochange;
                    s = SDK_util.Parans(getResString(id));
                }
                later = false;
            }
            // While the text is still put off, s2_txt is left alone so the later server event can
            // fill it.
            if (!later) {
                ds.s2_txt = s;
                main_util.UpdD("ChangInfo", dbN);
            }
        }
    }

    @Override
    public void ReportStep(short err, short stepCmd, TEngineProgressInfo p) {
        int id;
        int sID = 0;
        datastore ds = null;
        // Index into datastore.fDB; ds is only looked up when targetID is positive and stays null
        // for session-wide events.
        int dbN = p.targetID - ID_OFFS;
        boolean chk;

        uiapp.du.DebugExotic("ReportStep", ReportInfo(err, stepCmd, p));
        if (uiapp.fPrepAbort) main_util.UpdStatus();
        // Error-carrying steps only get the debug line and the abort status refresh above; nothing
        // else changes.
        if (err != 0) return;
        if (p.targetID > 0) ds = datastore.fDB[dbN];

        // Step commands not listed leave sID at 0, which stops the send/receive events below from
        // updating the header.
        switch (stepCmd) {
            case STEPCMD_OK:
            case STEPCMD_PROGRESS:
                sID = R.string.do_processing;
                break;
            case STEPCMD_SENDDATA:
                sID = R.string.do_sending;
                break;
            case STEPCMD_NEEDDATA:
                sID = R.string.do_waiting;
                break;
        }

        switch (p.eventtype) {
            case PEV_NOP:
            case PEV_SYNCSTART:
            case PEV_ITEMPROCESSED:
                break;

            case PEV_SENDSTART:
            case PEV_SENDEND:
            case PEV_RECVSTART:
            case PEV_RECVEND:
                // For example, many PEV_SENDSTART/PEV_SENDEND events in a row while sending
                // repaint the header only once.
                if (sID != 0 && sID != savedStepId) { // different increment phases
                    savedStepId = sID;
                    main_util.Upd("ReportStep send/recv", profTxt + getResString(sID));
                }
                break;

            case PEV_SESSIONSTART:
                // A new session takes a fresh profile prefix and clears savedStepId, so its first
                // phase is always shown.
                profTxt = util.CurProfName(20, false);
                savedStepId = 0;
                break;

            case PEV_SESSIONEND:
                // The session result comes from extra1; a transport failure is replaced by the
                // communication error kept in uiapp.fComuErr.
                uiapp.fError = (short) (p.extra1);
                if (uiapp.fError == LOCERR_TRANSPFAIL) uiapp.fError = uiapp.fComuErr;
                if (uiapp.fError == 0) {
                    // any rejected item counts as an error of the whole session
                    for (int i = 0; i < datastore.fDB.length; i++) {
                        // Reject counts are those stored by earlier PEV_DSSTATS_E events; only
                        // enabled stores are checked.
                        if (datastore.fDB[i].enabled
                                && ((datastore.fDB[i].cli.rejected > 0) || (datastore.fDB[i].srv.rejected > 0))) {
                            uiapp.fError = LOCERR_INCOMPLETE;
                            break;
                        }
                    }
                }
                main_util.Upd("ReportStep", util.MPS_Info() + util_error.ErrText(util.validContext(), uiapp.fError, false));
                break;

            case PEV_PREPARING:
            case PEV_ITEMRECEIVED:
            case PEV_ITEMSENT:
                if (p.targetID != 0) {
                    chk = false;
                    switch (p.eventtype) {
                        case PEV_PREPARING:
                            id = R.string.check;
                            chk = true;
                            break;
                        case PEV_ITEMRECEIVED:
                            id = R.string.received;
                            break;
                        case PEV_ITEMSENT:
                            id = R.string.sent;
                            break;
                        default:
                            id = 0;
                            break;
                    }
                    // Preparing progress is shown only on every 10th item or the last one: with
                    // extra2=57, items 20 and 57 are shown and 23 is not. The break leaves the
                    // event switch, so no repaint happens.
                    if (chk && !((p.extra1 % 10 == 0) || (p.extra1 == p.extra2))) break;
                    ds.s1_txt = getResString(id) + ProgressInfo(p.extra1, p.extra2);
                    main_util.UpdD("ReportStep", dbN);
                }
                break;

            case PEV_ALERTED:
                if (p.targetID != 0) {
                    // extra1 is stored as the forced-slow flag and extra3 as the sync mode, and
                    // both are turned into the mode text.
                    ds.lForceSlow = p.extra1;
                    ds.lSyncMode = p.extra3;
                    ds.s2_txt = util.SyncModeStr(util.validContext(), ds.lForceSlow, ds.lSyncMode);
                    main_util.UpdD("ReportStep", dbN);
                }
                break;

            case PEV_SYNCEND:
                if (p.targetID != 0) {
                    // Per-store result; a zero code leaves any earlier lError in place. When
                    // util_error.HttpError reports the code, neither line text is changed.
                    short s = (short) (p.extra1);
                    if (s == LOCERR_TRANSPFAIL) s = uiapp.fComuErr;
                    if (s != 0) ds.lError = s;
                    if (!util_error.HttpError(s)) {
                        ds.s1_txt = util_error.ErrText(util.validContext(), s, true);
                        // An error replaces the change summary, so stale counts don't appear next
                        // to the error text.
                        if (s != 0) ds.s2_txt = "";
                        main_util.UpdD("ReportStep", dbN);
                    }
                }
                break;

            case PEV_DSSTATS_L:
                if (ds != null) ChangeInfo(p, dbN, ds.cli, true);
                break;
            case PEV_DSSTATS_R:
                if (ds != null) ChangeInfo(p, dbN, ds.srv, false);
                break;

            case PEV_DSSTATS_E:
                if (p.targetID != 0) {
                    // Reject counts are stored before anything is shown, because PEV_SESSIONEND
                    // reads them even when this store has an error.
                    int rC = p.extra1;
                    ds.cli.rejected = rC;
                    int rS = p.extra2;
                    ds.srv.rejected = rS;
                    if ((ds.lError == 0) && ((rC > 0) || (rS > 0))) {
                        String r = "";
                        // Gives "2" for rC=2, rS=0, "3" for rC=0, rS=3 and "2/3" for both; the
                        // text goes into the resource string's %s.
                        if (rC > 0) r += rC;
                        if ((rC > 0) && (rS > 0)) r += "/";
                        if (rS > 0) r += rS;
                        String s = getResString(R.string.sync_rejects).replace("%s", r);
                        ds.s1_txt = s;
                        main_util.UpdD("ReportStep", dbN);
                    }
                }
                break;

            case PEV_DSSTATS_D:
                if (p.targetID != 0) {
                    ds.cli.bytesSent = p.extra1;
                    ds.srv.bytesSent = p.extra2;
                    uiapp.du.DebugDB("ReportStep", "sent cli=" + ds.cli.bytesSent + " srv=" + ds.srv.bytesSent + "/ BLOB cli=" + ds.cli.bytesBLOB + " srv=" + ds.srv.bytesBLOB, true);
                    // Server bytes larger than the BLOB bytes lose the BLOB part: 5000 sent with
                    // 3000 BLOB gives 2000; otherwise the value is kept.
                    if (ds.srv.bytesSent > ds.srv.bytesBLOB) ds.srv.bytesSent -= ds.srv.bytesBLOB;
                    uiapp.du.DebugDB("ReportStep", "sent cli=" + ds.cli.bytesSent + " srv=" + ds.srv.bytesSent, true);
                }
                break;

            default:
                uiapp.du.DebugDB("ReportStep", ">>> " + ReportInfo(err, stepCmd, p));
        }
    }

    @Override
    public void ReportTot(int i, int aTot) {
        // A negative total marks the store with cN = -2; otherwise it sets both the client total
        // and the count shown.
        datastore ds = datastore.fDB[i];
        if (aTot < 0) {
            ds.cN = -2;
        } else {
            ds.cli.total = aTot;
            ds.cN = aTot;
            if (i == DB_TASKS) ds.cX = setup.std.TasksCnt();
            uiapp.du.DebugDB("sync_reporting", ds.dsName + ": cN=" + ds.cN + " / cX=" + ds.cX);
        }
    }

    /**
     * The header always gets the phase text; the store's progress line is rewritten only when cond
     * holds.
     */
    private void Report(int dbN, int rsc, int nth, int tot, boolean cond) {
        datastore ds = datastore.fDB[dbN];
        if (cond) ds.s1_txt = getResString(rsc) + ProgressInfo(nth, tot);
        main_util.Upd("Report", dbN, profTxt + getResString(rsc));
    }

    /**
     * The store line says "comparing" while the header says "reading"; the line is only rewritten
     * when a counter is positive.
     */
    @Override
    public void ReportReadNext(int dbN, int nth, int tot) {
        int rsc = R.string.do_comparing;
        boolean extended = false;
        if ((nth > 0) || (tot > 0)) extended = true;
        datastore ds = datastore.fDB[dbN];
        if (extended) ds.s1_txt = getResString(rsc) + ProgressInfo(nth, tot);
        main_util.Upd("ReportReadNext", dbN, profTxt + getResString(R.string.do_reading));
    }

    @Override
    public void ReportBLOB(int dbN, int nth, int tot, long addSize, long totSize, boolean readMode) {
        float p;
        String pS;

        // A zero total size returns before the percentage division.
        if (totSize == 0) return;

        // A finished BLOB resets the counter, so its 100% is always shown before the next BLOB's
        // counting starts.
        if (addSize == totSize) blobCount = 0;

        if ((blobCount % 20) == 0) {
            // For example, 512 of 2048 bytes gives "25.0%" in parentheses, padded to 11 characters
            // after the counter.
            p = (float) addSize / (float) totSize;
            pS = SDK_util.Parans((String.format("%3.1f", (100 * p))) + "%");

            int i = (readMode ? R.string.do_reading : R.string.do_inserting);
            datastore ds = datastore.fDB[dbN];
            ds.s1_txt = getResString(i) + ProgressInfo(nth, tot) + SDK_util.StrBlk(pS, 11);
            main_util.UpdD("ReportBLOB", dbN);
        }
        blobCount++;
    }


    @Override
    public void ReportRead(int aDBn, int nth, int tot, boolean extended) {
        // The read line is rewritten only in extended mode and when one of the counters is
        // positive.
        Report(aDBn, R.string.do_reading, nth, tot, extended && ((nth > 0) || (tot > 0)));
    }

    @Override
    public void ReportCleanup(int aDBn, int nth, int tot) {
        Report(aDBn, R.string.do_cleanup, nth, tot, true);
    }

    @Override
    public void ReportInsert(int aDBn, int nth, int tot) {
        Report(aDBn, R.string.do_inserting, nth, tot, true);
    }

    @Override
    public void ReportDelete(int aDBn, int nth, int tot) {
        Report(aDBn, R.string.do_deleting, nth, tot, true);
    }

    /**
     * Used for summary lines, which have no share of the total, no call count and no bad counts.
     */
    private void statistics(ArrayList<String> statHd, long m, String routine) {
        statistics(statHd, m, routine, 0, 0, 0, 0);
    }

    /**
     * Writes one line to the debug log when statistics or debug flags are on, and adds a
     * tab-separated line to statHd when proStatistics is on. perc is only printed when mTot is
     * nonzero: m=1500 and mTot=6000 give "1.500s" and "25.00%". The bad begin/end counts are added
     * to the debug line only.
     */
    private void statistics(ArrayList<String> statHd, long m, String routine, long mTot, long nCnt, int badB, int badE) {
        float secs = (float) m / 1000;
        float perc = (float) m / (float) mTot * 100;

        String r;
        if (enabled.showStatistics || (uiapp.du.fCB.dbgFlags != 0)) {
            r = routine;
            if (mTot > 0) {
                r = SDK_util.Apo("routine", routine);
                if (badB > 0) r += " B=" + badB;
                if (badE > 0) r += " E=" + badE;
            }
            String tGap = (mTot == 0 ? SDK_util.StrBlk("", 3) : " / ");
            String nGap = (nCnt == 0 ? SDK_util.StrBlk("", 3) : " / ");
            String s = String.format("%9.3f", secs) + "s";
            String p = (mTot == 0 ? SDK_util.StrBlk("", 7) : String.format("%6.2f", perc) + "%");
            String s1 = (nCnt == 0 ? SDK_util.StrBlk("", 6) : SDK_util.StrBlk(nCnt, 6));
            uiapp.du.DebugDB("sync_reporting", s + tGap + p + nGap + s1 + tGap + r, enabled.showStatistics);
        }
        if (enabled.proStatistics) {
            statHd.add(String.format("%.3f", secs) + "s" + "\t" +
                    (mTot == 0 ? "" : String.format("%.2f", perc) + "%") + "\t" +
                    (nCnt == 0 ? "" : nCnt) + "\t" +
                    routine);
        }
    }

    /**
     * Sums every routine's time, then prints the entries by repeated maximum search, marking each
     * printed entry as done. An entry with zero total time is never picked, because mx starts at
     * 0. A TOTAL line follows, plus a "-----" line with the measured session span when the sum
     * differs. The lines are then written to the session's "stat" file and the list is dropped.
     */
    private void statistics(long diff) {
        int mSum;
        int n, i;
        long mx;
        TInfo t, tSV = null;

        SDK_util.Log_t("statistics", uiapp.StatFlags());

        mSum = 0;
        ListIterator<TInfo> tI = timeList.listIterator();
        while (tI.hasNext()) {
            t = tI.next();
            mSum += t.mTot;
        }

        ArrayList<String> statHd = new ArrayList<String>();
        // output sorted by descending total time
        n = timeList.size();
        for (i = 0; i < n; i++) {
            tSV = null;
            mx = 0;
            tI = timeList.listIterator();
            while (tI.hasNext()) {
                t = tI.next();
                if ((!t.done) && (mx < t.mTot)) {
                    mx = t.mTot;
                    tSV = t;
                }
            }
            if (tSV != null) {
                statistics(statHd, mx, tSV.routine, mSum, tSV.nCnt, tSV.badB, tSV.badE);
                tSV.done = true;
            }
        }
        statistics(statHd, mSum, "TOTAL");
        if (mSum != diff) statistics(statHd, diff, "-----");
        timeList = null;
        SDK_util.L_Write(profile.DL_Session(setup.sessionID, "stat"), statHd, false, false);
    }


    /**
     * Adds the elapsed time of a running entry (m nonzero), stops it and counts one call. When it
     * was nested, it moves the depth up and takes that time away from the running parent at the
     * new depth, so every total holds only time not spent in children. Example: Session begins at
     * 0, A at 100, and A ends at 400, so A gets 300 and Session -300. Session then ends at 1000
     * and gets +1000, a net 700. Only the outermost end returns its span, here 1000.
     */
    private long EndOfT(TInfo t, long m) {
        long diff = (t.m == 0 ? 0 : m - t.m);
        t.mTot += diff;
        t.m = 0;
        t.level = 0;
        t.nCnt++;
        if (timeDepth > 1) {
            timeDepth--;
            ListIterator<TInfo> tI = timeList.listIterator();
            while (tI.hasNext()) {
                TInfo t1 = tI.next();
                if (t1.level == timeDepth) {
                    t1.mTot -= diff;
                    break;
                }
            }
            diff = 0;
        }
        return diff;
    }

    private void DebugBAD(String mode, TInfo t, boolean fnd) {
        uiapp.du.DebugDB("sync_reporting", "BAD " + mode + ": tN=" + timeDepth + " / nCnt=" + t.nCnt + SDK_util.ApoSP(t.routine) + " fnd=" + fnd, true);
    }

    /**
     * Ends the running entry at the current depth and logs it as a bad close while still nested;
     * false tells the caller that no entry could be closed.
     */
    private boolean CloseHigher(long m) {
        ListIterator<TInfo> tI = timeList.listIterator();
        while (tI.hasNext()) {
            TInfo t = tI.next();
            if ((t.level == timeDepth) && (t.m != 0)) {
                EndOfT(t, m);
                if (timeDepth > 1) DebugBAD("close", t, true);
                return true;
            }
        }
        return false;
    }

    /**
     * Only works when statistics or debug flags are set. A "Session" begin starts a fresh list and
     * depth. Entries are found by routine name; a begin of a routine that is still running counts
     * a bad begin and restarts its clock. An end without a running begin counts a bad end, but
     * only when an entry for the routine exists.
     */
    private void Time(String routine, boolean atBegin) {
        TInfo t;
        boolean isS, fnd = false;
        long m, diff;
        ListIterator<TInfo> tI;

        diff = 0;
        if (enabled.showStatistics || enabled.proStatistics || (uiapp.du.fCB.dbgFlags != 0)) {
            m = SDK_util.Now();
            isS = SDK_util.eq(routine, "Session");
            t = null;
            if (isS && atBegin) {
                timeList = new LinkedList<TInfo>();
                timeDepth = 0;
            }
            if (timeList != null) {
                // lookup
                tI = timeList.listIterator();
                while (tI.hasNext()) {
                    t = tI.next();
                    if (SDK_util.eq(t.routine, routine)) {
                        fnd = true;
                        break;
                    }
                }

                // Check whether we are still at the right level

                if (fnd && !atBegin && (t.level != 0) && (timeDepth != t.level)) {
                    // Ends deeper routines that were never ended, so their time goes to the
                    // parents before this routine is closed; the loop stops when nothing more can
                    // be closed.
                    while (timeDepth > t.level)
                        if (!CloseHigher(m)) break;
                }

                if (atBegin) {
                    if (fnd && (t.m != 0)) {
                        t.badB++;
                        DebugBAD("begin", t, fnd);
                    }
                    if (fnd)
                        t.m = m;
                    else {
                        t = new TInfo(routine, m);
                        timeList.add(t);
                    }
                    // The routine's level is the depth after the increment, which EndOfT and
                    // CloseHigher use to find parents.
                    t.level = ++timeDepth;
                } else {
                    // END without a matching running BEGIN counts as a bad end of that routine; a
                    // routine never begun has no entry to count it.
                    if (!fnd || (t.m == 0)) {
                        if (fnd) t.badE++;
                        DebugBAD("end", t, fnd);
                    }
                    if (fnd)
                        diff = EndOfT(t, m);
                }
                if (enabled.steps)
                    util.Log_i(TAG, (atBegin ? "->" : "<-") + SDK_util.StrBlk("", timeDepth) + timeDepth + " " + t.level + " " + routine);
                // Only the session's end prints the report, passing the measured span of the whole
                // session.
                if (isS && (!atBegin)) statistics(diff);
            }
        }
    }

    /**
     * A negative index keeps the plain routine name; otherwise the datastore name goes in front,
     * so each store's routines are timed apart.
     */
    private String dbRoutineName(int i, String routine) {
        String v = routine;
        if (i >= 0) v = datastore.fDB[i].dsName + " " + routine;
        return v;
    }

    @Override
    public void Time_BEGIN(String routine) {
        Time(routine, true);
    }

    @Override
    public void Time_BEGIN(int i, String routine) {
        Time(dbRoutineName(i, routine), true);
    }

    @Override
    public void Time_END(String routine) {
        Time(routine, false);
    }

    @Override
    public void Time_END(int i, String routine) {
        Time(dbRoutineName(i, routine), false);
    }

    @Override
    public void UpdR(String txt) {
    }

    @Override
    public void Wait() {
        // Waiting is handed straight to main_util.UpdWait.
        main_util.UpdWait();
    }

}
