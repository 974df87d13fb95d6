package com.belbelor.android;

import android.app.Activity;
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

import stubs.engine.Engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings overview and the server settings, opened from the options menu.
 */
public class SettingsTest extends AppCase {

	/**
	 * The contacts toggle goes to the engine's profile and to the provider's datastores
	 * table, also while no current profile is chosen; the server row and the contacts arrow open their screens.
	 */
	@Test
	public void settingsOverview() {
		android_main a = startMain();
		back(LICENCE);
		settings s = openSettings(a);
		ToggleButton on = (ToggleButton)s.findViewById(R.id.set_contacts_on);
		assertTrue(on.isChecked());
		on.performClick();
		idle();
		assertEquals(0, contactsEnabled());
		// reopened, the screen reads the profile back from the engine
		s = openSettings(a);
		on = (ToggleButton)s.findViewById(R.id.set_contacts_on);
		assertFalse(on.isChecked());
		// with no current profile chosen, the toggle goes to the first profile
		profile.curProfile = 0;
		on.performClick();
		idle();
		assertEquals(1, contactsEnabled());

		s.findViewById(R.id.set_srv_blk).performClick();
		assertEquals(settings_srv.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		s.findViewById(R.id.set_contacts_sel).performClick();
		assertEquals(settings_contacts.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Edits saved in settings_srv come back from the engine when the screen is reopened, the
	 * main screen's status line shows the new profile name, and a save keeps the XML encoding,
	 * the timed-sync weekdays and a negative datastore limit.
	 */
	@Test
	public void serverSettingsSaveAndReadBack() {
		ActivityController<android_main> mc = Robolectric.buildActivity(android_main.class).setup();
		idle();
		back(LICENCE);
		profile.useXML = true;
		profile.tsync_weekdayMask = 0x3e;
		datastore.fDB[0].limit1 = -300;
		profile.UpdateProfile();

		settings_srv v = openServerSettings(mc.get());
		edit(v, R.id.srv_set_profile, "Work");
		edit(v, R.id.srv_set_url, "http://localhost:8080/sync");
		edit(v, R.id.srv_set_usr, "joe");
		edit(v, R.id.srv_set_pwd, "pw1");
		v.findViewById(R.id.save).performClick();
		idle();
		assertTrue(v.isFinishing());

		mc.pause().resume();
		idle();
		back(LICENCE);
		assertEquals("Profile: Work", text(mc.get(), R.id.sync_status));

		v = openServerSettings(mc.get());
		assertEquals("Work", text(v, R.id.srv_set_profile));
		assertEquals("http://localhost:8080/sync", text(v, R.id.srv_set_url));
		assertEquals("joe", text(v, R.id.srv_set_usr));
		assertEquals("xxxxxxxxxx", text(v, R.id.srv_set_pwd));
		assertEquals("pw1", profile.serverPwd);
		assertTrue(profile.useXML);
		assertEquals(0x3e, profile.tsync_weekdayMask);
		assertEquals(-300, datastore.fDB[0].limit1);
		Cursor c = query("accounts", "name=?", "Work");
		assertTrue(c.moveToFirst());
		assertEquals("http://localhost:8080/sync", c.getString(c.getColumnIndex("serverurl")));
		c.close();
	}

	/**
	 * An empty name and the reserved name "current profile" (in any case) are refused; the
	 * screen stays open and nothing is saved.
	 */
	@Test
	public void profileNameRules() {
		android_main a = startMain();
		back(LICENCE);
		settings_srv v = openServerSettings(a);
		String name = profile.pName;

		edit(v, R.id.srv_set_profile, " ");
		v.findViewById(R.id.save).performClick();
		back("The profile name is empty");
		edit(v, R.id.srv_set_profile, "Current Profile");
		v.findViewById(R.id.save).performClick();
		back("This profile name is already used");
		assertFalse(v.isFinishing());
		assertEquals(name, profile.pName);
		profile.GetProfile();
		assertEquals(name, profile.pName);
	}

	/**
	 * Loading the profile with id 0 walks every profile for the default one and closes each
	 * profile key it opens.
	 */
	@Test
	public void defaultProfileLoadClosesItsKeys() {
		startMain();
		back(LICENCE);
		int keys = Engine.openKeys();
		profile.GetProfile(0, true);
		assertEquals(keys, Engine.openKeys());
	}

	private static void edit(Activity a, int id, String s) {
		((EditText)a.findViewById(id)).setText(s);
	}

	private static Cursor query(String aTable, String aSel, String... aArgs) {
		return RuntimeEnvironment.getApplication().getContentResolver()
				.query(Uri.parse("content://lorlenex/" + aTable), null, aSel, aArgs, null);
	}

	/**
	 * The enabled column of the contacts row of the current profile's account.
	 */
	private static int contactsEnabled() {
		Cursor c = query("accounts", "name=?", profile.pName);
		assertTrue(c.moveToFirst());
		String acc = c.getString(c.getColumnIndex("_id"));
		c.close();
		c = query("datastores", "account=? AND name=?", acc, "contacts");
		assertTrue("no contacts row", c.moveToFirst());
		int n = c.getInt(c.getColumnIndex("enabled"));
		c.close();
		return n;
	}
}
