/*
 * Bundles an account with its group entries, counts and group elements; len() counts the first
 * entry's values, or 0 when grp is null.
 */
package com.belbelor.android;

import com.belbelor.account;
import com.belbelor.dat_entry;

import java.util.ArrayList;

class AccElement { account acc; dat_entry[] grp; int[] cnt; ArrayList<GroupElement> hd = new ArrayList<GroupElement>();

    int len() { return grp != null ? grp[0].value.length : 0; }
}
