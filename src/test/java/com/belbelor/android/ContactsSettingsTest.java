/*
 * Drives the contacts settings screens through Robolectric, against accounts added to the shadow
 * AccountManager and rows written straight into the contacts provider, then checks the account
 * toggle rows held in settings_ds.tTb and what the provider holds afterwards. Each test starts the
 * main activity, dismisses the licence dialog with back and reaches settings_contacts through
 * openContactsSettings; the group tests go one step further through openGroups. The helpers write
 * raw contacts, name and membership data rows, groups and tasks, and read them back through rows,
 * which sorts its result so that asserts never depend on provider order. The @After hook keeps a
 * counting pass from outliving its test.
 */
package com.belbelor.android;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belbelor.R;
import com.belbelor.SDK_util;
import com.belbelor.custom;
import com.belbelor.enabled;
import com.lorlenex.android_main;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The contacts settings (accounts with their counts, in-use toggles, sync mode, server
 * path, photo mode, save), the actions on an account (groups, new contact, name swap, delete all)
 * and the creation of a contacts account, from that screen and from the account screen the
 * system's account settings open. The contacts rows live in the contacts provider's stand-in.
 */
public class ContactsSettingsTest extends AppCase {

	/**
	 * Every seeded account, contact and group uses this account type, and the settings row check
	 * filters on it too.
	 */
	private static final String TYPE = "com.lorlenex";
	private static final Uri RAW = Uri.parse("content://com.android.contacts/raw_contacts");
	private static final Uri DATA = Uri.parse("content://com.android.contacts/data");
	private static final Uri GROUPS = Uri.parse("content://com.android.contacts/groups");
	private static final Uri SETTINGS = Uri.parse("content://com.android.contacts/settings");
	/**
	 * Mimetype values of the structured-name and group-membership data rows; names() and members()
	 * select on them.
	 */
	private static final String NAME = "vnd.android.cursor.item/name";
	private static final String MEMBER = "vnd.android.cursor.item/group_membership";

	@Test
	public void contactsSettings() {
		// Two bare raw contacts, so the Home row must come to count 2.
		phoneAccount("Home", 2);
		android_main m = startMain();
		back(LICENCE);
		settings_contacts c = openContactsSettings(m);
		// the internal phone book and the account, each with its count of contacts
		waitFor("counts", () -> "2".equals(count("Home")));
		assertEquals("0", count("Phone"));

		// The toggle is flipped from whatever state it starts in, so the test holds either way;
		// the reopened screen must show the inverse.
		boolean inUse = row("Home").tb.isChecked();
		row("Home").tb.performClick();
		c.findViewById(R.id.sync_mode).performClick();
		// The dialog title keeps its two leading spaces and must match exactly; item 2 is the mode
		// the reopened screen names "one way from server".
		pick("  Sync mode", 2);
		((EditText)c.findViewById(R.id.serverpath)).setText("card");
		// The photo button shows the current mode as its text; item 2 of its dialog switches it to
		// JPEG, as checked after the reopen.
		withText(c, Button.class, "PNG").performClick();
		pick("Contact photos", 2);
		c.findViewById(R.id.save).performClick();
		assertTrue(c.isFinishing());

		// the Settings screen reloads the profile from the engine; the screen shows what was saved
		c = openContactsSettings(m);
		assertEquals("one way from server", text(c, R.id.sync_mode));
		assertEquals("card", text(c, R.id.serverpath));
		assertNotNull(withText(c, Button.class, "JPEG"));
		assertEquals(!inUse, row("Home").tb.isChecked());
	}

	/**
	 * The accounts in use and the one new entries go to come back as saved after an account
	 * was added before that one, and after a save that stopped once it had removed the old file.
	 */
	@Test
	public void savedAccountsComeBack() {
		phoneAccount("Home", 0);
		phoneAccount("Work", 0);
		android_main m = startMain();
		back(LICENCE);
		settings_contacts c = openContactsSettings(m);
		// With no account chosen yet, new entries go to the internal phone book.
		assertEquals("Phone", newEntriesGoTo());
		row("Work").tb.performClick();
		row("Phone").tb.performClick();
		// Work switched on and Phone switched off makes Work the target; switching Home on
		// afterwards leaves it there, so the target does not simply follow the last toggle.
		assertEquals("Work", newEntriesGoTo());
		row("Home").tb.performClick();
		assertEquals("Work", newEntriesGoTo());
		c.findViewById(R.id.save).performClick();
		assertTrue(c.isFinishing());

		AccountManager am = AccountManager.get(RuntimeEnvironment.getApplication());
		// Work is removed and added again after Alpha, so a new account now comes before it in the
		// list; the target must still be Work, which shows that it is kept by name and not by
		// position.
		am.removeAccountExplicitly(new Account("Work", TYPE));
		phoneAccount("Alpha", 0);
		phoneAccount("Work", 0);
		openContactsSettings(m);
		assertEquals("Work", newEntriesGoTo());

		File f = new File(SDK_util.MyAbsPath("sysynclib_cons.bfi"));
		// Renaming the saved file to its _W name leaves the state of a save cut off after the old
		// file went; renameTo failing would mean the save wrote no file.
		assertTrue(f.renameTo(new File(f.getPath() + "_W")));
		openContactsSettings(m);
		assertEquals("Work", newEntriesGoTo());
		// Phone was switched off, Home on, and Alpha was never touched, so it starts off.
		assertFalse(row("Phone").tb.isChecked());
		assertTrue(row("Home").tb.isChecked());
		assertFalse(row("Alpha").tb.isChecked());
	}

