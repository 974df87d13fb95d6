/*
 * Asks what to do about an invalid license: apply a temporary license when util.ApplyTmpAvail
 * allows it, open registration, ask later or never ask.
 */
package com.belbelor.android.choice;

import android.app.Activity;

import com.belbelor.R;
import com.belbelor.android.menu;
import com.belbelor.android.util;
import com.belbelor.enabled;
import com.belbelor.setup;

public class ask_license extends base_choice
  {
  boolean fTmpApply;

  public void call(Activity a)
    {
    fA    = a;
    fTitle = util.RS(a, R.string.invalid_license);
    fTmpApply = util.ApplyTmpAvail();
    fItemTxt = new CharSequence[3 + (fTmpApply ? 1 : 0)];
    fItemTxt[0] = a.getText(R.string.license_apply);
    // Without the apply option this overwrites slot 0, so the list becomes registration, later,
    // never.
    fItemTxt[0 + (fTmpApply ? 1 : 0)] = a.getText(R.string.go_registration);
    fItemTxt[1 + (fTmpApply ? 1 : 0)] = a.getText(R.string.update_later);
    fItemTxt[2 + (fTmpApply ? 1 : 0)] = a.getText(R.string.update_none);
    util.fIsDone = false;
    sel_call();
    }

  @Override
  protected void DoClick(int item)
    {
    util.Log_i("DoClick", "item="+item+" / fTmpApply="+fTmpApply+" / durSession="+enabled.duringSession+" / durTmpAppl="+enabled.duringApplyTmp);
    // Shifting by one when the apply item is absent keeps the case numbers fixed: with 3 items, a
    // click on 0 becomes case 1, registration.
    switch (fTmpApply ? item : item+1)
      {
      case 0:
        // Starts the temporary apply only when neither a session nor an apply is already flagged;
        // the work itself is left to code that reads these flags.
        if (!enabled.duringSession && !enabled.duringApplyTmp)
          {
          enabled.duringApplyTmp = true;
          enabled.duringSession  = true;
          util.Log_i("DoClick", "ApplyTmp: fA");
          }
        break;
      case 1:
        Class<?> c = setup.reg_class;
        if (c != null)
          menu.AGoto(fA, c, 5, true); // Ins Registrationmenu
        break;
      case 2: setup.askInvalidLicense = 1; break;
      case 3: setup.askInvalidLicense = -1; break;
      }
    util.fIsDone = true;
    }

  @Override
  protected void DoKey_Back()
    {
    util.fIsDone = true;
    }
  }
