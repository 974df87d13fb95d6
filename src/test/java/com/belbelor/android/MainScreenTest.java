package com.belbelor.android;

import com.belbelor.R;
import com.belbelor.SDK_def;
import com.belbelor.SDK_util;
import com.belbelor.datastore;
import com.belbelor.setup;
import com.lorlenex.android_main;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The app's start and its main screen.
 */
public class MainScreenTest extends AppCase {

	@Test
	public void startShowsTheMainScreen() {
		android_main a = startMain();
		assertTrue(setup.engineConnected);
		assertEquals("Lorlenex", text(a, R.id.title));
		// contacts: the brand's only store, enabled in the engine's first profile
		assertTrue(shown(a, R.id.contacts_block));
		assertEquals("contacts", text(a, R.id.contacts));
		assertEquals("never", text(a, R.id.contacts_status2));
		assertTrue(!shown(a, R.id.events_block));
		// shipped licence: unregistered, and the licence warning comes first
		assertEquals("Not registered: apply for a licence", text(a, R.id.registered));
		back(LICENCE);

		// a tap on the title bar switches between title and version
		a.findViewById(R.id.title_bar).performClick();
		assertEquals("  " + SDK_util.PrgVersion(), text(a, R.id.title));
		a.findViewById(R.id.title_bar).performClick();
		assertEquals("Lorlenex", text(a, R.id.title));
		assertTrue(datastore.fDB[0].draw_icon != 0);
	}

	/**
	 * The options menu holds sync, settings and about (the brand has no registration, log or
	 * profiles screen); settings and about open their screens, whose sync item leads back.
	 */
	@Test
	public void optionsMenu() {
		android_main a = startMain();
		back(LICENCE);
		RoboMenu m = new RoboMenu(a);
		a.onCreateOptionsMenu(m);
		assertEquals(3, m.size());
		settings s = menu(a, SDK_def.A_SETTINGS, settings.class);
		s.onOptionsItemSelected(new RoboMenu(s).add(0, SDK_def.A_SYNC, 0, "sync"));
		assertTrue(s.isFinishing());
		about ab = menu(a, SDK_def.A_ABOUT, about.class);
		ab.onOptionsItemSelected(new RoboMenu(ab).add(0, SDK_def.A_SYNC, 0, "sync"));
		assertTrue(ab.isFinishing());
	}
}
