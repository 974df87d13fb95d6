/*
 * Holds one event read by extcal, its optional reminder, the dbO_id link and the fnd flag, plus
 * two one-line debug renderings.
 */
package com.belbelor.android;

import com.belbelor.SDK_util;

public class extcal_entry {
    public    String dbO_id = "";
    public String cal_id, title, loc, dsc, rrule, durTxt, uid; public int status;
    public     boolean alarm=false;
    public		int alarm_mins=0;
    public long start, dur, orig;
    public boolean fnd=false;
    // ====================================================================================================
    public extcal_entry(String aID, String title, String loc, String dsc, int status,
                        String rr, long start, String durTxt, long dur, String uid, long orig) {
        this.cal_id = aID;
        this.title = title; this.loc = loc; this.dsc = dsc; this.status = status;
        this.rrule = rr; this.start = start; this.durTxt = durTxt; this.dur = dur;
        this.uid = uid; this.orig = orig;
    }
    /**
     * Builds the prefix shared by both renderings. In finalize the flag is " " for kept and "D"
     * for deleted; otherwise it is "v" for found and "-" for not found. With i=3, cal_id "12",
     * dbO_id "A5" and fnd true outside finalize, it gives "v i=3 id=A5/12".
     */
    private String id(int i, boolean finalize) {
        String id = cal_id;
        if ( !SDK_util.empty(dbO_id) ) id = dbO_id + "/" + id;
        String iS = "";
        if (finalize) iS = (fnd) ? " ":"D";
        else iS = (fnd) ? "v":"-";
        iS = iS + " " + ((i>=0)? "i="+i : "") + " id=" + id;
        return iS;
    }
    public String disp(int i, boolean finalize) {
        String     iS = id(i, finalize);
        iS += SDK_util.ApoSP("title", title) +
              SDK_util.ApoSl("loc", loc) +
              SDK_util.ApoSl("dsc", dsc) + " / status=" + status +
              SDK_util.ApoSl("uid", uid);
        return iS;
    }
    public String disp_t(int i, boolean finalize) {
        String iS = id(i, finalize) + SDK_util.ApoSP("rr", rrule);
        // Events deleted in finalize show only their rule; the end time is start plus dur in
        // milliseconds.
        if (fnd || !finalize)
            iS += " start=" + util_time.Time8601(start, "") +
                  " end=" + util_time.Time8601(start + dur, "") +
                  SDK_util.ApoSP("dur", durTxt) +
                  " alarm=" + ( (alarm) ? alarm_mins : "<none>");
        return iS;
    }
}
