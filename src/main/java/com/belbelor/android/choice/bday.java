/*
 * Builds a reminder row with a time text field and a button choosing no alarm, the day before, or
 * the day itself. The time field starts with the hour value formatted in the device's 12 or 24
 * hour style. It is shown only when a reminder kind is picked and the row is checked. Get_h reads
 * the field back into rem_h each time a choice is made.
 */
package com.belbelor.android.choice;

import android.app.Activity;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belbelor.R;
import com.belbelor.SDK_util;
import com.belbelor.android.util;
import com.belbelor.android.util_disp;
import com.belbelor.setup;

public class bday extends base_choice_entry {

  private static final String TAG_C = "com.belbelor.android.choice.bday";
  private static final String TAG_S(String _T) { return TAG_C+"."+_T; }

  /**
   * Reminder time in hours, formatted for display by TimeH and parsed back by HourT.
   */
  public double rem_h;

  private TextView tGap;
  public EditText tField;
     
  public void AddChoiceEntry(Activity a, LinearLayout la, 
  double h, int sel_init, boolean checked) {

    String TAG = TAG_S("AddChoiceEntry");
    rem_h = h;
    
    boolean h24 = DateFormat.is24HourFormat(a);
    String hm = SDK_util.TimeH(rem_h, h24);
    util.Log_i(TAG, ""+ rem_h+" => hm="+SDK_util.Apo(hm));

    LinearLayout hor = util_disp.LinLay_HORIZONTAL(a); 
    la.addView(hor);

    tGap = new TextView(a); 
    util_disp.setLayoutWH(a, tGap, 12, 0); 
    hor.addView(tGap);

    tField = util_disp.EditTextView(a); 
    util_disp.setLayoutW(a, tField, 98);
    tField.setText(hm);
    tField.setTextColor(Color.BLACK);
    hor.addView(tField);

    CharSequence[] items = new CharSequence[3];
    items[0] = a.getText(R.string.no_alarms);
    items[1] = a.getText(R.string.day_before);
    items[2] = a.getText(R.string.day_bday);

    // Labels must be assigned before set below, since set reads its label from fItemTxt.
    assign(a, R.string.reminder_time, items, sel_init); 
    tBut = util_disp.ButtonView(a); 
    // The button gets a larger height when util.is_fr() is true.
    util_disp.setLayoutWH(a, tBut, 194, util.is_fr() ? 60:45); hor.addView(tBut); 

    // With sel_init of 0 (no alarms) the time field stays hidden even when the row is checked.
    util_disp.VisibleGone(tField, (sel_init > 0) && checked);
    util_disp.VisibleGone(tBut, checked);
    if( setup.buttonColor != 0 ) util.ButColor(tBut, true);
    util.Sep_Line(a, la); 

    set(sel_init);
    // The button is already in the row, and tTit is never created here, so a null layout only
    // attaches the click listener.
    call(null); }

  public double Get_h() {
  String TAG = TAG_S("Get_h");
  String tt = util_disp.EditText_CutSP_SCCL(tField);
  // With "no alarms" (sel 0) the field is not parsed and rem_h keeps its old value; a sel of 2
  // passes true to HourT for the day-itself case.
  if( sel > 0 ) rem_h = SDK_util.HourT(tt, sel == 2);
  util.Log_i(TAG, SDK_util.Apo(tt)+" rem_h="+rem_h);
  return rem_h; }

  @Override
  protected void DoClick(int item) {
  util_disp.Visible(tField, item > 0);
  set(item); 
  // The field text is parsed again, so rem_h follows the new reminder kind.
  Get_h(); }

  @Override
  protected void DoKey_Back() {} }

// vim: ai si sw=2 sm
