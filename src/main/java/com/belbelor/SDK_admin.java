/*
 * Implements an admin module as static entry points that all share one static registry. The
 * Module_ methods handle module-wide state. CreateContext builds an AdminContext and registers it
 * under the given handle. The admin-data, map and blob methods look that context up with MyContext
 * and log their arguments. Nothing is stored: LoadAdminData returns a fixed string,
 * ReadNextMapItem reports no items, blob reads and deletes answer DB_NotFound, and the other
 * writes return 0.
 */
package com.belbelor;

public class SDK_admin implements syerror,sync_dbapidef {

	/**
	 * Shared by every context and entry point in this class.
	 */
	static VAR_module moduleRegistry = new VAR_module();

// entry points

	public static short Module_CreateContext(
			VAR_long mContext,
			String   mContextName,
			String   sContextName,
			String   cContextName,
			DB_Callback thisCB)
	{
		// Passes the same registry that CreateContext later adds to, together with the fixed
		// module name "SDK_admin".
		return module.CreateContext(
				SDK_admin.moduleRegistry,
				mContext,
				"SDK_admin",
				mContextName,
				sContextName,
				cContextName,
				thisCB);
	}

	public static int Module_Version(long mContext) {
		return module.Version();
	}

	/**
	 * The seven booleans are positional, so keep their order.
	 */
	public static short Module_Capabilities(long mContext,VAR_String capa) {
		return moduleRegistry.c.Capabilities(
			capa,"Example Corp","JAVA Admin Module",
			false,
			false,
			false,
			true,
			false,
			false,
			true);
	}

	public static short Module_PluginParams(long mContext,String pluginParams,int engVersion) {
		return moduleRegistry.c.PluginParams(pluginParams,engVersion);
	}

	public static short Module_DeleteContext(long mContext) {
		return moduleRegistry.c.DeleteContext();
	}

	/**
	 * The cast holds only for objects registered by CreateContext; any other type stored under the
	 * handle raises ClassCastException here.
	 */
	private static AdminContext MyContext(long aContext) {
		return (AdminContext) moduleRegistry.c.MyContext(aContext);
	}

	public static short CreateContext(
			VAR_long        aContext,
			String          contextName,
			DB_Callback     aCB,
			String          sDevKey,
			String          sUsrKey)
	{
		AdminContext ac = new AdminContext(moduleRegistry.c);
		moduleRegistry.add(aContext,contextName,aCB,ac);
		ac.fDevKey = sDevKey;
		ac.fUsrKey = sUsrKey;

		// Reaching this check with a null contextName throws NullPointerException.
		// "exception_test" throws after the context is already registered, so it stays in the
		// registry and 0 is never returned.
		if (contextName.equals("exception_test")) {
			ac.DebugDB("CreateContext","test exception");
			throw new NullPointerException("test_exception");
		}

		// aCB must be non-null, because its fields are read for the log line.
		ac.DebugDB("CreateContext",
			SDK_util.Apo(contextName)+
			SDK_util.ApoSP("dev",ac.fDevKey)+
			SDK_util.ApoSP("usr",ac.fUsrKey)+
			" cContext="+aCB.cContext+" / "+
			"aCB="+aCB.thisCB+" / "+
			"aContext="+ac.fID, true);
		ac.DebugDB("CreateContext","mContext="+aCB.mContext+" / "+
			"sContext="+aCB.sContext);

		return 0;
	}

	/**
	 * Same as FilterSupport except for the flag passed to Debug_n0: false here, true for filter
	 * rules.
	 */
	public static int ContextSupport(long aContext,String contextRules) {
		return moduleRegistry.Debug_n0(aContext, false, contextRules);
	}

	public static int FilterSupport(long aContext,String filterRules) {
		return moduleRegistry.Debug_n0(aContext, true, filterRules);
	}

	public static void ThreadMayChangeNow(long aContext) {
	}

	public static void DispItems(long aContext,boolean hiLevel,String hint) {
	}

	public static void WriteLogData(long aContext,String log_text) {
	}

	public static short LoadAdminData(
			long       aContext,
			String     aLocalDB,
			String     aRemoteDB,
			VAR_String adminData)
	{
		AdminContext ac = MyContext(aContext);
		ac.DebugDB("LoadAdminData",
				SDK_util.Apo("dev",ac.fDevKey)+
				SDK_util.ApoSP("usr",ac.fUsrKey)+
				SDK_util.ApoSP("loc",aLocalDB)+
				SDK_util.ApoSP("rem",aRemoteDB));

		// Fixed value, independent of the database names and of anything SaveAdminData received.
		adminData.value = "theAdminData";

		ac.DebugDB("LoadAdminData","data="+SDK_util.Apo(adminData.value));

		return 0;
	}

	public static short SaveAdminData(
			long   aContext,
			String adminData)
	{
		AdminContext ac = MyContext(aContext);
		ac.DebugDB("SaveAdminData",SDK_util.Apo(adminData));

		return 0;
	}

	public static boolean ReadNextMapItem(long aContext,MapID mID,boolean aFirst)
	{
		AdminContext ac = MyContext(aContext);
		ac.DebugDB("ReadNextMapItem","(EOF)");

		// false on every call, first or not, marks the end of the map.
		return false;
	}

	public static short InsertMapItem(long aContext,MapID mID)
	{
		AdminContext ac = MyContext(aContext);
		ac.DebugDB("InsertMapItem",SDK_util.MapInfo(mID));

		return 0;
	}

	public static short UpdateMapItem(long aContext,MapID mID)
	{
		AdminContext ac = MyContext(aContext);
		ac.DebugDB("UpdateMapItem",SDK_util.MapInfo(mID));

		return 0;
	}

	public static short DeleteMapItem(long aContext,MapID mID)
	{
		AdminContext ac = MyContext(aContext);
		ac.DebugDB("DeleteMapItem",SDK_util.MapInfo(mID));

		return 0;
	}

	public static short ReadBlob(
			long aContext,
			ItemID aID,String aBlobID,
			VAR_byteArray blk,VAR_long blkSize,VAR_long totSize,
			boolean aFirst,
			VAR_boolean aLast)
	{
		AdminContext ac = MyContext(aContext);
		ac.DebugDB("ReadBlob",
			aID.PairInfo()+" aBlobID="+SDK_util.Parans(aBlobID));
		// blk, blkSize, totSize and aLast are left untouched.
		return DB_NotFound;
	}

	public static short WriteBlob(
			long aContext,
			ItemID aID,String aBlobID,
			byte[] blk,long blkSize,long totSize,
			boolean aFirst,
			boolean aLast)
	{
		AdminContext ac = MyContext(aContext);
		// Only sizes and flags are logged; the block's bytes are not read.
		ac.DebugDB("WriteBlob",
			aID.PairInfo()+
			" aBlobID="+SDK_util.Parans(aBlobID));
		ac.DebugDB("WriteBlob",
			"blkSize="+blkSize+
			" totSize="+totSize+
			" aFirst="+aFirst+
			" aLast="+aLast);
		return 0;
	}

	public static short DeleteBlob(
			long aContext,
			ItemID aID,
			String aBlobID)
	{
		AdminContext ac = MyContext(aContext);
		ac.DebugDB("DeleteBlob",
			aID.PairInfo()+" aBlobID="+SDK_util.Parans(aBlobID));
		return DB_NotFound;
	}

	public static short DeleteContext(long aContext) {
		// Keep this after all other calls for the same handle.
		return moduleRegistry.remove(aContext);
	}

} /* SDK_admin */
