/*
 * Warns that client data, server data or both will be overwritten and asks to go ahead. The answer
 * is reported through util.fDoit and util.fIsDone like the log deletion dialog.
 */
package com.belbelor.android.choice;

import android.app.Activity;

import com.belbelor.R;
import com.belbelor.android.util;
import com.belbelor.profile;

public class zap_warn extends base_choice {

  public void call(Activity a) {

    // Client and server names are joined by the translated "or" only when both flags are set; with
    // neither, "%s" becomes empty.
    String rep = "";
    if (profile.dangerZapClient ) {
        rep += util.RS(a, R.string.dat_client); }

    if (profile.dangerZapClient && profile.dangerZapServer )
    rep += " "+ util.RS(a, R.string.or) +" ";

    if (profile.dangerZapServer ) {
        rep += util.RS(a, R.string.dat_server); }

    String title = util.RS(a, R.string.warn_overwrite).replace("%s", rep);

    CharSequence[] items = new CharSequence[2];
    items[0] = a.getText(R.string.warn_yes);
    items[1] = a.getText(R.string.warn_no);
    // Item 1, "no", is selected at first, and a smaller title size of 16 fits the longer warning.
    assign(a, title, items, +/*default_item*/1);
    fTitleSize = 16;
    util.fDoit = false;
    util. fIsDone = false;
    sel_call(); }
  @Override
  protected void DoClick(int item) {
  util.fDoit = item == 0;
  util.  fIsDone = true; }

  @Override
  protected void DoKey_Back() {
  util.  fIsDone = true; } }

// vim: ai si sw=2 sm
