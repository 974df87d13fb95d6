/*
 * Runs sessions that the profile marked for logging, through settings_srv, against a SyncServer,
 * with HttpsHost taking the sent logs, and drives the dialog that offers send, e-mail, keep and
 * delete. The steps share the log directories, the profile flags and both servers, so their order
 * matters: the kept log from one step is deleted in a later one, and another kept log precedes the
 * message-only step. A last step flags a timed session that needs WiFi and waits for WiFi to be
 * switched on and off again.
 */
package com.belbelor.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Parcel;

import com.belbelor.R;
import com.belbelor.enabled;
import com.belbelor.profile;
import com.belbelor.uiapp;
import com.lorlenex.android_main;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import stubs.hosts.HttpsHost;
import stubs.syncml.SyncServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The log files of a session that the profile asked to log, and what the user does with
 * them: send, e-mail, keep, delete.
 * One method: the sync thread starts the mail app, and switches WiFi, through the context of the
 * app's first start.
 */
public class LogsTest extends AppCase {

	/**
	 * Its items in order: 0 send, 1 e-mail, 2 keep, 3 delete.
	 */
	private static final String ASK = "What should be done with the logs?";

	/**
	 * Turns "log next session" on in the server settings and starts a session.
	 */
	private static void loggedSession(android_main a) {
		settings_srv s = Robolectric.buildActivity(settings_srv.class).setup().get();
		s.findViewById(R.id.srv_set_lognext_on).performClick();
		// The save writes the profile; idle lets it finish before logNext is read.
		s.findViewById(R.id.save).performClick();
		idle();
		assertTrue(profile.logNext);
		a.findViewById(R.id.sync).performClick();
	}

	/**
	 * The zips of the mail the app has just handed to the mail app, in another process.
	 */
	private static ArrayList<Uri> mailed(android_main a) {
		Parcel p = Parcel.obtain();
		// A round trip through a Parcel, as the mail app's process would get the intent, so the
		// stream Uris must survive it.
		shadowOf(a).getNextStartedActivity().writeToParcel(p, 0);
		p.setDataPosition(0);
		Intent mail = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		return mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
	}

	private static int logFiles(boolean kept) {
		String[] l = new File(uiapp.LogPath(kept)).list();
		// A missing directory lists as null and counts as no files.
		return (l == null) ? 0 : l.length;
	}

	@Test
	public void logsAfterASession() throws Exception {
		// logs left by an earlier run
		for (String d : new String[] { uiapp.LogPath(false), uiapp.LogPath(true) }) {
			File[] old = new File(d).listFiles();
			if (old != null) for (File f : old) f.delete();
		}
		SyncServer server = new SyncServer(0);
		HttpsHost host = HttpsHost.start();
		try {
			android_main a = startMain();
			back(LICENCE);
			serverSettings(server.url());
			enabled.useAltBelbelor_ssl = true;
			// The list keeps collecting the sync button's labels and is read after the first
			// session.
			List<String> labels = texts(a, R.id.sync);

			// send: the log server gets the session's log
			loggedSession(a);
			pick(ASK, 0);
			sessionEnd(a);
			assertEquals("1 log file The logs were sent", text(a, R.id.sync_status));
			assertEquals(1, host.posted().size());
			assertTrue(host.posted().get(0).fileName.endsWith("_session.html"));
			assertTrue(new String(host.posted().get(0).body, "UTF-8").startsWith("<html>"));
			// The sent log is gone from the directory of unkept logs, and logNext is cleared after
			// the session.
			assertEquals(0, logFiles(false));
			assertFalse(profile.logNext);
			// while sending, the button offers retry, then abort
			int retry = labels.indexOf("Retry");
			// Abort must come at or after Retry among the labels.
			assertTrue(labels.toString(), retry >= 0 && labels.subList(retry, labels.size()).contains("Abort"));

			// e-mail: the mail app, in another process, gets the zipped log as a stream
			loggedSession(a);
			pick(ASK, 1);
			sessionEnd(a);
			assertEquals("1 log file The logs were handed to the mail app", text(a, R.id.sync_status));
			ArrayList<Uri> zips = mailed(a);
			assertNotNull(zips);
			assertEquals(1, zips.size());
			try (ZipFile z = new ZipFile(zips.get(0).getPath())) {
				assertTrue(z.entries().nextElement().getName().endsWith("_session.html"));
			}

			// keep
			loggedSession(a);
			pick(ASK, 2);
			sessionEnd(a);
			assertEquals("1 log file The logs were kept", text(a, R.id.sync_status));
			assertEquals(1, logFiles(true));

			// delete, after a confirmation: the kept log goes too
			loggedSession(a);
			pick(ASK, 3);
			pick("Delete the logs?", 0);
			sessionEnd(a);
			// Two files: this session's log plus the one kept in the previous step.
			assertEquals("2 log files The logs were deleted", text(a, R.id.sync_status));
			assertEquals(0, logFiles(false) + logFiles(true));

			// a failed session whose log is sent keeps its error, as one without logs does: the
			// contacts block shows the last sync
			server.answerHttpError(404);
			loggedSession(a);
			pick(ASK, 0);
			sessionEnd(a);
			assertEquals("last sync", text(a, R.id.contacts_status));
			server.answerHttpError(0);

			// message logs only, with a kept session log before them: the mail holds the
			// messages' zip alone
			loggedSession(a);
			// This keeps a session log first, so a kept file exists when the message-only session
			// is mailed.
			pick(ASK, 2);
			sessionEnd(a);
			settings_srv s = Robolectric.buildActivity(settings_srv.class).setup().get();
			s.findViewById(R.id.srv_set_msgnext_on).performClick();
			s.findViewById(R.id.save).performClick();
			idle();
			// Only message logging is on for the next session.
			assertTrue(profile.msgNext && !profile.logNext);
			a.findViewById(R.id.sync).performClick();
			pick(ASK, 1);
			sessionEnd(a);
			zips = mailed(a);
			assertEquals(1, zips.size());
			try (ZipFile z = new ZipFile(zips.get(0).getPath())) {
				// The single zip's first entry is the messages file, not the kept session log.
				assertTrue(z.entries().nextElement().getName().endsWith("_msg.xml"));
			}

			// a timed sync that needs WiFi switches it on for the session and off again, as the
			// timed-sync service (not part of this tree) starts it
			WifiManager wm = (WifiManager)RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
			// WiFi starts off and the profile requires it for timed sync; setting both flags by
			// hand starts a timed session.
			wm.setWifiEnabled(false);
			profile.tsync_wifiReq = true;
			profile.UpdateProfile();
			enabled.duringTSync = true;
			enabled.duringSession = true;
			waitFor("WiFi on", wm::isWifiEnabled);
			// sessionEnd lets the session finish, after which WiFi must go off again.
			sessionEnd(a);
			waitFor("WiFi off again", () -> !wm.isWifiEnabled());
		} finally {
			// Both servers are stopped even when an assert fails.
			host.stop();
			server.stop();
		}
	}
}
