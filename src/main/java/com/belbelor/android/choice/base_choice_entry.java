/*
 * Adds a button whose label shows the current choice and opens the choice dialog when tapped. It
 * can also place a caption and that button together in a new horizontal row. The caller must
 * create tBut, and also tTit when a layout is passed to call, before call runs.
 */
package com.belbelor.android.choice;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belbelor.android.util_disp;

public abstract class base_choice_entry extends base_choice {
  public Button tBut;
  public TextView tTit;
  public LinearLayout tBlk;

  protected void set(int item) {
  sel = item;
  tBut.setText(fItemTxt[item]); }

  protected void DoClickButton() {
  sel_call(); }

  protected void call(LinearLayout la) {
  if( la != null ) {
    tBlk = util_disp.LinLay_HORIZONTAL(fA); 
    la.addView(tBlk);
    tBlk.addView(tTit);
    // With a null layout no row is built, and the button is assumed to be placed already.
    tBlk.addView(tBut); }

  tBut.setOnClickListener(new View.OnClickListener() {
  @Override
  public void onClick(View v) {
    DoClickButton(); } }); } }

// vim: ai si sw=2 sm
