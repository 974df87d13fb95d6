/*
 * Shows a message as a title above a single OK item. When asked to, a tap on OK or the back key
 * sets the activity result to OK and finishes the activity.
 */
package com.belbelor.android.choice;

import android.app.Activity;
import android.content.Intent;

import com.belbelor.R;
import com.belbelor.android.util;

public class ok_finish extends base_choice {
  boolean fFinish;

  public void call(Activity a, int qid, int sz, boolean finish) {
  call(a, util.RS(a, qid), sz, finish); }

  public void call(Activity a, String title, int sz, boolean finish) {
  CharSequence[] items = new CharSequence[1];
  items[0] = a.getText(R.string.ok);
  assign(a, title, items);
  // The size is set after assign and before sel_call, since only sel_call reads it for the custom
  // title.
  fTitleSize = sz;
  fFinish = finish;
  sel_call(); } 

  public void call(Activity a, String title) {
  call(a, title, 20, false); }
  
  public void call(Activity a, int qid) {
  call(a, qid, 20, false); }
  
  public void call(Activity a, int qid, String txt2ins) {
  call(a, title(a, qid, txt2ins)); }
  
  @Override
  protected void DoClick(int item) {
    Activity a = fA;
    if( a != null && fFinish ) {
      a.setResult(Activity.RESULT_OK, new Intent());
      a.finish();
      // Dropping the activity makes a second pick or back key do nothing, so finish runs at most
      // once.
      fA = null; } }

  @Override
  protected void DoKey_Back() { DoClick(0); } }

// vim: ai si sw=2 sm
