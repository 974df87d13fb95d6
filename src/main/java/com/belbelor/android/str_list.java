/*
 * Copies every row of a Cursor into a list of string arrays, one array of len column values per
 * row, so the data can be walked after the query. Callers step through the rows with SStep and
 * read the current row with Dat, DatI and DatL. The query constructor runs a ContentResolver
 * query, appending iID to the URI when given, and logs all rows when tag is non-empty.
 */
package com.belbelor.android;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.belbelor.SDK_util;
import com.belbelor.uiapp;

import java.util.ArrayList;
import java.util.ListIterator;

public class str_list {

  public boolean first = true;
	
  protected ArrayList<String[]> hd = new ArrayList<String[]>(); 
  protected ListIterator<String[]> g = null;
  protected String sInfo = "";
  public   int len = 0;
  public   String[] cN = null;
  public   String[] sA = null;
  public   int n = 0;
  public   int cnt = 0;
  
  public str_list(Cursor cur){assign(cur);}
  
  public str_list (Context c, String tag, Uri u, String iID, String[] proj, String sel){assign(c,tag,u,iID,proj,sel,null);}
  
  private void assign(Cursor cur)
  {
	if(cur != null)
	{
	  cur_util cu = new cur_util(cur);
	  
	  len = cu.cur.getColumnCount();
	  cN = cu.cur.getColumnNames();

	  while(cu.CStep())
	  {
	    sA = new String[len];
	    for(int i=0;i<len;i++) sA[i] = cu.Dat(i);
	    hd.add(sA);
	  }
	  
	  // Reset so Dat sees no current row until SStep has been called.
	  sA = null;
	}
  }
  
  protected void assign(Context c, String tag, Uri u, String iID, String[] proj, String sel, String ord)
  {
    Uri uri = iID == null ? u : Uri.withAppendedPath(u,iID);
	assign(c.getContentResolver().query(uri,proj,sel,null,ord));
    disp(tag);
  }
  
  /**
   * The first call, or any call after first is set to true again, restarts at the first row with n
   * at 0, so n counts the rows returned, starting at 1; once the rows run out it returns false and
   * sA keeps the last row.
   */
  public boolean SStep()
  {
	if(first)
	{
	  g = hd.listIterator();
      n = 0;
	  first = false;
	}
	
	boolean ok = g.hasNext(); 
	if(ok)
	{
	  sA = g.next();
	  n++;
	}
	
	return ok;
  }
  
  public void disp(String tag)
  {
    if(SDK_util.empty(tag)) return;
    String s = SDK_util.Combine(tag, " ", sInfo);
    uiapp.du.DebugBlock(s);
    // Setting first makes the logging walk start from the first row.
    first = true;
    while(SStep())
    {
      String s0 = "i=" + n;
      for(int i=0;i<len;i++) s0 += SDK_util.ApoSP(sA[i]);
      uiapp.du.DebugExotic(s,s0);
    }
    uiapp.du.DebugEndBlock(s);
  }
  
  public String Dat(int index)
  {
	// An index outside 0 to len-1, or no current row, gives an empty string before empS_E is
	// applied.
	String s = (sA == null || index < 0 || index >= len) ? "" : sA[index];  
	return SDK_util.empS_E(s);
  }

  public int DatI(int index)
  {
	return SDK_util.atoi(Dat(index));
  }

  public long DatL(int index)
  {
	return SDK_util.atol(Dat(index));
  }
  
}
