package com.belbelor;

public class DB_Callback
{

/**
 * 0 selects the default engine; the one-argument constructor sets an address instead.
 */
public long thisCB = 0; //use default if not set (default constructor)

public short cbVersion;
public long cbRef;  // reference for Java to find the class
public boolean allow_DLL;
public int lCount;
public int logCount;
//==[SessionID]==
public long sContext;  // context for internal use with session operations
//==[EngineID]==
public long jRef;  // reference for Java to find the class
public short dbgFlags;
//==[unique DB API interface entries]==
public long gContext;  // context for internal use with general engine operations
public long cContext;  // context for internal use with datastore specific cursor operations
public long mContext;  // context for internal use for cursor specific access to META data
public long thisBase;
/**
 * From here on there is one field per engine entry, mostly named after the matching JCallback64
 * method.
 */
public long InitEngineFile;
public long InitEngineXML;
public long InitEngineCB;
public long SetTimeMode;
public long SetTextMode;
public long SetStringMode;
public long OpenSession;
public long CloseSession;
public long OpenSessionKey;
public long OpenKeyByPath;
public long OpenSubkey;
public long GetKeyID;
public long CloseKey;
public long SetValue;
public long GetValue;
public long SetValueByID;
public long GetValueByID;
public long GetValueID;
public long ReadSyncMLBuffer;
public long DeleteSubkey;
public long DeleteItem;
public long InsertItem;
public long InsertItemAsKey;
public long UpdateItem;
public long UpdateItemAsKey;
public long ReadItem;
public long ReadItemAsKey;
public long ReadNextItem;
public long StartDataRead;
public long EndDataRead;
public long ReadNextItemAsKey;
public long MoveItem;
public long StartDataWrite;
public long EndDataWrite;
public long SessionStep;
public long WriteSyncMLBuffer;
public long DB_DbgBlock;
public long DB_DbgEndBlock;
public long DB_DbgEndThread;
public long DB_DbgPuts;
public long DB_DbgExotic;

public DB_Callback()
  { thisCB = 0; }

/** @param aThisCB address of database engine */
public DB_Callback(long aThisCB)
  { thisCB = aThisCB; }

}
