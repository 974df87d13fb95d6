/*
 * Datastore context whose field callbacks only log and return 0: a read sets four fixed field
 * values, an update reads back the DATA buffer for the log, and a delete only logs.
 */
package com.belbelor;

class DStoreContext extends enginemodulebase
{
  Boolean fAsAdmin;
  String fDevKey;
  String fUsrKey;
  int fNth;
  DStoreContext(module mo)
  {
    super(mo.myDB);
  }

  public short ReadFields(ItemID aID, boolean copyToEng)
  {
    String tmp="";
    DebugDB("ReadFields", aID.PairInfo(), true);
// empty ID: nothing to read
if (aID.item.equals("")) return 0;

// A fixed five-byte DATA value is written on each read that has a non-empty item ID.
byte s[] = { 'A', 'C', 'D', 'I', 'I'};

SetStr("ID", "rr_id");
SetStr("VERSION", "rr_version");
SetStr("TYPE", "rr_type");
SetBuf("DATA",s);

for (int i = 0; i < s.length; i++) tmp += (char) s[i];

DebugDB("ReadFields", "DATA=" + SDK_util.Apo(tmp));

return 0;
}
	
public short UpdateFields(ItemID aID, boolean insertMode)
{
  // Insert mode overwrites the caller's ItemID, so the caller sees "xx1" as the new item.
  if (insertMode) { aID.item = "xx1"; }

  DebugDB("UpdateFields", aID.PairInfo(), true);

  int n = GetValueID("DATA");
  // The array is sized from the reported DATA length before GetBuf fills it.
  int len = GetSize(n,0,VALTYPE_BUF);
  byte b1[] = new byte[len];
  GetBuf(n, 0, b1);

  DebugDB("UpdateFields", "NAME=" + SDK_util.Apo(GetVStr("NAME")));
  String tmp1="";
  for (int i = 0; i < b1.length; i++)
    { tmp1 += (char)b1[i]; }
  DebugDB("UpdateFields", "DATA=" + SDK_util.Apo(tmp1));

  return 0;
}

public short DeleteFields(ItemID aID)
{
  DebugDB("DeleteFields", aID.PairInfo(), true);
// nothing real right now.
  return 0;
}


}  // class DStoreContext
