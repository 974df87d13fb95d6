/*
 * Shows the result of an update check and handles the answer. call stores the next versions in
 * util and decides whether a newer normal build (fDoUpd) or a PRO build (fAskPRO) is on offer. It
 * builds a list whose slots shift with those flags, and DoClick undoes the shift so each index
 * means download, PRO, later or never. Choosing PRO opens ask_upgradePRO after this choice is
 * marked done.
 */
package com.belbelor.android.choice;

import android.app.Activity;

import com.belbelor.R;
import com.belbelor.SDK_util;
import com.belbelor.android.util;
import com.belbelor.android.util_disp;
import com.belbelor.enabled;
import com.belbelor.setup;
import com.belbelor.uiapp;

public class ask_updateSW extends base_choice
  {
  /**
   * Static, so DoClick sees the values set by the last call.
   */
  static private boolean fDoUpd = false,
                         fAskPRO = false;

  public void call(Activity a, boolean always, int nxVersion, int nxVersionPRO)
    {
    fA = a;
    if (a != null)
      {
      fTitle = util.RS(a, R.string.update_info);
      util.fNxVers = nxVersion;
      util.fNxVersPRO = nxVersionPRO;
      fDoUpd = util.fNxVers > setup.prgVersion;
      fAskPRO = util.fNxVersPRO >= setup.prgVersion;
      // One OK item when nothing is offered; otherwise up to four, dropping each absent offer and,
      // when always is set, the never item. Example: PRO only with always false gives 3 items:
      // PRO, later, never.
      int nItems =  1;
      if (fDoUpd || fAskPRO)
        {
        nItems = 4;
        if (!fDoUpd)
          nItems--;
        if (!fAskPRO)
          nItems--;
        if (always)
          nItems--;
        }
      fItemTxt = new CharSequence[nItems];
      if (!fDoUpd)
        {
        fItemTxt[0] = a.getText(R.string.ok);
        if (util.fNxVers <= setup.prgVersion)
          fTitle = util.RS(a, R.string.update_curr);
        // A next version of 0 replaces the title with the error text instead of the up-to-date
        // text.
        if (util.fNxVers == 0)
          fTitle = util.RS(a, R.string.sync_err_20048);
        }
      if (fDoUpd || fAskPRO)
        {
        int iD = 0;
        if (fDoUpd)
          fItemTxt[iD++] = a.getText(R.string.update_down);
        if (fAskPRO)
          fItemTxt[iD++] = a.getText(R.string.update_pro);
        fItemTxt[iD++] = a.getText(R.string.update_later);
        if (!always)
          fItemTxt[iD++] = a.getText(R.string.update_none);
        }
      String vv = SDK_util.PVersionStr(util.fNxVers, true);
      if (enabled.chkForUpdatesBeta)
        vv += " (beta)";
      // Fills %s1 with setup.company, %s2 with the running version and %s3 with the offered
      // version.
      fTitle = fTitle.replace("%s1", setup.company);
      fTitle = fTitle.replace("%s2", SDK_util.PrgVersion());
      fTitle = fTitle.replace("%s3", vv);
      fTitleSize = 16;
      util_disp.SetTextView(a, R.id.update_what, "");
      util.fIsDone = false;
      sel_call();
      }
    }

  @Override
  protected void DoClick(int item)
    {
    boolean askPRO = false;
    int jd = SDK_util.JulianDayNumber();
    // Each missing offer adds one to item, so the later checks use the full four-slot numbering.
    // For example, without fDoUpd a click on 0 becomes 1, the PRO answer.
    if (fDoUpd)
      {
      if (item == 0) util.DoDownload(fA, util.fNxVers, (enabled.sw_type == 2) ? uiapp.fID_DL_PRO : uiapp.fID_DL, (enabled.sw_type == 2), true);
      if (item == 0) util.AdaptUpd(jd + 1); // 1 Tag "sperren"
      }
    else
      item++;
    if (fAskPRO)
      {
      if (item == 1) askPRO = true;
      }
    else
      item++;
    if (fDoUpd || fAskPRO)
      {
      if (item == 2)
        {
        SDK_util.VER_Write("");
        // Postpones by seven days only when the stored check day is not already later than today.
        if (uiapp.fChkUpdateDay <= jd) util.AdaptUpd(jd + 7);
        }
      if (item == 3)
        {
        // Never: moves the next check to Integer.MAX_VALUE and stores the current version string.
        util.AdaptUpd(Integer.MAX_VALUE);
        SDK_util.VER_Write(SDK_util.VersionStr(setup.prgVersion));
        }
      }
    util.fIsDone = true;
    System.out.println("AskSWUpdate onClick"); // um zu sehen, dass etwas geklickt wurde
    if (askPRO)
      new ask_upgradePRO().call(fA);
    }
     

  @Override
  protected void DoKey_Back()
    {
    util.fIsDone = true;
    }
  }
