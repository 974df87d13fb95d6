/*
 * Offers the PRO download found by the update check, using util.fNxVersPRO, and lets the user
 * postpone or stop the question.
 */
package com.belbelor.android.choice;

import android.app.Activity;

import com.belbelor.R;
import com.belbelor.SDK_util;
import com.belbelor.android.util;
import com.belbelor.setup;
import com.belbelor.uiapp;

public class ask_upgradePRO extends base_choice
  {
  public void call(Activity a)
    {
    CharSequence[] items = { a.getText(R.string.update_down), a.getText(R.string.update_later), a.getText(R.string.update_none) };
    assign(a, R.string.warning_pro, items);
    util.fIsDone = false;
    sel_call();
    }

  @Override
  protected void DoClick(int item)
    {
    int jd = SDK_util.JulianDayNumber();
    switch (item)
      {
      case 0:
        { // Down
        util.DoDownload(fA, util.fNxVersPRO, uiapp.fID_DL_PRO, true, true);
        // Writes remove_license into pup.txt along with starting the download.
        SDK_util.VA_Write("pup.txt", "remove_license", true);
        util.AdaptUpd(jd + 1); // 1 Tag "sperren"
        } break;
      case 1: // Später zu fragen
        {
        SDK_util.VER_Write("");
        // Postpones only if the stored check day is not already after today, so a longer pause is
        // not shortened.
        if (uiapp.fChkUpdateDay <= jd)
          util.AdaptUpd(jd + 7); // 7 Tage "sperren"
        } break;
      case 2: // Niemals zu fragen
        // Stores the current version with a PRO suffix.
        SDK_util.VER_Write(SDK_util.VersionStr(setup.prgVersion) + " PRO");
        break;
      }
    util.fIsDone = true;
    }
  
  @Override
  protected void DoKey_Back()
    {
    util.fIsDone = true;
    }
  }
