/*
 * Keeps a per-account history of item hashes and change modes for a sync data store, and reads and
 * writes that history as a tab-separated file. LoadHIF fills fHIF with one HIF_acc per account and
 * adds the stored entries through CreHIF. During a sync, UpdateHIF, MarkHash and GetHash change
 * each entry's hash and mode letter, and is_unchanged and the counters read them. SaveHIF then
 * writes everything back. N_HIFChanges, is_unchanged, SaveHIF and MarkHash on an "any" account
 * iterate fHIF without a null check, so LoadHIF must run first.
 */
package com.belbelor.android;

import android.content.Context;

import com.belbelor.ItemID;
import com.belbelor.SDK_util;
import com.belbelor.VAR_String;
import com.belbelor.VAR_boolean;
import com.belbelor.VAR_long;
import com.belbelor.account;
import com.belbelor.actives;
import com.belbelor.dat_entry;
import com.belbelor.enabled;
import com.belbelor.hash_ops;
import com.belbelor.module;
import com.belbelor.profile;
import com.belbelor.tokens;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.ListIterator;

abstract public class ds_hif extends ds_bridge {

    private final static String TAG_C = "ds_hif";
    private static String TAG_S(String S) {
        return TAG_C + "." + S;
    }

    /**
     * Written after the "@" or "%" prefix of each account header line; LoadHIF reads it back, and
     * from version 2 on it expects a mode column and a previous-hash column after the item id.
     */
    private final static int HIF_VERSION = 3;

    protected ds_hif(String myDB, Context c, int dbN) {
        super(myDB, c, dbN);
    }

    protected ds_hif(module mo, int dbN) {
        super(mo, dbN);
    }

    /**
     * Assigns the entries before calling fDSi.len(), then creates one AccElement per index with an
     * account built from the entries; grp and cnt start null.
     */
    protected void init(dat_entry[] entries) {
        fDSi.d  = entries;
        fDSi.u = actives.LoadIt(fDBn);

        int len = fDSi.len();
        fDSi.a  = new AccElement[len];
        for (int i = 0; i < len; i++) {
            AccElement elem = new AccElement();
            fDSi.a[i] = elem;
            elem.acc = new account(entries,i);
            elem.grp = null;
            elem.cnt = null;
        }
    }

    /**
     * Short form that passes w=true, not save mode and not session.
     */
    private String HIF_File(boolean loc) {
        return HIF_File(true,false,loc,false);
    }

    /**
     * A session request returns profile.DL_Session directly. Otherwise, outside save mode, the
     * path is first asked for with w=false; if that yields an empty name, or in save mode, it is
     * asked again with the caller's w. loc picks AAbs over ADown.
     */
    private String HIF_File(boolean w, boolean saveMode, boolean loc, boolean se) {
        String s = "";
        if (se) {
            s = profile.DL_Session(fDBn);
        } else {
            VAR_String f = new VAR_String();
            if (!saveMode) {
                if (loc)
                    profile.AAbs(f,fDBn,false,saveMode,true,profile.curProfile);
                else
                    profile.ADown(f,fDBn,false,saveMode,true,profile.curProfile);
            }
            if (SDK_util.empty(f))
                if (loc)
                    profile.AAbs(f,fDBn,w,saveMode,true,profile.curProfile);
                else
                    profile.ADown(f,fDBn,w,saveMode,true,profile.curProfile);
            s = f.value;
        }
        return s;
    }

    // ************************************************************************
    // HIF
    // ************************************************************************

    protected ArrayList<HIF_acc> fHIF = null;

    /**
     * Linear search by account equality; returns null when fHIF is not loaded yet or no account
     * matches.
     */
    protected HIF_acc AccHIF(account acc) {
        HIF_acc ca;
        if (fHIF != null) {
            ListIterator<HIF_acc> ga = fHIF.listIterator();
            while (ga.hasNext()) {
                ca = ga.next();
                if (ca.acc.eq(acc)) {
                    return ca;
                }
            }
        }
        return null;
    }

