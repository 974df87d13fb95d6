/*
 * Shows an account menu for the contacts, calendar or tasks store chosen by dbN, and acts on the
 * pick. call counts the store's entries, builds the item list, stores the database number in
 * util.fCurDBn and the toggle in fTT, then opens the choice. DoClick later reads fCurDBn to open
 * group or colour settings, the new-account screen, the name swap or the inner delete
 * confirmation. util.fIsDone is cleared while the menu is open and set again once it is answered
 * or dismissed.
 */
package com.belbelor.android.choice;

import android.app.Activity;

import com.belbelor.R;
import com.belbelor.android.TToggle;
import com.belbelor.android.menu;
import com.belbelor.android.settings_cre_con;
import com.belbelor.android.settings_groups;
import com.belbelor.android.util;
import com.belbelor.enabled;
import com.belbelor.setup;

public class ask_account extends base_choice
  {
  private static final String TAG_C = "com.belbelor.android.choice.ask_account";
  private static final String TAG_S(String s)
    { return TAG_C + "." + s; }

  /**
   * Entry count of the current store, filled by call and read by del_entries for its title and its
   * singular or plural wording.
   */
  private int cnt;

  /**
   * Toggle from the last call; DoClick reads its col when the calendar's pick-colour item is
   * chosen.
   */
  public static TToggle fTT;

  public void call(Activity a, int dbN, String title, TToggle tt)
    {
    boolean isCon = (dbN == 0); // Kontakte
    util.fCurDBn = dbN;
    int test;
    int id = -1;
    switch (dbN)
      {
      case 0: // Kontakte
      	  cnt = util.NCount_Contacts(a, util.fCurAcc.sel());
      	  id = R.string.account_edit_groups;
      	  break;
      case 1: // Kalender
      	  cnt = util.NCount_Calendar_cID(a, util.fCurCal);
          id = R.string.pick_color;
      	  break;
      case 2: // Aufgaben
      	  cnt = util.NCount_Tasks(a, util.fCurAcc.sel());
      	  id = R.string.account_edit_groups;
      	  break;
      default: return;
      }
    // Two fixed items, plus delete-all when entries exist, plus the name-swap item for contacts.
    // Example: contacts with 5 entries give 4 items, and a calendar with none gives 2.
    test = cnt > 0 ? 3 : 2;
    if (isCon)
      test++;
    CharSequence[] items = new CharSequence[test];
    items[0] = a.getText(id);
    items[1] = a.getText(R.string.account_new_entry);
    if (isCon)
      items[2] = a.getText(R.string.account_swap_fn);
    // Delete-all takes the last slot, so it is index 3 for contacts and index 2 otherwise,
    // matching the cases in DoClick.
    if (cnt > 0) // Optionen
      items[test-1] = a.getText(R.string.account_del_all);

    assign(a, title, items);
    fTT = tt;
    util.fIsDone = false;
    sel_call();
    }

  /**
   * Only raises flags in enabled; the swap itself is left to code that reads duringConSwap and
   * duringCount.
   */
  private void Swap_FN()
    {
    enabled.duringConSwap = true;
    enabled.duringCount++;
    }

  @Override
  protected void DoClick(int item)
    {
    String TAG = TAG_S("DoClick");
    try
      {
      switch (item)
        {
        case 0:
          {
          switch (util.fCurDBn)
            {
            case 0:
            case 2: menu.AGoto(fA, settings_groups.class, 12, false); break;
            case 1: setup.std.PickColor(fTT.col, false); break;
            }
          } break;
        case 1:
          {
          Class<?> c = null;
          switch (util.fCurDBn)
            {
            case 0: c = settings_cre_con.class; break;
            case 1: c = setup.cre_cal_class; break;
            case 2: c = setup.cre_tsk_class; break;
            }
          menu.AGoto(fA, c, 13, false); // Neuen Account hinzufügen
          }
          break;
        case 2:
          {
          switch (util.fCurDBn)
            {
            case 0: Swap_FN(); break;
            case 1:
            case 2: new del_entries().call(fA); break;
            }
          } break;
        case 3:
          {
          switch (util.fCurDBn)
            {
            case 0: new del_entries().call(fA); break;
            }
          } break;
        } 
      }
    catch (Exception e) {util.Log_i(TAG, e.getMessage());}
    // Set even after a logged exception, so the menu counts as answered either way.
    util.fIsDone = true;
    }
  
  @Override
  protected void DoKey_Back()
    {
    util.fIsDone = true;
    }

  /**
   * Confirmation for deleting all entries; it reads the outer cnt, so it must be opened after call
   * has counted.
   */
  class del_entries extends base_choice
    {
    final String TAG = TAG_S("del_entries");

    public void call(Activity a)
      {
      String title = util.RS(a, cnt == 1 ? R.string.delaccentry : R.string.delaccentries);
      title += "\n" + "\n" + util.RS(a, R.string.delaccentry_att);
      // %1 becomes the entry count and %2 the title held in util.fCurTitle.
      title = title.replace("%1", ""+cnt);
      title = title.replace("%2", util.fCurTitle);
      CharSequence[] items = { a.getText(R.string.delaccentries_yes), a.getText(R.string.delaccentries_no) };
      assign(a, title, items, 1);
      sel_call();
      }

    @Override
    protected void DoClick(int item)
      {
      if (item == 0)
        {
        switch (util.fCurDBn)
          {
          case 0: enabled.duringDelConAll = true; break;
          case 1: enabled.duringDelCalAll = true; break;
          case 2: enabled.duringDelTskAll = true; break;
          }
        enabled.duringCount++;
        }
      }

    @Override
    protected void DoKey_Back()
      {
      // Back is treated as item 1, the no answer, which sets no flag.
      DoClick(1);
      }
    }  
  }
