/*
 * A background thread that refreshes the per-account item counts shown on the settings toggles,
 * for contacts, calendar or tasks depending on `settings_ds.fDBn`. Each pass of its endless loop
 * waits until `enabled.duringCount` holds a pending request or `enabled.duringOp()` is true. It
 * then runs at most one pending bulk operation (delete all, or name swap) and counts items per
 * account into `tbx[n + 1].count`. When every account is counted, it also stores the unassigned
 * remainder, and for tasks it publishes the remaining owner accounts in `setup.acc_other`.
 * `enabled.duringCount_brk` aborts the counting part of a pass.
 */
package com.belbelor.android;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import com.belbelor.SDK_util;
import com.belbelor.VAR_int;
import com.belbelor.account;
import com.belbelor.enabled;
import com.belbelor.setup;
import com.belbelor.syerror;
import com.belbelor.uiapp;

import java.util.ArrayList;

public class sync_counters extends Thread implements syerror {
	/**
	 * A true allFlag passes a null selection so the count spans all accounts; otherwise the
	 * selection comes from the account at index ix of `settings_ds.dEnt`.
	 */
	private int NCount_Contacts(Context c, int ix, boolean allFlag) {
		int res = 0;

		String sel = allFlag ? null : (new account(settings_ds.dEnt, ix)).sel();
		res = util.NCount_Contacts(c, sel);

		return res;
	}

	private int NCount_Calendar(Context c, int ix, boolean allFlag) {
		// Calendar counting takes an index rather than a selection, with -1 standing for all
		// accounts.
		return util.NCount_Calendar(c, allFlag ? -1 : ix);
	}

	private int NCount_Tasks(Context c, int ix, boolean allFlag) {
		String sel = allFlag ? null : (new account(settings_ds.dEnt, ix)).sel();
		return util.NCount_Tasks(c, sel);
	}

	/**
	 * Swaps given and family name on every structured-name row of the current account, updating
	 * each row on its own by appending its `_id` to the URI.
	 */
	private void ConSwap(Context c) {
		ContentResolver fResolver = c.getContentResolver();

		String sel = SDK_util.concat_sel(util.fCurAcc.sel(), util.Mime(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE));
		cur_util cu = new cur_util(c, CC.CC_URI, CC.PROJ_CC, sel);
		while (cu.CStep()) {
			String _id = cu.Dat("_id");
			String firstName = cu.Dat(StructuredName.GIVEN_NAME);
			String lastName = cu.Dat(StructuredName.FAMILY_NAME);

			ContentValues cv = new ContentValues();
			cv.put(StructuredName.GIVEN_NAME, lastName);
			cv.put(StructuredName.FAMILY_NAME, firstName);

			Uri u = Uri.withAppendedPath(CC.CC_URI, _id);
			int rslt = fResolver.update(u, cv, null, null);
			if (rslt < 0) util.Log_i("ConSwap", "err rslt=" + rslt);
		}
	}

