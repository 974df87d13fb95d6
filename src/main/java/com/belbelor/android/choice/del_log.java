/*
 * Asks whether to delete the logs and reports the answer through the shared util.fDoit and
 * util.fIsDone flags. Both flags are cleared before the dialog opens, and fIsDone becomes true on
 * any pick or on back.
 */
package com.belbelor.android.choice;

import android.app.Activity;

import com.belbelor.R;
import com.belbelor.android.util;

public class del_log extends base_choice {

  public void call(Activity a) {
    CharSequence[] items = new CharSequence[2];
    items[0] = a.getText(R.string.dellogs_yes);
    items[1] = a.getText(R.string.dellogs_no);
    // Item 1, "no", is selected at first.
    assign(a, R.string.dellogs_question, items, +/*default_item*/1);
    util.fDoit = false;
    util.fIsDone = false;
    sel_call(); } 

  @Override
  protected void DoClick(int item) {
  // Only item 0, "yes", sets fDoit.
  util.fDoit = item == 0;
  util.fIsDone = true; }

  @Override
  protected void DoKey_Back() {
  util.fIsDone = true; } }

// vim: ai si sw=2 sm
