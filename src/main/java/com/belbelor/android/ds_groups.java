/*
 * Picks the account rAcc for the data by matching the membership elements of fUP_dat against the
 * groups loaded in fGroups. init loads the groups for each account entry and for all accounts, and
 * the Group* helpers read columns of fGroups by group index. GetAccountInfo starts from the
 * unmatched account entry and, when several accounts are in use, tries AccountFit and then
 * GroupFit. Both can replace rAcc through AccountAssign.
 */
package com.belbelor.android;

import android.content.Context;

import com.belbelor.SDK_util;
import com.belbelor.account;
import com.belbelor.dat_entry;
import com.belbelor.module;

import java.util.ListIterator;

public abstract class ds_groups extends ds_hif {
	private static final String TAG_C = "com.belbelor.android.ds_groups";
	private static String TAG_S(String s) { return (TAG_C + "." + s); }

	// ========================================================================================================
	protected dat_entry[] fGroups;		// info from groups, obtained by GetGroups
	/**
	 * GetAccountInfo resets this, and AccountAssign replaces it when a group decides the account.
	 */
	protected account rAcc = new account();

	protected ds_groups(String myDB, Context c, int dbN) { super(myDB, c, dbN); }
	protected ds_groups(module mo, int dbN) { super(mo, dbN); }

	/**
	 * After the base init, each account entry gets its own group list and a counter array of its
	 * length; then the full group list is loaded.
	 */
	@Override protected void init(dat_entry d[]) {
		super.init(d);
		int i = 0, len = fDSi.len();
		for (; i < len; i++) {
			AccElement a = fDSi.a[i];
			a.grp = util.Get_Groups(a.acc);
			a.cnt = new int[a.len()];
		}
		GetGroups();
    }
	
	protected void GetGroups()		{ fGroups = util.Get_Groups(null); }
	
	//					--- auxiliary group functions ---
	
	protected int		GroupN() { return (fGroups == null) ? -1 : fGroups[0].value.length; }
	/**
	 * GroupN is -1 while fGroups is null, so every index is bad and the accessors below return
	 * null or an empty string.
	 */
	protected boolean	GroupBad(int i) { return (i < 0 || i >= GroupN()); }		
	protected account	GroupAcc(int i) { return (GroupBad(i))? null:
	                                    new account(fGroups, i, true, false);	}
	protected String	GroupV(int v, int i) { return (GroupBad(i)) ? "":
	                                        	fGroups[v].value[i]; 	}
	protected int		GroupID(int i) { return SDK_util.atoi(GroupV(0, i)); }	
	protected String	GroupTitle(int i) { return GroupV(3, i); }
	protected String	GroupNotes(int i) { return GroupV(4, i); }
	/**
	 * Strips the "System Group: " prefix and hides the default group. Title "System Group: My
	 * Contacts" with notes "System Group: My Contacts" gives "", while title "System Group: Work"
	 * gives "Work".
	 */
	protected String	GroupName(int i) {
		String grp = GroupTitle(i), dsc = GroupNotes(i);
		grp = SDK_util.CutBegin(grp, "System Group: ");
		if ( SDK_util.empty(grp) ) grp = "";
		else {
			if ( SDK_util.eq(grp, "My Contacts") )
				if ( SDK_util.eq(dsc, "System Group: My Contacts") ) grp = "";
		}
		return grp;
	}

	/** Does Group with rowID exist in fGroups with fitting account?
	 * @return index or -1 if group not found
	 */
	protected int MyGroupIndex(int rowID, account acc) {
		int i, n = GroupN();
		for (i = 0; i < n; i++)
			if ( (rowID == GroupID(i)) && util.IsMyGroupAccount(fGroups, i, acc) )
				return i;
		return (-1);
	}
	/** Is there a Group with title cat and fitting account in fGroups?
	 * @return index or -1 if group not found
	 */
	protected int MyRowIndex(String cat, account acc) {
		// Both the bare and the prefixed form are compared without case. For cat "Family", catS
		// becomes "System Group: Family", so titles "family" and "System Group: Family" both
		// match.
		String catS, tit;
		if ( SDK_util.SameBegin(cat, "System Group: ") ) {
			catS = cat;
			cat = SDK_util.CutBegin(cat, "System Group: ");
		} else catS = "System Group: " + cat;
		for (int i = 0, n = GroupN(); i < n; i++) {
			if ( !util.IsMyGroupAccount(fGroups, i, acc) ) continue;
			tit = GroupTitle(i);
			if ( SDK_util.eqIgnore(tit, cat) || SDK_util.eqIgnore(tit, catS) )
				return i;		
		}
		return (-1);
	}

