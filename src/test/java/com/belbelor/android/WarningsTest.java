package com.belbelor.android;

import android.app.AlertDialog;
import android.app.Instrumentation;

import com.belbelor.datastore;
import com.belbelor.setup;
import com.lorlenex.android_main;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/**
 * The warnings the main screen raises when it resumes, one a resume, in their priority.
 */
public class WarningsTest extends AppCase {

	/**
	 * The unregistered app's licence warning comes first on every resume, though the server
	 * settings are missing; the warnings behind it wait for a valid licence. Raised as the sync
	 * thread raises them, through the app's handler, they lead to their screens.
	 */
	@Test
	public void warningsOnResume() {
		android_main a = startMain();
		back(LICENCE);
		resume(a);
		back(LICENCE);

		main_util.fUpdateNow.handleMessage(a, 15);
		pick("The server settings are incomplete", 0);
		assertEquals(settings_srv.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		datastore.fDB[0].enabled = false;
		try {
			main_util.fUpdateNow.handleMessage(a, 16);
			pick("No data store is switched on", 0);
			assertEquals(settings.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		} finally {
			datastore.fDB[0].enabled = true;
		}
	}

	/**
	 * "Ask me later" asks again on the 5th resume, "Do not ask again" never.
	 */
	@Test
	public void licenceWarningLaterAndNever() {
		android_main a = startMain();
		try {
			// apply for a temporary licence, registration, later, never
			pick(LICENCE, 2);
			for (int i = 1; i < 5; i++)
				resumeQuiet(a);
			resume(a);
			pick(LICENCE, 3);
			for (int i = 0; i < 6; i++)
				resumeQuiet(a);
		} finally {
			setup.askInvalidLicense = 0;
		}
	}

	private static void resume(android_main a) {
		Instrumentation in = ShadowInstrumentation.getInstrumentation();
		in.callActivityOnPause(a);
		in.callActivityOnResume(a);
		idle();
	}

	/**
	 * A resume that raises no dialog (the sync thread, which raises them, looks every 100 ms).
	 */
	private static void resumeQuiet(android_main a) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		resume(a);
		long end = System.currentTimeMillis() + 300;
		while (System.currentTimeMillis() < end)
			idle();
		assertSame(d, ShadowAlertDialog.getLatestAlertDialog());
	}
}
