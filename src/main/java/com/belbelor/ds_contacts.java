/*
 * Exposes the Android People contacts table as a sync datastore through static entry points that
 * take a context handle. Module_CreateContext builds the module context and a default account,
 * CreateContext registers one ac_contacts per session, and each later call finds that object again
 * through MyContext. Reading opens a cursor of all person IDs and then loads one person per
 * ReadItemAsKey call. Writing inserts, updates or deletes People rows through the context's
 * resolver, and DeleteSyncSet can empty the whole table.
 */
package com.belbelor;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Contacts.People;

import com.belbelor.android.cur_util;

public class ds_contacts implements syerror {

	// - module static data

	static VAR_module mo = new VAR_module();

	// -- functions

	private static void GetAccounts() {
		// Nothing is queried here: both cached account lists on datastore.fDB[0] are only set to
		// null.
		datastore ds = datastore.fDB[0];
		//
		ds.accounts = null; // invalidate list of local accounts
		ds.inUse = null; // invalidate list of accounts in use
	}

	// module

	public static short Module_CreateContext(VAR_long mContext,
			String mODirName, String mSDKappName, String mSDKappVersion,
			DB_Callback mCB) {
		short r;
		//
		r = module.CreateContext(mo, mContext, "ds_contacts", 0,
				R.drawable.icon1001, R.drawable.icon1001_cc, mODirName,
				mSDKappName, mSDKappVersion, mCB);
		// create my static account
		datastore ds = datastore.fDB[0];
		// The default account is created and updated before GetAccounts clears the caches, so the
		// caches are cleared after the account exists.
		ds.ai = new ADefault();
		ds.ai.Update(0, false);
		GetAccounts();
		return r;
	}

	public static int Module_Version(long mContext) {
		return module.Version();
	}

	public static short Module_Capabilities(long mContext, VAR_String capa) {
		return mo.c.Capabilities_DS(capa, "Synthesis AG",
				"Android Contacts", true);
	}

	public static short Module_PluginParams(long mContext,
			String pluginParams, int pluginAPIVersion) {
		return mo.c
				.PluginParams(pluginParams, pluginAPIVersion);
	}

	public static short Module_DeleteContext(long mContext) {
		return mo.c.DeleteContext();
	}

	// -- context-based

	private static ac_contacts MyContext(long aContext, String routine) {
		// Looks up the session context with item key 0 and the routine name. The result is cast to
		// ac_contacts because CreateContext registers that type.
		return (ac_contacts) mo.c.MyContext(aContext, 0,
				routine, "");
	}

	private static ac_contacts MyContext(long aContext, long aItemKey) {
		return (ac_contacts) mo.c.MyContext(aContext,
				aItemKey, "", "");
	}

	public static short CreateContext(VAR_long aContext, String aDBname,
			DB_Callback aCB, String aSessionType, String aProfileName) {
		return mo.add(aContext, aDBname, aCB,
				new ac_contacts(mo.c));
	}

	public static int ContextSupport(long aContext, String aTypeSupport) {
		return mo.Debug_n0(aContext, false, aTypeSupport);
	}

	public static int FilterSupport(long aContext, String aFilterQuery) {
		return mo.Debug_n0(aContext, true, aFilterQuery);
	}

	public static void ThreadMayChangeNow(long aContext) {
	}

	public static void DispItems(long aContext, boolean extended,
			String aLocation) {
	}

	public static void WriteLogData(long aContext, String aLogLine) {
		MyContext(aContext, "").WriteLogData(aLogLine); // just forward to
														// context
	}

	public static short StartDataRead(long aContext, String lastToken,
			String resumeToken) {
		// Only _ID is fetched, sorted ascending, so the cursor yields items in increasing ID order
		// and each item's fields are read later by ID.
		final String[] PROJ = { People._ID };
		ac_contacts xc;
		//
		uiapp.fReporting.ReportTot(0, -1);
		xc = MyContext(aContext, "StartDataRead");
		xc.fNth = 0;
		xc.fTot = 0;
		// A null cursor leaves fTot at 0 and skips the account refresh, yet the method still
		// returns 0.
		xc.fCur = xc.fResolver.query(People.CONTENT_URI, PROJ, null, null,
				People._ID + " ASC");
		if (xc.fCur != null) {
			xc.fTot = xc.fCur.getCount();
			datastore.fDB[0].ai.Update(0, false);
			GetAccounts();
			// - DB Entries
			xc.DebugDB("StartDataRead", "last=" + SDK_util.Apo(lastToken)
					+ " resume=" + SDK_util.Apo(resumeToken)
					+ " # of DB entries=" + xc.fTot, true);
		}
		return 0;
	}

