/*
 * Exercises the long clicks on the main screen's contacts and licence blocks and the contacts row
 * of the Settings screen. Each dialog choice is written to the engine's profile; the test clears
 * the fields of datastore.fDB[0] and calls profile.GetProfile, so every assert reads what was
 * stored and not what the UI left in memory.
 */
package com.belbelor.android;

import android.widget.ImageView;

import com.belbelor.R;
import com.belbelor.datastore;
import com.belbelor.profile;
import com.lorlenex.android_main;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The long clicks on the main screen's blocks (the brand enables them); the contacts row of
 * the Settings screen (its arrow and the datastore icon).
 */
public class DatastoreBlocksTest extends AppCase {

	/**
	 * A long click on the contacts block sets its sync mode or switches it off; a long click on the
	 * licence block switches it on again. Each choice is read back from the engine's profile.
	 */
	@Test
	public void longClicks() {
		android_main a = startMain();
		back(LICENCE);
		datastore ds = datastore.fDB[0];

		a.findViewById(R.id.contacts_block).performLongClick();
		pick("Sync mode", 4); // "Switch contacts off", then the modes: refresh from server is the 4th
		assertEquals("refresh from server", text(a, R.id.contacts_status2));
		// The fields are zeroed before the reload, so the values below can only come from the
		// stored profile.
		ds.kSyncMode = 0;
		ds.kForceSlow = 0;
		profile.GetProfile();
		// "refresh from server" is stored as sync mode 1 with kForceSlow 1.
		assertEquals(1, ds.kSyncMode);
		assertEquals(1, ds.kForceSlow);

		a.findViewById(R.id.contacts_block).performLongClick();
		assertEquals("Switch contacts off", item("Sync mode", 0));
		pick("Sync mode", 0);
		// A switched-off store shows its name in parentheses.
		assertEquals("(contacts)", text(a, R.id.contacts));
		profile.GetProfile();
		assertFalse(ds.enabled);

		a.findViewById(R.id.license_block).performLongClick();
		// The licence block's dialog lists the switched-off stores; contacts is item 0.
		assertEquals("contacts", item("Switch data stores on", 0));
		pick("Switch data stores on", 0);
		assertEquals("contacts", text(a, R.id.contacts));
		profile.GetProfile();
		assertTrue(ds.enabled);

		// back to normal sync
		a.findViewById(R.id.contacts_block).performLongClick();
		// Item 1, normal sync, stores 0 for both fields.
		pick("Sync mode", 1);
		profile.GetProfile();
		assertEquals(0, ds.kSyncMode);
		assertEquals(0, ds.kForceSlow);
	}

	/**
	 * The contacts row shows the plugin's icon (on the main screen too) and its arrow opens the
	 * contacts settings.
	 */
	@Test
	public void settingsContactsRow() {
		android_main a = startMain();
		back(LICENCE);
		assertNotNull(((ImageView)a.findViewById(R.id.contacts_icon)).getDrawable());

		settings s = openSettings(a);
		assertTrue(shown(s, R.id.set_contacts_block));
		assertNotNull(((ImageView)s.findViewById(R.id.set_contacts_icon)).getDrawable());
		s.findViewById(R.id.set_contacts_sel).performClick();
		// Only the started intent is checked; no contacts settings activity is built.
		assertEquals(settings_contacts.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
	}

	private static String item(String aTitle, int aItem) {
		// The items of the dialog with that title, by position.
		return shadowOf(dialog(aTitle)).getItems()[aItem].toString();
	}
}
