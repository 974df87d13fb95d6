/*
 * Turns numeric message codes into updates of the sync screen, dialogs and background actions on
 * the handler's thread. handleMessage maps each code to one action and then raises a completion
 * flag in util: a dedicated flag such as fIsDoneS or fIsDoneD for some codes, the shared fIsDone
 * for those that break out of the switch, and none for the dialog codes. The sync button label and
 * the status text are drawn from session state in enabled and uiapp. Per-database counters are
 * drawn from settings_ds.tTb.
 */
package com.belbelor.android;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.TextView;

import com.belbelor.R;
import com.belbelor.SDK_util;
import com.belbelor.android.choice.ask_disabledDB;
import com.belbelor.android.choice.ask_license;
import com.belbelor.android.choice.ask_settings_srv;
import com.belbelor.android.choice.ask_updateSW;
import com.belbelor.android.choice.del_log;
import com.belbelor.android.choice.zap_warn;
import com.belbelor.datastore;
import com.belbelor.dotadder;
import com.belbelor.enabled;
import com.belbelor.setup;
import com.belbelor.uiapp;

public class sync_update extends Handler {
    final private static String TAG_C="com.belbelor.android.sync_update";
    private static String TAG_S (String TAG_subs) {return TAG_C+"."+TAG_subs;}

    /**
     * Shared across TxDisp calls so the status text can grow between updates; it is reset whenever
     * a call asks for no dots.
     */
    dotadder dotAdder=new dotadder();

    /**
     * Draws the sync button with the chosen label and colour, then refreshes the sync icon and the
     * registration display; it does nothing while no main activity is attached.
     */
    private void BuDisp(int txtID,int col,boolean isRed,boolean ready) {
	Activity a=main_util.fA;
	if (a!=null) {
	    Button b=(Button)a.findViewById(R.id.sync);
	    util_disp.SButton(a,txtID,isRed,b,col);
	    util.ButColor(b,true);
	    util.SyncIcon(a,true,ready);
	    util.DispRegistration(a);
	}
    }

    /**
     * Picks the label by priority, with later checks overriding earlier ones: plain or multi sync
     * when idle; suspend or abort during a session; logs retry or logs abort while logs are being
     * sent. The button is drawn red exactly when a session is running.
     */
    public void BuDisp(boolean ready) {
	final boolean durS=enabled.duringSession;
	int id=R.string.sync,col=R.color.but_color;
	if (util.IsMPS()) {id=R.string.multi_sync;col=R.color.title_text;}
	if (durS) {
	    id=R.string.suspend;
	    if (uiapp.fPrepAbort) id=R.string.abort;
	    if (enabled.duringSendLogs) {
		id=R.string.logs_retry;
		if (uiapp.fPrepAbort) id=R.string.logs_abort;
	    }
	}
	BuDisp(id,col,durS,ready);
    }

    public void TxDisp(boolean dots) {
	Activity a=main_util.fA;
	if (a!=null) {
	    // Without dots the adder is reset first, so the status shows fresh text rather than
	    // extending the previous one.
	    if (!dots) dotAdder.Init();
	    TextView tv=util_disp.SetTextView(a,R.id.sync_status,dotAdder.Add(uiapp.fSyncTxt));
	    util.ActiveView(tv,true,uiapp.fError!=0,Color.BLACK);
	}
    }

    private void Download_Docu(Activity a) {
	final String TAG=TAG_S("Download_Docu");
	if (a!=null) {
	    // Checks for the documentation version read from resources, downloads it, then clears the
	    // update caption.
	    int v=util.CheckForUpdates(true,false,util.RS(a,R.string.doc_dl_vers));
	    util.Log_i(TAG,"v="+SDK_util.VersionStr(v)+" fID_DL="+uiapp.fID_DL);
	    util.DoDownload(a,v,uiapp.fID_DL,false,false);
	    util_disp.SetTextView(a,R.id.update_what,"");
	}
    }

