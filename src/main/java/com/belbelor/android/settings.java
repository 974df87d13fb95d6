/*
 * Drives the main settings screen, which has one row per data store plus rows for the server and
 * for time sync. onCreate builds the server summary text and registers click listeners. onResume
 * refreshes each row from datastore.fDB and clears the highlight left by the last click. onClick
 * either flips a store's enabled flag or opens a sub-screen. While enabled.duringSession is set,
 * toggles are reverted and a dialog is shown instead. The static fA exposes the live instance from
 * onCreate until onDestroy.
 */
package com.belbelor.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.belbelor.R;
import com.belbelor.SDK_util;
import com.belbelor.datastore;
import com.belbelor.enabled;
import com.belbelor.profile;
import com.belbelor.setup;

///////////////////////
///       SETTINGS   //
///////////////////////

public class settings extends Activity implements View.OnClickListener
{
	private final static String TAG_C="com.belbelor.android.settings";
	/**
	 * Builds a per-method log tag, e.g. "com.belbelor.android.settings.onClick".
	 */
	private static String TAG_S(String n) { return TAG_C+"."+n; } // s: TAG_C, any: TAG_S

  // srv
  private LinearLayout t_set_srv_blk;
  /**
   * Receives the sel_color highlight in onClick before navigation, and is reset to white in
   * onResume.
   */
  private ImageButton  t_set_srv_sel;
  // t_sync
  private LinearLayout t_set_tsync_blk;
  private ImageButton  t_set_tsync_sel;

  /**
   * Set in onCreate and cleared in onDestroy, so it is non-null only while this screen exists.
   */
  public static Activity fA = null;

  /**
   * When ignore is true (a session is running), the toggle is forced back to ds.enabled and
   * nothing is stored. Otherwise the new state is saved to the profile DB and setup.askDB_Disabled
   * is reset to 0.
   */
  private void ToggleChecker(View v, datastore ds, boolean ignore)
  { if(ignore)
    ((ToggleButton)v).setChecked(ds.enabled);
  else
  { ds.enabled = ((ToggleButton)v).isChecked();
    util.UpdateProfile_DB(this); setup.askDB_Disabled = 0;
  }
  }
  /**
   * Shows a one-item OK dialog telling the user a session is running. onKey returns true for every
   * key, so all keys are consumed and Back closes the dialog.
   */
  private void DuringSync()
  { CharSequence[] items = new CharSequence[1];
    items[0] = getText(R.string.ok);
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    String title = util.RS(this, R.string.during_session);
    builder.setCustomTitle(util.DialogTitle_M(this, title));
    builder.setSingleChoiceItems(items, 1, new DialogInterface.OnClickListener()
    { public void onClick(DialogInterface dialog, int item)
      { dialog.dismiss();
      }
    });
    builder.setOnKeyListener(new DialogInterface.OnKeyListener()
    { @Override
      public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
      { if(keyCode==KeyEvent.KEYCODE_BACK) dialog.dismiss(); return true; }
    });
    AlertDialog alert = builder.create();
    alert.show();
  }

	@Override
	public void onClick(View v)
	{
		String TAG = TAG_S("onClick");
		if(v==findViewById(R.id.done))
    { menu.AFinish(this);
    }
		else
		{ boolean durS = enabled.duringSession;
      // This branch is checked before the session test, so the server screen opens even while a
      // session runs.
      if(v==t_set_srv_blk || v==t_set_srv_sel)
      { t_set_srv_blk.setBackgroundResource(R.color.sel_color);
        t_set_srv_sel.setBackgroundResource(R.color.sel_color);
        t_set_srv_sel.setImageResource(R.drawable.to_right_focus);
      	menu.AGoto(this, settings_srv.class, 3,false);
      }
      else
      { for(int i=0; i<datastore.fDB.length; ++i)
        { datastore ds = datastore.fDB[i];
          // A toggle click is handled with the durS flag. With no session it returns at once.
          // During a session it breaks to the dialog below.
          if(v==findViewById(ds.id_set_on))
          { ToggleChecker(v, ds, durS); if(!durS) return; break;
          }
          else if(v==findViewById(ds.id_set))
          { if(durS) break;
            try
            { menu.AGoto(this, ds.settings_class, 4,false);
            }
            catch(Exception ex) { util.Log_i(TAG, SDK_util.Apo("err", ex.getMessage())); }
            return;
        } }
        // Also catches clicks that matched no store, such as the time-sync row, so time sync
        // cannot open during a session.
        if(durS) { DuringSync(); return; }
        // The time-sync screen opens only when no time sync is running and
        // setup.settings_tsync_class is non-null.
        if( (v==t_set_tsync_blk || v==t_set_tsync_sel) && ! enabled.duringTSync)
        { Class<?> cl = setup.settings_tsync_class;
          util.Log_i(TAG,"cl="+cl);
          if(cl!=null)
          { t_set_tsync_blk.setBackgroundResource(R.color.sel_color);
            t_set_tsync_sel.setBackgroundResource(R.color.sel_color);
            t_set_tsync_sel.setImageResource(R.drawable.to_right_focus);
            menu.AGoto(this, cl, 9,false);
          }
    } } }
  }