    /**
     * A missing account counts as not in use.
     */
    private boolean HIF_inUse(HIF_acc ca) {
        boolean inUse = false;
        if (ca != null) {
            inUse = ca.inUse;
        }
        return inUse;
    }

    /**
     * The srvChanged and srvDeleted getters report 0 for accounts that are missing or not in use,
     * so callers need no null checks.
     */
    private int HIF_srvChanged(HIF_acc ca) {
        int changed = 0;
        if (HIF_inUse(ca)) {
            changed = ca.srvChanged;
        }
        return changed;
    }

    private int HIF_srvDeleted(HIF_acc ca) {
        int deleted = 0;
        if (HIF_inUse(ca)) {
            deleted = ca.srvDeleted;
        }
        return deleted;
    }

    /**
     * Unlike the counters, this returns the stored mode even for an account that is not in use.
     */
    private int HIF_lastPMode(HIF_acc ca) {
        int lastPMode = 0;
        if (ca != null) {
            lastPMode = ca.lastPMode;
        }
        return lastPMode;
    }

    public int HIF_srvChanged(account acc) {
        return HIF_srvChanged(AccHIF(acc));
    }

    public int HIF_srvDeleted(account acc) {
        return HIF_srvDeleted(AccHIF(acc));
    }

    public int HIF_lastPMode(account acc) {
        return HIF_lastPMode(AccHIF(acc));
    }

    /**
     * Sum over all in-use accounts, 0 when nothing is loaded.
     */
    public int HIF_srvChanged() {
        int changed = 0;
        if (fHIF != null) {
            ListIterator<HIF_acc> ga = fHIF.listIterator();
            while (ga.hasNext()) {
                changed += HIF_srvChanged(ga.next());
            }
        }
        return changed;
    }

