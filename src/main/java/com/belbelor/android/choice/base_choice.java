/*
 * Shows a titled single-choice dialog over a list of item labels and passes the picked index to
 * subclasses. Callers first fill the title, labels and starting selection through one of the
 * assign overloads, then call sel_call to build and show the dialog. The current index lives in
 * the public sel field, which keeps its value between dialogs. DoClick and DoKey_Back let each
 * subclass react to a pick or to the back key.
 */
package com.belbelor.android.choice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.belbelor.R;
import com.belbelor.SDK_def;
import com.belbelor.SDK_util;
import com.belbelor.android.util;

public abstract class base_choice implements SDK_def {

  private static final String TAG_C = "com.belbelor.android.choice.base_choice";
  private static final String TAG_S(String _T) { return TAG_C+"."+_T; }

  protected Activity fA;
  protected String fTitle = null;
  protected int fTitleSize = 20;

  public CharSequence[] fItemTxt = null;
  public  int sel = 0;

  public String title(Activity a, int qid) {
  return util.RS(a, qid); }

  /**
   * Replaces every "%1" in the resource string with p1, and the next overload then replaces "%2"
   * with p2.
   */
  public String title(Activity a, int qid, String p1) { 
  return title(a, qid).replace("%1", p1); }

  public String title(Activity a, int qid, String p1, String p2) { 
  return title(a, qid, p1).replace("%2", p2); }

  public void assign(Activity a, String title, CharSequence[] itemTxt) {
    fA = a;
    // With a null activity only fA is stored, and the earlier title and labels stay as they were.
    if( a == null ) return;
    fTitle = title;
    int len = itemTxt.length;
    // sel may still hold a value from an earlier list, so it is run through SDK_util.lim with the
    // first and last index of the new list as bounds.
    sel = SDK_util.lim(sel, 0, len - 1);
    // The labels go into a new array, so later changes to the caller's array do not change this
    // list.
    fItemTxt = new CharSequence[len];
    for( int i = 0; i < len; i++ ) 
    fItemTxt[i] = itemTxt[i]; }

  protected void assign(Activity a, String title, CharSequence[] itemTxt, int sel_init){
  sel = sel_init;
  assign(a, title, itemTxt); }

  protected void assign(Activity a, int qid, CharSequence[] itemTxt) {
  assign(a, title(a, qid), itemTxt); }

  protected void assign(Activity a, int qid, CharSequence[] itemTxt, int sel_init){
  sel = sel_init;
  assign(a, qid, itemTxt); }

  protected void assign(Activity a, int qid, String p1, CharSequence[] itemTxt, int sel_init) {
  sel = sel_init;
  assign(a, title(a, qid, p1), itemTxt); }

  protected void assign(Activity a, int qid, String p1, String p2, CharSequence[] itemTxt, int sel_init) {
  sel = sel_init;
  assign(a, title(a, qid, p1, p2), itemTxt); }
    
  public void sel_call() {
    AlertDialog.Builder builder = new AlertDialog.Builder(fA);
    // Missing title or labels are replaced with the "unknown" string, so the dialog can still be
    // built.
    if( fTitle == null ) fTitle = util.RS(fA, R.string.unknown);
    if( fItemTxt == null ) {
      fItemTxt = new CharSequence[1];
      fItemTxt[0] = fA.getText(R.string.unknown); }
    
    builder.setCustomTitle(util.DialogTitle(fA, fTitle, fTitleSize)); 
    builder.setSingleChoiceItems(fItemTxt, sel,
    new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int item) {
      String TAG = TAG_S("onClick");
      SDK_util.Log_t(TAG, "item="+item);
      // sel is set before DoClick runs, so a subclass reading sel inside DoClick already sees the
      // new pick.
      sel = item;
      DoClick(item);
      dialog.dismiss(); } });
            
    builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
      @Override
      public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
      String TAG = TAG_S("onKey");
      SDK_util.Log_t(TAG, "keyCode="+keyCode);
      if( keyCode == KeyEvent.KEYCODE_BACK ) {
        DoKey_Back();      
        dialog.dismiss(); }
      // Returning true consumes every key, not just back, and only the back key closes the dialog.
      return true; } });

    AlertDialog alert = builder.create();
    alert.show(); }

  protected abstract void DoClick(int item);
  protected abstract void DoKey_Back(); }

// vim: ai si sw=2 sm
