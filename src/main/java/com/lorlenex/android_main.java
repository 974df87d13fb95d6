/*
 * Main activity that calls the superclass first in each lifecycle and menu callback and then hands
 * off to main_util or menu, so the behavior lives in those helpers.
 */
package com.lorlenex;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.belbelor.android.main_util;
import com.belbelor.android.menu;

public class android_main extends Activity
{


@Override
protected void onCreate(Bundle savedInstanceState) 
{
  super.onCreate(savedInstanceState);
  main_util.onCreate(this);
}

@Override
protected void onResume() 
{
  super.onResume();
  main_util.onResume(this);
}

@Override
public void onConfigurationChanged(Configuration newConfig)
{
  super.onConfigurationChanged(newConfig);
  main_util.onConfigurationChanged(this);
}

@Override
protected void onDestroy()
{
  super.onDestroy();
  main_util.onDestroy(this);
}

@Override
public boolean onCreateOptionsMenu(Menu m)
{
  super.onCreateOptionsMenu(m);
  // The superclass result is discarded; the helper's result decides whether Android shows the
  // menu.
  return menu.onCreateOptionsMenu(m);
}

@Override
public boolean onOptionsItemSelected(MenuItem item)
{
  super.onOptionsItemSelected(item);
  // The superclass result is ignored; the helper's result tells Android whether the item was
  // handled.
  return menu.onOptionsItemSelected(this, item, 1);
}

} // class
