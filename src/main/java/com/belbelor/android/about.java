package com.belbelor.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belbelor.R;
import com.belbelor.SDK_util;
import com.belbelor.enabled;
import com.belbelor.setup;

import java.io.File;

public class about extends Activity implements View.OnClickListener {

    private static final String TAG_C = "com.belbelor.android.about";
    /**
     * Builds a log tag by appending a method name; TAG_S("onResume") gives
     * "com.belbelor.android.about.onResume".
     */
    private static String TAG_S(String aTAG) { return TAG_C + "." + aTAG; }

    private Button t_dwn, t_upd, t_www;
    private TextView t_what;
    /**
     * Set by DocFound and read by the overwrite choice in ChkDL, so DocFound must run before
     * ChkDL.
     */
    private String fName;

	// ------------------------------------------------------------------------------------

	static public Activity fA = null;
	/**
	 * Width given to the left title block, derived from util.LeftBlk in AdjustCenter.
	 */
	static public int aOffs = 0;

	// ------------------------------------------------------------------------------------

    private void DoDL(){
		// Only shows the trying text and raises the flags: while duringDownDoc is true, download
		// clicks are ignored, and while duringSession is true, both buttons only show not_during.
		t_what.setText(util.RS(this, R.string.do_trying) + " ...");
		enabled.duringDownDoc = true;
		enabled.duringSession = true;
    	
    }
    
    private boolean DocFound(){
    	// The path is fixed to /sdcard/download plus the file name from the doc_dl_file string.
    	fName = "/sdcard/download"+File.separator+util.RS(this, R.string.doc_dl_file);
    	boolean ok = SDK_util.FileFound(fName);
    	System.out.println("fName="+SDK_util.Apo(fName)+" ok="+ok);
    	return ok;
    }

