/*
 * Base activity for one datastore's settings screen. Subclasses supply the datastore index, the
 * info section, global clicks and save handling. This class adds the server path field, the sync
 * mode chooser and, once account data is loaded, a list of account toggles with an optional
 * create/delete account row. onCreate binds datastore.fDB[DB_index()] and calls DispInfo. The
 * Update*Info methods reload dEnt and bb and render them through DispActiveInfo. onClick copies
 * toggle states into bb, opens the account chooser, runs create/delete through AccountAsk, and on
 * Save writes path, sync mode and selections back. Much of the state is static (dEnt, bb, tTb, fA,
 * fDBn), is shared across instances and is guarded by an instance counter.
 */
package com.belbelor.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belbelor.R;
import com.belbelor.SDK_util;
import com.belbelor.account;
import com.belbelor.actives;
import com.belbelor.android.choice.ask_account;
import com.belbelor.android.choice.ok_finish;
import com.belbelor.android.choice.syncmodes;
import com.belbelor.custom;
import com.belbelor.dat_entry;
import com.belbelor.dat_inUse;
import com.belbelor.datastore;
import com.belbelor.enabled;
import com.belbelor.profile;
import com.belbelor.setup;
import com.belbelor.uiapp;

/*
 * DS = datastore
 */
public abstract class settings_ds extends Activity implements View.OnClickListener {

    /**
     * Counts live instances: onCreate increments it and onDestroy decrements it, so only the last
     * instance to be destroyed clears fA and the tsync block.
     */
    private static int fA_cnt = 0;
    private static final String TAG_C = "com.belbelor.android.settings_ds";
    /**
     * Builds log tags of the form "<class>.<method>".
     */
    private static String TAG_S(String m) { return TAG_C + "." + m; }
    protected String RS(int id) { return util.RS(this, id); }

    /**
     * Nothing here sets the first three flags. onCreate derives isCT from isContacts and isTasks,
     * so they must already hold their values when onCreate runs.
     */
    protected boolean isContacts = false;
    protected boolean isEvents   = false;
    protected boolean isTasks    = false;
    protected boolean isCT       = false;

    protected LinearLayout tDAI;
    /**
     * Static account table stored as columns: each dat_entry's value array has one slot per
     * account, so dEnt[0].value.length is the account count. This class reads column 2 as an
     * active flag, column 4 as a level compared with 700, column 6 as a color when present, and
     * column 3 as a note when there are exactly four columns.
     */
    static   public dat_entry[] dEnt;
    /**
     * Number of choices in the AccountAsk dialog. A value of 1 means only OK is offered, and the
     * click handler then just dismisses.
     */
    private  int fNAnswers;
    /**
     * Snapshot of enabled.duringSession taken in CategoriesOK, so its dialog listener knows
     * whether to jump to the categories screen.
     */
    private boolean fDuringSession;
    /**
     * Name passed to CreateAccount/DeleteAccount, fixed when the AccountAsk dialog is built.
     */
    private String fNm;

    private EditText srvP;
    /**
     * fSM.sel packs two settings: Save stores sel % 2 as kForceSlow and sel / 2 as kSyncMode.
     */
    private syncmodes fSM = new syncmodes();
    /**
     * True for create and false for delete; set by onClick just before AccountAsk reads it.
     */
    private boolean fCreateIt;

    private TEdit acc_name = new TEdit();
    /**
     * Set only by AddEditCreateEntry, so onClick looks at the create/delete buttons only after
     * that row exists.
     */
    private boolean fAccCreDel;
    protected TEdit cat = new TEdit();
    protected TToggle cat_sw = new TToggle();
    /**
     * On-screen selections kept in step with dEnt: inUse[n] belongs to account n, and
     * noMatchSw/noMatchIndex belong to the row for entries without a category match.
     */
    public static  dat_inUse bb = null;
    static public TextView t_colT;
    static public EditText t_color;

    static public  int fDBn; 
    static public  Activity fA;
    protected datastore fDS;
    protected LinearLayout fLa;

    /**
     * Rebuilt by each DispActiveInfo call and set to null in onCreate. While it is null, onClick
     * skips all toggle handling.
     */
    public  static  TToggle[]  tTb;

    /**
     * Parses colS as a decimal integer first. Only if that gives 0 and uiapp.fAccColor starts with
     * "0x" are the characters after the prefix read as hex from uiapp.fAccColor, not from colS.
     * They are accumulated in a long and then narrowed to int, so "0xff00ff00" gives 4278255360,
     * which becomes -16711936, an opaque ARGB green.
     */
    private int ColorValue(String colS) {
        int col;
        col = SDK_util.atoi(colS);
        if(col == 0) {
            if(uiapp.fAccColor.startsWith("0x")) {
                long c = 0;
                int len = uiapp.fAccColor.length();
                for(int i = 2; i < len; i++) {
                    char ch = uiapp.fAccColor.charAt(i);
                    int v;
                    // Lowercase letters map to 10 and up, uppercase letters map to 10 and up, and
                    // anything else is taken as a decimal digit.
                    if(ch >= 'a') v = ch - 'a' + 10;
                    else if(ch >= 'A') v = ch - 'A' + 10;
                    else               v = ch - '0';
                    c = 16*c + v;
                }
                col = (int) c;
            }
        }
        return col;
    }

