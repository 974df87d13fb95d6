/*
 * Drives an automated screenshot run: set_active resets the step counter, and each call to next
 * opens the next screen in a fixed list of 31 steps, building the PNG file name from prefix,
 * locale, screen name and mode. A shown screen is expected to call prep, start and doit in that
 * order. prep switches to the run's locale and turns on the root view's drawing cache. start arms
 * one capture, and doit writes the cached bitmap to /sdcard/screenshots and calls next. All of
 * this shares static state (fA, fV, fS, shotN, fLoc), so only one run and one file can be in
 * progress at a time.
 */
package com.belbelor.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.belbelor.R;
import com.belbelor.SDK_util;
import com.belbelor.account;
import com.belbelor.dat_entry;
import com.belbelor.datastore;
import com.belbelor.enabled;
import com.belbelor.setup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

// screenshot

public class screenshot
{

private final static String TAG_C = "com.belbelor.android.screenshot";
private static  String TAG_S( String s ) { return TAG_C + "." + s; }


public static final String URL()	{ return util.RS( fA, R.string.scs_url  ); }
public static final String USR()	{ return util.RS( fA, R.string.scs_usr  ); }
public static final String LIC()	{ return util.RS( fA, R.string.scs_lic  ); }
public static final String PROF()	{ return util.RS( fA, R.string.scs_prof ); }
public static final String GMAIL()	{ return util.RS( fA, R.string.scs_gmail ); }

private static Activity		fA;
public  static View			fV;
private static boolean		fActive	= false;
private static boolean		fPrep	= false;
private static int			shotN	= 0;
private static String		fS, fPrefix = "";
private static String		fLoc	= "de";

public static  int       	mode= 0;

private static Locale		lo_default = Locale.getDefault ();

// --------------------------------------------------------------

public static void set_active() { fActive = true; shotN = 0; fLoc = "de"; String p = setup.subPkgName;
                                  // Starts a run at step 0 in the first locale. Only the listed
                                  // sub-packages give a file-name prefix; any other package gives
                                  // none.
                                  fPrefix = "";
                                  if( p.equals( "synthesis_lite" ) )
                                    fPrefix = "lite";
                                  else
                                  if( p.equals( "synthesis_cal" ) )
                                    fPrefix = "cal";
                                  else
                                  if( p.equals( "synthesis_std" ) )
                                    fPrefix = "std";
                                  else
                                  if( p.equals( "lorlenex" ) || p.equals( "qaleido" )  )
                                    fPrefix = p;
                                  // The underscore is added only when a prefix was set, so "lite"
                                  // becomes "lite_" and an empty prefix stays empty.
                                  if( ! SDK_util.empty( fPrefix ) )
                                    fPrefix += "_";
                                }
/**
 * Both the run flag and the global enabled.screenshot switch must be on; either one alone blocks
 * prep, start, curTitle and doit.
 */
public static boolean active() { return ( fActive && enabled.screenshot ); }


// --------------------------------------------------------------

private static void AGoto( Activity activity, Class<?> cl, int newActivity, final String fileName, int aMode )
{
boolean		ok = cl != null;

if( ok )
  {
  mode = aMode;
  // For example, prefix "lite_", locale "de", fileName "tasks" and mode 1 give
  // "lite_de_tasks_1.png"; mode 0 adds no suffix, giving "lite_de_tasks.png".
  fS = fPrefix + fLoc + "_" + fileName + (mode > 0 ? ( "_" + mode ) : "") + ".png";
  ok = menu.AGoto( activity, cl, newActivity, false );
  }
// A null class or a failed launch skips this step by moving straight to the next one, so a missing
// screen never stalls the run.
if( ! ok ) next( activity );
}

private static void AGoto( Activity activity, Class<?> cl, int newActivity, final String fileName )
{
AGoto( activity, cl, newActivity, fileName, 0 ); 
}



private static void AGoto( Activity activity, int db, int aMode )
{
datastore	ds = datastore.fDB[db];

// The datastore's settings screen is used only if the datastore is accessible and the mode is not
// negative; otherwise the null class makes the step skip itself, which is how m = -1 removes step
// 8.
AGoto( activity, ( ds.accessible && aMode >= 0       ) ? ds.settings_class : null, 4, "ds_" + ds.dsName, aMode );
}

private static void AGoto( Activity activity, int db )
{
AGoto( activity, db, 0 ); 
}

public static void next( Activity activity )
{
String		TAG = TAG_S( "next" );
SDK_util.Log_t( TAG, "shotN=" + shotN );


// ----- main -----

Class<?>	cl_main = enabled.IsPRO() ? setup.main_pro_class : main.class;

// ----- categories -----

Class<?>	cl_cat = datastore.fDB[1].accessible ? setup.categories_class : null;

// ----- Astrid -----

int			m = enabled.astridAllowed ? 1 : -1;

// Post-increment: shotN already points at the following step while the current screen is shown, so
// doit's later call to next moves on to it.
switch( shotN++ )
  {
  case  0: AGoto( activity, cl_main,                  1, "main"   ); break;
  case  1: AGoto( activity, about.class,              8, "about"  ); break;
  case  2: AGoto( activity, settings.class,           2, "settings" ); break;
  case  3: AGoto( activity, settings_srv.class,       3, "settings_srv" ); break;
  case  4: AGoto( activity, 0    );   break;
  case  5: AGoto( activity, 0, 1 );   break;
           
  case  6: AGoto( activity, 1    );   break;
  case  7: AGoto( activity, 2    );   break;
  case  8: AGoto( activity, 2, m );   break;
  case  9: AGoto( activity, 3    );   break;
  case 10: AGoto( activity, 4    );   break;
  case 11: AGoto( activity, 5    );   break;
  case 12: AGoto( activity, 6    );   break;
  case 13: AGoto( activity, 7    );   break;
           
  case 14: AGoto( activity, setup.settings_tsync_class, 9,  "settings_tsync" ); break;
  case 15: AGoto( activity, setup.settings_tsyncD_class,10, "settings_tsyncD" ); break;
  case 16: AGoto( activity, setup.log_class,            7,  "log" ); break;
  case 17: AGoto( activity, setup.log_details_class,    7,  "log_details" ); break;
           
  case 18: AGoto( activity, setup.reg_class,            5,  "registration" ); break;
           
  case 19: AGoto( activity, setup.profiles_class,       6,  "profiles" ); break;

  case 20: AGoto( activity, cl_cat,                    11,  "settings_cat" ); break;

  case 21: AGoto( activity, setup.tasks_class    ,     17,  "tasks" ); break;
  case 22: AGoto( activity, setup.tasks_class    ,     17,  "tasks", 1 ); break;
  case 23: AGoto( activity, setup.tasks_edit_class,    18,  "tasks_edit" ); break;
  case 24: AGoto( activity, setup.notes_class    ,     19,  "notes"  ); break;
  case 25: AGoto( activity, setup.notes_class    ,     19,  "notes", 1  ); break;
  case 26: AGoto( activity, setup.notes_edit_class,    20,  "notes_edit"  ); break;
  case 27: AGoto( activity, settings_groups.class,     12,  "groups" ); break;
  case 28: AGoto( activity, settings_cre_con.class,    13,  "cre_con" ); break;
  case 29: AGoto( activity, setup.cre_cal_class,       13,  "cre_cal" ); break;
  case 30: AGoto( activity, setup.cre_tsk_class,       13,  "cre_tsk" ); break;

  // Past step 30, the run restarts from step 0 in the next locale, de then fr then en; after en it
  // restores the device's original locale and ends the run.
  default:
    {
    if( SDK_util.eq( fLoc, "de" ) )
      { fLoc = "fr"; shotN = 0; next( activity ); } 
    else
      {
      if( SDK_util.eq( fLoc, "fr" ) )
        { fLoc = "en"; shotN = 0; next( activity ); }
      else
        { util.ChangeLocale( activity, lo_default ); fActive = false; }  
      }  
    }
  }
}



public static void prep( Activity activity )
{
if( active() )
  {
  String	TAG = TAG_S( "prep" );
  SDK_util.Log_t( TAG, "shotN=" + shotN + " / " + SDK_util.Apo( fS ) );
  // The locale of the current pass is applied to each prepared activity, which lets the same step
  // list produce one set of files per language.
  util.ChangeLocale( activity, fLoc );
  fA =  activity;
  fV =  activity.findViewById( android.R.id.content ).getRootView();
  // The drawing cache is what doit reads back as the bitmap, so doit cannot capture anything
  // unless prep has run on this view.
  fV.setDrawingCacheEnabled( true );
  fPrep= true;
  }
}    



public static void start()
{
if( active() && fPrep )
  {
  SDK_util.Log_t( TAG_S( "start" ), "" );
  // Arms exactly one capture; doit clears the flag again before writing, so later doit calls for
  // the same screen write nothing.
  enabled.duringScreenshot = true;
  fPrep   = false;
  }
}


public static void curTitle()
{
if( active() )
  {
  dat_entry[]	fGrp = util.Get_Groups( null );
  int			len  = fGrp[0].value.length;

  // Uses the first group whose column-4 value starts with "System Group: " as the current account,
  // and sets the title to the scs_gmail string plus that account's type in parentheses.
  for( int i=0; i<len; i++ )
    if( SDK_util.SameBegin( fGrp[4].value[i], "System Group: " ) )
      {
      util.fCurAcc = new account( fGrp, i, true, false );
      util.fCurTitle	= util.RS( fA, R.string.scs_gmail ) + "\n" + SDK_util.Parans( util.fCurAcc.type );
      break;
      }
  }
}


// this method can only handle one bitmap file at a time

public static void doit(  )
{
if( active() )
  if( fV != null )
    {
    String	TAG = TAG_S( "doit" );
    Bitmap	bm = fV.getDrawingCache();

SDK_util.Log_t( TAG, "bm=" + ( bm != null ) + SDK_util.ApoSl( "file", fS ) );
    if( bm != null )
      {
      boolean	b = enabled.duringScreenshot;
      if( b )
        {
        // Cleared before the file is written, so a repeated doit, or a failed write, cannot save
        // this screen twice.
        enabled.duringScreenshot = false;
        try {
          File		f = new File("/sdcard/screenshots");
          f.mkdir();
          FileOutputStream	o = new FileOutputStream( "/sdcard/screenshots/" + fS );
          bm.compress( Bitmap.CompressFormat.PNG, 100, o );
          o.close();
          } 
        catch( IOException e )
          { e.printStackTrace(); }
        // The check uses shotN before advancing: when it is 0, the current activity is left open;
        // otherwise it is finished with RESULT_OK after the next screen has been launched.
        b = shotN == 0;
        next( fA );
        if( ! b )
          { fA.setResult( Activity.RESULT_OK, new Intent() ); fA.finish(); }
SDK_util.Log_t( TAG, "done" );
        }
      }
    }    
}

}
