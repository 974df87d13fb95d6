/*
 * Holds one account's state: in-use flag, version and counters, plus its HIF_elem entries.
 */
package com.belbelor.android;

import com.belbelor.account;

import java.util.ArrayList;

class HIF_acc {
    account acc; boolean inUse;
    int vers = 0; int srvChanged = 0; int srvDeleted = 0; int lastPMode = 0;
    ArrayList<HIF_elem> hif_elems = new ArrayList<HIF_elem>();
    HIF_acc (boolean aInUse, account aAcc) { inUse = aInUse; acc = aAcc; }
}