    /**
     * Builds the confirm dialog for creating or deleting an account. It looks for an entry whose
     * name matches cmp and whose type equals setup.auth, both compared ignoring case. The result
     * picks a yes/no question or an OK-only notice, and a yes answer runs the create/delete and
     * reopens the screen.
     */
    private void AccountAsk(int id_yes, int id_no, datastore ds) {
        String TAG = TAG_S("AccountAsk");
        String title = "";
        CharSequence[] items = { getText(id_yes), getText(id_no) };
        CharSequence[]  i2 = { getText(R.string.ok) };
        int i, len;
        String dNm, dTy, cmp;
        boolean fnd, sameAcc;
        // Default question for create: datastores 0 and 2 use the account wording, datastore 1
        // uses the calendar wording. Delete always starts from the calendar wording.
        if(fCreateIt) {
            switch(fDBn) {
            case 0:   
            case 2:   title = RS(R.string.creaccount_question);     break;
            case 1:   title = RS(R.string.creaccount_cal_question); break;
            }
        } else {
            title = RS(R.string.delaccount_cal_question);
        }
        dTy = "";
        fnd = false;
        // Events compare against the calendar name, all other datastores against the account name.
        cmp = (isEvents? uiapp.fCal : uiapp.fAcc);
        // With no table loaded the search is skipped and fnd stays false.
        len = (dEnt == null? 0 : dEnt[0].value.length);
        for(i = 0; i < len; i++) {
            dNm = actives.DatNm(dEnt, i, true);
            dTy = actives.DatTy(dEnt, i);
            fnd = SDK_util.eqIgnore(cmp, dNm) && SDK_util.eqIgnore(setup.auth, dTy);
            System.out.println("i=" + i +
                    SDK_util.ApoSP("fAcc", uiapp.fAcc) + SDK_util.ApoSl("dNm", dNm) + SDK_util.ApoSl("dTy", dTy) + SDK_util.ApoSl("cmp", cmp) + " " + fnd
                    );
            if(fnd) break;
        }
        sameAcc = false;
        // Events get a second search, in ds.accounts (onClick passes datastore.fDB[0]), only when
        // the first search failed. A hit there sets sameAcc and replaces cmp with the stored
        // spelling of the name.
        if(!fnd && isEvents && ds != null && ds.accounts != null) {
            dTy = "";
            len = ds.accounts[0].value.length;
            for(i = 0; i < len; i++) {
                dNm = actives.DatNm(ds.accounts, i, true);
                dTy = actives.DatTy(ds.accounts, i);
                fnd = SDK_util.eqIgnore(cmp, dNm) && SDK_util.eqIgnore(setup.auth, dTy);
                System.out.println("isEvents: i=" + i + SDK_util.ApoSP("fAcc=", uiapp.fAcc) +
                        SDK_util.ApoSP("dNm", dNm) + SDK_util.ApoSl("dTy", dTy) + SDK_util.ApoSP("auth", setup.auth) + " " + fnd);
                if(fnd) { sameAcc = true; cmp = dNm; break; }
            }
        }
        // Each case that cannot proceed swaps in the single OK item: create with an existing
        // match, create with an empty name, delete of a name with no match, and delete of a match
        // whose type differs.
        if(fCreateIt) {
            if(fnd) {
                title = RS(R.string.creaccount_already);
                if(isEvents && !sameAcc) title = RS(R.string.creaccount_cal_already);
                items = i2;
            } else if(SDK_util.empty(cmp)) {
                title = RS(R.string.creaccount_empty);
                if(isEvents) title = RS(R.string.creaccount_cal_empty);
                items = i2;
            }
        } else {
            if(fnd) {
                // The search matched the type ignoring case. Here it must match exactly, so an
                // entry typed with different letter case gets the delaccount_type notice instead
                // of a delete. dTy still holds the matched entry's type because the loop broke on
                // it.
                if(!setup.auth.equals(dTy)) {
                    title = RS(R.string.delaccount_type);
                    items = i2;
                }
            } else {
                title = RS(R.string.delaccount_notfound);
                items = i2;
            }
        }
        // Events with an empty account name fall back to the calendar name.
        fNm = uiapp.fAcc;
        if(isEvents && fNm.equals("")) fNm = uiapp.fCal;

        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        // Fills the placeholders in the chosen text: %s1 with the quoted name, %s2 with the
        // calendar and %s3 with the compared or matched name.
        title = title.replace("%s1", SDK_util.Apo(fNm));
        title = title.replace("%s2", SDK_util.Apo(uiapp.fCal));
        title = title.replace("%s3", SDK_util.Apo(cmp));
        fNAnswers = items.length;
        
        builder.setCustomTitle(util.DialogTitle_M(this, title));
        
        // Preselects the last item, which is the "no" answer or the lone OK.
        builder.setSingleChoiceItems(items, fNAnswers - 1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                Class<?> cl;
                // Only the first item of a two-item list counts as "yes".
                if(item == 0 && fNAnswers > 1) {
                    int col;
                    if(fCreateIt) {
                        col = 0;
                        if(isEvents) {
                            if(enabled.disp_colAcc) uiapp.fAccColor = util_disp.EditText_CutSP_SCCL(t_color);
                            col = ColorValue(uiapp.fAccColor);
                        }
                        // The account is always created in datastore 0 first, with no calendar and
                        // color 0. For the calendar datastore it is created a second time in fDS
                        // with the calendar name and the parsed color. Selections are then saved
                        // and the list is rebuilt.
                        datastore.fDB[0].ai.CreateAccount(fNm, "", setup.pkgName, 0);
                        switch(fDBn) {
                        case 0:
                            actives.SaveIt(fDBn);
                            UpdateContactsInfo();
                            break;
                        case 1:
                            fDS.ai.CreateAccount(fNm, uiapp.fCal, setup.pkgName, col);
                            actives.SaveIt(fDBn);
                            UpdateCalendarInfo();
                            break;
                        case 2:
                            actives.SaveIt(fDBn);
                            UpdateTasksInfo();
                            break;
                        }
                    } else {
                        // Delete acts only for events. It removes the calendar account from fDS,
                        // saves the calendar selections (index 1) and rebuilds the list.
                        if(isEvents) {
                            fDS.ai.DeleteAccount(fNm, uiapp.fCal, setup.pkgName);
                            actives.SaveIt(1);
                            UpdateCalendarInfo();
                        }
                    }
                }
                dialog.dismiss();
                // Refresh Screen
                if(item == 0 && fNAnswers > 1) {
                    cl = fDS.settings_class;
                    menu.AGoto(fA, cl, 4, true);
                    util.Log_i(TAG, "Refresh the screen");
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Compares every current category with its old value ignoring case. One difference is enough
     * to call Rearrange on datastore 1 once, with the whole set. The loop still visits every entry
     * so each one is logged. It requires cat_old to be at least as long as category.
     */
    private void ChangeCategories(dat_inUse b) {
        int i, n = b.category.length;
        boolean eq, rearr;
        String TAG = TAG_S("ChangeCategories");
        util.Log_i_BEGIN(TAG, "n=" + n);
        rearr = false;
        for(i = 0; i < n; i++) {
            eq = b.category[i].equalsIgnoreCase(b.cat_old[i]);
            if(!eq) rearr = true;
            if(enabled.aDBG) util.Log_i(TAG, (eq? "-" : "V") + " " + 
                SDK_util.Apo(b.category[i]) + " " + SDK_util.Apo(b.cat_old[i]) +
                SDK_util.ApoSP("name", b.name[i])
                );
        }
        if(rearr) {
            datastore.fDB[1].ai.Rearrange(b);
        }
        util.Log_i_END(TAG, "rearr=" + rearr);
    }

    /**
     * Returns false at once during a session. For a null info it returns without a dialog.
     * Otherwise every active account with a non-empty category is checked against two rules, and
     * ChangeCategories runs only when both hold. Any failure shows an OK dialog instead.
     */
    private boolean CategoriesOK(dat_inUse info) {
        String TAG = TAG_S("CategoriesOK");
        String s, v, x;
        CharSequence[] items2;
        boolean ok, activeI, activeJ;
        int i, j, sID;

        fDuringSession = enabled.duringSession;
        
        ok = !fDuringSession;
        
        sID = (fDuringSession? R.string.not_during : R.string.bad_categories);
        if(info == null) return ok;
        s = RS(sID);

        if(ok) {
            for(i = 0; i < info.category.length; i++) {
                // Activity is tested with the events flag true, because this check serves the
                // calendar screen.
                activeI = util.Active_dEnt(dEnt, i, true);
                x = "cal=" + info.name[i];
                v = info.category[i];
                util.Log_i(TAG, "i=" + i + " " + SDK_util.Bo(activeI) + 
                        SDK_util.ApoSP(info.name[i]) + SDK_util.ApoSl(v));
                if(!activeI || v.equals("")) continue;
                // A category of the form "cal=..." must equal "cal=" plus that account's own name,
                // ignoring case. For example, "cal=Home" on the account named "Work" fails with
                // bad_catname.
                if(v.startsWith("cal=")) {
                    if(!v.equalsIgnoreCase(x)) {
                        s = RS(R.string.bad_catname);
                        s = s.replace("%s1", SDK_util.Apo(v));
                        s = s.replace("%s2", SDK_util.Apo(x));
                        ok = false;
                        break;
                    }
                }
                // No later active account may reuse the same category, ignoring case. Accounts 0
                // and 2 both set to "work" fail, and the message gets the pair 0=2 and the
                // category appended.
                for(j = i + 1; j < info.category.length; j++) {
                    activeJ = util.Active_dEnt(dEnt, j, true);
                    if(!activeJ) continue;
                    if(v.equalsIgnoreCase(info.category[j])) {
                        util.Log_i(TAG, "i==j: " + i + " " + j + SDK_util.ApoSP(v));
                        s = s + ": " + SDK_util.Parans(i + "=" + j) + SDK_util.ApoSP(v);
                        ok = false;
                        break;
                    }
                }
                if(!ok) break;
            }
        }

        if(ok) {
            ChangeCategories(info);
        } else {
            items2 = new CharSequence[] { getText(R.string.ok) };
            AlertDialog.Builder builder;
            builder = new AlertDialog.Builder(this);
            builder.setCustomTitle(util.DialogTitle_S(this, s));
            builder.setSingleChoiceItems(items2, 1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    // Outside a session, dismissing the error opens the categories screen (code
                    // 11) so the user can correct it, provided setup.categories_class is set.
                    if(!fDuringSession) {
                        Class<?> cl;

                        cl = setup.categories_class;
                        if(cl != null) {
                            menu.AGoto(fA, cl, 11, false);
                        }
                    }
                    dialog.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }

        return ok;
    }

    protected abstract void onClick_glob(View vv);
    protected abstract boolean onClick_save();

    /**
     * Cancel finishes with RESULT_OK and no save. Every other view goes to the subclass's
     * onClick_glob first, and for events a click on the category arrow stops there.
     */
    public void onClick(View v) {
        String TAG = TAG_S("onClick");
        int n,i, len, att, col;
        boolean sw,doit,do1,do2,chg;
        if(v == findViewById(R.id.cancel)) {
            setResult(RESULT_OK, new Intent());
            finish();
        } else {
            onClick_glob(v);
            if(isEvents && v == cat.img) return;
            // Copies every toggle into bb: slot 0 into noMatchSw and slot n into inUse[n-1]. A
            // null slot (an account row skipped for an empty name) copies false. The loop stops
            // past inUse.length, so the last "others" slot is never copied.
            if(tTb != null) {
                len = tTb.length;
                for(n = 0; n < len; n++) {
                    if(n > bb.inUse.length) break;
                    sw = tTb[n] != null && tTb[n].tb.isChecked();
                    if(n == 0) bb.noMatchSw = sw;
                    else bb.inUse[n-1] = sw;
                }
                // Finds which toggle's title or count view was clicked. The first match ends the
                // search.
                for(n = 0; n < len; n++) {
                    if(tTb[n] == null) continue;
                    if(v == tTb[n].tTitle) {
                        // Only the "others" row lies beyond inUse.length. Clicking it shows the
                        // text from account.disp(setup.acc_other) in a notice, unless that text is
                        // empty.
                        if(n > bb.inUse.length) {
                            // Others:
                            util.Log_i("onClick", "SPECIAL n=" + n);
                            String txt = account.disp(setup.acc_other);
                            util.Log_i(TAG, txt);
                            if(!SDK_util.empty(txt)) new ok_finish().call(this, txt);
                            return;
                        }
                        // While a delete-all runs, a title click shows a wait notice instead of
                        // the chooser.
                        if(enabled.duringDelAll()) {
                            new ok_finish().call(this, R.string.del_wait);
                            break;
                        }
                        if(n > 0) {
                            // The calendar id in column 0 is taken as the current calendar only
                            // for events with more than six columns.
                            i = (isEvents && dEnt.length > 6? 1 : 0);
                            util.fCurAcc = new account(dEnt, n - 1);
                            util.fCurTitle = tTb[n].tTitle.getText().toString();
                            doit = true;
                            if(isEvents) {
                                if(i != 0) util.fCurCal  = SDK_util.atoi(dEnt[0].value[n-1]);
                                att = SDK_util.atoi(dEnt[4].value[n-1]);
                                // For events, an account whose column 4 value is below 700 opens
                                // no chooser; for example, "500" sets doit to false.
                                if(att < 700) doit = false;
                            }
                            // For tasks, enabled.tasksGroups alone decides whether the chooser
                            // opens.
                            if(isTasks) doit = enabled.tasksGroups;
                            if(doit) {
                                util.Log_i("onClick", "CLICK n=" + n + " " + util.fCurTitle + " " + util.fCurAcc.disp_name()); 
                                new ask_account().call(this, fDBn, util.fCurTitle, tTb[n]);
                            }
                            break;
                        }
                        
                        // n == 0
                    }
                    // A count click sets the current account for account rows. For slot 0 it keeps
                    // the previous fCurAcc, which onCreate initialises. Either way it increments
                    // duringCount.
                    if(v == tTb[n].tCount) {
                        if(n > 0) util.fCurAcc = new account(dEnt, n - 1);
                        util.Log_i(TAG, util.fCurAcc.disp());
                        enabled.duringCount++;
                        break;
                    }
                }
            }
            // For events, categories must pass CategoriesOK before the names are read, and the
            // calendar name comes from the second field. Both buttons use datastore 0's accounts
            // for the second search in AccountAsk.
            if(fAccCreDel) {
                do1 = (v == acc_name.doit1);
                do2 = (v == acc_name.doit2);
                if(do1 || do2) {
                    if(isEvents) {
                        if(!CategoriesOK(bb)) return;
                        uiapp.fCal = util_disp.EditText_CutSP_SCCL(acc_name.field2);
                    }
                    uiapp.fAcc = util_disp.EditText_CutSP_SCCL(acc_name.field1);
                    if(do1) {
                        fCreateIt = true;
                        AccountAsk(R.string.creaccount_yes, 
                                   R.string.creaccount_no, datastore.fDB[0]);
                        return;
                    } else if(do2) {
                        fCreateIt = false;
                        AccountAsk(R.string.delaccount_cal_yes,
                                   R.string.delaccount_cal_no, datastore.fDB[0]);
                        return;
                    }
                }
            }
            // Save is refused during a delete-all. For events with global categories on and the
            // category toggle checked, it also requires valid categories.
            if(v == findViewById(R.id.save)) {
                if(enabled.duringDelAll()) {
                    new ok_finish().call(this, R.string.del_wait);
                    return;
                }
                if(isEvents) {
                    if(enabled.calCat_glob && cat_sw.tb.isChecked()) {
                        if(!CategoriesOK(bb)) return;
                    }
                }
                fDS.remotePath = util_disp.EditText_CutSP_SCCL(srvP);
                // Example: sel 3 stores kForceSlow 1 and kSyncMode 1, and sel 4 stores 0 and 2.
                fDS.kForceSlow = fSM.sel % 2;
                fDS.kSyncMode  = fSM.sel / 2;
                // The subclass saves its own fields. A true result re-initialises the engine and
                // updates the profile.
                chg = onClick_save();
                util.Log_i(TAG, "chg=" + chg);
                // Selections are saved and the datastore info refreshed only when an account table
                // was loaded.
                if(dEnt != null) { 
                    actives.SaveIt(fDBn);
                    util.fDBi[fDBn].update();
                }
                util.UpdateProfile_DB(this);
                if(chg) { uiapp.InitEngine(); profile.UpdateProfile(); }
                setResult(RESULT_OK, new Intent());
                finish();
            } else {
                util.Log_i(TAG, "v=" + v + " / t_colT=" + t_colT);
                // Clicking the color label re-reads the typed color, when shown, and opens the
                // color picker at its parsed value.
                if(v == t_colT) {
                    if(enabled.disp_colAcc) uiapp.fAccColor = util_disp.EditText_CutSP_SCCL(t_color);
                    col = ColorValue(uiapp.fAccColor);
                    setup.std.PickColor(col, true);
                } else {
                    // Any other click refreshes the no-match row, because a toggle change can move
                    // noMatchIndex to a different account.
                    if (tTb != null) {
                        String disp;
                        disp = AssignedAccount();
                        tTb[0].tTitle.setText(disp);
                        util.ActiveView(tTb[0].tTitle, bb.noMatchIndex >= 0);
                        // The checkbox of that row is hidden for contacts and tasks, and whenever
                        // no account qualifies.
                        util_disp.VisibleGone(tTb[0].tb, bb.noMatchIndex >= 0 && !isCT);
                    }
                }
            }
        }
    } // onClick

    /**
     * Adds one row to fLa: a title and an arrow ImageButton with a white background whose clicks
     * go to onClick. For the category entry, onClick recognises it by te.img.
     */
    private void AddArrowEntry(TEdit te, String aTxt, boolean active) {
        
        LinearLayout hor;
        hor = util_disp.LinLay_HORIZONTAL(this);
        fLa.addView(hor);
        te.title = util.BlkView(this, aTxt, 12, 35);
        hor.addView(te.title);
        //
        te.img = new ImageButton(this); 
        util.SetArrow(te.img, active);
        te.img.setBackgroundColor(0xffffffff);
        util_disp.setPadding(this, te.img, 60, 0, 0, 0);
        util_disp.setLayoutWH(this, te.img, 94, 27);
        te.img.setOnClickListener(this);
        hor.addView(te.img);
    }

    /**
     * Builds the account name field with a Create button. For events it also builds a calendar
     * field with a Delete button and, if enabled, a color label and color field. It sets
     * fAccCreDel so onClick starts watching these buttons.
     */
    private void AddEditCreateEntry(LinearLayout la) {
        TextView t_acc;
        LinearLayout hor;
        TEdit te;
        String colS,aTxt, aBut1, aBut2;

        te = acc_name;
        aTxt = RS(R.string.new_account);
        aBut1 = RS(R.string.create);
        aBut2 = RS(R.string.delete);

        fAccCreDel = true;

        util.Distance(this, la, 10);

        te.title = util.BlkView(this, aTxt, 14, 213, 30, true, false);
        util_disp.setPadding(this, te.title, 17, 0, 5, 0);
        la.addView(te.title);
        
        // The extra warning text is shown for events only when custom.an22_plus() is false.
        if(isEvents && !custom.an22_plus()) {
            te.title2 = util.BlkView(this, R.string.account_get_lost, 14, 308, 55, false, false);
            util_disp.setPadding(this, te.title2, 17, 0, 5, 0);
            la.addView(te.title2);
        }

        hor = util_disp.LinLay_HORIZONTAL(this);
        la.addView(hor);
        
        te.gap1 = new TextView(this);
        util_disp.setLayoutWH(this, te.gap1, 12, 0);
        hor.addView(te.gap1);

        te.field1 = util_disp.EditTextView(this);
        util_disp.setLayoutW(this, te.field1, 196);
        te.field1.setText(uiapp.fAcc);
        te.field1.setTextColor(Color.BLACK);
        hor.addView(te.field1);

        te.doit1 = util_disp.ButtonView(this);
        util_disp.setLayoutWH(this, te.doit1, 94, 40);
        te.doit1.setTypeface(null, Typeface.BOLD);
        te.doit1.setTextColor(Color.BLUE);
        te.doit1.setText(aBut1);
        util.ButColor(te.doit1);
        te.doit1.setOnClickListener(this);
        hor.addView(te.doit1);
        if(isEvents) {
            t_acc = util.BlkView(this, R.string.calendar, 14, 120, 20, false, false);
            util_disp.setPadding(this, t_acc, 17, 0, 5, 0);
            la.addView(t_acc);
            //
            hor = util_disp.LinLay_HORIZONTAL(this);
            la.addView(hor);
            
            te.gap2 = new TextView(this);
            util_disp.setLayoutWH(this, te.gap2, 12, 0);
            hor.addView(te.gap2);

            te.field2 = util_disp.EditTextView(this);
            util_disp.setLayoutW(this, te.field2, 196);
            te.field2.setText(uiapp.fCal);
            hor.addView(te.field2);

            te.doit2 = util_disp.ButtonView(this);
            util_disp.setLayoutWH(this, te.doit2, 94, 40);
            te.doit2.setTypeface(null, Typeface.BOLD);
            te.doit2.setTextColor(Color.BLUE);
            te.doit2.setText(aBut2);
            util.ButColor(te.doit2);
            te.doit2.setOnClickListener(this);
            hor.addView(te.doit2);
            // Color ...
            if(enabled.disp_colAcc) {
                hor = util_disp.LinLay_HORIZONTAL(this);
                la.addView(hor);
                colS = SDK_util.StrBlk(RS(R.string.color), 8) + ":";
                // t_colT and t_color are static because onClick compares the clicked view against
                // them and reads the color text from them.
                t_colT = util.BlkView(this, colS, 14, 78, 30, false, false);
                util_disp.setPadding(this, t_colT, 10, 0, 5, 0);
                // The label is tinted with the parsed current color, so it previews the value.
                t_colT.setTextColor(ColorValue(uiapp.fAccColor));
                hor.addView(t_colT);
                t_colT.setOnClickListener(this);
                //
                t_color = util_disp.EditTextView(this);
                util_disp.setLayoutW(this, t_color, 130);
                t_color.setText(uiapp.fAccColor);
                t_color.setTextColor(Color.BLACK);
                hor.addView(t_color);
            }
        }
    } // AddEditCreateEntry

    /**
     * Events get an arrow row, active only when global categories are on and the profile's
     * category setting is on. The toggle's title and count, and the separator, appear only when
     * global categories are on.
     */
    private void Categories(boolean glob, boolean activeCat) {
        String t1 = "";
        if(isCT) t1 = RS(R.string.categories_title);

        if(isEvents) AddArrowEntry(cat, RS(R.string.categories), glob && activeCat);
        
        util.AddToggle(this, fLa, cat_sw, t1, false, glob, glob, activeCat, 35, false, false, false, -1);
        util_disp.VisibleGone(cat_sw.tTitle, glob);
        util_disp.VisibleGone(cat_sw.tCount, glob);
        if(glob) util.Sep_Line(this, fLa);
    }
    
    /**
     * An account qualifies only if it is selected in bb and active in dEnt, with activity judged
     * by the events flag.
     */
    private boolean A_Use(int n) {
        return bb.inUse[n] && util.Active_dEnt(dEnt, n, isEvents);
    }
    
    /**
     * Keeps bb.noMatchIndex while that account still qualifies. Otherwise it moves to the first
     * qualifying account, or to -1 if none qualifies. For example, inUse {false, true, true} with
     * both later accounts active moves index 0 to 1. The result is the label for the no-match row.
     */
    private String AssignedAccount() {
        String disp, s1, s2;
        int n, id;
        boolean catMatch;
        
        catMatch = bb.noMatchIndex >= 0 && A_Use(bb.noMatchIndex);
        if (!catMatch) {
            bb.noMatchIndex = -1;
            for (n = 0; n < bb.inUse.length; n++) {
                if(A_Use(n)) {
                    bb.noMatchIndex = n;
                    break;
                }
            }
        }
        catMatch = bb.noMatchIndex >= 0 && dEnt != null;
        // Contacts and tasks use the "new entries" wording, and events use the category-match
        // wording. Each has a variant for when no account is assigned.
        if(isCT) id = (catMatch? R.string.srv_set_new : R.string.srv_set_none);
        else id = (catMatch? R.string.srv_set_catmatch: R.string.srv_set_no_match);
        s1 = RS(id);
        if(catMatch) {
            if(screenshot.active()) {
                s2 = screenshot.GMAIL();
            } else {
                s2 = actives.DatNm(dEnt, bb.noMatchIndex, true);
            }
            // The name "id=0" is shown as the built-in phone or tasks label instead.
            if(s2.equals("id=0")) {
                if(isContacts) s2 = RS(R.string.phone_int);
                if(isTasks)    s2 = RS(R.string.tasks_int);
            }
            s1 = s1 += "\n" + s2;
            // Only tables with exactly four columns add the account's column 3 note, in
            // parentheses, when it is not empty.
            if(dEnt.length == 4) {
                s2 = dEnt[3].value[bb.noMatchIndex];
                if(!SDK_util.empty(s2)) s1 += "\n" + SDK_util.Parans(s2);
            }
        }
        disp = s1;
        return disp;
    }
    
    /**
     * Builds the account section into a new vertical layout in fLa: a no-match row, a heading, one
     * toggle per named account, an "others" row and, if configured, the create/delete row.
     */
    private void DispActiveInfo(int id) {
        TextView title;
        String nm, nm1, oth, TAG = TAG_S("DispActiveInfo");
        TToggle tog, tog_none;
        boolean sw,titleClick,withColor,withColorD,active,active_t,inUse;
        int i, n, nn, len, hh, atoi;
        //
        // Dynamic Building of Screen Stuff
        //
        // bb = entries which are selected on screen, in step with dEnt[.]
        //
        
        util.Log_i_BEGIN(TAG, "dEnt=" + (dEnt != null));
        
        if(dEnt == null) return;
        len = dEnt[0].value.length;
        // An empty table with a non-negative index still goes on and shows only the fixed rows.
        if(len == 0 && dEnt[0].index < 0) return;
        
        if(bb == null) return;
        
        hh = (isCT? 70 : 60);
        
        // Do not display 1 Account
        nn = 0;
        for(i = 0; i < len; i++) {
            active= util.Active_dEnt(dEnt, i, isEvents);
            inUse = bb.inUse[i];
            if(active && inUse) nn++;
        }
        // A single account that is active and in use shows no list unless enabled.disp_1_Acc is
        // set; with len 1 and nn 1, the method returns here.
        if(!enabled.disp_1_Acc && len == 1 && nn == 1) return;

        tTb = new TToggle[bb.inUse.length + 2]; // [0] no category match / [1 .. n] accounts / [n+1] others

        // Display 
        tDAI = util_disp.LinLay_VERTICAL_FW(this);                
        fLa.addView(tDAI);

        // 0. No category match:
        nm = AssignedAccount();
        
        tog_none = new TToggle();
        tTb[0] = tog_none;
        util.AddToggle(this, tDAI, tog_none, nm, false, bb.noMatchIndex >= 0, bb.noMatchIndex >= 0, bb.noMatchSw, hh, false, isCT, false, -1);
        // For contacts and tasks the no-match row is only a label, so its checkbox is removed.
        if(isCT) tTb[0].tb.setVisibility(View.GONE);
        if(isCT) util.Distance(this, tDAI, 10);
        util.Sep_Line(this, tDAI);
        
        title = util.BlkView(this, id, 14, 30);
        title.setTypeface(null, Typeface.BOLD);
        util_disp.setPadding(this, title, 17, 0, 5, 0);
        tDAI.addView(title);
        
        // Account titles are clickable for contacts and tasks, and for events when color display
        // is on.
        titleClick = isCT || (isEvents & enabled.disp_colAcc);
        
        for(n = 0; n < len; n++) {
            // Column 2 equal to 1 marks the title as active.
            active_t = SDK_util.atoi(dEnt[2].value[n]) == 1;
            active= util.Active_dEnt(dEnt, n, isEvents);
            nm = actives.DatNm(dEnt, fDBn, n, active, screenshot.active());
        
            nm1 = nm.replace("\n", " ");
    
            util.Log_x(TAG, "n=" + n + SDK_util.ApoSP("nm", nm1));

            withColor  = isEvents && dEnt.length > 6;
            withColorD = withColor && active_t;
            atoi  = (withColor ? SDK_util.atoi(dEnt[6].value[n]) : 0);
            // tog.col is stored whenever a color column exists, even when it is 0. The title is
            // tinted only for an active entry with a non-zero color.
            if(atoi == 0) withColorD = false;
            
            sw = bb.inUse[n];
            if(screenshot.active()) {
                if(n == 1) sw = true;
            }
            
            // Accounts with an empty name get no row, and their tTb slot stays null. onClick
            // allows for that.
            if(SDK_util.empty(nm))
            {
                continue;
            }
            tog = new TToggle();
            tTb[n+1] = tog;
            util.AddToggle(this, tDAI, tog, nm, titleClick, active_t, active, sw, 55, false, false, false, -1);
            if(withColor ) tog.col = atoi;
            if(withColorD) tog.tTitle.setTextColor(atoi);
        } // for n
        // Others:
        oth = RS(R.string.others);
        tog = new TToggle();

        // The array is sized from bb.inUse while rows come from dEnt, so bb.inUse must have at
        // least len entries for this slot to exist.
        tTb[len + 1] = tog;
        util.AddToggle(this, tDAI, tog, oth, titleClick, false, false, false, 55, false, false, false, -1);
        
        if(isCT || isEvents) {
            // onCreate sets duringCount_brk when this counter is above zero.
            enabled.duringCount++;
            util.Log_i(TAG, "duringCount: " + enabled.duringCount);
        }

        // Add a create account entry
        if(uiapp.fAccCre || enabled.disp_creAcc && !enabled.oldC) AddEditCreateEntry(tDAI);
        
        util.Sep_Line(this, tDAI);
    } // DispActiveInfo

    protected abstract int DB_index();

    /**
     * Each Update*Info method reloads dEnt from the datastore and then bb from the saved
     * selections, so the two stay in step before DispActiveInfo builds rows from them. Contacts
     * always start with the no-match switch on.
     */
    protected void UpdateContactsInfo() {
        String TAG = TAG_S("UpdateContactsInfo");
        SDK_util.Log_t(TAG, "(before)");
        dEnt = fDS.ai.Update(fDBn, false);
        SDK_util.Log_t(TAG, "(after)");
        bb = actives.LoadIt(fDBn);
        bb.noMatchSw = true;
        DispActiveInfo(R.string.contacts_list);
    }
    
    protected void UpdateCalendarInfo() {
        String TAG = TAG_S("UpdateCalendarInfo");
        SDK_util.Log_t(TAG, "(before)");
        dEnt = fDS.ai.Update(fDBn, false);
        SDK_util.Log_t(TAG, "(after)");
        bb = actives.LoadIt(fDBn);
        // The category row is added before the account list, so it appears above it.
        Categories(enabled.calCat_glob, profile.calCat);
        DispActiveInfo(R.string.calendar_list);
    }
    
    protected void UpdateTasksInfo() {
        String TAG = TAG_S("UpdateTasksInfo");
        // Without task groups, no list is built and dEnt stays null, so Save skips saving
        // selections.
        if(enabled.tasksGroups) {
            SDK_util.Log_t(TAG, "(before)");
            dEnt = fDS.ai.Update(fDBn, false);
            SDK_util.Log_t(TAG, "(after)");
            bb = actives.LoadIt(fDBn);
            DispActiveInfo(R.string.tasks_list);
        }
    }

    protected abstract void DispInfo();
    
    /**
     * Order matters. fDBn and fDS must be bound before anything reads them, and isCT must be
     * derived before DispInfo runs. The static tTb and dEnt are cleared so values left by another
     * instance are not used.
     */
    protected void onCreate(Bundle savedInstanceState) {
        String TAG = TAG_S("onCreate");
        super.onCreate(savedInstanceState);
        util.Log_i_BEGIN(TAG, "fA_cnt=" + fA_cnt);
        fA = this;
        
        fA_cnt++;
        
        main_util.CheckEngineConnected(this, true, true);

        // Set while this screen lives. onDestroy of the last instance clears it again.
        enabled.tsync_blocked = true;

        fDBn = DB_index();
        fDS = datastore.fDB[fDBn];
        
        isCT = isContacts || isTasks;
        
        // With no account name yet, it defaults to setup.auth with "com." removed; for example,
        // "com.example" becomes "example".
        if(SDK_util.empty(uiapp.fAcc)) uiapp.fAcc = setup.auth.replace("com.", "");
        util.Log_i(TAG, SDK_util.Apo("MYNAME", uiapp.fAcc) + " / duringCount=" + enabled.duringCount);
        
        if(enabled.duringCount > 0) enabled.duringCount_brk = true;
        
        tTb = null;

        screenshot.prep(this);

        setContentView(R.layout.settings_ds);
        util_disp.Title(this, fDS.id_dispNm);

        fLa = (LinearLayout) findViewById(R.id.ds_entry);
        
        dEnt = null;
        
        fAccCreDel = false;

        // In screenshot mode the datastore name is shown instead of the real remote path.
        String sPath = (screenshot.active()? fDS.dsName : fDS.remotePath);
        // draw_icon is saved here and restored after DispInfo in screenshot mode, so changes made
        // in between do not stay in that mode.
        int    sv = fDS.draw_icon;

        srvP = util_disp.SetEditText(this, R.id.serverpath, sPath);
        // When the remote path is fixed, both its label and its field are hidden.
        util_disp.VisibleGone(this, R.id.serverpath_txt, !fDS.enabledRemFix);
        util_disp.VisibleGone(srvP, !fDS.enabledRemFix);
        util.ClickerCancel(this);
        util.ClickerSave(this);

        fSM.AddChoiceEntry(this, util.SyncMode(fDS));
        util.Distance(this, fLa, 15);

        // A fresh current account is set before the list is built, so a count click on the
        // no-match row has an account to use.
        util.fCurAcc = new account();

        DispInfo();

        util_disp.Visible(this, R.id.ds_icon, fDS.draw_icon, true);

        if(screenshot.active()) fDS.draw_icon = sv;
        
        util.Log_i_END(TAG);
    } // onCreate
    
    protected void onResume() {
        String TAG = TAG_S("onResume");
        super.onResume();
        util.Log_i_BEGIN(TAG);
        // In screenshot mode, only contacts with a positive mode call fSM.sel_call() before the
        // screenshot sequence starts.
        if(screenshot.active() && isContacts && screenshot.mode > 0) fSM.sel_call();
        screenshot.start();
        util.Log_i_END(TAG);
    }
    
    @Override 
    public void onConfigurationChanged(Configuration newConfig) { 
        super.onConfigurationChanged(newConfig);
        util.Log_i(TAG_S("onConfigurationChanged"), "");
    }

    /**
     * A count already at 0 or 1 resets to 0, so an unbalanced destroy cannot drive it negative.
     */
    protected void onDestroy() { 
        String TAG = TAG_S("onDestroy");
        super.onDestroy();
        // Only the last instance leaves fA null and unblocks tsync.
        if(fA_cnt > 1) {
            fA_cnt--;
        } else {
            fA_cnt = 0;
            fA = null;
            enabled.tsync_blocked = false;
        }
        util.Log_i_END(TAG, "fA=" + (fA != null) + " cnt=" + fA_cnt);
    }

} // settings_ds
