/*
 * Opens the About screen through the main screen's options menu and checks what the brand settings
 * put there. The web link must start a view intent on the address that Step_2 built. The update
 * check and the manual download are pointed at a local UpdateHost by overwriting
 * setup.downloadURL, which Step_2 set only once, at start. Each test stops the host in a finally
 * block and resets any flag it turned on, since the static state outlives the test.
 */
package com.belbelor.android;

import android.content.Intent;

import com.belbelor.R;
import com.belbelor.SDK_def;
import com.belbelor.enabled;
import com.belbelor.setup;
import com.lorlenex.android_main;

import org.junit.Test;

import stubs.hosts.UpdateHost;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The About screen, opened through the options menu (the brand's texts), its web link,
 * update check and manual download (the version it checked).
 */
public class AboutTest extends AppCase {

	/**
	 * The brand's texts, the web link and the update check against the update host, which
	 * offers a newer version and what it fixes.
	 */
	@Test
	public void aboutScreen() throws Exception {
		about ab = openAbout();
		assertEquals("Lorlenex sync client", text(ab, R.id.about_title).trim());
		assertEquals("Copyright Lorlenex", text(ab, R.id.about_copyright));
		assertEquals("Version:  0.0.16", text(ab, R.id.about_version));
		assertEquals("V1.9.3.0", text(ab, R.id.about_engineversion));
		assertEquals("www.lorlenex.example", text(ab, R.id.www));

		ab.findViewById(R.id.www).performClick();
		Intent i = shadowOf(ab).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		assertEquals("http://www.lorlenex.example", i.getDataString());

		UpdateHost h = UpdateHost.start();
		try {
			setup.downloadURL = h.url();
			// a version file longer than one read of the check
			h.setFile("version_new.txt", "1.0.0.0 a1\nFixes: contacts with several phone numbers, birthdays before 1970,"
					+ " the log upload on slow networks\n");
			ab.findViewById(R.id.update_check).performClick();
			// The result dialog is waited for and closed with back; its title names the offered
			// version and the installed one.
			back("Lorlenex: version V1.0.0 is available (installed: V0.0.16)");
		} finally {
			h.stop();
		}
	}

	/**
	 * The manual is downloaded in the version just read from the update host.
	 */
	@Test
	public void downloadDocu() throws Exception {
		// Turned on before the screen opens and off again in finally, because the static flag
		// would otherwise reach the next test.
		enabled.download_docu = true;
		about ab = openAbout();
		UpdateHost h = UpdateHost.start();
		try {
			setup.downloadURL = h.url();
			h.setFile("manual_version.txt", "1.2.3.4");
			ab.findViewById(R.id.download_docu).performClick();
			// The intent appears only after the app has read the version file, so the main looper
			// is run until it shows up.
			waitFor("download", () -> shadowOf(ab).peekNextStartedActivity() != null);
			Intent i = shadowOf(ab).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, i.getAction());
			assertEquals(h.url() + "/android/12304/SyncML_CLient_for_Android.pdf", i.getDataString());
		} finally {
			enabled.download_docu = false;
			h.stop();
		}
	}

	private static about openAbout() {
		android_main a = startMain();
		// Every start raises the licence warning first, and it is closed with back before the menu
		// is used.
		back(LICENCE);
		return menu(a, SDK_def.A_ABOUT, about.class);
	}
}
