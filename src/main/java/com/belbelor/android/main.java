/*
 * Android activity that hands each lifecycle callback to main_util after the superclass runs. Menu
 * creation and item selection go to menu.
 */
package com.belbelor.android;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

public class main extends Activity {
    @Override protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);                         
        main_util.onCreate(this);
    }
    @Override protected void onResume() {
        super.onResume();
        main_util.onResume(this);
    }
    @Override public void onConfigurationChanged(Configuration newConfig) {
       super.onConfigurationChanged(newConfig);
       main_util.onConfigurationChanged(this);
    }
    @Override protected void onDestroy() {
        super.onDestroy();
        main_util.onDestroy(this);
    }

    @Override
	public boolean onCreateOptionsMenu(Menu m) { 
		super.onCreateOptionsMenu(m);
		// The value menu returns, not the superclass's, decides whether the menu is shown.
		return menu.onCreateOptionsMenu(m);
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) { 
		super.onOptionsItemSelected(item);
		// The superclass result is ignored; menu's result reports whether the item was handled.
		return menu.onOptionsItemSelected(this, item, 1);
    }
}
