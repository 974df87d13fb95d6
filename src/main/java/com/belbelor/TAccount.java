/*
 * Builds a four-column account table in the datastore, with columns for id, name, read-only flag
 * and type. Row 0 holds the internal phone book account, which IntAccount detects once by creating
 * and deleting a check contact. The next rows hold each AccountManager account. Fixed extra rows
 * are added for certain hardware strings. A row that repeats an earlier name and type is blanked.
 */
package com.belbelor;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.belbelor.android.CC;
import com.belbelor.android.cur_util;
import com.belbelor.android.util;

class TAccount implements CC {
	
	/**
	 * True when any element matches both name and type exactly; an empty array gives false.
	 */
	public static boolean AccountFound(Account[] aAcc, String aName,
			String aType) {
		boolean b = false;

		int i;
		for (i = 0; i < aAcc.length; i++) {
			if (aAcc[i].name.equals(aName) && aAcc[i].type.equals(aType)) {
				b = true;
				break;
			}
		} // for

		return b;
	} // AccountFound

	/**
	 * Checks the first n entries of the datastore's account list
	 */
	private static boolean AccountFound(datastore ds, int n, String accName,
			String accType) {
		boolean b = false;
		int i;

		// Scans only rows 0..n-1, the rows already written before row n. An empty name or type
		// never matches, so blanked rows are never taken as duplicates.
		for (i = 0; i < n; i++) {
			if ((!accName.equals(""))
					&& (accName.equals(ds.accounts[1].value[i]))) {
				if ((!accType.equals(""))
						&& (accType.equals(ds.accounts[3].value[i]))) {
					b = true;
					break;
				}
			}
		} // for

		return b;
	} // AccountFound

	/**
	 * Stores the account at index n; blanked if not wanted or already listed
	 */
	private static void InsertAccountInfo(long aCB, datastore ds, int n,
			account acc, boolean doit) {
		String vv = "" + n;

		// For example, if rows 1 and 3 both hold name "a" and type "t", row 3 is stored with empty
		// id, name and type. Column 2 is "1" on every row.
		if ((!doit) || (AccountFound(ds, n, acc.name, acc.type))) {
			vv = "";
			acc.name = "";
			acc.type = "";
		}

		ds.accounts[0].value[n] = vv;
		ds.accounts[1].value[n] = acc.name;
		ds.accounts[2].value[n] = "1";
		ds.accounts[3].value[n] = acc.type;

		// Logging runs only with a nonzero callback and shows the values after any blanking.
		if (aCB != 0) {
			SDK_util.DebugDB(aCB, "cc_contacts", "GetAccounts", acc.disp());
		}
	} // InsertAccountInfo

	/**
	 * Detects the internal phone book account by creating and removing a check entry
	 */
	private static void IntAccount() {
		SDK_util.Log_t("IntAcc", "(before) / done="
				+ setup.intPB_done);

		// Once the flag is set, the name and type found earlier are kept and no probe is made.
		if (setup.intPB_done)
			return;

		// clear internal
		uiapp.intPhoneBook.name = "";
		uiapp.intPhoneBook.type = "";

		Context vc = util.validContext();
		ContentResolver fResolver = vc.getContentResolver();

		String selChk = SDK_util.concat_sel(
				util.Mime("vnd.android.cursor.item/name"),
				SDK_util.Apo("data1",
						"<contacts_account_check>"));
		cur_util cu = new cur_util(vc, CC_URI, PROJ_CC, selChk);

		SDK_util.Log_t("IntAcc", "cnt=" + cu.cnt);
		// Leftover check entries are deleted first so the later query sees only the entry created
		// below.
		while (cu.CStep()) {
			String raw = cu.Dat(0);
			int n = fResolver.delete(RAW_CC_URI, SDK_util.Apo("_id",
					raw), null);
			SDK_util.Log_t("IntAcc", "DEL (1) " + raw + ": n=" + n);
		}

		SDK_util.Log_t("IntAcc", "CRE entry");

		ContentValues cv = new ContentValues();
		// The raw contact is created with null account name and type, so the account that ends up
		// on it is the internal one read back below.
		String empty = null;
		cv.put("account_name", empty);
		cv.put("account_type", empty);

		Uri rslt = fResolver.insert(RAW_CC_URI, cv);
		// Each failed insert returns without setting the done flag, so the next call tries again.
		if (rslt == null)
			return;

		// get id
		String v = rslt.getLastPathSegment();
		SDK_util.Log_t("IntAcc", "CRE entry " + SDK_util.Apo(v));

		// add
		ContentValues cv1 = new ContentValues();
		cv1.put("raw_contact_id", v);
		cv1.put("mimetype", "vnd.android.cursor.item/name");
		cv1.put("data1", "<contacts_account_check>");

		rslt = fResolver.insert(CC_URI, cv1);
		// If the name row cannot be added, the bare raw contact is removed again.
		if (rslt == null) {
			fResolver.delete(RAW_CC_URI, "_id=?", new String[] { v });
			return;
		}

		SDK_util.Log_t("IntAcc", "CRE entry");

		// check
		cur_util cuI = new cur_util(vc, CC_URI, PROJ_CC, selChk);

		SDK_util.Log_t("IntAcc", "cnt=" + cuI.cnt);
		// Columns 1 and 2 of each match become the internal account, so the last match wins. Every
		// matched raw contact is deleted.
		while (cuI.CStep()) {
			uiapp.intPhoneBook.name = cuI.Dat(1);
			uiapp.intPhoneBook.type = cuI.Dat(2);

			String raw = cuI.Dat(0);
			int n = fResolver.delete(RAW_CC_URI, SDK_util.Apo("_id",
					raw), null);
			SDK_util.Log_t("IntAcc", "DEL (2) " + raw + ": n=" + n);
		}

		setup.intPB_done = true;
	} // IntAccount

