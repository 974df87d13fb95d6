package com.belbelor.android;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.belbelor.R;
import com.belbelor.datastore;
import com.belbelor.profile;
import com.lorlenex.android_main;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The app's own provider, as another app uses it, and the provisioned profiles it brings
 * (shown and removed in settings_srv).
 */
public class ProviderTest extends AppCase {

	/**
	 * Insert, query, update and delete one row of each table through its row URI.
	 */
	@Test
	public void tablesThroughTheResolver() {
		String[][] tables = { { "providers", "name" }, { "accounts", "name" }, { "datastores", "name" },
				{ "tasks", "title" }, { "notes", "subject" } };
		for (String[] t : tables) {
			ContentValues cv = new ContentValues();
			cv.put(t[1], "first");
			Uri row = resolver().insert(uri(t[0]), cv);
			assertEquals(t[0], uri(t[0]).toString(), row.toString().replaceFirst("/\\d+$", ""));
			assertEquals("first", value(row, t[1]));
			cv.put(t[1], "second");
			assertEquals(1, resolver().update(row, cv, null, null));
			assertEquals("second", value(row, t[1]));
			assertEquals(1, resolver().delete(row, null, null));
			Cursor c = resolver().query(row, null, null, null, null);
			assertEquals(0, c.getCount());
			c.close();
		}
	}

	/**
	 * An unknown table, an insert on a row URI and a missing row id change nothing; a row
	 * URI with a selection needs both, also when the selection has an OR.
	 */
	@Test
	public void uriErrors() {
		ContentValues cv = new ContentValues();
		cv.put("name", "x");
		assertNull(resolver().query(uri("contacts"), null, null, null, null));
		assertNull(resolver().insert(uri("contacts"), cv));
		assertEquals(0, resolver().update(uri("contacts"), cv, null, null));
		assertEquals(0, resolver().delete(uri("contacts"), null, null));

		Uri row = resolver().insert(uri("accounts"), cv);
		assertNull(resolver().insert(row, cv));
		assertEquals(0, resolver().update(uri("accounts/999999"), cv, null, null));
		assertEquals(0, resolver().delete(uri("accounts/999999"), null, null));
		Cursor c = resolver().query(row, null, "name=?", new String[] { "y" }, null);
		assertEquals(0, c.getCount());
		c.close();
		// a selection with OR still keeps to the row
		cv.put("name", "z");
		Uri other = resolver().insert(uri("accounts"), cv);
		assertEquals(0, resolver().delete(row, "name=? OR name=?", new String[] { "z", "y" }));
		assertEquals(1, resolver().delete(other, null, null));
		assertEquals(1, resolver().delete(row, "name=?", new String[] { "x" }));
	}

	/**
	 * An account that another app writes becomes the current, provisioned profile on resume
	 * (name read-only, its datastores enabled); the remove button deletes it, and then its name is
	 * free.
	 */
	@Test
	public void provisionedProfile() {
		ActivityController<android_main> mc = Robolectric.buildActivity(android_main.class).setup();
		idle();
		back(LICENCE);
		ContentValues cv = new ContentValues();
		cv.put("provider", 1);
		cv.put("name", "Provided");
		cv.put("serverurl", "http://localhost:8080/prov");
		cv.put("username", "pu");
		cv.put("pw", "pp");
		cv.put("syncmlvers", 3);
		cv.put("ignoressl", 0);
		cv.put("legacymode", 0);
		cv.put("altmodel", 0);
		String acc = resolver().insert(uri("accounts"), cv).getLastPathSegment();
		cv = new ContentValues();
		cv.put("account", acc);
		cv.put("name", "contacts");
		cv.put("serverpath", "card");
		cv.put("enabled", 1);
		cv.put("forceslow", 0);
		cv.put("syncmode", 0);
		resolver().insert(uri("datastores"), cv);

		mc.pause().resume();
		idle();
		back(LICENCE);
		assertEquals("Profile: Provided", text(mc.get(), R.id.sync_status));
		settings s = openSettings(mc.get());
		assertTrue(((ToggleButton)s.findViewById(R.id.set_contacts_on)).isChecked());
		s.findViewById(R.id.set_srv_blk).performClick();
		settings_srv v = open(s, settings_srv.class);
		assertEquals("Provided", text(v, R.id.srv_disp_profile));
		assertTrue(shown(v, R.id.srv_disp_profile));
		assertFalse(shown(v, R.id.srv_set_profile));
		assertEquals("http://localhost:8080/prov", text(v, R.id.srv_set_url));
		assertEquals("card", datastore.fDB[0].remotePath);
		assertTrue(shown(v, R.id.del_provisioning_block));

		v.findViewById(R.id.del_provisioning).performClick();
		idle();
		assertFalse(shown(v, R.id.del_provisioning_block));
		Cursor c = resolver().query(uri("accounts"), null, "name=?", new String[] { "Provided" }, null);
		assertEquals(0, c.getCount());
		c.close();
		// the name is free again
		((EditText)v.findViewById(R.id.srv_set_profile)).setText("Provided");
		v.findViewById(R.id.save).performClick();
		idle();
		assertTrue(v.isFinishing());
		assertEquals("Provided", profile.pName);
		assertFalse(profile.isProvisioning);
	}

	private static ContentResolver resolver() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	private static Uri uri(String aPath) {
		return Uri.parse("content://lorlenex/" + aPath);
	}

	private static String value(Uri aRow, String aColumn) {
		Cursor c = resolver().query(aRow, new String[] { aColumn }, null, null, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		String s = c.getString(0);
		c.close();
		return s;
	}

}
