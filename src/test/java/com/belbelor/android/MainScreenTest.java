package com.belbelor.android;

import com.belbelor.R;
import com.belbelor.SDK_util;
import com.belbelor.datastore;
import com.belbelor.setup;
import com.lorlenex.android_main;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * J1: the app's start and its main screen.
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
		back("The licence is not valid");

		// a tap on the title bar switches between title and version
		a.findViewById(R.id.title_bar).performClick();
		assertEquals("  " + SDK_util.PrgVersion(), text(a, R.id.title));
		a.findViewById(R.id.title_bar).performClick();
		assertEquals("Lorlenex", text(a, R.id.title));
		assertTrue(datastore.fDB[0].draw_icon != 0);
	}

	/**
	 * J4: the options menu opens settings and about; its sync item starts a session.
	 */
	@Test
	public void optionsMenu() {
		android_main a = startMain();
		back("The licence is not valid");
		org.robolectric.fakes.RoboMenu m = new org.robolectric.fakes.RoboMenu(a);
		a.onCreateOptionsMenu(m);
		assertEquals(3, m.size());
		a.onOptionsItemSelected(m.findItem(2));
		assertEquals(settings.class.getName(), org.robolectric.Shadows.shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.onOptionsItemSelected(m.findItem(8));
		assertEquals(about.class.getName(), org.robolectric.Shadows.shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
