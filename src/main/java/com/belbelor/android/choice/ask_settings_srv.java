/*
 * Reports invalid server settings and lets the user open the server settings screen, defer the
 * question (askSrvSettings 1) or suppress it (askSrvSettings -1). util.fIsDone is cleared while
 * the choice is open and set on any answer or on back.
 */
package com.belbelor.android.choice;

import android.app.Activity;

import com.belbelor.R;
import com.belbelor.android.menu;
import com.belbelor.android.settings_srv;
import com.belbelor.android.util;
import com.belbelor.setup;

public class ask_settings_srv extends base_choice
  {
  public void call(Activity a)
    {
    CharSequence[] items = { a.getText(R.string.go_srv_set), a.getText(R.string.update_later), a.getText(R.string.update_none) };
    assign(a, R.string.invalid_srv_set, items);
    util.fIsDone = false;
    sel_call();
    }

  @Override
  protected void DoClick(int item)
    {
    switch (item)
      {
      case 0: menu.AGoto(fA, settings_srv.class, 3, true); break;
      case 1: setup.askSrvSettings = 1; break;
      case 2: setup.askSrvSettings = -1; break;
      }
    util.fIsDone = true;
    }
  
  @Override
  protected void DoKey_Back()
    {
    util.fIsDone = true;
    } 
  }
