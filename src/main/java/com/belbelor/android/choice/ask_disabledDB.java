/*
 * Warns when a data store is disabled and offers to open its settings, ask later or never ask
 * again. util.DS_Enabled returns 0 when there is nothing to warn about. Otherwise its value minus
 * one selects the message and the settings screen, and any value beyond the three stores falls to
 * the no-datastore case.
 */
package com.belbelor.android.choice;

import android.app.Activity;

import com.belbelor.R;
import com.belbelor.android.menu;
import com.belbelor.android.settings;
import com.belbelor.android.settings_contacts;
import com.belbelor.android.util;
import com.belbelor.datastore;
import com.belbelor.setup;

public class ask_disabledDB extends base_choice
  {
  /**
   * Target screen and menu number chosen by call and used by DoClick item 0; they are static, so
   * the last call wins.
   */
  private static Class<?> fClass = null;
  private static int      fMenu  = 0;

  private void Setup(Class<?> cl, int m)
    {
    fClass = cl;
    fMenu  = m;
    }

  public void call(Activity a)
    {
    int vv = util.DS_Enabled();
    if (vv == 0)
      util.fIsDone = true;
    else
      {
      int tID;
      switch (vv-1)
        {
        case 0: // Kontakte
          tID = R.string.no_active_con;
          Setup(settings_contacts.class, 14);
          break;
        case 1: // Kalender
          tID = R.string.no_active_cal;
          Setup(datastore.fDB[1].settings_class, 15);
          break;
        case 2: // Aufgaben
          tID = R.string.no_active_tsk;
          Setup(datastore.fDB[2].settings_class, 16);
          break;
        default: 
          tID = R.string.no_ds;
          Setup(settings.class, 2);
          break;
        }

      CharSequence[] items = { a.getText(R.string.go_srv_set), a.getText(R.string.update_later), a.getText(R.string.update_none) };
      assign(a, tID, items);
      util.fIsDone = false;
      sel_call();
      }
    }

  @Override
  protected void DoClick(int item)
    {
    switch (item)
      {
      case 0: menu.AGoto(fA, fClass, fMenu, true); break;
      // 1 means ask again later and -1 means never; both are kept in setup.askDB_Disabled.
      case 1: setup.askDB_Disabled = 1; break;
      case 2: setup.askDB_Disabled = -1; break;
      }
    util.fIsDone = true;
    }
    
  @Override
  protected void DoKey_Back()
    {
    util.fIsDone = true;
    }
  }
