/*
 * Sets up the sync mode button from the activity's layout, with four modes, or six when server
 * sync is enabled. When the sync mode display is off, the button and its caption are hidden and
 * sel is reset to 0.
 */
package com.belbelor.android.choice;

import android.app.Activity;
import android.widget.Button;
import android.widget.TextView;

import com.belbelor.R;
import com.belbelor.android.util;
import com.belbelor.android.util_disp;
import com.belbelor.enabled;
import com.belbelor.setup;

public class syncmodes extends base_choice_entry {

  private static final String TAG_C = "com.belbelor.android.choice.syncmodes";
  private static final String TAG_S(String _T) { return TAG_C+"."+_T; }

  public void AddChoiceEntry(Activity a, int sel_init) {

    String TAG = TAG_S("AddChoiceEntry");
    fA = a;
    // The button comes from the activity layout, so call(null) below only attaches the listener.
    tBut = (Button)a.findViewById(R.id.sync_mode);    

    if( enabled.disp_syncModes ) {
      int n_items = enabled.syncModes_server ? 6:4;
      // The labels are filled directly rather than through assign, so sel_init goes to set without
      // bounding.
      fItemTxt = new CharSequence[n_items]; 
      for( int i = 0; i < n_items; i++ ) 
      fItemTxt[i] = a.getText(util.SyncModeID(i));

      util.Log_i(TAG, "item="+sel_init); 
      set(sel_init); 
      if( setup.buttonColor != 0 ) {
        util_disp.setH(a, tBut, 45); 
        util.ButColor(tBut, false); }

      // Leading spaces indent the dialog title.
      fTitle = "  "+ util.RS(a, R.string.syncmode); 
      call(null); }
    else {
      TextView v = (TextView)a.findViewById(R.id.sync_mode_title); 
      util_disp.VisibleGone(v, false);
      util_disp.VisibleGone(tBut, false); 
      sel = 0; } }

  @Override
  protected void DoClick(int item) { set(item); }

  @Override
  protected void DoKey_Back() {} }

// vim: ai si sw=2 sm
