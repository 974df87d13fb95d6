/*
 * Keeps one shared plugin module instance that describes the plugin to the engine and tracks its
 * live session or datastore contexts. CreateContext puts the instance into a VAR_module holder,
 * can set a datastore's icons, and stores the engine callback that the debug helpers use.
 * Capabilities builds newline-separated field:value lines from boolean feature flags. add gives
 * each new debug context a running ID and keeps it in a list; MyContext finds a context by that
 * ID, and remove drops it. Every instance method needs CreateContext to have filled the holder
 * first.
 */
package com.belbelor;

import java.util.LinkedList;
import java.util.ListIterator;

public class module implements sync_dbapidef,syerror
{
/**
 * Next context ID handed out by add; it starts at 1, so IDs run 1, 2, 3 and 0 is never issued.
 */
private long mCnt=1;
/**
 * Engine callback handle copied from DB_Callback.thisCB in CreateContext and passed to every debug
 * output call.
 */
private long cb;
private String mName;

/**
 * Live contexts in creation order, searched linearly by MyContext.
 */
private LinkedList<debug> mLi = new LinkedList<debug>();
public String myDB;

module (String pDB,String whichContext,String contextName)
{
	myDB=pDB;
	mName=SDK_util.Combine(whichContext,"!",contextName);
}

public void DebugDB (String routine, String txt) {
	SDK_util.DebugDB(cb,myDB,routine,txt);
}

public void DebugExotic (String routine, String txt) {
	SDK_util.DebugExotic(cb,myDB,routine,txt);
}

public static short CreateContext (VAR_module mo,VAR_long mContext,String pDB,String whichContext,String contextName,String pContextName,DB_Callback mCB)
{
	return CreateContext(mo,mContext,pDB,-1,0,0,whichContext,contextName,pContextName,mCB);
}

public static short CreateContext (VAR_module mo,VAR_long mContext,String pDB,int pDS,int icon,String whichContext,String contextName,String pContextName,DB_Callback mCB)
{
	return CreateContext(mo,mContext,pDB,pDS,icon,0,whichContext,contextName,pContextName,mCB);
}

public static short CreateContext (VAR_module mo,VAR_long mContext,String pDB,int pDS,int icon1,int icon2,String whichContext,String contextName,String pContextName,DB_Callback mCB)
{
	int err = LOCERR_OK;
	
	// A second call keeps the existing instance and reports LOCERR_ALREADY, but still refreshes
	// the callback below and returns the same context value.
	if (mo.c!=null) err = LOCERR_ALREADY;
	if (mo.c==null)
	{
		mo.c = new module(pDB,whichContext,contextName);
	
		if (pDS>=0)
		{
			// pDS indexes datastore.fDB directly, so it must be inside that array; the shorter
			// overloads pass -1 to skip this block.
			datastore ds = datastore.fDB[pDS];
			
			// A non-zero icon1 sets both the current and the first icon; zero leaves them as they
			// were.
			if (icon1!=0) ds.draw_icon = ds.draw_icon_1 = icon1;
			
			if (icon2!=0)
			{
				ds.draw_icon_2 = icon2;
				// The third icon takes icon2 only while it is still unset.
				if (ds.draw_icon_3==0) ds.draw_icon_3 = icon2;
			}
		}
	}

    mo.c.cb = mCB.thisCB;

	mo.c.DebugDB(Mo_CC,SDK_util.Apo(mo.c.mName)+" "+SDK_util.Parans(pContextName));

	mo.c.DebugDB(Mo_CC,"cContext="+mCB.cContext+" thisCB="+mo.c.cb+" err="+err);
    // The module context value is always 1, because a holder carries a single module instance.
    mContext.value = 1L;

	return (short)err;
}

public static int Version ()
{
	// The build number is ORed into the low bits: 0x01090300 | 4 gives 0x01090304.
	return (PluginVersion | BuildNumber);
}

private void AddCapa (VAR_String capa,String field,String value)
{
	// Empty field names are skipped, so no line starting with a bare colon is added.
	if (SDK_util.empty(field)==false)
	{
		capa.value = SDK_util.Combine(capa.value,"\n",field+":"+value);
	}
}

public void NoField (VAR_String capa,String field)
{
	AddCapa(capa,field,"no");
}

public void YesField (VAR_String capa,String field)
{
	AddCapa(capa,field,"yes");
}

/**
 * Trace for Capabilities_DS(capa, manu, descr): after the platform, manufacturer, description and
 * minimum version lines, session off adds plugin_se:no, and data on with admin off adds
 * plugin_dataadapt:no, ADMIN_Info:no, plugin_datastoreadmin:no, ITEM_AS_KEY:yes and
 * plugin_datablob:no.
 */
public short Capabilities (VAR_String capa,String manu,String descr,boolean pSessionSupport,boolean sessionAdmin,boolean pDataSupport,boolean dataAdmin,boolean itemAsKey,boolean deleteSS,boolean pDataBlob)
{
	// Reset first, because AddCapa only appends.
	capa.value = "";
	
	AddCapa(capa,CA_Platform,Java);
	AddCapa(capa,CA_Manufacturer,manu);
	AddCapa(capa,CA_Description,descr);
	AddCapa(capa,CA_MinVersion,SDK_util.VersionStr(MinVersion));
	
	if (pSessionSupport)
	{
		if (sessionAdmin==false)
		{
			NoField(capa,Plugin_SE_Adapt);
			NoField(capa,Plugin_SE_Auth);
			NoField(capa,Plugin_DV_Admin);
			NoField(capa,Plugin_DV_DBTime);
		}
	}
	else
	{
		NoField(capa,Plugin_Session);
	}
	
	boolean flag = pDataSupport || dataAdmin;
	
	if (flag)
	{
		NoField (capa,Plugin_DS_Adapt);

		// ADMIN_Info is switched off unless both data access and admin data are supported.
		if (pDataSupport==false || dataAdmin==false)
		{
			NoField(capa,CA_ADMIN_Info);
		}

		if (pDataSupport==false) NoField(capa,Plugin_DS_Data);
		if (dataAdmin==false   ) NoField(capa,Plugin_DS_Admin);
		if (itemAsKey          ) YesField(capa,CA_ItemAsKey);
		if (deleteSS           ) YesField(capa,CA_DeleteSyncSet);
		if (pDataBlob==false   ) NoField(capa,Plugin_DS_Blob);
	}
	else
	{
		NoField(capa,Plugin_Datastore);
	}

	DebugExotic(Mo_Ca,SDK_util.Apo(capa));

	return LOCERR_OK;
}

public short Capabilities_Session (VAR_String capa,String manu)
{
	// Session-only variant: the module's DB name serves as the description and every datastore
	// feature is reported off.
	return Capabilities(capa,manu,myDB,true,false,false,false,false,false,false);
}

public short Capabilities_DS (VAR_String capa,String manu,String descr,boolean itemAsKey,boolean deleteSS,boolean pDataBlob)
{
	return Capabilities(capa,manu,descr,false,false,true,false,itemAsKey,deleteSS,pDataBlob);
}

public short Capabilities_DS (VAR_String capa,String manu,String descr,boolean deleteSS)
{
	return Capabilities_DS(capa,manu,descr,true,deleteSS,false);
}

public short Capabilities_DS (VAR_String capa,String manu,String descr)
{
	return Capabilities_DS(capa,manu,descr,true,false,false);
}

public short PluginParams (String config,int engVersion)
{
	DebugDB(Mo_PP,"Engine="+Integer.toHexString(engVersion));
	DebugDB(Mo_PP,SDK_util.Apo(config));

	return LOCERR_OK;
}

public short DeleteContext ()
{
	DebugDB(Mo_DC,SDK_util.Apo(mName));

	return LOCERR_OK;
}

/**
 * Linear search by context ID. On a match it stores key in the context (the shorter overloads
 * store 0) and logs only when routine is non-empty. Returns null for an unknown ID.
 */
public debug MyContext (long mC,long key,String routine,String txt)
{
	ListIterator<debug> i = mLi.listIterator();
	debug d;

	while (i.hasNext())
	{
		d = i.next();
		if (mC == d.fID)
		{
			d.fKey = key;
			if (SDK_util.empty(routine)==false) d.DebugDB(routine,txt,true);
			return d;
		}
	}

	return null;
}

public debug MyContext (long mC,String routine)
{
	return MyContext(mC,0,routine,"");
}

public debug MyContext (long mC)
{
	return MyContext(mC,0,"","");
}

public short add (VAR_long aContext,String cName,DB_Callback aCB,debug d)
{
    return add(aContext,cName,aCB,true,d);
}

public short add (VAR_long aContext,String cName,DB_Callback aCB,boolean pDataSupport,debug d)
{
	String routine = pDataSupport ? Da_CC : Se_CC;
	
	// Post-increment: the first context gets ID 1.
	d.fID = mCnt++;
	aContext.value = d.fID;
	
	d.fCName = cName;
	d.fCB = aCB;
	// Any non-zero debug flag bit turns tracing on for this context.
	d.fDBG = aCB.dbgFlags!=0;
	d.fThisCB = aCB.thisCB;
	mLi.add(d);
	
	// Looked up again only so the routine name is logged through the stored context.
	MyContext (aContext.value,routine);
	d.DebugContext(routine,false);
	
	return LOCERR_OK;
}
    
public short remove (long mC)
{
    return remove(mC,true);
}

public short remove (long mC,boolean pDataSupport)
{
	String routine = pDataSupport ? Da_DC : Se_DC;
	
	// For an unknown ID, MyContext yields null; add never stores null, so the list stays unchanged
	// and LOCERR_OK is still returned.
	mLi.remove(MyContext(mC,routine));
	
	return LOCERR_OK;
}    

}
