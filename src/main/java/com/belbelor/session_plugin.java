/*
 * Static entry points for the session side of the plugin, forwarding to the one module held in mo.
 * Module_CreateContext must run first, since the other calls dereference mo.c.
 * Session_CreateContext saves the UI debug flags, silences them unless a profile asks for logging,
 * starts session timing and registers a context. Session_DeleteContext ends timing, restores the
 * saved flags and callback, and removes the context, so the two must be paired.
 */
package com.belbelor;

public class session_plugin implements syerror,sync_dbapidef
{

/**
 * Debug flags saved when a session starts and restored when it ends.
 */
private static short   svFlags;
private static VAR_module mo = new VAR_module();

public static short Module_CreateContext (VAR_long mContext,String contextName,String pContextName,String config,DB_Callback mCB)
{
	return module.CreateContext(mo,mContext,"session_plugin",contextName,pContextName,config,mCB);
}

public static int Module_Version (long mContext)
{
	return module.Version();
}

public static short Module_Capabilities (long mContext,VAR_String capa)
{
	return mo.c.Capabilities_Session(capa,"Sample Systems AG");
}

public static short Module_PluginParams (long mContext,String config,int engVersion)
{
	return mo.c.PluginParams(config,engVersion);
}

public static short Module_DeleteContext (long mContext)
{
	return mo.c.DeleteContext();
}

public static short Session_CreateContext (VAR_long sContext,String contextName,DB_Callback sCB)
{
	boolean debug = profile.logNext || profile.msgNext || profile.logAll;

	svFlags = uiapp.du.fCB.dbgFlags;

	uiapp.du.fThisCB = debug ? sCB.thisCB : 0;
	if (debug==false) uiapp.du.fCB.dbgFlags = 0;

	enabled.proStatistics = enabled.IsPRO();
	
	uiapp.fReporting.Time_BEGIN("Session");
	setup.sessionID = contextName;
	return mo.c.add(sContext,contextName,sCB,false,new debug(mo.c.myDB));
}

public static void Session_ThreadMayChangeNow (long sContext)
{
	// sContext must be a live ID, since MyContext returns null for unknown ones.
	debug d = mo.c.MyContext(sContext);

	d.DebugContext(Se_TC,false);
}

public static void Session_DispItems (long sContext,boolean updateItems,String displayString)
{
}

public static short Session_DeleteContext (long sContext)
{
	uiapp.fReporting.Time_END("Session");
	uiapp.du.fThisCB = uiapp.uiCB;
	uiapp.du.fCB.dbgFlags = svFlags;

	return mo.c.remove(sContext,false);
}

}
