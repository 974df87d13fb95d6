/*
 * A background thread that loops forever, polling enabled flags every 500 ms. It waits until a
 * session, screenshot or operation starts. During a screenshot it refreshes the screenshot while
 * duringCount is 0; during an operation it cycles the count of the current account's toggle to
 * make its counter blink; during a session it reports progress and flips tsync_blink while a time
 * sync runs. It then clears tsync_blink and waits again.
 */
package com.belbelor.android;

import com.belbelor.SDK_util;
import com.belbelor.account;
import com.belbelor.enabled;
import com.belbelor.syerror;
import com.belbelor.uiapp;

public class sync_blink extends Thread implements syerror
{
  private static final String TAG_C = "com.belbelor.android.sync_blink";
	
  private static String TAG_S(String where){return TAG_C + "." + where;} 

  private final int PP_INIT = -2;

  private int pattern;
  
  private void stepPattern()
  {
    // pattern cycles -2, -3, -4, -5, -6 and then back to -2.
    if(--pattern < -6) pattern = PP_INIT;
  }

  /**
   * Returns the index of the entry that matches util.fCurAcc among tTb.length - 2 accounts, e.g.
   * indexes 0 to 2 for a length of 5, or -1 when any is set, no table exists or nothing matches.
   */
  private int CurN()
  {
    int n;
	
	if(util.fCurAcc.any)
	  n = -1;
	else if(settings_ds.tTb != null)
	{
      int len = settings_ds.tTb.length - 2;

	  for(n=0;n<len;n++)
	  {
		account acc = new account(settings_ds.dEnt,n);
		if(acc.eq(util.fCurAcc)) break;
	  }
	
	  if(n >= len) n = -1;
	}
	else
	  n = -1;

    return n;
  }
	  
  private void CounterDots(int n)
  {
	if(settings_ds.tTb != null)
	{
      int len = settings_ds.tTb.length - 2;
      if(n < len)
      {
        // Account n is shown on toggle n+1 of the table.
        TToggle tt = settings_ds.tTb[n+1];
        if(tt != null)
        {
          tt.count = pattern;
          stepPattern();
          main_util.UpdCounters();
        }
      }
    }
  }

  public void run()
  {
    String TAG = TAG_S("run"); 
	while(true)
	{
	  enabled.tsync_blink = false;
	  
	  main_util.UpdTSyncOffs();

	  SDK_util.Log_t(TAG,"wait");

	  while(true) 
	  {
	    if(enabled.duringSession) break;
	    if(enabled.duringScreenshot) break;
		if(enabled.duringOp()) break;
		try{sleep(500);}catch(InterruptedException e) {}
      }

	  SDK_util.Log_t(TAG,"blink (go)");

	  while(enabled.duringScreenshot)
	  {
        try{sleep(500);}catch(InterruptedException e) {}
        // The screenshot is refreshed only while duringCount is 0.
        if(enabled.duringCount == 0) 
        {
    	  main_util.UpdScreenShot();
    	  SDK_util.Log_t(TAG,"duringScreenShot");
        }
	  }
	  
	  if(enabled.duringOp())
	  {
        pattern = PP_INIT;
        
 	    int n = CurN();
	    SDK_util.Log_t(TAG,"n=" + n);

	    // With n at -1 no dots are drawn; duringOp is checked again after the sleep so the count
	    // is not changed once the operation has ended.
	    while(n >= 0 && enabled.duringOp())
	    {
          try{sleep(500);}catch(InterruptedException e) {}
          if( ! enabled.duringOp()) break;
          CounterDots(n);
	    }
	  }
	  
	  while(enabled.duringSession)
	  {
        try{sleep(500);}catch(InterruptedException e) {}
		if(enabled.duringConCleanup) uiapp.fReporting.ReportCleanup(0,0,0);
		if(enabled.duringConInsert ) uiapp.fReporting.ReportInsert(0,0,0);
		if(enabled.duringConDelete ) uiapp.fReporting.ReportDelete(0,0,0);
        if(enabled.duringTSync)
        {
          enabled.tsync_blink = ! enabled.tsync_blink;
    	  main_util.UpdTSync();
        }
	  }
	}
  }

}
