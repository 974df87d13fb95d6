/*
 * Caches account data for datastore dbN: d holds the entries from ai.Update, a the accounts built
 * from them, and u the in-use flags from actives.LoadIt. Each is loaded lazily and reloaded after
 * a or u is cleared. inUse answers by index or by account, and a datastore without accounts counts
 * every account as in use. cID lists IDs that index and is_active look up.
 */
package com.belbelor.android;

import com.belbelor.account;
import com.belbelor.actives;
import com.belbelor.dat_entry;
import com.belbelor.dat_inUse;
import com.belbelor.datastore;

public class db_info {
	public int dbN, cID[];

	public AccElement [] a;
	public dat_inUse     u;
	
	public dat_entry  [] d;

	//-------------------

	public int len(){
		if (d == null) {
			if (!datastore.fDB[dbN].ai.HasAccounts()){
				u = new dat_inUse(0);
				// With no accounts, u gets a dat_inUse(0) and the length is reported as 1.
				return 1; //CAUTION
			} else
			d = datastore.fDB[dbN].ai.Update(dbN, false);
		}
		// Otherwise the length is the number of values in d[0].
		return ((d == null) ? 0 : d[0].value.length);
	}
	public account acc(int i){
		return (((a == null) || (i < 0) || (i >= a.length)) ? null : a[i].acc);
	}
	// - - - - - -
	public int cID_len() { return ((cID == null) ? -1 :  cID.length); }
	public int cID   (int i)    { 
		int n = cID_len();
		// Returns 0 for a missing array or an index at or past the end.
		return (((n < 0) || (i >= n) ? 0 :  cID[i])); } 
	
	public boolean is_cID(int a_cID, int i){ return (a_cID == cID(i)); }
	public int index(int a_cID) {
		// Only positive IDs are searched, so the 0 that cID returns out of range never matches.
		if (a_cID > 0){
	    	int len = cID_len();
			for (int i = 0; i < len; i++) if (is_cID(a_cID, i)) return i;
		}
	    return -1;
	}
	public boolean is_active(int a_cID) { return (index(a_cID) >= 0); }
	/**
	 * Dropping a makes the inUse call rebuild d, a and u.
	 */
	public void update() { a = null; inUse(new account()); }
	// - - - - - -
	public boolean inUse(int i) {
		// With no entries loaded, index 0 counts as in use; otherwise u is loaded on demand and
		// the index must lie within u.inUse.
		return ((d == null) && (i == 0)  ? true : 
					((u != null) || ((u = actives.LoadIt(dbN)) != null)) &&
					((i >= 0) && (i < u.inUse.length)) && u.inUse[i]);
	}
	public boolean inUse(cur_util cu) { 
		return inUse((cu == null) ? new account() : cu.Dat_acc()); 
	} 
    public boolean inUse(account acc) {
    	boolean ok = false;
		if (datastore.fDB[dbN].ai.HasAccounts()) {
			if (a == null) {
				// u is cleared so that it is loaded again for the new account list.
				u = null;
				d = datastore.fDB[dbN].ai.Update(dbN, false);
				if (len() > 0) {
					a = new AccElement[len()];
					for (int i = 0; i < a.length; i++) { 
						a[i] = new AccElement();
						a[i].acc = new account(d, i);
					}
				}
			}
			if ((a != null) && (u == null)) 
				u = actives.LoadIt(dbN);
			int len = ((a == null) ? 0 : a.length);
		    for (int i = 0; i < len; i++) {
		    	if (inUse(i) && acc.eq(a[i].acc)) {
		    		ok = true; break;
		    	}
		    }
		} else ok = true;
		return ok;
    }

    public account default_acc(){
    	account acc = null;
    	// Returns the account at u.noMatchIndex only when that index is valid and in use and a is
    	// built; otherwise it returns null.
    	if ((u != null) && (u.noMatchIndex >= 0) &&
    		inUse(u.noMatchIndex) && (a != null))
    		acc = a[u.noMatchIndex].acc;
    	return acc;
    }
}