	public static short ReadNextItemAsKey(long aContext, ItemID aID,
			long aItemKey, VAR_int aStatus, boolean aFirst) {
		return MyContext(aContext, aItemKey).ReadNext(aID, aStatus, aFirst);
	}

	public static short ReadItemAsKey(long aContext, ItemID aID, long aItemKey) {
		// The break flag is checked before any query; fAbort decides between user abort and user
		// suspend.
		if (uiapp.fBreak)
			return uiapp.fAbort ? LOCERR_USERABORT
					: LOCERR_USERSUSPEND;
		ac_contacts xc = MyContext(aContext, aItemKey);
		//
		int iID = xc.IntID(aID);
		// An ID of zero or below maps to DB_NotFound without touching the provider.
		if (iID <= 0)
			return DB_NotFound; // no info, no id or invalid format
		//
		Uri uriPerson = xc.Person(iID);
		Cursor fci = xc.fResolver.query(uriPerson, null, null, null, null);
		// A null cursor means the provider could not answer. A cursor with no row leaves e at 0,
		// so success is returned with no fields read.
		if (fci == null)
			return DB_Error; // provider not available
		short e = 0;
		if (fci.moveToFirst()) {
			e = xc.ReadFields(iID, fci);
		}
		fci.close();
		//
		// STATISTICS
		if (xc.fNRead % 10 == 0)
			uiapp.fReporting.ReportRead(0, xc.fNRead, 0, !xc.duringWrite);
		// The counter is incremented after the modulo test, so progress goes out at counts 0, 10,
		// 20 and so on; the eleventh read reports 10.
		xc.fNRead++;
		//
		return e;
	}

	public static short EndDataRead(long aContext) {
		return mo.Report(aContext, "EndDataRead");
	}

	public static short StartDataWrite(long aContext) {
		return mo.Report(aContext, "StartDataWrite");
	}

	/**
	 * Prefers FN. Otherwise it joins first and last name, with a space only when both are present:
	 * "Ann" and "Lee" give "Ann Lee", and "" and "Lee" give "Lee".
	 */
	private static String GetName(ac_contacts xc, VAR_short e) {
		String name = xc.Eng("FN");
		if (name.equals("")) {
			String namePart1 = xc.Eng("N_FIRST");
			String namePart2 = xc.Eng("N_LAST");
			name = namePart1;
			// fetch a name
			if (!namePart1.equals("") && !namePart2.equals(""))
				name += " ";
			name += namePart2;
		} // else got FN
		//
		return name;
	}

	public static short InsertItemAsKey(long aContext, long aItemKey,
			ItemID newID) {
		ac_contacts xc = MyContext(aContext, aItemKey);
		//
		xc.DebugDB("InsertItemAsKey", "aItemKey=" + aItemKey);
		//
		VAR_short err = new VAR_short();
		final String name = GetName(xc, err);
		xc.DebugDB("InsertItemAsKey", "Contacts: name=" + SDK_util.Apo(name)
				+ " err=" + err.value);
		if (err.value != 0) {
			return err.value;
		}
		ContentValues values = new ContentValues();
		values.put(People.NAME, name);
		// Only the display name is inserted first; the other fields need the new row ID and are
		// written by UpdateFields.
		Uri resUri = xc.fResolver.insert(People.CONTENT_URI, values);
		if (resUri == null) {
			// No URI back from the provider means the insert failed, and this code is returned.
			return 404;
		}
		{
			// - the resulting URI ends with the _id
			int iID = Integer.parseInt(resUri.getLastPathSegment());
			// EXT item ID is just the internal ID as text
			newID.item = xc.ExtID(iID);
			newID.parent = "";
			// If writing the fields fails, the new row is deleted again and the item ID is
			// cleared, so the caller gets no ID for a partial contact.
			err.value = xc.UpdateFields(iID);
			xc.DebugDB("InsertItemAsKey", newID.PairInfo(err.value));
			if (err.value != 0) {
				// delete again
				DeleteItem(aContext, newID);
				newID.item = ""; // not a valid ID!!
			}
			return err.value;
		}
	}

