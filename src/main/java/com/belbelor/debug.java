/*
 * Logging helper that tags each message with a database name, phase letters and an optional
 * context name, then passes it to SDK_util or JCallback64. Without a callback it makes its own
 * DB_Callback with dbgFlags -1, so debug output is on. DebugDB follows the routine names:
 * StartDataRead and StartDataWrite set the phase flags before logging, and EndDataRead and
 * EndDataWrite clear them after, so the start and end lines carry the phase letter too. The block
 * helpers prefix the tag with "-" unless opened is true.
 */
package com.belbelor;

import java.io.PrintWriter;
import java.io.StringWriter;

public class debug implements SDK_def, syerror, sync_dbapidef
{ 
  public long fID = 0;
  public DB_Callback fCB;   /* may have SDK structure: cContext/mContext/sContext */
  public long fKey = 0;
  public String fCName = "";
  
  public boolean fDBG;
  protected String fMyDB;
  protected long fThisCB;
  protected boolean duringRead = false;
  protected boolean duringWrite = false;
  protected boolean duringEnd = false;
  
  public debug(String myDB)
  { 
	assign(myDB,null);
  }

  public debug(String myDB, DB_Callback aCB)
  {
    assign(myDB,aCB);
  }
  
  private void assign(String myDB, DB_Callback aCB) {
	fMyDB = myDB;
	fCB = aCB;
	
	// fThisCB is 0 when no callback is given, and the console-output defaults below depend on
	// that.
	fThisCB = ( aCB==null ? 0 : aCB.thisCB );
	if (fCB==null) {
		fCB = new DB_Callback();
		fCB.dbgFlags = -1;
	};
	// Debugging is on when any flag bit is set or console debugging is enabled globally.
	fDBG = fCB.dbgFlags!=0 || enabled.cons_dbg;
  }

  /**
   * For example, during a write with fCName "x" the tag is fMyDB + ApoSP("W") + " " + Parans("x");
   * EndDataWrite sets duringEnd and nothing in this class clears it, so "E" stays on later tags.
   */
  private String DB_Nm()
  { 
	String v = "";
	if (duringRead) v += "R";
	if (duringWrite) v += "W";
	if (duringEnd) v += "E";
	String s = fMyDB;
	if (!SDK_util.empty(v)) s += SDK_util.ApoSP(v);
	if (!SDK_util.empty(fCName)) s += " " + SDK_util.Parans(fCName);
	return s;
  }

public void DebugDBE(String routine, boolean isExotic, String txt)
  { 
	if (isExotic) DebugExotic(routine,txt);
	else DebugDB(routine,txt); }

  public void DebugDB(String routine, String txt, boolean aCons)
  { 
	if (SDK_util.eq(routine,"StartDataRead")) duringRead = true;
	else if (SDK_util.eq(routine,"StartDataWrite")) duringWrite = true;
	// The callback handle is passed only when dbgFlags is non-zero; otherwise 0 goes out.
	long aCB = fCB.dbgFlags==0 ? 0 : fThisCB;
	SDK_util.DebugDB(aCB,DB_Nm(),routine,txt,aCons);
	if (SDK_util.eq(routine,"EndDataRead")) duringRead = false;
	else if (SDK_util.eq(routine,"EndDataWrite")) {
			 duringWrite = false;
			 duringEnd = true; };
  }

  public void DebugDB(String routine, String txt)
  { 
	// By default it writes to the console only when there is no callback handle and the flags are
	// non-zero, which is the case of the callback the constructor makes itself.
	DebugDB(routine,txt,(fThisCB==0 && fCB.dbgFlags!=0)); }

  public void DebugDBC(String routine, String txt)
  { 
    DebugDB(routine,txt,true); }

  /**
   * DebugDBCX always logs and uses enabled.aDBG only to choose console output, while DebugDBX logs
   * nothing unless aDBG is set.
   */
  public void DebugDBCX(String routine, String txt)
  {
    DebugDB(routine,txt,enabled.aDBG); }

  public void DebugDBX(String routine, String txt, boolean aCons)
  { 
    if (enabled.aDBG) DebugDB(routine,txt,aCons); }

  public void DebugDBX(String routine, String txt)
  { 
    if (enabled.aDBG) DebugDB(routine,txt); }

  /**
   * The whole stack trace is sent through DebugDB as one message.
   */
  public void DebugStack(String routine, Throwable e) {
	  final StringWriter result = new StringWriter();
	  final PrintWriter printWriter = new PrintWriter(result);
	  e.printStackTrace(printWriter);
	  String stackTrace = result.toString();
      DebugDB(routine,stackTrace);
  }

  public void DebugExotic(String routine, String txt, boolean aCons)
  { long aCB;
    aCB = ( fCB.dbgFlags==0 ? 0 : fThisCB);
	SDK_util.DebugExotic(aCB,DB_Nm(),routine,txt,aCons); }

  public void DebugExotic(String routine, String txt)
  { 
	// Exotic messages go to the console only when the flags are exactly -1, which is stricter than
	// DebugDB's test for non-zero.
	DebugExotic(routine,txt,(fThisCB==0 && fCB.dbgFlags==-1)); }

  public void DebugContext(String routine, boolean aCons)
  { 
	String txt = SDK_util.Ass("cC",fCB.cContext)+SDK_util.AssSl("mC",fCB.mContext)+SDK_util.AssSl("sC",fCB.sContext)+" / flags="+SDK_util.HexStr(fCB.dbgFlags)+" / aCB="+SDK_util.HexStr(fThisCB)+" / context="+fID;
	DebugDB(routine,txt,aCons); }

  /**
   * Logs the quoted rules followed by " n=0" and always returns 0.
   */
  public int Debug_n0(String routine, String rules)
  { 
	String txt = SDK_util.Apo(rules) + " n=0";
	DebugDB(routine,txt);
	return 0; }

  /**
   * Wraps the tag in an HTML span with class "remote".
   */
  protected String Green(String tag)
  { return "<span class=\"remote\">" + tag + "</span>";	}

  public void DebugBlock(String tag)
  { 
	DebugBlock(tag,"");}
  
  public void DebugBlock(String tag, String desc)
  { 
	DebugBlock(tag,desc,"",false);}
  
  public void DebugBlock(String tag, String desc, String attrText, boolean opened)
  { 
	// DebugEndBlock uses the same "-" prefix rule, so a block opened with opened=false is closed
	// with the same default.
	JCallback64.DebugBlock(fThisCB,opened ? tag : "-" + tag,desc,attrText);
	if (enabled.cons_dbg) SDK_util.Log_t(">>BLOCK "+tag,desc+" "+attrText);
  }
  
  public void DebugEndBlock(String tag)
  { 
	DebugEndBlock(tag,false);}

  public void DebugEndBlock(String tag, boolean opened)
  { 
    JCallback64.DebugEndBlock(fThisCB,opened ? tag : "-" + tag);
	if (enabled.cons_dbg) SDK_util.Log_t("<<BLOCK "+tag,"");
  }

}
