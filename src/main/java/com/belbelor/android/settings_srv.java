/*
 * Shows and edits the server settings of the current profile, and writes them back on save.
 * onCreate fills each field and toggle from the static profile, setup and enabled state, or from
 * screenshot values for URL, user and name when screenshot mode is active, and hides blocks whose
 * enabled flags are off. Save copies every field back into those statics, writes some values to
 * small files through SDK_util, stores the profile with util.UpdateProfile_DB and reinitialises
 * the engine before finishing; cancel finishes without writing anything. The SyncML version and
 * XML flag wait in lSyncMLVersion and lUseXML until save, and the version dialog changes only
 * lSyncMLVersion.
 */
package com.belbelor.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belbelor.R;
import com.belbelor.SDK_util;
import com.belbelor.actives;
import com.belbelor.enabled;
import com.belbelor.profile;
import com.belbelor.setup;
import com.belbelor.uiapp;

public class settings_srv extends Activity implements View.OnClickListener
{
	private static final String TAG_C = "com.belbelor.android.settings_srv";
	
	/**
	 * Builds a log tag by appending the method name to the class name, e.g. TAG_S("onCreate")
	 * gives "com.belbelor.android.settings_srv.onCreate".
	 */
	private static String TAG_S(String where){return TAG_C + "." + where;} 
	
	private TextView t_prfdisp;
	private EditText t_prf;
	private EditText t_serverURL;
	private EditText t_serverUsr;
	private EditText t_serverPwd;
	private ToggleButton t_ssl; 
	private Button t_del_prov;
	private ToggleButton t_uha;
	private EditText t_transpUsr;
	private EditText t_transpPwd;
	private ToggleButton t_log;
	private ToggleButton t_msg;
	private ToggleButton t_exo;
	private EditText t_sup;
	private ToggleButton t_leg;
	private ToggleButton t_lam;
	private ToggleButton t_ads;
	private EditText t_llc;
	private ToggleButton t_adi;
	private ToggleButton t_dvi;
	private EditText t_flt;
	
	/**
	 * Kept so the anonymous listeners in onCreate can reach this activity, since inside them this
	 * refers to the listener.
	 */
	private Activity activity;
	/**
	 * Copied from the profile in onCreate and written back only on save, so a version picked in
	 * the dialog is dropped on cancel.
	 */
	private boolean lUseXML;
	private int lSyncMLVersion;
	
	/**
	 * Shows the transport user and password fields and enables their labels only while HTTP auth
	 * is on; onCreate calls it with the stored flag and onClick calls it each time the toggle
	 * changes.
	 */
	private void ActiveHttpAuth(boolean active)
	{
	  util.ActiveView((TextView)findViewById(R.id.transp_usr_txt),active);
	  util_disp.Visible(t_transpUsr,active);

	  util.ActiveView((TextView)findViewById(R.id.transp_pwd_txt),active);
	  util_disp.Visible(t_transpPwd,active);
	}

	/**
	 * Put into a password field instead of a stored password so the real value is not displayed;
	 * on save, a field still holding exactly this text leaves the stored password unchanged.
	 */
	private final String PWD_BLIND = "xxxxxxxxxx";
	@Override

