/*
 * Shows a plain choice dialog whose pick is only stored in sel, with no other action.
 */
package com.belbelor.android.choice;

import android.app.Activity;

public class selector extends base_choice {

  public void call(Activity a, String title, CharSequence[] items) { 
    assign(a, title, items);
    sel_call(); } 

  @Override
  protected void DoClick(int item) {}
  @Override
  protected void DoKey_Back() {} }

// vim: ai si sw=2 sm