	@Override
	public void run() {
		while (true) {
			enabled.duringCount_brk = false;
			// Each pass consumes one pending count request; at zero it polls once a second until a
			// new request arrives or `duringOp()` turns true.
			if (enabled.duringCount > 0) enabled.duringCount--;
			util.Log_i("sync_counters.run", "duringCount=" + enabled.duringCount + " (before)");
			while (enabled.duringCount == 0 && !enabled.duringOp()) {
				try {
					sleep(1000); //1 Sekunden
				} catch (InterruptedException e) {
				}
			}

			util.Log_i("sync_counters.run", "duringCount=" + enabled.duringCount + " (go)");

			ArrayList<account> accLi = new ArrayList<>();
			// Cleared every pass so an account list from an earlier pass does not outlive a pass
			// whose remainder is zero.
			setup.acc_other = null;

			final boolean DB0 = (settings_ds.fDBn == 0);
			final boolean DB1 = (settings_ds.fDBn == 1);
			final boolean DB2 = (settings_ds.fDBn == 2);

			// `&&` binds tighter than `||`, so calendar (fDBn 1) always counts all accounts, while
			// contacts and tasks do so only when the current account is "any"; e.g. fDBn 0 with
			// any false gives false.
			final boolean Z = (DB0 || DB2) && util.fCurAcc.any || DB1; //b: any

			Context vc = util.validContext();
			// Only the first set flag is handled per pass, and it is cleared after its operation
			// returns; other flags wait for a later pass.
			if (enabled.duringDelConAll) {
				CC_Del.DeleteItems(vc, 0L, null, util.fCurAcc, new VAR_int());
				enabled.duringDelConAll = false;
			} else if (enabled.duringDelCalAll) {
				setup.std.DeleteEvents(util.fCurAcc, util.fCurCal);
				enabled.duringDelCalAll = false;
			} else if (enabled.duringDelTskAll) {
				setup.std.DeleteTasks(util.fCurAcc);
				enabled.duringDelTskAll = false;
			} else if (enabled.duringConSwap) {
				ConSwap(vc);
				enabled.duringConSwap = false;
			} else if (Z) {
				main_util.UpdCounters_Z();
			}


			TToggle[] tbx = settings_ds.tTb;
			Activity a = settings_ds.fA;
			if (a == null) a = settings.fA;
			if (a == null) a = main_util.fA;

			util.Log_i("sync_counters.run", "a=" + (a != null) + " / tbx=" + (tbx != null));

			// Counting is skipped when no activity or toggle array exists, or when a break was
			// requested.
			if (a != null && !enabled.duringCount_brk && tbx != null) {
				// toggles 1..len belong to the accounts, toggle len+1 holds the remainder
				int len = tbx.length - 2;

				util.Log_i("sync_counters.run", "len=" + len);
				int tCnt = -1;
				int z = 0;
				for (int n = 0; (n < len) && !enabled.duringCount_brk; n++) {
					// Without Z only the current account's toggle is refreshed, so z ends up as
					// that single count and the remainder is not computed.
					if (!Z) {
						account ac = new account(settings_ds.dEnt, n);
						if (ac.eq(util.fCurAcc)) util.Log_i("sync_counters.run", util.fCurAcc.disp());
						else continue;
					}
					switch (settings_ds.fDBn) {
						case 0:
							tCnt = NCount_Contacts(a, n, false);
							z += tCnt;
							break;
						case 1:
							tCnt = NCount_Calendar(a, n, false);
							z += tCnt;
							break;
						case 2:
							tCnt = NCount_Tasks(a, n, false);
							z += tCnt;
							break;
					}

					// Checked after counting so a count cut short by a break is not written to the
					// toggle.
					if (enabled.duringCount_brk) break;

					// Toggle index is shifted by one: with tbx length 5, len is 3 and accounts
					// 0..2 map to toggles 1..3, leaving toggle 4 for the remainder.
					TToggle tt = tbx[n + 1];
					util.Log_x("sync_counters.run", "n=" + n + " tt=" + (tt != null) + " / nCnt=" + tCnt);
					if (tt != null) {
						tt.count = tCnt;
					}
				}
				if (Z) {
					//zusatzmässig nochmal den summenwert
					if (enabled.duringCount_brk) {
						// Jumps straight to the next wait, also skipping `UpdCounters`.
						continue;
					}
					switch (settings_ds.fDBn) {
						case 0:
							tCnt = NCount_Contacts(a, len, true);
							break;
						case 1:
							tCnt = NCount_Calendar(a, len, true);
							break;
						case 2:
							tCnt = NCount_Tasks(a, len, true);
							break;
					}
					// Items outside every listed account: a total of 120 against a per-account sum
					// z of 100 shows 20 on the last toggle.
					int diff = tCnt - z;
					tbx[len + 1].count = diff;
					if (diff > 0 && settings_ds.fDBn == 2) { //invisible
						util.Log_i("sync_counters.run", "invisible: " + diff);
						//dump all, remove all accounts/computers seen above
						try {
							// Reads every task row to collect its owning account; on an exception
							// the list keeps only what was read so far.
							cur_util cu = new cur_util(a, util.TASKS_URI(), util.PROJ_TASKS, null);
							while (cu.CStep()) {
								account ac = cu.Dat_acc();
								ac.addTo(accLi);
							}
						} catch (Exception e) {
							uiapp.du.DebugStack("sync_counters.run", e);
						}

						SDK_util.Log_t("sync_counters.run", account.disp(accLi));

						// Removing each listed account leaves only owners not shown on any toggle.
						for (int n = 0; n < len; n++) {
							account ac = new account(settings_ds.dEnt, n);
							account.remove(ac, accLi);
						}

						util.Log_i("sync_counters.run", "--------------");
						SDK_util.Log_t("sync_counters.run", account.disp(accLi));

						setup.acc_other = accLi;
					}
				}
				util.Log_i("sync_counters.run", "UpdCounters");
				main_util.UpdCounters();
			}
		} //while
	}
}
