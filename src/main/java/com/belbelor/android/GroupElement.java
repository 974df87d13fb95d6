/*
 * Links an item to a group under its own id; eq compares only iID and gID, so elements with
 * different id can still be equal.
 */
package com.belbelor.android;

import com.belbelor.SDK_util;

class GroupElement { int id; int iID; int gID;

    GroupElement (int a_id, int a_iID, int a_gID) { id = a_id; iID = a_iID; gID = a_gID; }

    boolean eq (GroupElement e) { return e != null && iID == e.iID && gID == e.gID; }

    String disp() { return SDK_util.Ass ("iID", iID) + SDK_util.AssSP ("gID", gID);  }
}