    /**
     * Numeric comparison when both ids parse to non-zero, else case-insensitive text comparison.
     * Example: "10" vs "9" gives 10 > 9, so true, where text order would put "10" first. "0" vs
     * "5" falls back to text and gives false.
     */
    private boolean isGreater(String first, String second) {
        int aI = SDK_util.atoi(first);
        int bI = SDK_util.atoi(second);
        boolean result = true;
        if ((aI == 0) || (bI == 0)) {
            if (first.compareToIgnoreCase(second) <= 0) {
                result = false;
            }
        } else {
            if (aI <= bI) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Does nothing when ca is null. srvChanged is counted even when the id already exists and
     * nothing is inserted.
     */
    protected void CreHIF(HIF_acc ca, char mode, String iID, int aID, long h, String title, String org, long oTIM, long sBEG, boolean srvChanged, boolean atBEGIN, boolean dbg) {
        String TAG = TAG_S("CreHIF");
        HIF_elem c;

        if (ca != null) {
            if (srvChanged) ca.srvChanged++;
            ArrayList<HIF_elem> hd = ca.hif_elems;

            int i = hd.size();

            // Entries stay sorted by iID in isGreater order. When the new iID is not below the
            // last entry it is appended; otherwise a linear scan finds the first entry not below
            // it and inserts before it.
            if (i > 0) {
                c = hd.get(i - 1);
                if (c != null) {
                    // Only a new id ordered below the last entry triggers the scan. After it, i
                    // and c point at the first entry not below the new id.
                    if (isGreater(c.iID, iID)) {
                        i = 0;
                        ListIterator<HIF_elem> g = ca.hif_elems.listIterator();  // SLOW SEARCH
                        while (g.hasNext()) {
                            c = g.next();
                            if (!isGreater(iID, c.iID))
                                break;
                            i++;
                        }
                        DebugExotic(TAG, "search: i=" + i + " c.iID=" + c.iID + " / iID=" + iID);
                    }

                    // Empty ids, the "-1" reset marker and deleted entries never count as
                    // duplicates, so each of them gets a new entry.
                    if (SDK_util.eq(c.iID,iID) && !SDK_util.empty(iID) && !SDK_util.eq(iID,"-1") && !c.is_deleted()) {

                        // An entry with hash 0 and org "---" is a placeholder and is filled in
                        // place; hPrev is set only when loading (atBEGIN).
                        if ((c.h == 0) && SDK_util.eq(c.org,"---")) { // fill a placeholder entry
                            c.h     = h;
                            if (atBEGIN)
                                c.hPrev = h;
                            c.title = title;
                            c.org   = org;
                            c.oTIM  = oTIM;
                            c.sBEG  = sBEG;
                        }

                        DebugDB(TAG, "i=" + i + " iID=" + iID + " / "+ c.disp() + " FND / C=" + ca.srvChanged);

                        // Found entries return here, so no second entry with the same live id is
                        // inserted.
                        return;
                    }
                }
            } // if i not zero
            // hPrev takes the hash only while loading. Entries created during a sync start with
            // hPrev 0.
            c = new HIF_elem(mode,iID,aID,(atBEGIN ? h : 0),h,title,org,oTIM,sBEG);
            ca.hif_elems.add(i,c);
            if (dbg) DebugDB(TAG,"i=" + i + " / "+ c.disp() + " / C=" + ca.srvChanged);
        }
    }

    /**
     * Runs only with fDBG set. Unchanged entries go to the exotic debug level, so changed ones
     * stand out.
     */
    private void DispHIF() {
        if (fDBG && (fHIF != null)) {
            ListIterator<HIF_acc> ga = fHIF.listIterator();
            while (ga.hasNext()) {
                HIF_acc ca = ga.next();

                String use = "inUse=" + SDK_util.Bo(ca.inUse);
                int     size = ca.hif_elems.size();

                if (size == 0)
                    DebugDB(use, ca.acc.disp() + SDK_util.AssSl("cnt",size));
                else {
                    String tit = use + " / " + ca.acc.disp_acc_name();
                    DebugBlock(tit, ca.acc.disp_type() + SDK_util.AssSl("cnt", size), "", ca.inUse);
                    int i = 0;
                    ListIterator<HIF_elem> g = ca.hif_elems.listIterator();
                    while (g.hasNext()) {
                        HIF_elem c = g.next();
                        String s = "i=" + (i++) + SDK_util.ApoSP(c.mode) + " " + c.iID + ((c.aID == 0) ? "" : " " + c.aID)
                                + " " + c.hPrev(ca.inUse) + " " + c.h + SDK_util.ApoSP(c.title) + c.org_disp()
                                + ((c.oTIM == 0) ? "" : (" " + c.oTIM))
                                + ((c.sBEG == 0) ? "" : (" " + c.sBEG));

                        if (c.is_unchanged())
                            DebugExotic("", s);
                        else
                            DebugDB("", s);
                    }
                    DebugEndBlock(tit, ca.inUse);
                }
            }
        }
    }

    /**
     * Counts entries of one mode letter over the in-use accounts only.
     */
    private int N_HIFChanges(char mode) {
        int n = 0;
        ListIterator<HIF_acc> ga = fHIF.listIterator();
        while (ga.hasNext()) {
            HIF_acc ca = ga.next();
            if (ca.inUse) {
                ListIterator<HIF_elem> g = ca.hif_elems.listIterator();
                while (g.hasNext()) {
                    HIF_elem c = g.next();
                    if (c.mode == mode) n++;
                }
            }
        }
        return n;
    }

    private void DispHIF_Changes(char mode, String title) {
        int n = N_HIFChanges(mode);
        // Accounts with no entries of this mode produce no block at all.
        if (n == 0) return;

        DebugBlock(title, mode + "=" + n);
        int N = 0;
        ListIterator<HIF_acc> ga = fHIF.listIterator();
        while (ga.hasNext()) {
            HIF_acc ca = ga.next();
            if (ca.inUse) {
                String nam = ca.acc.disp_name();
                ListIterator<HIF_elem> g = ca.hif_elems.listIterator();
                while (g.hasNext()) {
                    HIF_elem c = g.next();
                    if (c.mode == mode)
                        DebugDB(nam, (N++) + " / id=" + c.iID + SDK_util.ApoSP(c.title) + c.org_disp());
                }
            }
        }
        DebugEndBlock(title);
    }

    /**
     * Each argument is the mode letter shown under the label next to it.
     */
    private void HIF_Blk(String tag, char z, char e, char k, char d, char u, char i, char m, char f) {
        DispHIF_Changes(z, tag + " del all");
        DispHIF_Changes(e, tag + " del dups");
        DispHIF_Changes(k, tag + " del ex"  );
        DispHIF_Changes(d, tag + " deleted" );
        DispHIF_Changes(u, tag + " updated" );
        DispHIF_Changes(i, tag + " inserted");
        DispHIF_Changes(m, tag + " masked"  );
        DispHIF_Changes(f, tag + " error"   );
    }

    public void DispHIF_Changes() {
        // The client side uses the lowercase letters and the server side the matching uppercase
        // ones.
        HIF_Blk("CLI", 'z', 'e', 'k', 'd', 'u', 'i', 'm', 'f');
        HIF_Blk("SRV", 'Z', 'E', 'K', 'D', 'U', 'I', 'M', 'F');
    }

    /**
     * The local file is tried first and the download file only when the local name is empty. One
     * HIF_acc is built per position of inUse, so acc must be at least as long.
     */
    protected void LoadHIF(boolean[] inUse, account[] acc, int pMode) {
        DebugBlock("LoadHIF");

        String hFile = HIF_File(true);
        if (SDK_util.empty(hFile)) hFile = HIF_File(false);
        DebugDB("LoadHIF",SDK_util.Apo("hFile",hFile));

        ArrayList<String> conL = SDK_util.L_Read(hFile, false, false);

        fHIF = new ArrayList<>();
        int n = inUse.length;
        for (int i = 0; i < n; i++) {
            boolean    u = inUse[i];
            account a = acc[i];
            DebugDBE("LoadHIF", u, "i=" + i + SDK_util.BoSP("inUse=", u) + " " + a.disp());
            fHIF.add(new HIF_acc(u,a));
        }

        HIF_acc ca              = null;
        boolean with_aID   = false;
        int     vers            =  0;
        int     cnt             =  0;
        if (conL != null) {
            ListIterator<String> g = conL.listIterator();
            while (g.hasNext()) {
                String v = g.next();
                tokens t = new tokens(v, "\t");
                v = t.NextStr();
                // "@" headers have no aID column and "%" headers have one. Either kind sets the
                // version and the account for the lines that follow.
                boolean    wo_tmp = SDK_util.SameBegin(v, "@");
                boolean  with_tmp = SDK_util.SameBegin(v, "%");
                if (wo_tmp || with_tmp) {
                    vers       = SDK_util.atoi(v.substring(1));
                    // A header for an unknown account sets ca to null, so its item lines are
                    // skipped until the next header.
                    ca         = AccHIF(new account(t.NextStr(),t.NextStr()));
                    // Once pMode is non-zero, later headers' values are not read, so every account
                    // gets the same lastPMode.
                    if (pMode == 0)
                        pMode  = t.NextInt();
                    if (ca != null) {
                        ca.lastPMode = pMode;
                        ca.vers      = vers;
                    }
                    with_aID  = with_tmp;
                } else if (ca != null) {
                    // Entries of in-use accounts are loaded as 'd' and counted. Entries of other
                    // accounts get 'X' and are not counted.
                    char mode = 'X';
                    if (ca.inUse) {
                        mode = 'd';
                        cnt++;
                    }
                    boolean do_cre = true;
                    int aID = 0;
                    if (with_aID) aID = t.NextInt();
                    // Version 2 and later lines carry the stored mode and previous hash. Entries
                    // stored as deleted, 'k' or error are dropped. The old hPrev is skipped
                    // because the stored hash becomes hPrev through atBEGIN.
                    if (vers >= 2) {
                        char old_mode = t.NextCh();
                        if (SDK_util.is_deleted(old_mode) || (old_mode == 'k') || SDK_util.is_error(old_mode))
                             do_cre   = false;
                        t.NextLong(); // skip the previous hash
                    }
                    if (do_cre)
                        CreHIF(ca,mode,v,aID,t.NextLong(),t.NextStr(),t.NextStr(),t.NextLong(),t.NextLong(),false,true,false);
                }
            }
        }
        // cHash ends up as the number of entries loaded for in-use accounts.
        fDS.cHash = cnt;
        DispHIF();
        DebugEndBlock("LoadHIF");
    }

    /**
     * Writes to the w=true path and, except for the session file, then renames that file onto the
     * w=false path.
     */
    private void SaveHIF(ArrayList<String> conL, boolean loc, boolean se) {
        String hW = HIF_File(true,true,loc,se);
        SDK_util.L_Write(hW,conL,false,false);
        DebugDB("SaveHIF",SDK_util.Apo(hW) + " " + SDK_util.FileSize(hW));
        if (!se) {
            String hFile = HIF_File(false,true,loc,se);
            SDK_util.Rename(hW,hFile);
            DebugDB("SaveHIF"," => " + SDK_util.Apo(hFile));
        }
    }

    /**
     * Column order is iID, optional aID, mode, hPrev, hash, title, org, oTIM, sBEG. This is the
     * order LoadHIF reads, with the id taken from the first token.
     */
    private String FillLine(String iID, int aID, boolean with_aID, char mode, String hPrev, long h, String title, String org, long oTIM, long sBEG) {
        String s = with_aID ? ("\t" + aID) : "";
        return iID + s + "\t" + mode + "\t" + hPrev + "\t" + h + "\t" + SDK_util.Cut_CLT(title) + "\t" + SDK_util.Cut_CLT(org) + "\t" + oTIM + "\t" + sBEG;
    }

    /**
     * Slow sync and server reload both need kForceSlow > 0. They differ only in kSyncMode being 0
     * or 2.
     */
    private boolean slowSync() {
        return (fDS.kForceSlow > 0) && (fDS.kSyncMode == 0);
    }

    private boolean reloadSrv() {
        return (fDS.kForceSlow > 0) && (fDS.kSyncMode == 2);
    }

    /**
     * Each account gets a header line: prefix and HIF_VERSION, name, type and lastPMode. Its entry
     * lines follow in list order.
     */
    protected void SaveHIF(boolean with_aID) {
        DebugBlock("SaveHIF");
        DispHIF();
        ArrayList<String> conL = new ArrayList<>();
        int cnt = 0;

        ListIterator<HIF_acc> ga = fHIF.listIterator();
        while (ga.hasNext()) {
            HIF_acc ca = ga.next();
            String vv = ((with_aID) ? "%" : "@") + HIF_VERSION;
            String line =  vv + "\t" + SDK_util.empS_E(ca.acc.name) + "\t" + SDK_util.empS_E(ca.acc.type) + "\t" + ca.lastPMode;
            if (fDBG) DebugDB("SaveHIF", SDK_util.Apo(line) + " " + SDK_util.Parans("cnt=" + ca.hif_elems.size()));
            conL.add(line);

            if (ca.inUse && reloadSrv()) { // reset marker
                // The reset marker uses id "-1", which CreHIF never treats as a duplicate.
                line = FillLine("-1",-1,with_aID,'z',"=",0,"","",0,0);
                conL.add(line);
            }

            ListIterator<HIF_elem> g = ca.hif_elems.listIterator();
            while (g.hasNext()) {
                HIF_elem c = g.next();
                long h = 0;
                // The hash column is written as 0 for accounts not in use, deleted entries and 'e'
                // entries. Only the remaining entries are counted into cHash.
                if (ca.inUse && !c.is_deleted() && (c.mode != 'e')) {
                    h = c.h;
                    cnt++;
                }
                line = FillLine(c.iID,c.aID,with_aID,c.mode,c.hPrev(ca.inUse),h,c.title,c.org,c.oTIM,c.sBEG);
                conL.add(line);
            }
        }
        fDS.cHash = cnt;
        // The same lines go to the local file and the download file. PRO builds also get a session
        // copy.
        SaveHIF(conL,true,false);
        SaveHIF(conL,false,false);
        if (enabled.IsPRO())
            SaveHIF(conL,false,true); // session file
        DebugEndBlock("SaveHIF");
    }

// ************************************************************************
// HASH
// ************************************************************************

    protected boolean UpdateHIF(char mode, String iID, int aID, account acc, long hNEW, VAR_long hOLD, String title, String org, long oTIM, long sBEG, boolean masked, VAR_boolean same, boolean keepSame, boolean engCRC) {
        // Finds the first entry of the account with this id whose mode is not 'Z'. It reports the
        // stored hash in hOLD, and sets same when the hash is equal or keepSame is set. With
        // keepSame, only a zero stored hash is replaced. Returns whether the entry existed; if
        // not, a new 'I' or 'i' entry is created and hOLD and same are left untouched.
        Time_BEGIN("UpdateHIF");
        boolean    fnd      = false;
        boolean    engR     = false;
        engR                = engCRC && (mode == 'R');

        HIF_acc ca = AccHIF(acc);
        if (ca != null) {
            HIF_elem c;
            ListIterator<HIF_elem> g = ca.hif_elems.listIterator();
            while (g.hasNext()) {
                c = g.next();
                if (SDK_util.eq(iID,c.iID) && (c.mode != 'Z')) { // never resurrect from the dead
                    char mOLD = c.mode;
                    hOLD.value = c.h;
                    same.value = (c.h == hNEW) || keepSame;
                    if (!keepSame || (c.h == 0))
                        c.h = hNEW;
                    // A second 'R' pass over an entry already 'u', 'i' or 'k' keeps its mode.
                    boolean twice = (mode == 'R') && ((mOLD == 'u') || (mOLD == 'i') || (mOLD == 'k'));
                    // With engCRC, an 'R' pass during slow sync or server reload is never treated
                    // as unchanged.
                    if (engR && (slowSync() || reloadSrv()))
                        same.value = false;

                    // Modes other than 'I' and 'U' are rewritten. A missing old hash or an entry
                    // already 'i' gives 'i'; same and masked gives 'm'; same and not masked keeps
                    // the incoming mode; anything else gives 'u'. Example: 'R' on a 'd' entry with
                    // hash 5 and hNEW 7 yields 'u' and hash 7.
                    if (!duringEnd && !twice) {
                        if ((mode != 'I') && (mode != 'U')) {
                            if ((hOLD.value == 0) || (c.mode == 'i'))
                                mode = 'i';
                            else if (same.value) {
                                if (masked) mode = 'm';
                            } else
                                mode = 'u';
                        }
                        c.mode = mode;
                    }
                    if (fDBG) DebugDB("UpdateHIF", SDK_util.Ass("hOLD", hOLD) + SDK_util.AssSP("hNEW", hNEW) + SDK_util.AssSP("c.h", c.h)
                                    + SDK_util.ApoSl("mOLD", mOLD) + SDK_util.ApoSP("mode", c.mode) + SDK_util.AssSl("iID", iID)
                                    + ((aID == 0) ? "" : SDK_util.AssSP("aID", aID)) + SDK_util.BoSl("masked", masked)
                                    + SDK_util.BoSl("same", same)+ SDK_util.BoSl("twice", twice));

                    // The aID and content fields are refreshed even when the mode is left as it
                    // was.
                    c.aID   = aID;

                    // update content
                    c.title = title;
                    c.org   = org;
                    c.oTIM  = oTIM;
                    c.sBEG  = sBEG;

                    fnd = true;
                    break;
                }
            }
        }
        // When ca is null, CreHIF does nothing, so an unknown account records no entry.
        if (!fnd)
            CreHIF(ca,(mode == 'I') ? mode : 'i',iID,aID,hNEW,title,org,oTIM,sBEG,false,false,fDBG);

        Time_END("UpdateHIF");
        return fnd;
    }

    private String ids(boolean unChanged, String iID, ItemID aID) {
        return SDK_util.Bo(unChanged) + " " + (SDK_util.empty(aID) ? "" : (" " + aID.PairInfo(iID)));
    }

    /**
     * Checks all accounts and stops at the first entry with this id. Ids not found are reported as
     * changed.
     */
    protected boolean is_unchanged(String iID, boolean hashDone_I) {
        return is_unchanged(iID,(ItemID)null,hashDone_I);
    }

    protected boolean is_unchanged(String iID, String aID, boolean hashDone_I) {
        return is_unchanged(iID,new ItemID(aID),hashDone_I);
    }

    protected boolean is_unchanged(String iID, ItemID aID, boolean hashDone_I) {
        boolean unChanged = false;
        ListIterator<HIF_acc> ga = fHIF.listIterator();
        while (ga.hasNext()) {
            HIF_acc ca = ga.next();
            ListIterator<HIF_elem> g = ca.hif_elems.listIterator();
            while (g.hasNext()) {
                HIF_elem c = g.next();
                if (SDK_util.eq(iID,c.iID)) {
                    // 'R', 'i' and 'u' count as unchanged. 'I' counts only when the caller says
                    // hashing is done and the entry already has a hash.
                    unChanged = (c.mode == 'R') || (c.mode == 'i') || (c.mode == 'u') || (hashDone_I && (c.mode == 'I') && (c.h != 0));
                    DebugExotic("is_unchanged",ids(unChanged,iID,aID) + " / " + "c.mode=" + c.mode + " / " + "c.hash=" + c.h);
                    return unChanged;
                }
            }
        }
        DebugExotic("is_unchanged",ids(unChanged,iID,aID));
        return unChanged;
    }

    /**
     * Folds each element with dID >= 0 into one hash: first its mime number under the "*MIME*"
     * key, then each leaf with a non-negative id and no BLOB, under oDatKey for that id. Any
     * exception is logged, and the hash built up to that point is returned.
     */
    protected long GetHash(LinkedList<dat_elem> dat, boolean dbg) {
        String TAG = TAG_S("GetHash");
        hash_ops nh = new hash_ops(fDBn);
        try {
            if (dbg) DebugDB(TAG,"n=" + dat.size());
            int i = 0;
            ListIterator<dat_elem> g = dat.listIterator();
            while (g.hasNext()) {
                dat_elem d = g.next();
                DebugDB(TAG,"i=" + (i++) + " mime=" + d.mimeN + " / d.dID=" + d.dID);
                if (d.dID >= 0) {
                    // Mime 0 never contributes, and mime 2 is left out for store 0 when con_crc is
                    // enabled.
                    if (d.mimeN == 0)
                        continue;
                    if ((d.mimeN == 2) && (fDBn == 0) && enabled.con_crc)
                        continue;
                    nh.HashStep("" + d.mimeN,"*MIME*",true,dbg);
                    ListIterator<dat_leaf> l = d.leaf_hd.listIterator();
                    while (l.hasNext()) {
                        dat_leaf lf = l.next();
                        if ((lf.l_ID >= 0) && (lf.l_BLOB == null))
                            nh.HashStep(lf.l_Value,oDatKey[lf.l_ID],true,dbg);
                    }
                }
            }
        } catch (Exception e) {
            DebugDB(TAG,"err=" + e.getMessage());
        }
        return nh.h;
    }

    /**
     * Returns true without marking when ca is null, or when the hash option for store 0 or store 1
     * is off. An empty id or "-1" marks every entry, and then the result is always false.
     */
    private boolean MarkHash(HIF_acc ca, char mode, String iID, String title, long oTIM, long sBEG) {
        String TAG = TAG_S("MarkHash");
        if ((ca != null) && ((fDBn != 0) || enabled.useContactsHash) && ((fDBn != 1) || enabled.useCalendarHash)) {
            boolean all = SDK_util.empty(iID) || SDK_util.eq(iID,"-1");
            boolean fnd = false;
            boolean blk = false;
            ListIterator<HIF_elem> g = ca.hif_elems.listIterator();
            while (g.hasNext()) {
                HIF_elem c = g.next();
                // Entries already 'D' or 'k' are never re-marked. A mark-all 'D' turns them into
                // 'Z'.
                if ((c.mode == 'D') || (c.mode == 'k')) {
                    if (all && (mode == 'D')) c.mode = 'Z'; // mask deleted
                    continue;
                }
                if (all || SDK_util.eq(c.iID, iID)) {
                    // Deleting keeps the title. Only 'd' among the delete modes still updates the
                    // times.
                    boolean isDel = SDK_util.is_deleted(mode);
                    if (!isDel)
                        c.title = title;
                    if (!isDel || (mode == 'd')) {
                        c.oTIM = oTIM;
                        c.sBEG = sBEG;
                    }
                    boolean ins = c.mode == 'i';
                    // An entry in 'i' keeps that mode for every mark except 'D'.
                    if (!ins || (mode == 'D')) {
                        c.mode = mode;
                        switch (mode) {
                            case 'C':
                                // 'C' becomes 'I' or 'U' depending on whether a hash is stored.
                                // 'c' becomes 'i' when there is no hash or during slow sync or
                                // server reload, else 'u'.
                                c.mode = (c.h == 0) ? 'I' : 'U';
                                break;
                            case 'c':
                                c.mode = ((c.h == 0) || slowSync() || reloadSrv()) ? 'i' : 'u';
                                break;
                            case 'D':
                                ca.srvDeleted++;
                                if (all) c.mode = 'Z'; // mask deleted
                                break;
                            case 'd':
                                if (all) c.mode = 'z'; // mask deleted
                                break;
                            default:
                                // 'd' counts neither deletions nor changes. Every mode without its
                                // own case counts one server change.
                                ca.srvChanged++;
                        }
                    }
                    if (!blk) {
                        DebugBlock(TAG, "");
                        blk = true;
                    }
                    DebugExotic(TAG, c.disp_more() + " / D=" + ca.srvDeleted + " C=" + ca.srvChanged);
                    if (!all) {
                        fnd = true;
                        break;
                    }
                }
            }
            if (blk) DebugEndBlock(TAG);
            return fnd;
        }

        return true;
    } // MarkHash

    /**
     * Marks without times, passing oTIM and sBEG as 0.
     */
    protected void MarkHash(char mode, String iID, int aID, account acc, String title) {
        MarkHash(mode,iID,aID,acc,title, 0,0);
    }

    protected void MarkHash(char mode, String iID, int aID, account acc, String title, long oTIM, long sBEG) {
        String TAG = TAG_S("MarkHash");
        DebugDB(TAG, SDK_util.Apo("mode", mode) + SDK_util.AssSP("iID", iID) + SDK_util.ApoSP("title", title) + SDK_util.BoSP("any", acc.any));
        HIF_acc ca;
        // For an "any" account, each account is tried in order until one reports the id found, and
        // acc then takes that account. A mark-all never reports found, so it reaches every
        // account.
        if (acc.any) {
            ListIterator<HIF_acc> ga = fHIF.listIterator();
            while (ga.hasNext()) {
                ca = ga.next();
                if (MarkHash(ca, mode, iID, title, oTIM, sBEG)) {
                    acc.assign(ca.acc);
                    break;
                }
            }
        }
        else {
            ca = AccHIF(acc);
            DebugDB(TAG,SDK_util.Apo(mode) + " " + acc.disp()+ " iID="+iID+" / ca="+(ca != null));
            // 'I' and 'F' add a placeholder with hash 0 and org "---", which a later CreHIF call
            // with the same id fills in place.
            if ((mode == 'I') || (mode == 'F'))
                CreHIF(ca,mode,iID,aID,0,title,"---",oTIM,sBEG,true,false,fDBG);
            else
                MarkHash(ca,mode,iID,title,oTIM,sBEG);
        }
    } // MarkHash

    /**
     * A null aID marks every entry, because the empty id means all. A non-null aID with an empty
     * item marks nothing.
     */
    protected void MarkHash(char mode, ItemID aID, account acc, String title) {
        String iID = "";
        if (aID != null)
            if (SDK_util.empty(iID = aID.item)) return;
        MarkHash(mode,iID,0,acc,title);
    }
} // ds_hif
