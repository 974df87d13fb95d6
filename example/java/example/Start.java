/*
 * Boots the app's launcher activity under Robolectric and prints what its main screen shows,
 * without asserting anything. The contacts provider and the app's account authenticator are
 * registered before the activity is built, because the app asks for both while it starts. The main
 * looper is then pumped until the first dialog comes up. Then the screen's texts, every visible
 * store block, the licence line, the engine flag and the dialog title are collected into one
 * printout.
 */
package example;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.belbelor.R;
import com.belbelor.datastore;
import com.belbelor.setup;
import com.lorlenex.android_main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import stubs.contacts.ContactsProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric, its host here, and prints what the main screen shows.
 * Run with: mvn -B -q -Pstart test
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws InterruptedException {
		// the host's part: what Android would provide
		Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts");
		shadowOf(AccountManager.get(org.robolectric.RuntimeEnvironment.getApplication())).addAuthenticator("com.lorlenex");

		// setup() drives create, start and resume, so the app's own start code has run when this
		// returns.
		Activity a = Robolectric.buildActivity(android_main.class).setup().get();
		// the app's threads raise the first warning through the main looper
		for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}

		StringBuilder s = new StringBuilder("\n== main screen ==\n");
		s.append("title:  ").append(text(a, R.id.title)).append('\n');
		s.append("status: ").append(text(a, R.id.sync_status)).append('\n');
		s.append("button: ").append(text(a, R.id.sync)).append('\n');
		// One block per datastore entry; a block that is missing from the layout (null) or hidden
		// is left out of the printout.
		for (datastore ds : datastore.fDB) {
			View b = a.findViewById(ds.id_block);
			if (b != null && b.getVisibility() == View.VISIBLE)
				s.append("block:  ").append(text(a, ds.id_title)).append(" | ").append(text(a, ds.id_s1))
					.append(' ').append(text(a, ds.id_s2)).append(" | ").append(text(a, ds.id_cnt)).append('\n');
		}
		s.append("licence: ").append(text(a, R.id.registered_text)).append(' ').append(text(a, R.id.registered)).append('\n');
		s.append("engine connected: ").append(setup.engineConnected).append('\n');
		// No dialog line when the wait ended without one; the app puts the title in a custom title
		// view, hence the cast.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		if (d != null)
			s.append("dialog: ").append(((TextView)shadowOf(d).getCustomTitleView()).getText()).append('\n');
		System.out.println(s);
	}

	private static String text(Activity a, int id) {
		TextView tv = (TextView)a.findViewById(id);
		// An empty text for a missing view keeps every line printable.
		return (tv == null) ? "" : tv.getText().toString();
	}
}
