/*
 * Shared test base: before each test it registers what the app expects from Android. Its helpers
 * start the main activity, follow menu entries and started intents into new activities, and wait
 * for conditions or dialogs. Every wait runs the main looper with short sleeps, so the work the
 * app's own threads post to the main thread gets done. Dialogs are found by title through the
 * latest AlertDialog that Robolectric tracks, and they are left with back or with an item click.
 */
package com.belbelor.android;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.belbelor.R;
import com.belbelor.SDK_def;
import com.belbelor.enabled;
import com.belbelor.profile;
import com.lorlenex.android_main;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.contacts.ContactsProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for every test: what Android would provide (the contacts provider, the
 * authenticator of the app's account type), the app's start through its launcher activity, and
 * waits that keep the main looper running while the app's own threads work.
 * The app's static state and the engine's tree live as long as the test class's JVM, as in one
 * app process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

	/**
	 * The unregistered app raises this warning first on every start.
	 */
	protected static final String LICENCE = "The licence is not valid";

	@Before
	public void host() {
		// Runs before each test, since Robolectric builds a new application for every test; the
		// provider authority and the account type must match what the app asks for.
		Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAuthenticator("com.lorlenex");
	}

	protected static android_main startMain() {
		// The looper is run once after setup, so the work posted during start has been done.
		android_main a = Robolectric.buildActivity(android_main.class).setup().get();
		idle();
		return a;
	}

	/**
	 * Selects item aItem of the activity's options menu and builds the activity it starts.
	 */
	protected static <T extends Activity> T menu(Activity a, int aItem, Class<T> aClass) {
		// The activity fills the menu itself, so aItem must be one of its own ids; findItem
		// returns null for any other id.
		RoboMenu m = new RoboMenu(a);
		a.onCreateOptionsMenu(m);
		a.onOptionsItemSelected(m.findItem(aItem));
		return open(a, aClass);
	}

	/**
	 * Builds the activity that aFrom has just started.
	 */
	protected static <T extends Activity> T open(Activity aFrom, Class<T> aClass) {
		Intent i = shadowOf(aFrom).getNextStartedActivity();
		// The started intent must target aClass; it is then passed to the new activity so its
		// extras arrive there.
		assertEquals(aClass.getName(), i.getComponent().getClassName());
		T t = Robolectric.buildActivity(aClass, i).setup().get();
		idle();
		return t;
	}

	protected static settings openSettings(android_main a) {
		return menu(a, SDK_def.A_SETTINGS, settings.class);
	}

	protected static settings_srv openServerSettings(android_main a) {
		settings s = openSettings(a);
		// A click on the server block starts settings_srv, which open then builds.
		s.findViewById(R.id.set_srv_blk).performClick();
		return open(s, settings_srv.class);
	}

	/**
	 * Server settings as a user would save them, so resume raises no server warning.
	 */
	protected static void serverSettings(String url) {
		profile.serverURL = url;
		profile.serverUsr = profile.serverUsr_cut = "user";
		profile.serverPwd = "secret";
		profile.UpdateProfile();
	}

	/**
	 * Runs the main looper until aCond holds; fails after 20 s.
	 */
	protected static void waitFor(String what, BooleanSupplier aCond) {
		// Each round idles for at least 20 ms, so the 20 s limit allows about 1000 rounds; the
		// condition is checked before each round, so one that already holds costs nothing.
		long end = System.currentTimeMillis() + 20000;
		while (!aCond.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			idle();
		}
	}

	protected static void sessionEnd(Activity a) {
		// Both must hold: the session flag is cleared and the button text is back to "Sync".
		waitFor("end of the session", () -> !enabled.duringSession && "Sync".equals(text(a, R.id.sync)));
	}

	/**
	 * Every text the view shows from now on.
	 */
	protected static List<String> texts(Activity a, int id) {
		// Only changes made after this call are recorded; the text shown now is not in the list.
		List<String> l = new ArrayList<>();
		((TextView)a.findViewById(id)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
			public void afterTextChanged(Editable s) { l.add(s.toString()); }
		});
		return l;
	}

	protected static void idle() {
		// Idle, sleep, idle: the first run does the queued work, the pause lets the app's threads
		// post more, and the second run does that work.
		ShadowLooper.idleMainLooper();
		try { Thread.sleep(20); } catch (InterruptedException e) { }
		ShadowLooper.idleMainLooper();
	}

	protected static String text(Activity a, int id) {
		TextView tv = (TextView)a.findViewById(id);
		// Returns null for a missing view, so an assert on it fails; the helper in Start returns
		// "" instead.
		return (tv == null) ? null : tv.getText().toString();
	}

	protected static boolean shown(Activity a, int id) {
		View v = a.findViewById(id);
		// A view that is absent from the layout counts as not shown.
		return v != null && v.getVisibility() == View.VISIBLE;
	}

	/**
	 * Waits for the next dialog with this title.
	 */
	protected static AlertDialog dialog(String aTitle) {
		waitFor("dialog " + aTitle, () -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// A dismissed dialog doesn't count, even while it is still the latest one with that
			// title.
			return d != null && d.isShowing() && aTitle.equals(title(d));
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * The app's dialogs carry their title as a custom title view.
	 */
	protected static String title(AlertDialog d) {
		View v = shadowOf(d).getCustomTitleView();
		// A dialog without a custom title falls back to the shadow's plain title, turned into text
		// by String.valueOf.
		return (v instanceof TextView) ? ((TextView)v).getText().toString() : String.valueOf(shadowOf(d).getTitle());
	}

	/**
	 * Leaves the dialog with the back key, which keeps the app's ask counters as they are.
	 */
	protected static void back(String aTitle) {
		dialog(aTitle).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	protected static void pick(String aTitle, int aItem) {
		// aItem is the item's position in the dialog's list.
		shadowOf(dialog(aTitle)).clickOnItem(aItem);
		idle();
	}
}
