/*
 * Runs whole sync sessions from the main screen's sync button against a SyncServer, checking both
 * what the server receives and what the phone's contacts provider ends up with. A contact with no
 * account and two events goes up first and is checked field by field; then a server item comes
 * down, and a third session shows that neither side gains duplicates. sync() blocks until the
 * session is over and requires an OK status, so each step starts from a finished session.
 */
package com.belbelor.android;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.belbelor.R;
import com.belbelor.enabled;
import com.lorlenex.android_main;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import stubs.syncml.SyncServer;

import static org.junit.Assert.assertEquals;

/**
 * The contacts of the phone go through the app's contacts plugin (cc_contacts) to the
 * SyncML server stand-in, and the server's contacts come back into the phone's contacts.
 */
public class ContactsSyncTest extends AppCase {

	private static final Uri RAW = Uri.parse("content://com.android.contacts/raw_contacts");
	private static final Uri DATA = Uri.parse("content://com.android.contacts/data");
	private static final String NAME = "vnd.android.cursor.item/name";

	private static void sync(android_main a) {
		a.findViewById(R.id.sync).performClick();
		// A session is over when duringSession is cleared and the button shows "Sync" again.
		waitFor("end of the session", () -> !enabled.duringSession && "Sync".equals(text(a, R.id.sync)));
		assertEquals("OK", text(a, R.id.sync_status));
	}

	/**
	 * Given and family name of every name row.
	 */
	private static List<String> names(ContentResolver cr) {
		List<String> l = new ArrayList<>();
		// Ordered by _id, so the list follows insertion order.
		try (Cursor c = cr.query(DATA, new String[] { "data2", "data3" }, "mimetype=?", new String[] { NAME }, "_id")) {
			while (c.moveToNext()) l.add(c.getString(0) + " " + c.getString(1));
		}
		return l;
	}

	/**
	 * The address of every e-mail row.
	 */
	private static List<String> emails(ContentResolver cr) {
		List<String> l = new ArrayList<>();
		try (Cursor c = cr.query(DATA, new String[] { "data1" }, "mimetype=?", new String[] { "vnd.android.cursor.item/email_v2" }, "_id")) {
			while (c.moveToNext()) l.add(c.getString(0));
		}
		return l;
	}

	private static void event(ContentResolver cr, Uri raw, String date, int type) {
		ContentValues v = new ContentValues();
		// The raw contact's id is the last path segment of the Uri its insert returned.
		v.put("raw_contact_id", raw.getLastPathSegment());
		v.put("mimetype", "vnd.android.cursor.item/contact_event");
		v.put("data1", date);
		// data2 holds the event type, carried to the server as the flags value: 3 becomes
		// BDAY_FLAGS 3 and 1 becomes ANIV_FLAGS 1.
		v.put("data2", type);
		cr.insert(DATA, v);
	}

	@Test
	public void contactsGoToTheServerAndBack() throws Exception {
		SyncServer server = new SyncServer(0);
		android_main a = startMain();
		back(LICENCE);
		serverSettings(server.url());

		// a contact of the phone, as another app writes it
		ContentResolver cr = a.getContentResolver();
		ContentValues v = new ContentValues();
		// A null account name and type mark a contact of the phone itself.
		v.putNull("account_name");
		v.putNull("account_type");
		Uri raw = cr.insert(RAW, v);
		v = new ContentValues();
		v.put("raw_contact_id", raw.getLastPathSegment());
		v.put("mimetype", NAME);
		v.put("data1", "Ann Example");
		v.put("data2", "Ann");
		v.put("data3", "Example");
		cr.insert(DATA, v);
		// a birthday and an anniversary: each event keeps its own date
		event(cr, raw, "1980-05-01", 3);
		event(cr, raw, "2005-06-10", 1);

		sync(a);
		assertEquals(1, server.items("contacts").size());
		// The server item is one field per line, with an index per value: the birthday takes index
		// 0 and the anniversary index 1.
		assertEquals(List.of("FN[0]=Ann Example", "N_FIRST[0]=Ann", "N_LAST[0]=Example",
				"BDAY[0]=1980-05-01", "BDAY_FLAGS[0]=3", "ANIV[1]=2005-06-10", "ANIV_FLAGS[1]=1"), List.of(server.items("contacts").get(0).split("\n")));

		// the same address twice, after a phone number: the phone keeps it once
		server.addItem("contacts", "FN[0]=Bob Server\nN_FIRST[0]=Bob\nN_LAST[0]=Server\nTEL[0]=555 0100\n"
				+ "EMAIL[0]=bob@example.com\nEMAIL[1]=bob@example.com\n");
		sync(a);
		assertEquals(List.of("Ann Example", "Bob Server"), names(cr));
		assertEquals(List.of("bob@example.com"), emails(cr));
		// The main screen's counter takes in both contacts.
		assertEquals("2", text(a, R.id.contacts_cnt));

		// a second sync makes no duplicates on either side
		sync(a);
		// The server still holds just two items after the repeated sync.
		assertEquals(2, server.items("contacts").size());
		assertEquals(List.of("Ann Example", "Bob Server"), names(cr));
		server.stop();
	}
}