	public static void GetAccounts(long aCB, datastore ds) {
		Context c = util.validContext();

		AccountManager am = AccountManager.get(c);
		Account acc[] = am.getAccounts();
		// The extra 1 reserves row 0 for the internal account.
		int len = acc.length + 1;

		// internal account
		IntAccount();

		SDK_util.Log_t(
				"GetAccounts",
				SDK_util.Apo(uiapp.intPhoneBook.name)
						+ SDK_util.ApoSl(uiapp.intPhoneBook.type));

		int i;
		if (enabled.aDBG) {
			AuthenticatorDescription[] ad = am.getAuthenticatorTypes();
			for (i = 0; i < ad.length; i++) {
				util.Log_i("GetAccounts", "i=" + i);
				util.Log_i("GetAccounts", "pref="
						+ ad[i].accountPreferencesId);
				util.Log_i("GetAccounts", "iconId=" + ad[i].iconId);
				util.Log_i("GetAccounts", "labelId=" + ad[i].labelId);
				util.Log_i("GetAccounts", "packageName="
						+ ad[i].packageName);
				util.Log_i("GetAccounts", "smallIconId="
						+ ad[i].smallIconId);
				util.Log_i("GetAccounts", "type=" + ad[i].type);
				util.Log_i("GetAccounts", " ");
			}
		}

		// check special cases
		int lenTot = len;
		boolean isHTC = (custom.vHardware.startsWith("Android HTC ")
				|| (custom.vHardware.equals("Android PC36100")));
		if (isHTC) {
			lenTot += 2;
		}

		boolean isGalaxy = ((custom.vHardware.startsWith("Android GT-I")) || (custom.vHardware
				.equals("Android SAMSUNG-SGH-I897")));
		if (isGalaxy) {
			lenTot += 1;
		}

		boolean isDroidX = (custom.vHardware.equals("Android DROIDX"));
		if (isDroidX) {
			lenTot += 1;
		}

		// init
		ds.accounts = new dat_entry[4];
		for (i = 0; i < 4; i++) { // accid, accname, accReadOnly, accType
			ds.accounts[i] = new dat_entry();
			ds.accounts[i].value = new String[lenTot];
		}

		// insert internal, then all account
		InsertAccountInfo(aCB, ds, 0, new account(uiapp.intPhoneBook.name,
						uiapp.intPhoneBook.type), true);

		// Runs acc.length times, writing account i to row i+1.
		for (i = 0; i < (len - 1); i++) {
			InsertAccountInfo(aCB, ds, (i + 1), new account(acc[i].name,
					acc[i].type), true);
		}

		if (isHTC) {
			InsertAccountInfo(aCB, ds, len, new account("pcsc", "com.htc.android.pcsc"), true);
			InsertAccountInfo(aCB, ds, (len + 1), new account("SIM",
					"com.anddroid.contacts.sim"), true);
		}

		if (isGalaxy) {
			InsertAccountInfo(aCB, ds, len, new account(
					"vnd.sec.contact.phone", "vnd.sec.contact.phone"), true);
		}

		if (isDroidX) {
			InsertAccountInfo(aCB, ds, len, new account("Phone",
					"com.motorola.android.buacontactadapter"), true);
		}

	} // GetAccounts
} // TAccount
