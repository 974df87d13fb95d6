/*
 * Creates a new contact in the account held in util.fCurAcc, using the first and last name entered
 * on this screen. onCreate sets enabled.tsync_blocked so time sync stays blocked while this screen
 * is up, and shows the current group title. Create inserts a raw contact row and then a
 * structured-name data row. The screen closes on success; a failure shows an error dialog instead.
 */
package com.belbelor.android;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.belbelor.R;
import com.belbelor.SDK_util;
import com.belbelor.android.choice.ok_finish;
import com.belbelor.enabled;

////////////////////////
/// Create Contact   ///
////////////////////////

public class settings_cre_con extends Activity implements View.OnClickListener
{ private final static String TAG_C="com.belbelor.android.settings_cre_con";
  private static String TAG_S(String n) { return TAG_C+"."+n; } // s: TAG_C, any: TAG_S

	@Override
	public void onClick(View v)
	{	String TAG = TAG_S("onClick");
		if(v==findViewById(R.id.cancel))
    { util.Log_i(TAG,"cancel");
			setResult(RESULT_OK,new Intent());
      finish();
    }
		else if(v==findViewById(R.id.create))
    { util.Log_i(TAG,"create");
			// Stays "<unnamed>" when the raw contact insert fails, so the error dialog still names
			// something.
			String fn = "<unnamed>";
      boolean fnd = true;
			ContentValues cv = new ContentValues();
      util.ToDatEN(cv, "account_name", util.fCurAcc.name);
      util.ToDatEN(cv, "account_type", util.fCurAcc.type);
      // The raw contact is bound to the current account through its account_name and account_type
      // columns.
      Uri rslt = getContentResolver().insert(CC.RAW_CC_URI, cv);
			fnd = rslt!=null;
			if(fnd)
			{ String rawID = rslt.getLastPathSegment();
        util.Log_i(TAG,SDK_util.Apo("rawID",rawID));
				String firstName = util_disp.EditText_CutSP_CLT((EditText)findViewById(R.id.con_first));
        String lastName  = util_disp.EditText_CutSP_CLT((EditText)findViewById(R.id.con_last));
        // An empty first name becomes "<unnamed>". With last name "Smith", the display name is
        // "<unnamed> Smith".
        if(SDK_util.empty(firstName)) firstName = "<unnamed>";
        fn=firstName;
        if(!SDK_util.empty(lastName)) fn+=" "+lastName;
				ContentValues iVal = new ContentValues();
        iVal.put("raw_contact_id"  , rawID);
        // Uses the standard structured-name columns: data1 holds the display name, data2 the given
        // name and data3 the family name.
        iVal.put("mimetype", "vnd.android.cursor.item/name");
        iVal.put("data2", firstName);
        iVal.put("data3" , lastName);
        iVal.put("data1", fn);
				Uri iRes = getContentResolver().insert(CC.CC_URI, iVal);
        fnd = iRes!=null;
      }
      if(!fnd)
        new ok_finish().call(this, R.string.cant_create, SDK_util.Apo(fn));
      else
      { enabled.duringCount++;
        setResult(RESULT_OK,new Intent());
        finish();
      }	
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{	super.onCreate(savedInstanceState);
		String TAG = TAG_S("onCreate");
		util.Log_i_BEGIN(TAG);
			
		// Blocks time sync while a contact is being created. settings.onResume clears the flag
		// again.
		enabled.tsync_blocked = true;
    screenshot.prep(this);
		setContentView(R.layout.settings_cre_con);

    util.ClrSyncTxt();
    util_disp.Title(this);
		util.ClickerCancel(this);
		util.ClickerCreate(this);
		// screenshot.curTitle runs before util.fCurTitle is shown as the target group.
		screenshot.curTitle(); // currently selected group for new contact ...
		util_disp.SetTextView(this,R.id.group_name, util.fCurTitle);
	}

	@Override
	protected void onResume()
	{	super.onResume();
		String TAG = TAG_S("onResume");
    util.Log_i_BEGIN(TAG);
    screenshot.start();
	  util.Log_i_END(TAG);
	}

	@Override
  public void onConfigurationChanged(Configuration newConfig)
	{	super.onConfigurationChanged(newConfig);
    String TAG = TAG_S("onConfigurationChanged");
		util.Log_i(TAG,"");
  }
  
  @Override
	protected void onDestroy()
  { super.onDestroy();
    String TAG = TAG_S("onDestroy");
    util.Log_i(TAG,"");
  }
  
}