    private void ChkDL(){
    	// Order matters to the switch below: index 0 deletes the existing file and then downloads,
    	// 1 downloads without deleting, and 2 (cancel) has no case and only dismisses.
    	CharSequence[] items = {
				 getText(R.string.overwrite), getText(R.string.new_copy), getText(R.string.cancel)};
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	String title = util.RS(this, R.string.docu_exists);
    	builder.setCustomTitle(util.DialogTitle_M(this, title));
    	builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int item) {
    			switch(item){
    				case 0: SDK_util.DeleteFile(fName);
    				        DoDL();
    				        break;
    				case 1: DoDL(); break;
    			}
    			// Runs for every choice, cancel included, so the dialog closes on any tap.
    			dialog.dismiss();
    		}
    	});
    	AlertDialog alert = builder.create();
    	alert.show();
    }
    
	public void onClick(View view) {
	    // The done button is looked up on each click; it returns RESULT_OK with an empty Intent.
	    if (view == findViewById(R.id.done)) {
	        setResult(RESULT_OK, new Intent());
	        finish();
	    }
	    else if (view == t_www) {
	    	String u = setup.aboutURL;
	    	String ut = setup.aboutURL_tablet;
	    	// The tablet URL replaces the normal one only when it is non-empty and the device
	    	// counts as a tablet.
	    	if (!SDK_util.empty(ut) && util.IsTablet(this)) u = ut;
	    	fA.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(u)));
	        
	    }
	    else if (view == t_dwn) {
	    	// A repeated click during a download does nothing; during another session it only
	    	// shows not_during; otherwise an existing file leads to the overwrite dialog, and no
	    	// file leads straight to DoDL.
	    	if (!enabled.duringDownDoc) {
		    	if (enabled.duringSession) t_what.setText(util.RS(this, R.string.not_during));
		    	else {
		    		if (DocFound())	ChkDL();
		    		else			DoDL();
		    	}
	    	}
	    }
	    else if (view == t_upd) {
	    	// Same guard as the download button, keyed on duringChkUpd.
	    	if (!enabled.duringChkUpd) {
		    	if (enabled.duringSession) t_what.setText(util.RS(this, R.string.not_during));
			    else {
			    	t_what.setText(util.RS(this, R.string.do_trying) + " ...");
			    	enabled.duringChkUpd = true;
			    	enabled.duringSession = true;
			    }
	    	}
	    }
	}

	// ------------------------------------------ resume

	private void AdjustCenter() {	
        int leftP  = util.LeftBlk(this);
        // The title block is 20 narrower than the left block, never negative: leftP 50 gives aOffs
        // 30, and leftP 15 gives 0.
        aOffs = ((leftP > 20) ? (leftP - 20) : 0);
        util_disp.setW(this, R.id.about_left_title, aOffs);
        util_disp.setW(this, R.id.about_left, leftP);
        util.TSyncIcon(this, aOffs);
	}

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Set first so that fA is this instance for the rest of onCreate and for onClick.
		fA = this;
		final String TAG = TAG_S("onCreate");
		util.Log_i_BEGIN(TAG);

		menu.BelbeLorExtra(this);
		
		main_util.CheckEngineConnected(this, true, true);
        screenshot.prep(this);
        setContentView(R.layout.about);
    	if (enabled.duringUpd) {
			System.out.println("DURING UPD ABOUT: what=" + util.fWhat);
			// During an update, a non-negative util.fWhat is handed to the update handler before
			// the rest of the screen is filled.
			if (util.fWhat >= 0) main_util.fUpdateNow.handleMessage(fA, util.fWhat);
			System.out.println("DURING UPD ABOUT (continue)");
    	}
			util_disp.Title(this);
			util.SyncIcon(this);
        	util.ClrSyncTxt();
        
        String sw_type = "";
        if (enabled.disp_with_sw_type) sw_type = enabled.AppType();
        
        String v = util.RS(this, R.string.about_title);
		// The about_title string carries two placeholders: %s1 takes the company name and %s2 the
		// app type, or nothing when disp_with_sw_type is off.
		v = v.replace("%s1", setup.company).replace("%s2", sw_type); 
        util_disp.SetTextView(this, R.id.about_title, v);
        
		// The pro_disabled notice is visible only when sw_type is 2 and IsPRO() is false.
		util_disp.VisibleGone(this, R.id.pro_disabled, ((enabled.sw_type == 2) && !enabled.IsPRO()));
        
        
        
        v = util.RS(this, R.string.about_copyright);
		v = v.replace("%s", setup.companyFull); 
        util_disp.SetTextView(this, R.id.about_copyright, v);
        
        String p = SDK_util.PVersionStr(setup.prgVersion, false);
        // Market builds add a second line holding the license text passed through SDK_util.Parans.
        if (enabled.androidMarket) p += "\n" + SDK_util.Parans(setup.licenseText());
        
        util_disp.SetTextView(this, R.id.about_version, "Version:  " + p);
         util_disp.SetTextView(this, R.id.about_engineversion, "V" + setup.engVersionStr);
 
        	util.ClickerDone(this);
        	
			t_dwn 	= util.ClickerB(this, R.id.download_docu, true); //-- download_docu
			t_upd 	= util.ClickerB(this, R.id.update_check,  true); //-- update_check 
			
			t_www = (Button) util.Clicker(this, R.id.www);
			v = setup.aboutURL_disp;
			if (v.equals("")) v = setup.aboutURL.replace("http://", "").replace("https://", "");
			SpannableString content = new SpannableString(v);
			// The underline spans the whole text, so the button reads as a link.
			content.setSpan(new UnderlineSpan(), 0, content.length(), 0); 
			t_www.setText(content); 
			
			util_disp.VisibleGone(t_dwn, enabled.download_docu);
			util_disp.VisibleGone(t_upd, enabled.chkForUpdates);
			// t_what is assigned after the buttons; DoDL and onClick write their status into it.
			t_what = util_disp.SetTextView(this, R.id.update_what, "");

        util.Log_i_END(TAG);
    }

	@Override protected void onResume() {
		super.onResume();
		final String TAG = TAG_S("onResume");
		util.Log_i_BEGIN(TAG);
		// The left offset depends on the screen width, so it is recomputed on each resume and
		// again on each configuration change.
		AdjustCenter();
		screenshot.start();	
		util.Log_i_END(TAG);
	}

	@Override public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		final String TAG = TAG_S("onConfigurationChanged");
		util.Log_i_BEGIN(TAG);
        AdjustCenter();		
		util.Log_i_END(TAG);
	}
        
	@Override protected void onDestroy() {
		super.onDestroy();
		// Clears the static instance and offset and sets util.fIsDoneD and util.fIsDone to true.
		fA = null;
		aOffs = 0;
		util.fIsDoneD = true;
		util.fIsDone  = true;
		final String TAG = TAG_S("onDestroy");
		util.Log_i_END(TAG);
	}

	// ------------------------------------------ options menu

	@Override public boolean onCreateOptionsMenu(Menu m) {
		super.onCreateOptionsMenu(m);
		return menu.onCreateOptionsMenu(m);
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		return menu.onOptionsItemSelected(this, item, 8);
	}
	
}