	public static short UpdateItemAsKey(long aContext, long aItemKey,
			ItemID aID, ItemID updID) {
		ac_contacts xc = MyContext(aContext, aItemKey);
		//
		xc.DebugDB("UpdateItemAsKey", "aItemKey=" + aItemKey);
		//
		VAR_short err = new VAR_short();
		final String name = GetName(xc, err);
		//
		int iID = xc.IntID(aID);
		// The name is written only when GetName reported no error and custom.an1X() holds;
		// UpdateFields runs in every case.
		if (err.value == 0 && custom.an1X()) {
			ContentValues values = new ContentValues();
			values.put(People.NAME, name);
			Uri uriPerson = xc.Person(iID);
			xc.fResolver.update(uriPerson, values, null, null);
		}
		short e = xc.UpdateFields(iID);
		// The first error wins: a name error is kept even if UpdateFields then succeeds.
		if (err.value == 0)
			err.value = e;
		return err.value;
	}

	public static short MoveItem(long aContext, ItemID aID, String newParentID) {
		return MyContext(aContext, "MoveItem").Move(aID, newParentID);
	}

	public static short DeleteItem(long aContext, ItemID aID) {
		// Stays DB_NotFound for an empty item ID and also when the provider deletes no row.
		short err = DB_NotFound;
		//
		ac_contacts xc = MyContext(aContext, "DeleteItem");
		if (!aID.item.equals("")) {
			// we have an item to delete
			int iID = xc.IntID(aID);
			//
			final Uri u = Uri.withAppendedPath(People.CONTENT_URI, "" + iID);
			if (xc.fResolver.delete(u, null, null) > 0)
				err = 0; // deleted
		}
		xc.DebugDB("DeleteItem", aID.PairInfo(err), true);
		//
		return err;
	}

	/**
	 * No local ID needs finalizing, so this always succeeds.
	 */
	public static short FinalizeLocalID(long aContext, ItemID aID,
			ItemID updID) {
		// NOP
		return 0;
	}

	public static short DeleteSyncSet(long aContext) {
		ac_contacts xc = MyContext(aContext, "DeleteSyncSet");
		//
		xc.DebugDB("DeleteSyncSet", "=begin=", true);
		uiapp.fReporting.ReportTot(0, 0);
		//
		final Uri u = People.CONTENT_URI;
		// -1 marks that the bulk delete threw. A bulk delete that returns 0 rows does not trigger
		// the per-row fallback.
		int nDel = -1;
		try {
			nDel = xc.fResolver.delete(u, null, null);
		} catch (Exception ex) {
			xc.DebugDB("DeleteSyncSet", "exception");
		}
		// - Not able to delete all with just one statement?
		if (nDel < 0) {
			// - delete individually
			xc.DebugDB("DeleteSyncSet", "url=" + u + " (step by step)", true);
			// The fallback walks every _id with cur_util and deletes each row on its own. An
			// exception is logged and the loop goes on, so nDel ends with the result of the last
			// row only.
			cur_util cc = new cur_util(xc.vc, u, SDK_def.PROJ_ID, null);
			while (cc.CStep()) {
				final String iID = cc.Dat(0); // _id field is first
				final Uri ua = Uri.withAppendedPath(u, iID);
				try {
					nDel = xc.fResolver.delete(ua, null, null);
				} catch (Exception ex) {
					xc.DebugDB("DeleteSyncSet", "exception " + SDK_util.Apo(iID));
				}
				xc.DebugDB("DeleteSyncSet", "url=" + ua + " / iID=" + SDK_util.Apo(iID)
						+ " / nDel=" + nDel);
			}
		}
		// STATISTICS
		uiapp.fReporting.ReportDelete(0, 0, 0);
		//
		xc.DebugDB("DeleteSyncSet", "=end= nDel=" + nDel, true);
		// Returns success whatever the deletions achieved.
		return 0;
	}

	public static short EndDataWrite(long aContext, boolean success,
			VAR_String newToken) {
		// Ending the write phase, including the new token, is handed entirely to the context's
		// EndW.
		return MyContext(aContext, "EndDataWrite").EndW(success, newToken);
	}

	public static short DeleteContext(long aContext) {
		return mo.remove(aContext);
	}

} // ds_contacts
