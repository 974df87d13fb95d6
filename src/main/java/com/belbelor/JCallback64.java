/*
 * Declares the native entry points into the database engine. Every method is static and takes the
 * engine address thisCB first. Results come back as short status codes or through mutable VAR_
 * holder arguments and ItemID objects that the native side can fill.
 */
package com.belbelor;

public class JCallback64
{

// Access
public native static short InitEngineFile(long thisCB, String aDBpath);
public native static short InitEngineXML(long thisCB, String aContext);
/**
 * Like the other init calls, but also hands the native side the long cbref.
 */
public native static short InitEngineCB(long thisCB, String aContext, long cbref);
/**
 * The debug calls return void, so their failures cannot be seen from Java.
 */
public static native void DebugDB(long thisCB, String data);
public static native void DebugBlock(long thisCB, String name, String filter, String sort_key);
public static native void DebugEndBlock(long thisCB, String sort_key);
public static native void DebugEndThread(long thisCB);
public static native void DebugExotic(long thisCB, String data);
public native static short SetTimeMode(long thisCB, long aKey, short mode);
public native static short SetTextMode(long thisCB, long aKey, short Mode, short Num, boolean aFlag);
public native static short SetStringMode(long thisCB, short Mode, short Num, boolean aFlag);
// Sesstion-Entries
public native static short OpenSession(long thisCB, VAR_long aID, int iID, String aApp);
public native static short CloseSession(long thisCB, long aID);
/**
 * The native side writes a key value into the VAR_long aKey; the later key calls take that value
 * as a plain long aKey.
 */
public native static short OpenSessionKey(long thisCB, long aID,VAR_long aKey, short aMode);
public native static short OpenKeyByPath(long thisCB, VAR_long aKey,long aID, String  aPath, short  aMode);
public native static short OpenSubkey(long thisCB, VAR_long aKey, long aID,int iID, short aMode);
public native static short GetKeyID(long thisCB, long aKey,VAR_int sKey);
public native static short CloseKey(long thisCB, long aKey);
/**
 * Values travel as byte arrays with an explicit size and are tagged by a vartype code.
 */
public native static short SetValue(long thisCB, long aKey,String varname, short vartype, byte[] Val, long iSize);
public native static short SetValueByID(long thisCB, long aKey, int id, int nth, short vartype, byte[] Val, long iSize);
/**
 * The caller supplies Ret and its capacity iSize; retSize is a holder the native side can set.
 */
public native static short GetValue(long thisCB, long aKey,String vname, short vtype, byte[] Ret, long iSize, VAR_long  retSize);
public native static short GetValueByID(long thisCB, long aKey, int id, int nth, short vartype, byte[] Val, long iSize, VAR_long retSize);
/**
 * Returns an int ID for a value name instead of a short status; the ByID calls take such an id.
 */
public native static int GetValueID(long thisCB, long aKey, String vname);
public native static short ReadSyncMLBuffer(long thisCB, long aKey, byte[] Data, long maxSize, VAR_long retSize);
public native static short WriteSyncMLBuffer(long thisCB, long aKey, byte[] Data, long maxSize);
public native static short DeleteSubkey(long thisCB, long aKey, int kID);
//
// datastore-Entries
public native static short DeleteItem(long thisCB, long aID,ItemID dbid);
public native static short InsertItem(long thisCB, long aID, String tablename, ItemID aDBId);
public native static short UpdateItem(long thisCB, long aID, String tablename,ItemID aDBId, ItemID aNewId);
/**
 * ReadItem and ReadNextItem return text through VAR_String holders; ReadNextItem also takes a
 * VAR_int nth holder and an as_ID flag.
 */
public native static short ReadItem(long thisCB, long aID, ItemID aDBId, VAR_String aVal);
public native static short StartDataRead(long thisCB, long aID, String tablename, String findex);
public native static short EndDataRead(long thisCB, long aID);
public native static short ReadNextItem(long thisCB, long aID, ItemID aItemD, VAR_String res, VAR_int nth, boolean  as_ID);
public native static short MoveItem(long thisCB, long aID, ItemID aDBId, String aNewParent);
public native static short StartDataWrite(long thisCB, long aID);
/**
 * Takes a recheck flag and a VAR_String holder, revids, that the native side can fill.
 */
public native static short EndDataWrite(long thisCB, long aID, boolean recheck,VAR_String revids);
//
// Engine running
public native static short SessionStep(long thisCB, long aSession, VAR_short stepCmd, TEngineProgressInfo infoPtr);
}