	public void onClick(View v)
	{
	  // Cancel also returns RESULT_OK with an empty Intent, but none of the edited fields reach
	  // the profile.
	  if(v == findViewById(R.id.cancel))
	  {
		Intent data = new Intent();
	    setResult(RESULT_OK, data);
	    finish();
	  }
	  else if(v == findViewById(R.id.save))
	  {
		// If UniqueProfile rejects the name, the processed name is put back into the field and the
		// activity stays open with nothing saved.
		String proName = util.EditText_CutSpec(t_prf);
		if( ! util.UniqueProfile(activity,proName,false))
		{
		  t_prf.setText(proName);
		  return;
		}

		// chg marks a renamed profile; it selects the Check_A calls here and the profile.init and
		// Cnt_Write calls after the database update.
		boolean chg = !SDK_util.eq(profile.pName,proName);

		if(chg)
	    {
		  // These run while pName still holds the old name, because the new name is assigned only
		  // after them.
		  profile.Check_A(0,true,profile.curProfile);
		  profile.Check_A(1,false,profile.curProfile);
		  profile.Check_A(6,true,profile.curProfile);
		  profile.Check_A(7,true,profile.curProfile);
		  profile.pName = proName;
		}

		actives.SaveIt(0);
		actives.SaveIt(1);
		actives.SaveIt(2);
	    
	    profile.serverURL = util_disp.EditText_CutSP_Spec(t_serverURL);
	    
	    profile.syncMLVersion = lSyncMLVersion;

	    profile.ignore_SSL = t_ssl.isChecked();

	    profile.useHttpAuth = t_uha.isChecked();

	    profile.serverUsr = util.EditText_CutSP(t_serverUsr);
	    // The engine keeps the user without the attribute that GetProfile appends to it.
	    profile.serverUsr_cut = SDK_util.CutEnd(profile.serverUsr, profile.serverUsr_attr);
	    
	    String pwd = util.EditText_CutSP(t_serverPwd);
	    
	    // A field still showing the mask keeps the stored server password; any other value
	    // replaces it.
	    if( ! pwd.equals(PWD_BLIND) ) profile.serverPwd = pwd;

	    profile.transpUsr = util.EditText_CutSP(t_transpUsr);

	    pwd = util.EditText_CutSP(t_transpPwd);
	    
	    // Same mask rule as for the server password, applied to the transport password.
	    if( ! pwd.equals(PWD_BLIND) ) profile.transpPwd = pwd;

	    profile.logNext = t_log.isChecked();
	    profile.msgNext = t_msg.isChecked();
	    profile.exotic = t_exo.isChecked();
	    setup.supportMail = util.EditText_CutSP(t_sup);
	    
	    SDK_util.VA_Write("sup.txt",setup.supportMail,false);
	    
	    // The filter text is read and written to flt.txt only when the summary filter is on,
	    // matching the block that onCreate hides otherwise.
	    if(enabled.summaryFilter)
	    {
	      enabled.summaryFilterTxt = util.EditText_CutSP(t_flt);
	      SDK_util.VA_Write("flt.txt",enabled.summaryFilterTxt,false);
	    }

	    if(enabled.IsPRO())
	    {
	      // A trailing "R" sets logd_R and is stripped before the number is parsed: "25R" gives
	      // logd_R true, logd_cnt 25 and writes "25R"; an empty field gives -1; "0" is not empty
	      // and so becomes 10.
	      String s = util.EditText_CutSP(t_llc);

	      setup.logd_R = SDK_util.SameEnd(s,"R");
	      if(setup.logd_R) s = SDK_util.CutEnd(s,"R");
	      setup.logd_cnt = SDK_util.atoi(s);
	      if(setup.logd_cnt == 0) setup.logd_cnt = SDK_util.empty(s) ? -1 : 10;
	      
	      // A count of -1 is stored as "-1" here, and onCreate shows any count of 0 or below as an
	      // empty field.
	      SDK_util.VA_Write("llc.txt",setup.logd_cnt + (setup.logd_R ? "R" : ""),true);
	    }

	    profile.legacy = t_leg.isChecked();
	    // The toggle means large messages, so the stored flag is its inverse, as in onCreate,
	    // which sets the toggle from !profile.smallMessages.
	    profile.smallMessages = !t_lam.isChecked();
	    enabled.disp_active_ds = t_ads.isChecked();
	    profile.useAltModel = t_adi.isChecked();
	    profile.useAltDeviceID = t_dvi.isChecked();

	    SDK_util.VA_WriteBo("ads.txt",enabled.disp_active_ds,false);
	    
	    profile.useXML = lUseXML;

	    // The database write comes before profile.init, InitEngine and UpdateProfile, so those
	    // calls run after every edited value has been copied into the statics.
	    util.UpdateProfile_DB(this);

	    if(chg) 
	    {
	      profile.init(true);
	      actives.Cnt_Write();
	    }

	    uiapp.InitEngine();

	    profile.UpdateProfile();

	    Intent data = new Intent();
	    setResult(RESULT_OK, data);
	    finish();
	  }
	  else if(v == t_uha)
	  {
		ActiveHttpAuth(t_uha.isChecked());
	  }
	  else if(v == t_del_prov)
	  {
	    // Called with false it removes the provisioning profiles; the same call with true in
	    // onCreate yields the count that decides whether this block is shown. The profile is then
	    // reloaded with GetProfile, but only the name, URL and user fields are refreshed.
	    util.RemoveProvisioningProfiles(this, false);
	    util_disp.VisibleGone(activity,R.id.del_provisioning_block,false);
	    profile.GetProfile();
	    t_prf.setText(profile.pName);
	    t_prfdisp.setText(profile.pName);
	    t_serverURL.setText(profile.serverURL);
	    t_serverUsr.setText(profile.serverUsr);
	  }
	}

