/*
 * Lets the user type a new account name and create it through the first data store's interface.
 * onCreate pre-fills the name from uiapp.fAcc, falling back to setup.subPkgName. The Create button
 * stores the trimmed text in uiapp.fAcc and calls CreAccount. The screen closes only when
 * CreAccount returns true.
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

import com.belbelor.R;
import com.belbelor.SDK_def;
import com.belbelor.SDK_util;
import com.belbelor.actives;
import com.belbelor.dat_entry;
import com.belbelor.datastore;
import com.belbelor.setup;
import com.belbelor.uiapp;

public class settings_account extends Activity implements View.OnClickListener
{
  EditText t_edit;
  Button   t_create,t_cancel;
  public static Activity fA = null;
  
  /**
   * Returns true only after CreateAccount has been called. For a name that already exists
   * (compared ignoring case) or an empty name, it shows a dialog and returns false, so the screen
   * stays open.
   */
  private boolean CreAccount()
  { 
  	String question = util.RS(this, R.string.creaccount_question); 
		CharSequence[] items = new CharSequence[1];
	  String title;
	  items[0] = getText(R.string.ok);
		
		boolean fnd = false;
		dat_entry[] dEnt = datastore.fDB[0].accounts;
		int len = 0;
		// The entry count comes from the first entry's value array. A null accounts array gives 0,
		// so nothing is found.
		if(dEnt!=null) 
			len = dEnt[0].value.length;
		for(int i=0; i<len; ++i)
		{ String nm = actives.DatNm(dEnt,i,true);
			fnd = uiapp.fAcc.equalsIgnoreCase(nm); // case independent!
			if(fnd) break;
		}
		
		if(fnd)
			title = util.RS(this, R.string.creaccount_already); // only display title
		else
		if(! uiapp.fAcc .equals(""))
		{	  main_util.CheckEngineConnected(this, true, true);
		  System.out.println("cre="+SDK_util.Apo(setup.pkgName));
			datastore.fDB[0].ai.CreateAccount(uiapp.fAcc, "", setup.pkgName, SDK_def.Color_DKGREEN); 
			return true;
		}
		else
			title = util.RS(this, R.string.creaccount_empty);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Both placeholders %s1 and %s3 are replaced with the quoted name.
		title = title.replace("%s1", SDK_util.Apo(uiapp.fAcc));
		title = title.replace("%s3", SDK_util.Apo(uiapp.fAcc));
		builder.setCustomTitle(util.DialogTitle_M(this, title));
		builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() 
		{ public void onClick(DialogInterface dialog, int item)
	  	{ dialog.dismiss();
	  }	});
		AlertDialog alert = builder.create();
		alert.show();  	
		return false;
  }
	
	
	@Override
	public void onClick(View v)
	{ if(v==t_create)
  	{	uiapp.fAcc = util.EditText_CutSP(t_edit);
			if(CreAccount())
			{ setResult(RESULT_OK,new Intent());
	  		finish();
  	} }
    else if(v==t_cancel)
    { setResult(RESULT_OK,new Intent());
    	finish();
    }		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{	super.onCreate(savedInstanceState);
		fA = this;
		setContentView(R.layout.settings_account);
		main_util.CheckEngineConnected(this, true, true);
		if(uiapp.fAcc.equals("")) uiapp.fAcc = setup.subPkgName;
	  util_disp.Title(this);
	  util.SyncIcon(this);
    t_edit   = util_disp.SetEditText(this, R.id.new_account, uiapp.fAcc);
	  t_create = (Button)util.Clicker(this, R.id.create);
	  t_cancel = (Button)util.Clicker(this, R.id.cancel);
	}
}
