/*
 * Describes an account as a name and type pair, or as a wildcard (any) that matches every account
 * and yields no selection clause. Accounts whose name and type are empty or the text "null" count
 * as internal, and they compare equal to each other. The list helpers keep one entry per equal
 * account and count how often it was added, for display.
 */
package com.belbelor;

import java.util.ArrayList;
import java.util.ListIterator;

public class account implements SDK_def {
	public boolean any;
	public String name;
	public String type;
	private final String 
		ACC = "ACC ",
		ANY = "*any*";
	public account() {
		assign();
	}
	public account(account aAcc) {
		assign(aAcc);
	}
	public account(String a_name, String a_type) {
		assign(a_name, a_type);
	}
	public account(dat_entry[] aData, int aItemIndex,
			boolean aFromDS1, boolean aIsEvent) {
		assign(aData, aItemIndex, aFromDS1, aIsEvent);
	}
	public account(dat_entry[] aData, int aItemIndex) {
		assign(aData, aItemIndex, false, false);
	}
	public void assign(account aAcc) {
		name = aAcc.name;
		type = aAcc.type;
		any  = aAcc.any;
	}
	public void assign() {
		name = null;
		type = null;
		any  = true;
	}
	public void assign(String a_name, String a_type) {
		name = SDK_util.null_E(a_name);
		type = SDK_util.null_E(a_type);
		any  = false;
	}
	public void assign(dat_entry[] aData, int aItemIndex,
			boolean aFromDS1, boolean aIsEvent) {
		if (aData!=null) {
			// The item count comes from the first column, and an index past it gives "-" for both
			// name and type. The name is taken from column 5 for events, else column 1. The type
			// is taken from column 2 when aFromDS1 is set, else column 3.
			boolean outR = ((aItemIndex>=aData[0].value.length));
			assign(outR?"-":aData[aIsEvent?5:1].value[aItemIndex], outR?"-":aData[aFromDS1?2:3].value[aItemIndex]);
		}
	}
	public boolean internal() {
		return (!any && 
				(SDK_util.empty(name)||SDK_util.eq(name, "null"))&&
				(SDK_util.empty(type)||SDK_util.eq(type, "null")) );
	}
	/**
	 * Two accounts are equal only when their any flags match and either both are internal or their
	 * names and types match.
	 */
	public boolean eq(account cmp) {
		return (cmp!=null)&&(
			(any==cmp.any)&&
				((internal()&&cmp.internal())||
					(SDK_util.eq(name, cmp.name)&&SDK_util.eq(type, cmp.type)))
			);
	}
	public static boolean eq(account a, account b) {
		return (a!=null)&&(a.eq(b));
	}
	/**
	 * The wildcard gives null, which places no account restriction on a query.
	 */
	public String sel() {
		return any?null:SDK_util.concat_sel(
				SDK_util.SelStr("account_name", name),
				SDK_util.SelStr("account_type", type));
	}
	public String disp_name() {
		return any?"":SDK_util.Apo("name", name);
	}
	public String disp_type() {
		return any?"":SDK_util.Apo("type", type);
	}
	public String disp_acc_name() {
		return ACC+(any?"*any*":disp_name());
	}
	public String disp() {
		return disp_acc_name()+" "+disp_type();
	}
	public int cnt=0;
	/**
	 * When an equal account is already in the list, only its counter goes up and this one is not
	 * added. Otherwise this account is appended with its own counter incremented, from 0 to 1 for
	 * a new object.
	 */
	public void addTo(ArrayList<account> li) {
		ListIterator<account> it = li.listIterator();
		while (it.hasNext()) {
			account i = it.next();
			if (eq(i)) {
				i.cnt++;
				return;
			}
		}
		cnt++;
		li.add(this);
	}
	public static void remove(account acc, ArrayList<account> li) {
		ListIterator<account> it = li.listIterator();
		while (it.hasNext()) {
			account i = it.next();
			// Only the first equal entry is removed; the loop stops right after, so the iterator
			// is not advanced past the change.
			if (eq(i, acc)) {
				li.remove(i);
				break;
			}
		}
	}
	public static String disp(ArrayList<account> li) {
		String s = "";
		if (li!=null) {
			ListIterator<account> it = li.listIterator();
			while (it.hasNext()) {
				account i = it.next();
				s = SDK_util.CombineLF(s, i.disp_name()+" "+SDK_util.Parans("n="+i.cnt));
			}
		}
		return s;
	}
}
