package com.belbelor.android;

import com.belbelor.Base64;
import com.belbelor.R;
import com.belbelor.TEngineProgressInfo;
import com.belbelor.datastore;
import com.belbelor.profile;
import com.belbelor.uiapp;
import com.lorlenex.android_main;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.text.DateFormat;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import stubs.syncml.SyncServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A sync session from the main screen against the SyncML server stand-in, its user break
 * and its errors.
 */
public class SyncTest extends AppCase {

	private SyncServer server;

	@Before
	public void server() throws Exception {
		server = new SyncServer(0);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private android_main startSyncing(String aURL) {
		android_main a = startMain();
		back(LICENCE);
		serverSettings(aURL);
		return a;
	}

	@Test
	public void syncFromIconAndButton() {
		android_main a = startSyncing(server.url());
		String before = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'").withZone(ZoneOffset.UTC).format(Instant.now());

		a.findViewById(R.id.syncicon).performClick();
		assertEquals("Suspend", text(a, R.id.sync));
		sessionEnd(a);
		assertEquals("OK", text(a, R.id.sync_status));
		assertEquals("0", text(a, R.id.contacts_cnt));
		// the contacts block shows the session's own result
		assertEquals("OK", text(a, R.id.contacts_status));
		assertEquals("(no changes)", text(a, R.id.contacts_status2));

		// HTTP authentication: a "user:password" that is not a multiple of 3 bytes long
		server.requireAuth("joe", "pw1");
		profile.useHttpAuth = true;
		profile.transpUsr = "joe";
		profile.transpPwd = "pw1";
		profile.UpdateProfile();
		a.findViewById(R.id.sync).performClick();
		assertEquals("Suspend", text(a, R.id.sync));
		sessionEnd(a);
		assertEquals("OK", text(a, R.id.sync_status));
		profile.useHttpAuth = false;
		profile.UpdateProfile();
		// the app's own decoder reads its standard padded Base64 back
		assertEquals("joe:pw1", new String(Base64.decode(Base64.encode("joe:pw1", 0))));

		// the main screen, opened again, shows the date the engine stored for the session
		assertTrue(datastore.fDB[0].lastSync.compareTo(before) >= 0);
		a = startMain();
		back(LICENCE);
		assertEquals("last sync", text(a, R.id.contacts_status));
		assertEquals(util_time.LDateTime(datastore.fDB[0].lastSync), text(a, R.id.contacts_status2));
	}

	/**
	 * A second press during the session asks to suspend, a third to abort.
	 */
	@Test
	public void morePressesSuspendThenAbort() {
		android_main a = startSyncing(server.url());
		a.findViewById(R.id.sync).performClick();
		assertEquals("Suspend", text(a, R.id.sync));
		a.findViewById(R.id.sync).performClick();
		assertEquals("Abort", text(a, R.id.sync));
		sessionEnd(a);
		assertEquals("Suspended", text(a, R.id.sync_status));

		a.findViewById(R.id.sync).performClick();
		a.findViewById(R.id.sync).performClick();
		a.findViewById(R.id.sync).performClick();
		sessionEnd(a);
		assertEquals("Aborted by the user", text(a, R.id.sync_status));
	}

	@Test
	public void errorsShowTheAppsText() throws Exception {
		SyncServer down = new SyncServer(0);
		down.stop();
		android_main a = startSyncing(down.url());
		a.findViewById(R.id.sync).performClick();
		sessionEnd(a);
		assertEquals("The server cannot be reached", text(a, R.id.sync_status));

		serverSettings(server.url());
		server.answerHttpError(404);
		a.findViewById(R.id.sync).performClick();
		sessionEnd(a);
		assertEquals("http err=404   (not found: check the server URL)", text(a, R.id.sync_status));

		// a certificate the device does not trust, made out to another name: refused, unless SSL
		// errors are ignored
		SyncServer https = SyncServer.untrustedHttps();
		serverSettings(https.url());
		a.findViewById(R.id.sync).performClick();
		sessionEnd(a);
		assertEquals("The server's SSL certificate is invalid", text(a, R.id.sync_status));
		profile.ignore_SSL = true;
		profile.UpdateProfile();
		a.findViewById(R.id.sync).performClick();
		sessionEnd(a);
		assertEquals("OK", text(a, R.id.sync_status));
		profile.ignore_SSL = false;
		https.stop();
		serverSettings(server.url());

		// an empty answer: the app retries with SyncML 1.1, then 1.0, and keeps the profile's version
		server.answerHttpError(0);
		server.answerEmpty(true);
		List<String> status = texts(a, R.id.sync_status);
		a.findViewById(R.id.sync).performClick();
		sessionEnd(a);
		int v11 = status.indexOf("retrying with SyncML 1.1");
		assertTrue(status.toString(), v11 >= 0 && v11 < status.indexOf("retrying with SyncML 1.0"));
		assertEquals("Empty or invalid answer from the server", text(a, R.id.sync_status));
		assertEquals(0, profile.syncMLVersion);
	}

	/**
	 * The first fallback version that gets an answer stays in the profile.
	 */
	@Test
	public void versionFallbackKeepsTheVersionThatWorks() {
		android_main a = startSyncing(server.url());
		server.answerEmpty(true);
		List<String> status = texts(a, R.id.sync_status);
		a.findViewById(R.id.sync).performClick();
		waitFor("retry with 1.1", () -> status.contains("retrying with SyncML 1.1"));
		server.answerEmpty(false);
		sessionEnd(a);
		assertEquals("OK", text(a, R.id.sync_status));
		assertEquals(2, profile.syncMLVersion);

		profile.syncMLVersion = 0;
		profile.UpdateProfile();
	}

	/**
	 * Change counts the engine reports without a datastore (target 0) change no datastore.
	 */
	@Test
	public void changeCountsWithoutATarget() {
		startMain();
		back(LICENCE);
		TEngineProgressInfo p = new TEngineProgressInfo();
		p.targetID = 0;
		p.extra1 = 1;
		for (short ev : new short[] { 25, 26 }) {
			p.eventtype = ev;
			uiapp.fReporting.ReportStep((short)0, (short)0, p);
		}
		assertEquals(0, datastore.fDB[0].cli.added);
	}

	/**
	 * A local time without "Z" shows as that time on a device outside GMT; a time that is not one
	 * gives 0 milliseconds.
	 */
	@Test
	public void timesInTheDeviceZone() {
		TimeZone sv = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			java.util.Date d = new GregorianCalendar(2024, 0, 15, 12, 30).getTime();
			String shown = DateFormat.getDateInstance(DateFormat.SHORT).format(d) + "  "
					+ DateFormat.getTimeInstance(DateFormat.SHORT).format(d);
			assertEquals(shown, util_time.LDateTime("20240115T123000"));
			assertEquals(0, util_time.TimeMilli("2024-01-1x", false));
		} finally {
			TimeZone.setDefault(sv);
		}
	}
}
