/*
 * Covers the two licence paths, the temporary licence from the licence host and the store licence,
 * and checks that each ends with the app still not registered. The static flags each test sets are
 * put back in finally, since later tests share them.
 */
package com.belbelor.android;

import com.belbelor.R;
import com.belbelor.enabled;
import com.belbelor.setup;
import com.lorlenex.android_main;

import org.junit.Test;

import stubs.hosts.HttpsHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The temporary licence from the licence host and the store licence. Both refuse.
 */
public class LicenceTest extends AppCase {

	/**
	 * The licence warning offers a temporary licence; the licence host refuses it.
	 */
	@Test
	public void temporaryLicence() throws Exception {
		HttpsHost h = HttpsHost.start();
		enabled.useAltBelbelor_ssl = true;
		try {
			android_main a = startMain();
			assertEquals("Apply for a temporary licence", shadowOf(dialog(LICENCE)).getItems()[0].toString());
			pick(LICENCE, 0);
			// The refusal's reason is appended in parentheses to the status text, so its closing
			// parenthesis marks the answer.
			waitFor("the refusal", () -> text(a, R.id.registered).endsWith(")"));
			assertEquals("Not registered: apply for a licence\n(The server cannot be reached)", text(a, R.id.registered));
			// The host must have been asked at least once, so the refusal is not just a missing
			// request.
			assertTrue(h.licenceRequests() > 0);
			assertEquals("", setup.licenseCode);
			assertEquals("", reg_temp.IsTmpCodeOK());
		} finally {
			enabled.useAltBelbelor_ssl = false;
			h.stop();
		}
	}

	/**
	 * With the store licence on (as the Viadeo brand has it) and no licence code, a press on sync
	 * waits for the store's answer, which refuses; the parked session runs after it.
	 */
	@Test
	public void storeLicence() {
		android_main a = startMain();
		back(LICENCE);
		enabled.androidMarket = true;
		String code = setup.licenseCode;
		try {
			a.findViewById(R.id.sync).performClick();
			// Right after the press the status shows that the store's answer is pending.
			assertEquals("Not registered: apply for a licence\n(Licence check pending)", text(a, R.id.registered));
			// The store has answered, the parked session is no longer wanted and has finished.
			waitFor("the store's answer and the session", () -> enabled.androidResponse && !enabled.wantToRun && !enabled.duringSession);
			// idle lets the main thread redraw the status text before it is read.
			idle();
			assertEquals("XXXX-XXXX-XXXX-XXXX", setup.licenseCode);
			assertEquals("Not registered: apply for a licence", text(a, R.id.registered));
		} finally {
			enabled.androidMarket = false;
			setup.licenseCode = code;
		}
	}
}
