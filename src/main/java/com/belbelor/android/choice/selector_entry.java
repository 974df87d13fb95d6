/*
 * Adds a captioned button row whose label follows the choice picked in its dialog. Callers must
 * create tTit and tBut before AddChoiceEntry, since call adds both to the new row.
 */
package com.belbelor.android.choice;

import android.app.Activity;
import android.widget.LinearLayout;

import com.belbelor.android.util;

public class selector_entry extends base_choice_entry {

  public void AddChoiceEntry(Activity a, LinearLayout la, 
  String title, CharSequence[] items, boolean sepline) {
  assign(a, title, items);
  if( sepline ) util.Sep_Line(a, la);
  set(sel); 
  call(la); }

  public void AddChoiceEntry(Activity a, LinearLayout la, 
  int qid, CharSequence[] items, boolean sepline) {

  String title = util.RS(a, qid);
  AddChoiceEntry(a, la, title, items, sepline); }

  @Override
  protected void DoClick(int item) { set(item); }

  @Override
  protected void DoKey_Back() {} }

// vim: ai si sw=2 sm