	/**
	 * A Galaxy phone whose account list holds its phone account too, which the app adds for these
	 * phones itself: the account is listed once.
	 */
	@Test
	public void galaxyPhoneAccountListedOnce() {
		String phone = "vnd.sec.contact.phone";
		// The account's name and type are the same string.
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(phone, phone));
		android_main m = startMain();
		back(LICENCE);
		// vHardware is static and shared by every test, so the value set here is put back in
		// finally.
		String hw = custom.vHardware;
		custom.vHardware = "Android GT-I9000";
		try {
			openContactsSettings(m);
			int n = 0;
			// Counts exact title matches over the whole array, skipping empty slots, so a second
			// listing of the account would give 2.
			for (TToggle t : settings_ds.tTb)
				if (t != null && t.tTitle.getText().toString().equals(phone)) n++;
			assertEquals(1, n);
		} finally {
			custom.vHardware = hw;
		}
	}

	/**
	 * "New account" on the contacts settings screen, confirmed, and the authenticator's screen
	 * finished by the user.
	 */
	@Test
	public void createAccountFromTheScreen() {
		android_main m = startMain();
		back(LICENCE);
		settings s = openSettings(m);
		s.findViewById(R.id.set_contacts_sel).performClick();
		// The controller is kept so that the old screen can be taken through pause, stop and
		// destroy later, after its replacement is up.
		ActivityController<settings_contacts> old = Robolectric.buildActivity(settings_contacts.class, shadowOf(s).getNextStartedActivity()).setup();
		settings_contacts c = old.get();
		newAccountField(c).setText("Work");
		withText(c, Button.class, "Create").performClick();
		// Item 0 confirms the creation.
		pick("Create the account 'Work'?", 0);
		// No authenticator runs here; adding the account and idling plays the user finishing its
		// screen.
		addedByAuthenticator("Work");

		// the screen reopens with the new account; the old one goes after the new one is up, and
		// timed sync stays blocked while the new one is open
		assertTrue(c.isFinishing());
		open(c, settings_contacts.class);
		// The old screen is destroyed only now, so the assert below shows that its teardown leaves
		// timed sync blocked while the new screen is open.
		old.pause().stop().destroy();
		assertTrue(enabled.tsync_blocked);
		assertNotNull(row("Work"));
		assertContactsSettingsRow("Work");
	}

	/**
	 * The account screen, started as the system's account settings start it.
	 */
	@Test
	public void createAccountScreen() {
		// Built without an intent, as the system's account settings start it.
		settings_account a = Robolectric.buildActivity(settings_account.class).setup().get();
		((EditText)a.findViewById(R.id.new_account)).setText("Office");
		a.findViewById(R.id.create).performClick();
		addedByAuthenticator("Office");
		assertTrue(a.isFinishing());
		assertContactsSettingsRow("Office");
	}

	/**
	 * A name already in use (in any letter case) or an empty name is refused with the app's
	 * dialog (a single OK), on the account screen and on the contacts settings screen.
	 */
	@Test
	public void accountNameTakenOrEmptyIsRefused() {
		phoneAccount("Home", 0);
		android_main m = startMain();
		back(LICENCE);

		settings_account a = Robolectric.buildActivity(settings_account.class).setup().get();
		EditText name = (EditText)a.findViewById(R.id.new_account);
		// Lower-case "home" against the existing "Home" shows that the name check ignores letter
		// case.
		name.setText("home");
		a.findViewById(R.id.create).performClick();
		back("The account 'home' already exists");
		name.setText("");
		a.findViewById(R.id.create).performClick();
		back("The account name is empty");
		// Both refusals leave the screen open for another try.
		assertFalse(a.isFinishing());

		settings_contacts c = openContactsSettings(m);
		newAccountField(c).setText("Home");
		withText(c, Button.class, "Create").performClick();
		// The refusal dialog has a single list item, its OK.
		assertEquals(1, dialog("The account 'Home' already exists").getListView().getCount());
		back("The account 'Home' already exists");
		assertFalse(c.isFinishing());
	}

	/**
	 * A tap on an account opens its actions: new contact, swap first and last names,
	 * delete all (after its confirmation).
	 */
	@Test
	public void accountActions() {
		phoneAccount("Home", 0);
		contact("Home", "Ann", "Lee");
		android_main m = startMain();
		back(LICENCE);
		settings_contacts c = openContactsSettings(m);
		waitFor("count", () -> "1".equals(count("Home")));

		// Row titles can carry more than the account name (row() matches by prefix), so the
		// actions dialog title is read from the row itself.
		String home = row("Home").tTitle.getText().toString();
		row("Home").tTitle.performClick();
		// Item 1 is "new contact"; open() builds the activity that the pick started.
		pick(home, 1);
		settings_cre_con n = open(c, settings_cre_con.class);
		((EditText)n.findViewById(R.id.con_first)).setText("Bob");
		((EditText)n.findViewById(R.id.con_last)).setText("Stone");
		n.findViewById(R.id.create).performClick();
		assertTrue(n.isFinishing());
		// names() sorts, so the new contact is compared irrespective of insertion order.
		assertEquals("[Ann Lee, Bob Stone]", names("Home").toString());
		waitFor("count", () -> "2".equals(count("Home")));

		row("Home").tTitle.performClick();
		// Item 2 swaps first and last names, done in the background, hence the polling.
		pick(home, 2);
		waitFor("swap", () -> "[Lee Ann, Stone Bob]".equals(names("Home").toString()));

		row("Home").tTitle.performClick();
		pick(home, 3);
		// The confirmation names the number of raw contacts (2 here) and the row's full title.
		pick("Delete 2 entries of " + home + "?\n\nThis cannot be undone.", 0);
		waitFor("delete all", () -> rawContacts("Home") == 0);
		waitFor("count", () -> "0".equals(count("Home")));
	}

	/**
	 * The group editor adds, renames, deletes and merges groups of the account in the
	 * contacts provider; a merge moves the tasks of the merged group only, and a merge with a
	 * read-only (system) group keeps that group.
	 */
	@Test
	public void editGroups() {
		phoneAccount("Home", 0);
		// The two ids are kept so the tasks' categories can be checked against them after the
		// merge.
		long family = group("Home", "Family"), friends = group("Home", "Friends");
		member(contact("Home", "Ann", "Lee"), family);
		member(contact("Home", "Bob", "Stone"), friends);
		member(contact("Home", "Cid", "Moor"), group("Home", "Work"));
		group("Home", "Old");
		// The notes value marks this Office group as a read-only system group.
		member(contact("Home", "Dan", "Kerr"), group("Home", "Office", "System Group: Office"));
		// One task filed under Friends and one with no categories, to show that a merge touches
		// only the merged group's tasks.
		Uri inFriends = task("Home", "" + friends), inNone = task("Home", "");
		settings_groups g = openGroups();

		// An empty name finds the empty field of the last row, where a new group is typed.
		groupField(g, "").setText("Club");
		// Club sits on the last row, so its button is the "+" that adds it.
		groupMinus(g, "Club").performClick();
		groupField(g, "Work").setText("Office");
		groupMinus(g, "Old").performClick();
		groupField(g, "Friends").setText("Family");
		// Each save stops at the first duplicate it finds, so the test saves three times: two
		// merge confirmations, then the save that finishes.
		g.findViewById(R.id.save).performClick();
		// a duplicate name asks to merge; "no" is preselected
		assertEquals(1, dialog("Merge the duplicate group 'Family'?").getListView().getCheckedItemPosition());
		pick("Merge the duplicate group 'Family'?", 0);
		g.findViewById(R.id.save).performClick();
		pick("Merge the duplicate group 'Office'?", 0);
		g.findViewById(R.id.save).performClick();
		assertTrue(g.isFinishing());

		// Friends merged into Family, Work merged into the system Office, which keeps its name,
		// and Old deleted without a question since it has no members.
		assertEquals("[Club, Family, Office]", groups("Home").toString());
		// Family holds its own member plus the one moved from Friends; Office holds its own member
		// plus the one moved from Work: 2 each.
		assertEquals(2, members("Home", "Family"));
		assertEquals(2, members("Home", "Office"));
		// The task that was filed under Friends now carries Family's id, and the uncategorised
		// task keeps its empty categories.
		assertEquals(List.of("" + family), rows(inFriends, "categories", null));
		assertEquals(List.of(""), rows(inNone, "categories", null));
	}

	/**
	 * A group with members is deleted only after the user confirms; the dialog preselects "no".
	 */
	@Test
	public void groupWithMembersAsksBeforeDelete() {
		phoneAccount("Home", 0);
		member(contact("Home", "Ann", "Lee"), group("Home", "Family"));
		settings_groups g = openGroups();
		String ask = "The group 'Family' contains 1 contact. Delete it?";

		groupMinus(g, "Family").performClick();
		// Position 1, the "no" item, is preselected; back cancels, so the group's field stays on
		// screen.
		assertEquals(1, dialog(ask).getListView().getCheckedItemPosition());
		back(ask);
		assertTrue(groupField(g, "Family").isShown());

		groupMinus(g, "Family").performClick();
		pick(ask, 0);
		g.findViewById(R.id.save).performClick();
		assertTrue(g.isFinishing());
		assertEquals("[]", groups("Home").toString());
		// Deleting the group removed its membership rows as well.
		assertEquals(0, members("Home", null));
	}

	/**
	 * The counter thread waits for the main looper after each pass; a pass left running when the
	 * test ends would wait for a looper that is gone.
	 */
	@After
	public void countersDone() {
		waitFor("the counters", () -> enabled.duringCount == 0);
	}

	// --- helpers

	/**
	 * An account of the app's type on the phone, with aN contacts.
	 */
	private static void phoneAccount(String aName, int aN) {
		// The raw contacts carry only the account, so they count without adding any data rows.
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(aName, TYPE));
		for (int i = 0; i < aN; i++) {
			ContentValues cv = new ContentValues();
			cv.put("account_name", aName);
			cv.put("account_type", TYPE);
			cr().insert(RAW, cv);
		}
	}

	private static ContentResolver cr() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	/**
	 * Writes a raw contact, then its name data row linked by the new id (data1 full name, data2
	 * given, data3 family), and returns the raw id for member().
	 */
	private static long contact(String aAcc, String aFirst, String aLast) {
		ContentValues cv = new ContentValues();
		cv.put("account_name", aAcc);
		cv.put("account_type", TYPE);
		long raw = ContentUris.parseId(cr().insert(RAW, cv));
		cv = new ContentValues();
		cv.put("raw_contact_id", raw);
		cv.put("mimetype", NAME);
		cv.put("data1", aFirst + " " + aLast);
		cv.put("data2", aFirst);
		cv.put("data3", aLast);
		cr().insert(DATA, cv);
		return raw;
	}

	private static long group(String aAcc, String aTitle) {
		return group(aAcc, aTitle, null);
	}

	/**
	 * aNotes is null for ordinary groups; editGroups passes a notes value to make a system group.
	 */
	private static long group(String aAcc, String aTitle, String aNotes) {
		ContentValues cv = new ContentValues();
		cv.put("account_name", aAcc);
		cv.put("account_type", TYPE);
		cv.put("title", aTitle);
		cv.put("notes", aNotes);
		return ContentUris.parseId(cr().insert(GROUPS, cv));
	}

	/** a task of the account in the app's own provider, with the categories (group ids) given */
	private static Uri task(String aAcc, String aCategories) {
		ContentValues cv = new ContentValues();
		cv.put("account_name", aAcc);
		cv.put("account_type", TYPE);
		cv.put("title", "task");
		cv.put("categories", aCategories);
		// The returned Uri names the task row, which rows() queries later with no selection.
		return cr().insert(Uri.parse("content://lorlenex/tasks"), cv);
	}

	private static void member(long aRaw, long aGroup) {
		ContentValues cv = new ContentValues();
		cv.put("raw_contact_id", aRaw);
		cv.put("mimetype", MEMBER);
		// A membership row points at the group through its row id in data1.
		cv.put("data1", aGroup);
		cr().insert(DATA, cv);
	}

	/**
	 * The column may be an SQL expression, as names() passes; with aSel null every row of u is
	 * returned.
	 */
	private static List<String> rows(Uri u, String aCol, String aSel, String... aArgs) {
		List<String> l = new ArrayList<>();
		Cursor cur = cr().query(u, new String[] { aCol }, aSel, aArgs, null);
		while (cur.moveToNext()) l.add(cur.getString(0));
		cur.close();
		Collections.sort(l);
		return l;
	}

	/** "given family" of the account's name rows */
	private static List<String> names(String aAcc) {
		// Concatenated in SQL so each entry reads as given name, space, family name.
		return rows(DATA, "data2 || ' ' || data3", "account_name=? AND mimetype=?", aAcc, NAME);
	}

	private static int rawContacts(String aAcc) {
		return rows(RAW, "_id", "account_name=?", aAcc).size();
	}

	private static List<String> groups(String aAcc) {
		return rows(GROUPS, "title", "account_name=?", aAcc);
	}

	/** membership rows of the account, in the group aTitle or (null) in any group */
	private static int members(String aAcc, String aTitle) {
		// With a title, the groups are matched by title in a subquery over all group rows, and the
		// membership rows are kept when data1 names one of them.
		return aTitle == null ? rows(DATA, "_id", "account_name=? AND mimetype=?", aAcc, MEMBER).size()
				: rows(DATA, "_id", "account_name=? AND mimetype=? AND data1 IN (SELECT _id FROM groups WHERE title=?)",
						aAcc, MEMBER, aTitle).size();
	}

	/**
	 * Contacts settings → a tap on the account "Home" → "Edit groups".
	 */
	private static settings_groups openGroups() {
		android_main m = startMain();
		back(LICENCE);
		settings_contacts c = openContactsSettings(m);
		// The row's title is read before the tap because the actions dialog is titled with it;
		// item 0 is "Edit groups".
		String home = row("Home").tTitle.getText().toString();
		row("Home").tTitle.performClick();
		pick(home, 0);
		return open(c, settings_groups.class);
	}

	private static EditText groupField(Activity a, String aName) {
		return withText(a, EditText.class, aName);
	}

	/** the "-" (or, on the last row, "+") button of the group row */
	private static View groupMinus(Activity a, String aName) {
		// The name field and its button share a parent; the first ImageButton there is returned,
		// or null.
		ViewGroup blk = (ViewGroup)groupField(a, aName).getParent();
		for (int i = 0; i < blk.getChildCount(); i++)
			if (blk.getChildAt(i) instanceof ImageButton) return blk.getChildAt(i);
		return null;
	}

	/**
	 * The user finishes the authenticator's screen for the account the app asked for.
	 */
	private static void addedByAuthenticator(String aName) {
		// idle lets the app react to the new account on the main looper.
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(aName, TYPE));
		idle();
	}

	/**
	 * The row the app writes once the account is added: its ungrouped contacts are visible.
	 */
	private static void assertContactsSettingsRow(String aName) {
		// Exactly one settings row, with ungrouped_visible set to 1.
		assertEquals("[1]", rows(SETTINGS, "ungrouped_visible", "account_name=? AND account_type=?", aName, TYPE).toString());
	}

	/**
	 * Main screen menu → Settings → the contacts arrow.
	 */
	private static settings_contacts openContactsSettings(android_main m) {
		settings s = openSettings(m);
		s.findViewById(R.id.set_contacts_sel).performClick();
		return open(s, settings_contacts.class);
	}

	/**
	 * The account row of the open datastore settings screen whose title starts with aName.
	 */
	private static TToggle row(String aName) {
		// tTb is static, so this searches the datastore screen opened last; the prefix match
		// allows titles with extra lines, and the first match wins.
		for (TToggle t : settings_ds.tTb)
			if (t != null && t.tTitle.getText().toString().startsWith(aName)) return t;
		return null;
	}

	/** the account the no-match row names */
	private static String newEntriesGoTo() {
		// Slot 0 is the no-match row; its second title line names the account that new entries go
		// to.
		return settings_ds.tTb[0].tTitle.getText().toString().split("\n")[1];
	}

	private static String count(String aName) {
		return row(aName).tCount.getText().toString();
	}

	private static EditText newAccountField(Activity a) {
		// The new-account field sits beside the Create button in the same parent.
		ViewGroup hor = (ViewGroup)withText(a, Button.class, "Create").getParent();
		for (int i = 0; i < hor.getChildCount(); i++)
			if (hor.getChildAt(i) instanceof EditText) return (EditText)hor.getChildAt(i);
		return null;
	}

	private static <T extends TextView> T withText(Activity a, Class<T> aClass, String aText) {
		return find(a.getWindow().getDecorView(), aClass, aText);
	}

	private static <T extends TextView> T find(View v, Class<T> aClass, String aText) {
		// Depth-first: the view itself is tested before its children, and the first exact text
		// match is returned.
		if (aClass.isInstance(v) && aText.equals(((TextView)v).getText().toString())) return aClass.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup)v).getChildCount(); i++) {
				T t = find(((ViewGroup)v).getChildAt(i), aClass, aText);
				if (t != null) return t;
			}
		return null;
	}
}