    @Override

    protected void onCreate(Bundle savedInstanceState)
    {
      super.onCreate(savedInstanceState);
      String  TAG = TAG_S("onCreate");
      
      activity = this;

      enabled.tsync_blocked = true;
      screenshot.prep(this);
      setContentView(R.layout.settings_srv);

      // In screenshot mode only the URL, user and profile name come from the screenshot values;
      // every other field still shows the real profile.
      boolean act = screenshot.active();
      String url = act ? screenshot.URL()  : profile.serverURL;
      String usr = act ? screenshot.USR()  : profile.serverUsr;
      String prf = act ? screenshot.PROF() : profile.pName;

      util_disp.Title(this);

      util.ClickerCancel(this);
      util.ClickerSave(this);

      t_prfdisp = (TextView)findViewById(R.id.srv_disp_profile);
      t_prfdisp.setText(prf);
      t_prf = (EditText)findViewById(R.id.srv_set_profile);
      t_prf.setText(prf);
      // A provisioning profile shows its name read-only in t_prfdisp, and any other profile gets
      // the editable t_prf; both hold the same text.
      util_disp.VisibleGone(t_prfdisp, profile.isProvisioning);
      util_disp.VisibleGone(t_prf, (!profile.isProvisioning));

      util_disp.VisibleGone(this,R.id.profile,setup.profiles_class != null);
      
      util_disp.VisibleGone2(this,R.id.srv_set_url_txt,R.id.srv_set_url, enabled.disp_serverURL); 
      t_serverURL = util_disp.SetEditText(this,R.id.srv_set_url,url);
      
      util_disp.VisibleGone(this,R.id.ignore_ssl,enabled.disp_ignore_SSL);
      t_ssl = util.Toggle(this,R.id.ignore_ssl_on,profile.ignore_SSL);
      
      int nProvisioning = 0;
      // The provisioning count is computed only when setup.profiles_class is null; otherwise it
      // stays 0 and the delete block stays hidden.
      if(setup.profiles_class == null){
    	  nProvisioning = util.RemoveProvisioningProfiles(this, true);
      }
      util_disp.VisibleGone(this,R.id.del_provisioning_block, nProvisioning > 0);
      t_del_prov = (Button)util.Clicker(this, R.id.del_provisioning);
      SDK_util.Log_t(TAG, SDK_util.Apo("serverUsr", profile.serverUsr));
      t_serverUsr = util_disp.SetEditText(this,R.id.srv_set_usr,usr);
      
      t_serverPwd = (EditText)findViewById(R.id.srv_set_pwd);
      // An empty field means no password is stored, and the mask means one exists without
      // revealing it.
      if(SDK_util.empty(profile.serverPwd))
        t_serverPwd.setText("");
      else
        t_serverPwd.setText(PWD_BLIND);
      
      util_disp.VisibleGone(this,R.id.http_auth,enabled.disp_http_auth);
      t_uha = util.Toggle(this,R.id.http_auth_on,profile.useHttpAuth);
      t_transpUsr = (EditText)findViewById(R.id.transp_usr);
      t_transpUsr.setText(profile.transpUsr);
      t_transpPwd = (EditText)findViewById(R.id.transp_pwd);
      if(SDK_util.empty(profile.transpPwd))
        t_transpPwd.setText("");
      else
        t_transpPwd.setText(PWD_BLIND);
      
      ActiveHttpAuth(profile.useHttpAuth);

      util_disp.VisibleGone(this,R.id.diagnosis, enabled.disp_diagnosis);
      
      t_log = util.Toggle(this,R.id.srv_set_lognext_on,profile.logNext);

      util_disp.VisibleGone2(this,R.id.srv_set_msgnext,R.id.srv_set_msgnext_on, enabled.disp_msg);
      t_msg = util.Toggle(this,R.id.srv_set_msgnext_on,profile.msgNext);
      util_disp.VisibleGone2(this,R.id.srv_set_logexot,R.id.srv_set_logexot_on, enabled.disp_exotic);
      t_exo = util.Toggle(this,R.id.srv_set_logexot_on,profile.exotic);
      t_sup = (EditText)findViewById(R.id.srv_set_mail);
      t_sup.setText(setup.supportMail);
      t_sup.setHint(setup.supportMail_default); 
      util_disp.VisibleGone(this,R.id.srv_set_mail_blk,setup.supportMail_on); 

      t_flt = (EditText)findViewById(R.id.srv_set_filter);
      t_flt.setText(enabled.summaryFilterTxt);
      util_disp.VisibleGone(this,R.id.srv_set_filter_blk,enabled.summaryFilter); 

      t_leg = util.Toggle(this,R.id.srv_set_legacy_on,profile.legacy);
      util_disp.VisibleGone2(this,R.id.srv_set_maxmsgsize,R.id.srv_set_maxmsgsize_on,enabled.disp_largeMsg_sw);
      t_lam = util.Toggle(this,R.id.srv_set_maxmsgsize_on,!profile.smallMessages);

      t_llc = (EditText)findViewById(R.id.srv_set_llc);
      // For example, logd_cnt 25 with logd_R gives "25R", and -1 without R gives an empty field,
      // which save turns back into -1.
      t_llc.setText((setup.logd_cnt <= 0 ? "" : ("" + setup.logd_cnt)) + (setup.logd_R ? "R" : ""));
      util_disp.VisibleGone(this,R.id.srv_set_llc_blk,enabled.IsPRO()); 

      util_disp.VisibleGone2(this,R.id.srv_set_active_ds,R.id.srv_set_active_ds_on,enabled.disp_active_ds_sw);
      t_ads = util.Toggle(this,R.id.srv_set_active_ds_on,enabled.disp_active_ds);
      
      util_disp.VisibleGone2(this,R.id.alt_android_id,R.id.alt_android_id_on,enabled.disp_model);
      t_adi = util.Toggle(this,R.id.alt_android_id_on,profile.useAltModel);
      
      util_disp.VisibleGone2(this,R.id.alt_deviceid,R.id.alt_deviceid_on,enabled.disp_deviceID);
      t_dvi = util.Toggle(this,R.id.alt_deviceid_on,profile.useAltDeviceID);
      
      String m = profile.Model(true,true,true);
      String v = util.RS(this, R.string.alt_model);
      // The "%s" in the alt_model string is replaced with the model text returned by
      // profile.Model.
      v = v.replace("%s", SDK_util.ApoD(m));
      util_disp.SetTextView(this,R.id.alt_android_id,v);
      
	  util_disp.VisibleGone2(this,R.id.srv_set_syncvers_txt,R.id.srv_set_syncvers,enabled.disp_syncversion);
      lSyncMLVersion = profile.syncMLVersion;
      lUseXML = profile.useXML;

	  int sID;
      // Versions 1 to 3 get their own labels, and any other value, including 0, shows "automatic".
      switch(lSyncMLVersion)
      {
        case 1:  sID = R.string.syncml_1_0; break;
        case 2:  sID = R.string.syncml_1_1; break;
        case 3:  sID = R.string.syncml_1_2; break;
        default: sID = R.string.automatic;
      }
	  
	  Button b = util.SetButton(this,R.id.srv_set_syncvers,sID);

      util.ButColor(b,true);

      b.setOnClickListener(new View.OnClickListener() {
      	
    	@Override
        public void onClick(View view) {
      	  
    	  // The item order matches the version numbers, so an item index is the version value:
    	  // picking "1.1" at index 2 sets lSyncMLVersion to 2.
    	  final CharSequence[] items = {
    	    getText(R.string.automatic),
    	    getText(R.string.syncml_1_0),
    	    getText(R.string.syncml_1_1),
    	    getText(R.string.syncml_1_2)};
      	
          AlertDialog.Builder builder = new AlertDialog.Builder(activity);
          builder.setCustomTitle(util.DialogTitle_M(activity,R.string.sync_vers));
          // The current lSyncMLVersion is preselected; a choice updates only that field and the
          // button label, and the profile changes only on save.
          builder.setSingleChoiceItems(items,lSyncMLVersion,new DialogInterface.OnClickListener(){
              public void onClick(DialogInterface dialog, int item){
                lSyncMLVersion = item;
                String v = items[item].toString();
                util.SetButton(activity,R.id.srv_set_syncvers,v);
                dialog.dismiss();
              }
            });
          AlertDialog alert = builder.create();
          alert.show();
        }
	  });
    }
  
    @Override

    protected void onResume()
    {
      super.onResume();
      String TAG = TAG_S("onResume");
      util.Log_i_BEGIN(TAG);

      // Runs on every resume, after screenshot.prep was called once in onCreate.
      screenshot.start();
      
      util.Log_i_END(TAG);
    }
  }
