/*
 * Adds the contacts-only choices to the shared data-store settings screen: photo format and
 * birthday calendar entries. The screen is tied to store index 0. DispInfo builds the entries.
 * onClick_glob shows or hides the birthday fields as the toggle changes. onClick_save stores the
 * choices and returns true when the profile must be written.
 */
package com.belbelor.android;

import android.view.View;

import com.belbelor.R;
import com.belbelor.SDK_def;
import com.belbelor.SDK_util;
import com.belbelor.android.choice.bday;
import com.belbelor.android.choice.selector_entry;
import com.belbelor.datastore;
import com.belbelor.enabled;
import com.belbelor.profile;
import com.belbelor.setup;

public class settings_contacts extends settings_ds implements SDK_def
{ 
  private final static String TAG_C="com.belbelor.android.settings_contacts";
  private static String TAG_S(String n) { return TAG_C+"."+n; } // s: TAG_C, any: TAG_S

  /**
   * Set in DispInfo. While false, onClick_glob and the birthday part of onClick_save do nothing.
   */
  private boolean bday_cal_ok  = false; // true if cal available
  private boolean bday_flag    = false; // Kon mit Anniversary ja/nein, current
  private TToggle bday_sw      = new TToggle();
  private bday    bday_choice  = new bday();
  private selector_entry photo = new selector_entry();

  private void CreBDAY()
  { new bday_cal(this,'C');
  }
  private void DelBDAY()
  { new bday_cal(this,'D');
  }
  private void UpdBDAY()
  { new bday_cal(this,'U');
  }

	@Override
	protected void onClick_glob(View v)
	{	if(bday_cal_ok)
		{	bday_flag    = bday_sw.tb.isChecked();
    	// The birthday field is shown only when the toggle is on and an option above index 0 is
    	// selected.
    	util_disp.VisibleGone(bday_choice.tField, bday_choice.sel>0 && bday_flag);
    	util_disp.VisibleGone(bday_choice.tBut  , bday_flag);
  } }

	@Override
	protected boolean onClick_save()
	{ String TAG = TAG_S("onClick_save");
    boolean write = false;
	  if(bday_cal_ok)
	  { util.Log_i(TAG, "BDAY:"+SDK_util.Ass("old", profile.withBDAY)+SDK_util.AssSl("new", bday_flag));
	    // The hours are always saved to brt.txt. Creating, deleting or updating the birthday
	    // calendar depends on how the toggle compares with profile.withBDAY.
	    setup.Set_hours_BDAY(bday_choice.Get_h(), bday_choice.sel>0);
      util.Log_i(TAG,"write"+SDK_util.ApoSP("brt",setup.hours_BDAY)+" "+bday_choice.sel);
	    SDK_util.VA_Write("brt.txt", setup.hours_BDAY, false);
	    if(bday_flag!=profile.withBDAY)
	    { profile.withBDAY = true;
	    	if(bday_flag)
	    		CreBDAY();
	      else
	      	DelBDAY();
	      profile.withBDAY = bday_flag;
	    }
	    else if(bday_flag)
	      UpdBDAY();
	  }
	  // Only a photo mode change makes this return true.
	  if(profile.photoMode!=photo.sel)
    { profile.photoMode = photo.sel;
    	write = true;
	  }
    return write;
	}

	@Override
	protected int DB_index() { isContacts=true; return 0; }

  ////////////////
  //// DISPINFO //
	////////////////

	private void AddChoiceEntry_Photo()
	{	int wdth = 183;
		photo.tTit = util.BlkView(this, R.string.photo_format,   12, wdth,  30, false,false);
  	photo.tBut = util_disp.ButtonView(this);
  	util_disp.setLayoutW(this,photo.tBut,124);
		// Items 0 to 2 are no photos, PNG and JPG, so sel holds the profile's photo mode directly.
		photo.sel = profile.photoMode;
		if(setup.buttonColor!=0) { util_disp.setH(this,photo.tBut,45); util.ButColor(photo.tBut, true); }
		CharSequence[] items = {getText(R.string.no_photos), getText(R.string.is_png), getText(R.string.is_jpg)};
		photo.AddChoiceEntry(this,fLa, R.string.photo_format, items,false);
		util.Distance(this,fLa,5);
	}

	private void WithBDAY()
	{ datastore.fDB[1].ai.Update(1,false);
    // With no birthday calendar ID, the feature is switched off and the hours string is empty
    // instead of read from brt.txt.
    if(setup.calID_BDAY==0)
      profile.withBDAY = false;
    // In screenshot mode the toggle starts off whatever the profile holds.
    boolean active = profile.withBDAY && !screenshot.active();
  	setup.hours_BDAY = setup.calID_BDAY==0 ? "" : SDK_util.VA_Read("brt.txt");
  	double  bday_h   = setup.BDAY_h(); 
  	int     bday_sel = setup.BDAY_sel(); 
  	final String TAG = TAG_S("WithBDAY");
    util.Log_i(TAG,"read"+SDK_util.ApoSP("brt",setup.hours_BDAY)+" "+bday_h+" "+bday_sel);
  	util.AddToggle(this, fLa, bday_sw , R.string.show_bday, active, 40);
  	bday_choice.AddChoiceEntry( this, fLa, bday_h, bday_sel, active);
	}

	@Override
	protected void DispInfo()
	{ fDS.intTitle = RS(R.string.phone_int);
 		// Default used when the photo entry is not added. In that case onClick_save compares
 		// profile.photoMode with 1, the PNG item.
 		photo.sel = 1;
	  if(!enabled.oldC)
	  { if(enabled.disp_photoMode)
	      AddChoiceEntry_Photo();
      // Birthday options need both the birthday feature flag and an accessible store 1.
      bday_cal_ok = enabled.cal_birthdays && datastore.fDB[1].accessible; // get flag for bday cal check
      if(bday_cal_ok)
	 		  WithBDAY();
	  }
	  if(fDS.ai.HasAccounts())
		  UpdateContactsInfo();
	}
	
}
