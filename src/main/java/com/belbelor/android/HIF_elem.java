/*
 * Holds one item's record: a mode character, ids, previous and current hash, title, organisation
 * and two timestamps. The is_ methods classify the mode through SDK_util, and the disp methods
 * build log text.
 */
package com.belbelor.android;

import com.belbelor.SDK_util;

class HIF_elem {
    char mode; String iID; int aID; long hPrev; long h; long sBEG;
    String title; String org; long oTIM; boolean is_done = false;
    HIF_elem(char aMode, String aIID, int aAID, long aHPrev, long aH, String aTitle, String aOrg, long aOTIM, long aSBEG) { mode = aMode; iID = aIID; aID = aAID; hPrev = aHPrev; h = aH; title = aTitle; org = aOrg; oTIM = aOTIM; sBEG = aSBEG; }
    boolean is_unchanged() { return SDK_util.is_unchanged (mode); }
    boolean is_deleted() { return SDK_util.is_deleted (mode); }
    boolean is_changed() { return SDK_util.is_changed(mode); }
    boolean is_masked() { return SDK_util.is_masked(mode); }
    String disp() { return SDK_util.Apo ("mode", mode) + SDK_util.AssSP ("iID", iID) + SDK_util.ApoSl ("title", title); }
    String disp_more() { return disp() + " " + oTIM + " " + sBEG; }
    /**
     * Shows the organisation only when it is non-empty and not "---", which counts as no
     * organisation.
     */
    String org_disp() { return !SDK_util.empty (org) && !SDK_util.eq (org, "---") ? SDK_util.ApoSP (org) : ""; }
    /**
     * When not in use the previous hash counts as 0, so a current hash of 0 also prints "=".
     */
    String hPrev (boolean inUse) { long hP = inUse ? hPrev : 0; return hP == h ? "=" : "" + hP; } // "=" when the previous hash equals the current one
}