	/**
	 * Counts elements with mimeN 2, which the logs label MEMBER.
	 */
	private int NCat() {
		int g = 0;
		for (ListIterator<dat_elem> gU = fUP_dat.listIterator(); gU.hasNext(); ) {
			dat_elem u = gU.next();
			if (u.mimeN == 2) g++;
		}
		return g;
	}
	
	/**
	 * A negative n keeps rAcc unchanged and only logs.
	 */
	private void AccountAssign(String title, int n) {
		String	TAG = TAG_S("AccountAssign");
		if (n >= 0) rAcc = GroupAcc(n);
		DebugDB(TAG, SDK_util.Ass(title, n) + " / " + rAcc.disp());
	}
	/**
	 * Group n matches only if its title equals cat without case. With defaultOnly the group's
	 * account must equal rAcc; otherwise it must equal the account of any in-use entry of fDSi.
	 */
	private boolean AccountInUse(String cat, int n, boolean defaultOnly) {
		String		TAG = TAG_S("AccountInUse");
		if ( SDK_util.eqIgnore(cat, GroupTitle(n)) ) {
			account gAcc = GroupAcc(n);
			String gInfo = SDK_util.Apo(cat) + " n=" + n + " " +
					                                SDK_util.Parans(GroupID(n));
			if (!defaultOnly) {
				DebugExotic(TAG, gInfo + " / " + gAcc.disp_name());
				for (int i = 0; i < fDSi.len(); i++)
					if (fDSi.inUse(i) && gAcc.eq(fDSi.acc(i))) {
						DebugExotic(TAG, gInfo + " i=" + i +
								               " / " + gAcc.disp());
						return true;
					}
			} else
				if (gAcc.eq(rAcc)) {
					DebugExotic(TAG, gInfo + " (default)" + " / " + gAcc.disp());
					return true;
				}
		}
		return false;
	}
	/**
	 * Only a matching group whose notes start with "Account: " counts, and its account then
	 * becomes rAcc.
	 */
	private boolean AccountInUse(String cat, boolean defaultOnly) {
		int gN = GroupN();
		for (int j = 0; j < gN; j++)
			if ( AccountInUse(cat, j, defaultOnly) )
				if ( SDK_util.SameBegin(GroupNotes(j), "Account: ") ) {
					AccountAssign("jAcc", j);
					return true;
				}
		return false;
	}
	/**
	 * For each membership category, groups on the current default account are tried before groups
	 * on any in-use account. The first hit decides.
	 */
	private boolean AccountFit() { 
		String		TAG = TAG_S("AccountFit");
		for (ListIterator<dat_elem> gU = fUP_dat.listIterator(); gU.hasNext(); ) {
			dat_elem u = gU.next();
			if (u.mimeN != 2) continue;
			String cat = util.V1(u);
			// A null category ends the scan with no fit.
			if ( cat == null ) break;
			DebugDB(TAG, "mime=MEMBER: " + SDK_util.Apo(cat));
			if ( AccountInUse(cat, true) || AccountInUse(cat, false) )
				return true;
		}
		return false;
	}
	private boolean SameAccount(int i, int j) {
		return GroupAcc(i).eq( GroupAcc(j) );
	}
	/**
	 * Counts, per category, the matching groups ("any") and those whose notes don't start with
	 * "External: " ("strong"). The G indices keep the first category with exactly one match. The
	 * SV indices keep the first category with several matches.
	 */
	private boolean GroupFit() {
		String		TAG = TAG_S("GroupFit");
		int j_anyG = -1, j_anySV = -1, j_strongG = -1, j_strongSV = -1, gN = GroupN();
		for (ListIterator<dat_elem> gU = fUP_dat.listIterator(); gU.hasNext(); ) {
			dat_elem u = gU.next();
			if (u.mimeN != 2) continue;
			String cat = util.V1(u);
			if ( cat == null ) return false;
			DebugDB(TAG, "mime=MEMBER: " + SDK_util.Apo(cat));
			int cntJ_any = 0, cntJ_strong = 0, j_anyL = -1, j_strongL = -1;
			for (int j = 0; j < gN; j++)
				if ( AccountInUse(cat, j, false) ) {
					DebugExotic(TAG, SDK_util.Apo(cat) + SDK_util.AssSP("j", j)
							                           + " / " +GroupAcc(j).disp_name());
					cntJ_any++;
					if (j_anyL < 0)			j_anyL=j;
					if ( !SDK_util.SameBegin(GroupNotes(j), "External: ") ) {	
						cntJ_strong++;
						if (j_strongL < 0)		j_strongL = j;
					}	
				}
			// a single strong group must share the account of the first strong group found
			boolean fit = true;
			// This check runs before j_strongG is updated, so it compares against earlier
			// categories. If category A has one strong group on account X and a later category B
			// has one on account Y, fit fails when X differs from Y.
			if ( (cntJ_strong == 1) && (j_strongG >= 0) )
				if ( !SameAccount(j_strongG, j_strongL) )
					fit = false;
			if ( (cntJ_any == 1) && (j_anyG < 0) )			j_anyG = j_anyL;
			if ( (cntJ_any >= 2) && (j_anySV < 0) )			j_anySV = j_anyL;
			if ( (cntJ_strong == 1) && (j_strongG < 0) )	j_strongG = j_strongL;
			if ( (cntJ_strong >= 2) && (j_strongSV < 0) )	j_strongSV = j_strongL;
			DebugExotic(TAG, SDK_util.Apo(cat) + " / " +
					       "cnt any/strong: " + cntJ_any + " / " + cntJ_strong + " / " +
					       "j_anyL/G/SV: " + j_anyL + " / " + j_anyG + " / " + j_anySV + " / " +
					       "j_strongL/G/SV: " + j_strongL + " / " + j_strongG + " / " + j_strongSV +
					       " / fit=" + fit);
			if ( !fit ) return false;
		}
		// Priority: a unique strong group wins, then an ambiguous strong one fails, then a unique
		// group of any kind, then an ambiguous one fails.
		if (j_strongG >= 0) {
			AccountAssign("j_strongG", j_strongG);
			return true;
		} else if (j_strongSV >= 0) {
			return false;
		} else if (j_anyG >= 0) {
			AccountAssign("j_anyG", j_anyG);
			return true;
		} else if (j_anySV >= 0) {
			return false;
		}
		// With no match at all, j_anyG is -1, so rAcc stays as it was and the result is true.
		AccountAssign("j_anyG", j_anyG);
		return true;
	}

	/**
	 * Returns false only when the unmatched account index is negative or not in use. When no
	 * account data exists, it returns true with a fresh default account.
	 */
	protected boolean GetAccountInfo() {
		String		TAG = TAG_S("GetAccountInfo");
		rAcc = new account();
		if (fDS.accounts == null)					return true;
		int len = fDS.accounts[0].value.length;
		if (len == 0)								return true;
		int j = fDSi.u.noMatchIndex;
		if ( (j < 0) || !fDSi.u.inUse[j] )			return false;
		rAcc = new account(fDS.accounts, j);
		int i = 0, n = 0;
		for (; i < fDS.accounts[0].value.length; i++)
			if ( fDSi.u.inUse[i] ) n++;
		DebugDB(TAG, rAcc.disp() + " n=" + n);
		// With a single account in use there is nothing to choose. Otherwise the fit searches may
		// replace rAcc, but the result stays true.
		if (n == 1)									return true;
		// The count is only logged.
		int g = NCat();
		DebugDB(TAG, "g=" + g);
		if ( AccountFit() )							return true;
		if ( GroupFit() )							return true;
		DebugDB(TAG, "no fit");	
		return true;
	}

}
