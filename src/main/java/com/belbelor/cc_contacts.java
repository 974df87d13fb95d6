/*
 * Static entry points that bind a contacts datastore module to a sync engine, all routed through
 * the shared module object mo, which holds the registered contexts. Module_CreateContext registers
 * the module and attaches a ContactsAccount to datastore slot 0. The data calls find the
 * per-context ac_cc object through MyContext, either by routine name or by item key, and pass the
 * work on to it. Reads go StartDataRead, ReadNextItemAsKey or ReadItemAsKey, then EndDataRead.
 * Writes go StartDataWrite, then insert, update, move or delete, then EndDataWrite.
 */
package com.belbelor;

import com.belbelor.android.CC;

import java.util.ArrayList;

public class cc_contacts implements syerror, sync_dbapidef, engine_defs, CC {

	static VAR_module mo = new VAR_module();
	
	public static short Module_CreateContext(VAR_long mContext, String moduleName, String subName, String contextName, DB_Callback mCB)
    { short rID = module.CreateContext(mo, mContext, "cc_contacts",0,R.drawable.icon1001,R.drawable.icon1001_cc,moduleName,subName,contextName,mCB);
      // Slot 0 is the one datastore's static initializer names "contacts", so the account handler
      // goes there, and it replaces whatever handler was set before.
      datastore ds = datastore.fDB[0];
      ds.ai = new ContactsAccount();
      // The new handler is updated at once, before the module context ID is returned.
      ds.ai.Update(0,false);
      return rID; }
    
    public static int Module_Version(long mContext) { return module.Version(); }
    
    public static short Module_Capabilities(long mContext, VAR_String mCapa)
    { return mo.c.Capabilities_DS(mCapa,"Example Vendor","Android ContactsContract",true); }    
    
    public static short Module_PluginParams(long mContext, String configParams, int engVersion)
    { return mo.c.PluginParams(configParams,engVersion); }
    
    public static short Module_DeleteContext(long mContext)
    { return mo.c.DeleteContext(); };
    
    /**
     * The lookup by routine name passes item key 0, and the overload below passes the key with an
     * empty routine name; both cast the result to ac_cc, so the context must have been added by
     * CreateContext below.
     */
    private static ac_cc MyContext(long aContext, String routine)
    { return (ac_cc)mo.c.MyContext(aContext,0l,routine,""); }
    
    private static ac_cc MyContext(long aContext, long aItemKey)
    { return (ac_cc)mo.c.MyContext(aContext,aItemKey,"",""); }

    public static short CreateContext(VAR_long aContext, String contextName, DB_Callback aCB, String sDevKey, String sUsrKey)
    { ac_cc ac = new ac_cc(mo.c);
      // Each new context gets its own empty fCV_hd list.
      ac.fCV_hd = new ArrayList<>();
      // mo.add stores the context and sets aContext; its status code is returned unchanged.
      return mo.add(aContext,contextName,aCB,ac);
    }

    /**
     * ContextSupport and FilterSupport share mo.Debug_n0; the boolean tells filter rules (true)
     * from context rules (false).
     */
    public static int ContextSupport(long aContext, String contextRules)
    { return mo.Debug_n0(aContext,false,contextRules); }

    public static int FilterSupport(long aContext, String filterRules)
    { return mo.Debug_n0(aContext,true,filterRules); }

    /**
     * ThreadMayChangeNow and DispItems do nothing.
     */
    public static void ThreadMayChangeNow(long aContext)
    {}
    
    public static void DispItems(long aContext, boolean allFields, String specificItem)
	{}

	/**
	 * Looks up the context with an empty routine name, as DeleteItem does.
	 */
	public static void WriteLogData(long aContext, String logData)
	{ MyContext(aContext,"").WriteLogData(logData); }

    public static short StartDataRead(long aContext, String lastToken, String resumeToken)
	{ return MyContext(aContext,"StartDataRead").StartR(); }

    public static short ReadNextItemAsKey(long aContext, ItemID aID, long aItemKey, VAR_int aStatus, boolean aFirst)
	{ return MyContext(aContext,aItemKey).ReadNext(aID,aStatus,aFirst); }

    public static short ReadItemAsKey(long aContext, ItemID aID, long aItemKey)
    { return MyContext(aContext,aItemKey).Read(aID); }

    /**
     * Unlike the other data calls, EndDataRead does not look up an ac_cc; it only reports through
     * mo.
     */
    public static short EndDataRead(long aContext)
	{ return mo.Report(aContext,"EndDataRead"); }

	public static short StartDataWrite(long aContext)
	{ return MyContext(aContext,"StartDataWrite").StartW(); }

	public static short InsertItemAsKey(long aContext, long aItemKey, ItemID aID)
	{ return MyContext(aContext,aItemKey).Insert(aID); }

	/**
	 * Only aID reaches Update; updID is not passed on.
	 */
	public static short UpdateItemAsKey(long aContext, long aItemKey, ItemID aID, ItemID updID)
	{ return MyContext(aContext,aItemKey).Update(aID); }

	public static short MoveItem(long aContext, ItemID aID, String newParentID)
	{ return MyContext(aContext,"MoveItem").Move(aID,newParentID); }

	public static short DeleteItem(long aContext, ItemID aID)
	{ return MyContext(aContext,"").Delete(aID); }

    public static short DeleteSyncSet(long aContext)
	{ return MyContext(aContext,"DeleteSyncSet").DeleteAllFields(); }

	/**
	 * Always returns LOCERR_NOTIMP (20030) and never looks up the context.
	 */
	public static short FinalizeLocalID(long aContext, ItemID aID, ItemID updID)
	{ return LOCERR_NOTIMP; }

	public static short EndDataWrite(long aContext, boolean success, VAR_String newToken)
	{ return MyContext(aContext,"EndDataWrite").EndW(success,newToken); }

	/**
	 * Drops one context from mo, whereas Module_DeleteContext goes through mo.c instead.
	 */
	public static short DeleteContext(long aContext)
	{ return mo.remove(aContext); }

}