 	public void ACCOUNT_SETUP()
  { System.out.println("ACCOUNT SETUP");
  }

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{	super.onCreate(savedInstanceState);// Calls onCreate of predecessor
    String TAG = TAG_S("onCreate");
    util.Log_i_BEGIN(TAG);

    fA = this;

    screenshot.prep(this);
    setContentView(R.layout.settings);
    util_disp.Title(this);
    util.ClrSyncTxt();

    profile.GetProfile();
    // With both flags set, the text reads URL, user, password, followed by ", ... ", and is then
    // passed through SDK_util.Parans.
    String s = "";
    if(enabled.disp_serverURL)
      s+=util.RS(this, R.string.srv_set_url)+", ";
    s+=util.RS(this, R.string.srv_set_usr)+", "+
       util.RS(this, R.string.srv_set_pwd);
    if(enabled.disp_diagnosis)
      s+=", ... ";
    util_disp.SetTextView(this, R.id.settings_server_info, SDK_util.Parans(s));

    t_set_srv_blk  = (LinearLayout)findViewById(R.id.set_srv_blk);
    t_set_srv_sel = (ImageButton) findViewById(R.id.set_srv_sel);
    t_set_tsync_blk  = (LinearLayout)findViewById(R.id.set_tsync_blk);
    t_set_tsync_sel = (ImageButton) findViewById(R.id.set_tsync_sel);

    // click
    util.ClickerDone(this);
    util.Clicker(this, R.id.set_srv_blk);
    util.Clicker(this, R.id.set_srv_sel);
    for(int i=0; i<datastore.fDB.length; ++i)
    { datastore ds = datastore.fDB[i];
      // Stores that are not accessible get no listeners and are forced to disabled, so a stale
      // enabled flag cannot survive.
      if(util.accessible(i))
      {	util.Clicker(this, ds.id_set_on);
        util.Clicker(this, ds.id_set);
      	util.BlkWidth(this, ds.id_set_mode, 100);
      }
    	else
        ds.enabled = false;
    }
    // The time-sync row is clickable only when a target class exists, which matches the arrow set
    // in onResume.
    if(setup.settings_tsync_class!=null)
    { util.Clicker(this, R.id.set_tsync_blk);
      util.Clicker(this, R.id.set_tsync_sel);
    }

    util.BlkWidth(this, R.id.set_srv_align,   195);
    util.BlkWidth(this, R.id.tsync_align, 195);

		util.Log_i_END(TAG);
  }

  /**
   * A store's block is shown only when it is both accessible and visible. The toggle is hidden for
   * stores that are always enabled, and its checked state is copied from ds.enabled.
   */
  private void DSSet_View(int i)
  { datastore ds = datastore.fDB[i];
    boolean accs = util.accessible(i);
    boolean vis  = accs && ds.visible;
    util_disp.VisibleGone(this, ds.id_set_block, vis);
    if(vis)
    { util_disp.Visible(this, ds.id_set_icon, ds.draw_icon, accs);
      util_disp.VisibleGone(this, ds.id_set_on, accs && ! ds.enabledAlways);
      String nm = util.RS(this, ds.id_dispNm);
      if(!accs)
      	nm = SDK_util.Parans(nm); // not yet accessible
      util.ActiveTextView(this, ds.id_set_name, nm, accs, Color.BLACK);
      if(accs)
      { ToggleButton tb = (ToggleButton)findViewById(ds.id_set_on);
        tb.setChecked(ds.enabled);
      }
      ImageButton ib = (ImageButton)findViewById(ds.id_set);
      if(!accs)
      	ib.setImageResource(R.drawable.to_right_off);
    }
  }

  @Override
	protected void onResume()
	{	super.onResume();
	  String TAG = TAG_S("onResume");
    util.Log_i_BEGIN(TAG);

    util.ButColor(this, R.id.done);
    util.SyncIcon(this);

    util_disp.VisibleGone(this,R.id.profile_name,  setup.profiles_class!=null);
    if(setup.profiles_class!=null)
    util_disp.SetTextView(this,R.id.profile_name, util.CurProfName());

    // t_sync
    util.TSyncIcon(this);
    util_disp.VisibleGone(t_set_tsync_blk, enabled.tsync_avail);
    util_disp.Visible(this,R.id.tsync_icon, setup.tsync_icon, enabled.tsync_avail);
    // Undoes the sel_color highlight that onClick set before leaving, so returning to this screen
    // shows no selected row.
    t_set_srv_blk   .setBackgroundResource(R.color.white);
    t_set_srv_sel   .setBackgroundResource(R.color.white);
    util.SetArrow(t_set_srv_sel,true);
    t_set_tsync_blk  .setBackgroundResource(R.color.white);
    t_set_tsync_sel .setBackgroundResource(R.color.white);
    util.SetArrow(t_set_tsync_sel,setup.settings_tsync_class!=null);

    for(int i=0; i<datastore.fDB.length; ++i)
      DSSet_View(i);

    // In screenshot mode the four store blocks are hidden after DSSet_View has set them.
    if(screenshot.active())
    { util_disp.VisibleGone(this,R.id.set_sms_block,false);
      util_disp.VisibleGone(this,R.id.set_raw_block,false);
      util_disp.VisibleGone(this,R.id.set_files_block,false);
      util_disp.VisibleGone(this,R.id.set_docs_block,false);
    }

    // Clears the block that settings_cre_con sets in its onCreate.
    enabled.tsync_blocked = false;
    util.NextTime();

    screenshot.start();
	  util.Log_i_END(TAG);
	}

  @Override
  protected void onDestroy()
  { super.onDestroy(); fA = null;
	  String TAG = TAG_S("onDestroy");
    util.Log_i_END(TAG);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu m)
  { super.onCreateOptionsMenu(m);
    return menu.onCreateOptionsMenu(m);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  { super.onOptionsItemSelected(item);
    // The 2 passed to menu.onOptionsItemSelected tells this screen apart from the others that
    // share the menu helper.
    return menu.onOptionsItemSelected(this, item,2);
  }

}
