/*
 * Deletes contacts of one account from the Android contacts provider, either all of them or a
 * single raw contact. DeleteItems builds the account selections, narrows them to the item id when
 * one is given, and calls Delete_It. Delete_It removes data rows through Delete_CC, with name and
 * membership rows first when deleting all, and then removes raw contact rows, using sync-adapter
 * URIs throughout. The enabled flags decide whether timing and progress are reported.
 */
package com.belbelor.android;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.belbelor.ItemID;
import com.belbelor.SDK_def;
import com.belbelor.SDK_util;
import com.belbelor.VAR_int;
import com.belbelor.account;
import com.belbelor.enabled;
import com.belbelor.syerror;
import com.belbelor.uiapp;

public class CC_Del implements CC, syerror {
	/**
	 * Reports only on every tenth row and never during cleanup: nth 20 reports, nth 21 does not.
	 */
	static private void ReportDel (int nth, int tot) { if (!enabled.duringConCleanup && (nth % 10 == 0)) uiapp.fReporting.ReportDelete (0, nth, tot); }

	static private int Delete_CC (Context c, String tag, long aCB, Uri u, String selCC, int mimetype) {
		int nDel;
		// A positive mimetype is an index into N_ITEM that limits the delete to that kind of row;
		// -1 deletes every kind.
		if (mimetype > 0) selCC = SDK_util.concat_sel (selCC, util.Mime (N_ITEM[mimetype])); // only certain mimetype entries
		long m = SDK_util.Now();
		final boolean dur = enabled.duringSession;
		if (dur) uiapp.fReporting.Time_BEGIN (0, tag);
		SDK_util.DebugExotic (aCB, CC_MyDB, tag, selCC, !dur);
		nDel = c.getContentResolver().delete (u, selCC, null); long d = SDK_util.Now()-m;
		// Shows the elapsed milliseconds as seconds: 1234 ms gives "    1.234s".
		String t = String.format ("%9.3f", (float)d/1000) + "s";
		SDK_util.DebugDB (aCB, CC_MyDB, tag, "" + u + ": del # of cc items: " + nDel, !dur);
		SDK_util.DebugExotic (aCB, CC_MyDB, tag, t + " / " + "brk=" + uiapp.fBreak + " / " + "abort=" + uiapp.fAbort, !dur);
		if (dur) uiapp.fReporting.Time_END (0, tag);
		return nDel; }

	static private int Delete_It (Context c, long aCB, account acc, String selCC, String selRAW, boolean all, VAR_int nDelTot) {
		int nDel;
		final String CLEAN = enabled.duringConCleanup ? " (duringEnd)" : "";
		final String TAG_CC = "DeleteIt CC" + CLEAN;
		final String TAG_Raw = "DeleteIt Raw" + CLEAN;
		final boolean dur = enabled.duringSession;
		Uri uCC = util.SyncAdapterUri (CC_URI, acc, true);
		if (all) {
			if (dur && !enabled.duringConCleanup) enabled.duringConDelete = true;
			Delete_CC (c, TAG_CC, aCB, uCC, selCC, N_ITEM_NAME);
			Delete_CC (c, TAG_CC, aCB, uCC, selCC, N_ITEM_MEMBER);
		}
		Delete_CC (c, TAG_CC, aCB, uCC, selCC, -1);
		if (all && dur && !enabled.duringConCleanup) enabled.duringConDelete = false;
		ContentResolver fResolver = c.getContentResolver();
		if (dur) uiapp.fReporting.Time_BEGIN (0, TAG_Raw);
		SDK_util.DebugExotic (aCB, CC_MyDB, TAG_Raw, SDK_util.Apo ("sel", selRAW), !dur);
		Uri uRAW = util.SyncAdapterUri (RAW_CC_URI, acc, true);
		nDel = fResolver.delete (uRAW, selRAW, null);
		SDK_util.DebugDB (aCB, CC_MyDB, TAG_Raw, "" + uRAW + ": del # of raw items: " + nDel, !dur);
		// During a whole-account delete a second pass runs; if it still removes rows, the raw rows
		// left are queried and deleted one at a time by _id.
		if (all && dur) { int nDel_2nd = fResolver.delete (uRAW, selRAW, null);
			if (nDel_2nd > 0) { SDK_util.DebugDB (aCB, CC_MyDB, TAG_Raw, "" + uRAW + ": del # of raw items (2nd): " + nDel_2nd, true);
				cur_util cu = new cur_util (c, RAW_CC_URI, SDK_def.PROJ_ID, selRAW);
				while (cu.CStep()) { int id = cu.DatI (0);
					nDel += fResolver.delete (uRAW, "_id=" + SDK_util.Apo (id), null);
					SDK_util.DebugDB (aCB, CC_MyDB, TAG_Raw, "raw=" + id + " / i=" + cu.n + " / nDel=" + nDel, true);
					ReportDel (cu.n, nDel); } } }
		// nDelTot adds up deletions across calls, but only during a session.
		if (dur) { nDelTot.value += nDel; ReportDel (nDelTot.value, 0); uiapp.fReporting.Time_END (0, TAG_Raw); }
		return nDel; }

	static public int DeleteItems (Context c, long aCB, ItemID aID, account acc, VAR_int nDelTot) { int nDel;
		boolean all = aID == null;
		// A null aID deletes the whole account; a non-null aID with an empty item deletes nothing
		// and returns 0.
		if (all || !SDK_util.empty (aID.item)) {
			if (all) SDK_util.DebugDB (aCB, CC_MyDB, "DeleteItems", acc.disp());

			String selCC = acc.sel();
			String selRAW = selCC;
			if (!all) { // lessen amount to the present item
				// For a single item, data rows are matched on raw_contact_id and raw rows on _id,
				// both equal to aID.item.
				selCC = SDK_util.concat_sel (selCC, SDK_util.Apo (CC_RAW_ID, aID.item));
				selRAW = SDK_util.concat_sel (selRAW, SDK_util.Apo ("_id", aID.item)); }
			nDel = Delete_It (c, aCB, acc, selCC, selRAW, all, nDelTot);
			if (nDel == 0 && SDK_util.empty (acc.name) && SDK_util.empty (acc.type)) nDel = DeleteItems (c, aCB, aID, new account ("null", "null"), nDelTot); } // retry with an account named "null"
		else nDel = 0;
		return nDel; }
}
