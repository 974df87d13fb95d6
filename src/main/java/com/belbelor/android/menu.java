/*
 * Builds the options menu and turns a chosen item into activity navigation. The item ids added in
 * onCreateOptionsMenu (1, 2, 5, 6, 7, 8) are the same ids onOptionsItemSelected switches on, and
 * they double as request codes for startActivityForResult. AGoto launches a target with a
 * "com.belbelor.Info" string extra and can finish the caller through AFinish. BelbeLorExtra reads
 * that extra back, and IsWidget treats its absence as a launch that did not come through AGoto.
 * Optional entries appear only when setup holds a class for them.
 */
package com.belbelor.android;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.belbelor.R;
import com.belbelor.SDK_def;
import com.belbelor.SDK_util;
import com.belbelor.enabled;
import com.belbelor.setup;

public class menu implements SDK_def {


    /**
     * Any id added here needs a matching case in onOptionsItemSelected, or choosing the item does
     * nothing.
     */
    public static boolean onCreateOptionsMenu (final Menu menu) {
        menu.add (0, 1, 0, R.string.menu_sync    ).setIcon (R.drawable.go_sync);
    if (setup.reg_class                 != null)
        menu.add (0, 5, 0, R.string.registration ).setIcon (R.drawable.go_reg);
        menu.add (0, 2, 0, R.string.settings_title ).setIcon (R.drawable.go_prefs);
    if (setup.log_class                 != null)
        menu.add (0, 7, 0, R.string.menu_log     ).setIcon (R.drawable.go_log);
    if (setup.profiles_class            != null)
        menu.add (0, 6, 0, R.string.profiles     ).setIcon (R.drawable.go_profiles);
        menu.add (0, 8, 0, R.string.about        ).setIcon (R.drawable.go_about);
    return true;
    }


    /**
     * Tags the launch with "APP" as its start info.
     */
    public static boolean AGoto (final Activity a, final Class<?> new_class, final int newActivity, final boolean flush) {
        return AGoto (a, new_class, newActivity, "APP", flush);
    }

    /**
     * Returns false when new_class is null or the launch throws. Because flush is handled after
     * startActivityForResult, a failed launch leaves the current activity open.
     */
    public static boolean AGoto (final Activity a, final Class<?> new_class, final int newActivity, final String startInfo, final boolean flush) {
        boolean ok = false;
    if (new_class     != null) {
      try {
        final Intent i = new Intent (a, new_class);
        i.putExtra ("com.belbelor.Info", startInfo);
        a.startActivityForResult (i, newActivity);
        if (flush) AFinish (a);
        ok = true;
       } catch (Exception e) { Log.i ("AGoto", e.getMessage ()); }
     }
    return ok;
    }


    public static void AFinish (final Activity a) {
    // The activity held in main_util.fA is never finished here.
    if (a == main_util.fA) return;
        // The result is set before finish so the activity that started this one receives
        // RESULT_OK.
        a.setResult (Activity.RESULT_OK, new Intent ());
        a.finish ();
    }


    public static String BelbeLorExtra (final Activity a) {
    return BelbeLorExtra (a.getIntent ());
    }

    public static String BelbeLorExtra (final Intent i) {
    // A null intent gives "", but an intent without the extra gives null from getStringExtra, and
    // IsWidget depends on that difference.
    final String k = (i == null ? "" : i.getStringExtra ("com.belbelor.Info"));
      util.Log_i ("BelbeLorExtra", SDK_util.Apo ("bundleInfo", k));
    return k;
    }


    public static boolean IsWidget (final Activity a) {
    return (BelbeLorExtra (a) == null);
    }


    /**
     * Used for the sync item: a launch without the extra goes on to main, while one started
     * through AGoto just finishes back to its caller.
     */
    private static void ANext (final Activity a, final Class<?> new_class, final int newActivity, final boolean flush) {
    if (IsWidget (a)) AGoto    (a,         new_class, newActivity,                flush);
      else            AFinish  (a);
    }


    public static boolean onOptionsItemSelected (final Activity a, final MenuItem item, final int from) {

      if (!enabled.duringSession) {
        final int toActivity = item.getItemId ();
    // from is the caller's own menu id, so choosing the screen already shown does nothing.
    if (toActivity != from) {
        switch (toActivity) {
            case 1:     ANext  (a, main.class,           toActivity,      true); break;
            case 7:     AGoto  (a, setup.log_class,      toActivity,      true); break;
            case 2:     AGoto  (a, settings.class,       toActivity,      true); break;
            case 5:     AGoto  (a, setup.reg_class,      toActivity,      true); break;
            case 6:     AGoto  (a, setup.profiles_class, toActivity,      true); break;
            case 8:     AGoto  (a, about.class,          toActivity,      true); break;
        }
      }
     }
    // Always true, so the event counts as handled even when navigation is skipped.
    return true;
    }


}
