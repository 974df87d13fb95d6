/*
 * Wraps a Cursor, either handed in or obtained from a content-resolver query, with a step method
 * and typed getters. CStep moves to the first row on its first call and to the next row after
 * that, counts the rows it reaches in n, and closes the cursor at the end unless closeAtEnd was
 * turned off. The getters check ok() and return "" or 0 once the cursor is null or closed. cnt
 * holds the row count taken at assignment, or -1 when no cursor was obtained.
 */
package com.belbelor.android;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.belbelor.SDK_def;
import com.belbelor.SDK_util;
import com.belbelor.account;

public class cur_util implements SDK_def {
	
	/**
	 * closeAtEnd is false only when the constructor with an explicit flag passes false.
	 */
	private boolean closed = false, closeAtEnd = true;
	public boolean first = true;
	public Cursor cur = null;
	/**
	 * n counts successful steps; cnt is the row count, or -1 for a null cursor.
	 */
	public int n = 0, cnt = 0;
	
	public cur_util(Cursor aCur){ assign(aCur, true); }
	
	public cur_util(Cursor aCur, boolean aCloseAtEnd) { assign(aCur, aCloseAtEnd); }
	
	public cur_util(Context c, Uri u, String[] proj, String sel, String ord){
		assign(c, u, proj, sel, ord);
	}
	public cur_util(Context c, Uri u, String[] proj, String sel){
		assign(c, u, proj, sel, null);
	}
	
	public cur_util(Context c, Uri u, String iID, String[] proj) {
		// The ID is appended as a path segment, so ID 42 queries u/42.
		Uri u_ID = Uri.withAppendedPath(u, iID);
		assign(c, u_ID, proj, null, null);
	}
	public cur_util(Context c, Uri u, int iID, String[] proj) {
		Uri u_ID = Uri.withAppendedPath(u, "" + iID );
		assign(c, u_ID, proj, null, null);
	}
	
	private void assign(Cursor aCur, boolean aCloseAtEnd) {
		cur = aCur;
		// -1 tells a null cursor apart from an empty one, which gives 0.
		cnt = ((aCur == null) ? -1 : aCur.getCount());
		closeAtEnd = aCloseAtEnd;
	}
	
	private void assign(Context c, Uri u, String[] proj,
						String sel, 
						String ord){
		// No selection arguments are passed, so sel must be complete as given.
		Cursor aCur = c.getContentResolver().query(u, proj, sel, null, ord);
		assign(aCur, true);
	}
	
	//==================================================================
	
	public boolean ok() {
		return ((cur != null) && !closed);
	}
	
	/**
	 * Repeated calls do nothing, because ok() is false after the first close.
	 */
	public void CClose(){
		if (ok()){
			closed = true;
			cur.close();
			cur = null;
		}
	}
	
	/**
	 * Meant for while (CStep()) loops; when closeAtEnd is false, the caller must call CClose
	 * itself.
	 */
	public boolean CStep() {
		boolean ok;
		if (cur == null){
			closed = true;
			ok = false;
		} else {
			if (first) {
				ok = cur.moveToFirst();
				first = false;
			} else ok = cur.moveToNext();
			// Once closed at the end, cur is null, so later Dat calls return "" and 0.
			if (ok) n++;
			else if (closeAtEnd) CClose(); //automatic!
		}
		return ok;
	}
	
	// Dat(...)
	
	public String Dat (int index) {
	// baseline String Dat ...
		return SDK_util.empS_E((ok() ? cur.getString(index) : ""));
	}

	public String Dat (String datKey) {
		// Call only while ok() is true, because the column lookup reads cur directly; the same
		// holds for the other lookups by name.
		return Dat(cur.getColumnIndex(datKey));
	}

	public String DatBlk(int index, int n) { return SDK_util.StrBlk(Dat(index), n);	}
	public String DatBlk (String datKey, int n) { return DatBlk(cur.getColumnIndex(datKey), n); }
	
	public int DatI (int index) { return (ok() ? cur.getInt(index) : 0); }
	public int DatI (String datKey) { return DatI(cur.getColumnIndex(datKey)); }
	
	public long DatL(int index) {
	// baseline long Dat ...
		return (ok() ? cur.getLong(index) : 0);
	}
	
	public long DatL(String datKey) {
		return DatL(cur.getColumnIndex(datKey));
	}
	
	public tzTime Dat_tzTime(int index) {
	// Reads a long at index and a string at index + 1, so the projection must keep those two
	// columns adjacent.
	return new tzTime(DatL(index), Dat(index + 1));
	}
	
	public String Dat_cat() { return Dat("categories"); }

	public account Dat_acc(){
		String a_n, a_t;
		a_n = Dat("account_name");
		a_t = Dat("account_type");
		// Builds the account from the account_name and account_type columns of the current row.
		return(new account(a_n, a_t));
	}

}