    private void CntDisp(Activity a,boolean finished) {
	// Row 0 is skipped, and only rows that exist are drawn.
	if (settings_ds.tTb!=null) {
	    final int len=settings_ds.tTb.length;
	    final int col=(setup.counterColor!=0)? setup.counterColor : setup.titleColor;
	    for (int i=1;i<len;i++) {
		TToggle tbi=settings_ds.tTb[i];
		if (tbi!=null) {
		    int cnt=0; String tx="...";
		    // Until finished, every row shows "..." with a count of 0. Once finished, -1 shows
		    // "..." and counts as zero. Values -2 to -6 place a single dot at one of five
		    // positions. A negative count with no operation running leaves the row untouched.
		    if (finished) {
			cnt=tbi.count; if (cnt<0&&!enabled.duringOp()) continue;
			switch (cnt) {
			    case -1: cnt=0; tx="..."; break;
			    case -2: tx=".    "; break;
			    case -3: tx=" .   "; break;
			    case -4: tx="  .  "; break;
			    case -5: tx="   . "; break;
			    case -6: tx="    ."; break;
			    default: tx=""+cnt; break;
		    } }
		    // Title and count share 208 dip. Wide counts (100 or more, or a dot pattern) take 60,
		    // so a count of 150 leaves 148 for the title; otherwise the split is 30 and 178.
		    int nn=30; if (cnt>=100||cnt<0) nn=60;
		    int w=208-nn;
		    tbi.tTitle.setWidth(util.Dip(a,w));
		    tbi.tCount.setWidth(util.Dip(a,nn));
		    tbi.tCount.setText(tx);
		    util.ActiveView(tbi.tCount,(cnt!=0),false,col);
		    // Only the last row is shown or hidden, depending on whether its count is non-zero.
		    if (i==len-1) util_disp.VisibleGone2(tbi.tTitle,tbi.tCount,(cnt!=0));
    }   }   }   }

    private void CheckUpdate(Activity a) {
	new ask_updateSW().call(a,true,util.fUpdVersion,util.fUpdPROVersion);
    }

    @Override public void handleMessage(Message msg) {
	handleMessage(main_util.fA,msg.what);
    }

    public void handleMessage(Activity a,int what) {
	// Codes 5 to 7 open dialogs, so they fall back to the about screen's activity. If neither
	// activity exists, the request is marked done and dropped.
	switch (what) {
	    case 5:
	    case 6:
	    case 7:
		if (a==null) a=about.fA;
		if (a==null) {util.fIsDone=true; return;}
		break;
	    default: break;
	}
	// codes that return here do not signal util.fIsDone
	switch (what) {
	    case 2: BuDisp(true); util.fIsDoneS=true; return;
	    case 3: BuDisp(R.string.logs_retry,0,true,true); break;
	    case 4: BuDisp(R.string.logs_abort,0,true,true); break;
	    case 1: TxDisp(true);
		util_disp.Visible(a,R.id.syncicon,util.IconMode(enabled.disp_orange,false),true);
		for (int i=0;i<datastore.fDB.length;i++) util.ActiveDS(a,i);
		util.fIsDoneD=true; return;
	    case 9: util.NextTime(); util.fIsDoneNT=true; return;
	    case 6: send_log.AskLog(a); return;
	    case 5: new zap_warn().call(a); return;
	    case 7: new del_log().call(a); return;
	    case 10: new ask_license().call(a); return;
	    case 11: util.DispLicense_Trying(); break;
	    case 12: setup.std.DispLicense(); break;
	    // Download and update checks always run against the about screen, whatever activity was
	    // passed.
	    case 13: Download_Docu(about.fA); break;
	    case 14: CheckUpdate(about.fA); return;
	    case 15: new ask_settings_srv().call(a); return;
	    case 16: new ask_disabledDB().call(a); return;
	    case 17:
		util.DoTSync(0); util.fIsDoneB=true; return;
	    case 18:
		util.DoTSync(about.aOffs); util.fIsDoneB=true; return;
	    case 19: setup.std.DispLogs(false); util.fIsDoneLU=true; return;
	    case 20: CntDisp(settings_ds.fA,false); break;
	    case 21: CntDisp(settings_ds.fA,true); break;
	    case 22: screenshot.doit(); return;
	    default: break;
	}
	util.fIsDone=true;
    }
}
