/*
 * Connects an engine module to an Android content-provider datastore. It reads typed column values
 * from cursors, copies values into the engine by key or numeric value ID, and collects
 * ContentValues to write back. ReadNext walks a single cursor, or an array of cursors, row by row.
 * It skips rows whose ID is empty or repeats the previous item, and hands each new ID to the
 * caller. Read, Update/Insert and Delete first check the break flag, then delegate to abstract
 * field methods. Set_OFFS must resolve engine offsets before reading or updating. The
 * oDatKey/oDatInd tables, fCur and the fCnt/fTot/fNth counters are state shared by all these
 * methods.
 */
package com.belbelor.android;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.belbelor.ItemID;
import com.belbelor.SDK_util;
import com.belbelor.VAR_String;
import com.belbelor.VAR_int;
import com.belbelor.VAR_short;
import com.belbelor.datastore;
import com.belbelor.enginemodulebase;
import com.belbelor.module;
import com.belbelor.profile;
import com.belbelor.tokens;
import com.belbelor.uiapp;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * Subclasses supply the engine offsets (SetEngOFFS), mime names (N_Name), the row ID (CurID) and
 * the per-item field work (ReadFields, UpdateFields, DeleteFields); everything here drives those
 * hooks.
 */
public abstract class ds_bridge extends enginemodulebase {
  // Class dealing with datastore interface. While module interface/engine uses the engine strings, the datastore
  // interface deals with the actual DB fieldnames. This class handles this level - both dealing with the raw data field
  // and handling the "content" hierarchy etc.

  // Class stuff
  // ===========

  public db_info fDSi;
  /**
   * Entry taken from the static datastore.fDB table at index fDBn; Read consults its crc_change
   * flag and WriteLogData stores remote details in it.
   */
  protected datastore fDS;
  /**
   * Index into both datastore.fDB and util.fDBi, and the channel number passed to every reporting
   * and timing call.
   */
  protected int fDBn;
  public Context vc;
  public ContentResolver fResolver;
  /**
   * Target of the short ToDat overloads; assign does not create it, so it must hold a
   * ContentValues before those overloads run.
   */
  protected ContentValues fCV;

  /**
   * When true, every ToEng call logs, even with dbg false, and DebugDB receives it as its extra
   * flag.
   */
  public boolean fShowInfo;
  /**
   * fCnt starts at 0 on the first row and runs across all cursors of fRN_Array; ReadNext stops
   * once fCnt reaches fTot, so fTot must hold the row total before iteration.
   */
  public int fCnt, fNth, fTot; // raw row counter, item counter, total number of rows
  /**
   * ID of the item last returned by ReadNext; consecutive rows with the same ID are skipped, so
   * several rows sharing one ID yield one item.
   */
  public String fLastID;
  /**
   * Counts Read calls with a non-empty ID; reset when an iteration starts and used to report every
   * fifth read.
   */
  public int fNRead; // number of items read
  /**
   * With fRN_Array null, fCur is the only cursor and iteration ends with its last row.
   */
  public Cursor fCur, fRN_Array[]; // cursor array and actual cursor(pos)
  public int fRN_n; // index of the active cursor in the cursor array
  /**
   * fChanged chooses status 1 or 2 in SetStatus; both flags are cleared in assign.
   */
  protected boolean fChanged, fAllDeleted; // Flag for record in Read-state
  protected String fRD_ID;

  //
  //
  // If using Cursor-Array (fRN_Array), fRN_n is the "inner index" (from 0), and fNth is the "outer" (item) index, for
  // the real/raw fCnt index
  //
  //

  protected ds_bridge(module mo, int DBn) {
    super(mo.myDB);
    // A null context makes assign fall back to util.validContext().
    assign(null, DBn);
  }

  protected ds_bridge(String appBaseName, Context c, int n) {
    super(appBaseName);
    assign(c, n);
  }

  private void assign(Context c, int DBn) {
    fShowInfo = false;
    fCnt = 0; fNth = 0; fTot = 0;
    fLastID = "";
    fNRead = 0; fRN_Array = null; fRN_n = 0;
    fChanged = false; fAllDeleted = false;
    oDatKey = null; oDatInd = null;
    // Without a context the helper's valid context is used; an explicit context also sets
    // fCB.dbgFlags to -1.
    if (c==null) c = util.validContext(); else fCB.dbgFlags = -1;
    fDBn = DBn;
    // DBn must be a valid index into both datastore.fDB and util.fDBi.
    fDS = datastore.fDB[DBn];
    fDSi = util.fDBi[DBn];
    vc = c;
    // vc must be non-null here; the resolver is fetched once and reused for every query.
    fResolver = vc.getContentResolver();
  } // assign

  /**
   * oDatKey maps an engine value ID to its DB column name (filled by GetID); oDatInd maps the same
   * ID to a cursor column index for the K* readers. Both are null after assign, so a subclass must
   * allocate them before use.
   */
  protected String[] oDatKey;
  protected int[] oDatInd;

  /**
   * Negative IDs, such as an unresolved engine key, are returned unchanged and nothing is stored.
   */
  protected int GetID(int anID, String datKey) {
    if (anID >= 0) oDatKey[anID] = datKey;
    return anID;
  }

  /**
   * Resolves the engine key to its value ID, records the column for it and returns the ID so
   * callers can keep it.
   */
  protected int GetID(String eKey, String datKey) {
    int anID = GetValueID(eKey);
    GetID(anID, datKey);
    return anID;
  }

  /**
   * A missing column is logged and yields a negative index, which every Dat reader treats as an
   * absent value.
   */
  private int C_Ind(Cursor cur, String datKey) {
    int aInd = cur.getColumnIndex(datKey);
    if (aInd < 0) util.Log_i("C_Ind", SDK_util.Apo("datKey", datKey) + " " + aInd);
    return aInd;
  }

  // ====================================================================================================================

  public String Dat(Cursor cur, int ind) {
    // A null cursor or negative index reads as an empty string; any value goes through
    // SDK_util.empS_E.
    return SDK_util.empS_E(cur!=null && ind>=0? cur.getString(ind): "");
  }

  public String KDat(Cursor cur, int kID) {
    return Dat(cur, oDatInd[kID]);
  }

  public String Dat(Cursor cur, String datKey) {
    return Dat(cur, C_Ind(cur, datKey));
  }

  public int DatI(Cursor cur, int ind) {
    // A missing column reads as 0; unlike Dat, the cursor is not null-checked, so a non-negative
    // index needs a live cursor.
    return ind<0? 0: cur.getInt(ind);
  }

  public int KDatI(Cursor cur, int kID) {
    return DatI(cur, oDatInd[kID]);
  }

  public int DatI(Cursor cur, String datKey) {
    return DatI(cur, C_Ind(cur, datKey));
  }

  public long DatL(Cursor cur, int ind) {
    return ind<0? 0: cur.getLong(ind);
  }

  public long KDatL(Cursor cur, int kID) {
    return DatL(cur, oDatInd[kID]);
  }

  public long DatL(Cursor cur, String datKey) {
    return DatL(cur, C_Ind(cur, datKey));
  }

  protected boolean DatBo(Cursor cur, int ind) {
    // Booleans are stored as the text "1"; any other content, including a missing column, reads as
    // false.
    return Dat(cur, ind).equals("1");
  }

  public boolean KDatBo(Cursor cur, int kID) {
    return DatBo(cur, oDatInd[kID]);
  }

  public String KDatTZ(Cursor cur, int kID) {
    // Example: a column holding "1" gives "DATE", anything else gives "UTC".
    return KDatBo(cur, kID)? "DATE": "UTC";
  }

  protected boolean DatBo(Cursor cur, String datKey) {
    return DatBo(cur, C_Ind(cur, datKey));
  }

  protected String DatUTC(Cursor cur, int ind) {
    long v = DatL(cur, ind);
    // Zero, which includes a missing column, gives an empty string; other values are millisecond
    // times formatted by util_time.Time8601.
    return v==0? "": util_time.Time8601(v, true);
  }

  public String KDatUTC(Cursor cur, int kID) {
    return DatUTC(cur, oDatInd[kID]);
  }

  protected String DatUTC(Cursor cur, String datKey) {
    return DatUTC(cur, C_Ind(cur, datKey));
  }

  // ====================================================================================================================


  protected String Dat(int ind) {
    // The overloads from here on read the current cursor fCur instead of taking one.
    return Dat(fCur, ind);
  }

  protected String KDat(int kID) {
    return KDat(fCur, kID);
  }

  protected String Dat(String datKey) {
    return Dat(fCur, datKey);
  }

  protected int DatI(int ind) {
    return DatI(fCur, ind);
  }

  protected int KDatI(int kID) {
    return KDatI(fCur, kID);
  }

  protected int DatI(String datKey) {
    return DatI(fCur, datKey);
  }

  protected long DatL(int ind) {
    return DatL(fCur, ind);
  }

  protected long KDatL(int kID) {
    return KDatL(fCur, kID);
  }

  protected long DatL(String datKey) {
    return DatL(fCur, datKey);
  }

  protected boolean DatBo(int ind) {
    return DatBo(fCur, ind);
  }

  protected boolean KDatBo(int kID) {
    return KDatBo(fCur, kID);
  }

  protected String KDatTZ(int kID) {
    return KDatTZ(fCur, kID);
  }

  protected boolean DatBo(String datKey) {
    return DatBo(fCur, datKey);
  }

  protected String DatUTC(int ind) {
    return DatUTC(fCur, ind);
  }

  protected String KDatUTC(int kID) {
    return KDatUTC(fCur, kID);
  }

  protected String DatUTC(String datKey) {
    return DatUTC(fCur, datKey);
  }

  protected tzTime DatTZ(int ind) {
    // The time zone name is read from the column right after the time, so for ind 4 the millis
    // come from column 4 and the zone from column 5.
    return new tzTime(DatL(ind), Dat(ind+1));
  }

  // ====================================================================================================================

  private final String TE = "ToEng";
  private final String TEP = "ToEng: ";

  // ToEng takes care of not overwriting fErr, BUT not about dbg

  protected void ToEng(String eKey, String value) {
    // Only the first error survives: fErr is set just while it is still 0, so errors 5 then 7
    // leave fErr at 5 and a later success never clears it.
    short err = SetStr(eKey, value);
    if (fErr==0) fErr = err;
  }

  protected void ToEng(String eKey, String value, boolean dbg) {
    // Logs when the caller asks for it or fShowInfo is on.
    if (dbg || fShowInfo) DebugDB(TEP+eKey, SDK_util.Apo(value), fShowInfo);
    ToEng(eKey, value);
  }

  protected void ToEng(String eKey, int value, boolean dbg) {
    if (dbg || fShowInfo) DebugDB(TEP+eKey, SDK_util.Apo(value), fShowInfo);
    short err = SetInt32(eKey, value);
    if (fErr==0) fErr = err;
  }

  protected void ToEng(String eKey, boolean value, boolean dbg) {
    // Booleans go to the engine as "1"/"0", the same text DatBo reads back.
    ToEng(eKey, value? "1": "0", dbg);
  }

  protected void ToEng(int anID, int ind, String value, boolean dbg) {
    // Addresses the engine value by numeric ID and array index ind instead of by key.
    if (dbg || fShowInfo) DebugDB(TE, t_aID(anID, ind, value), fShowInfo);
    short err = SetStr(anID, ind, value);
    if (fErr==0) fErr = err;
  }

  protected void ToEng(int anID, String value) {
    ToEng(anID, 0, value, false);
  }

  protected void ToEng(int anID, int ind, int value) {
    short err = SetInt32(anID, ind, value);
    if (fErr==0) fErr = err;
  }

  protected void ToEngTZ(String eKey, String time, String tz, boolean dbg) {
    // An empty time writes neither value nor zone, so the engine field keeps its previous content.
    if (!SDK_util.empty(time)) {
      ToEng(eKey, time);
      SetTZName(eKey, tz);
      if (dbg || fShowInfo) DebugDB(TEP+eKey, new tzTime(time, tz).disp(), fShowInfo);
    } // not empty time
  }

  protected void ToEngTZ(String eKey, tzTime t, boolean dbg) {
    ToEngTZ(eKey, t.time, t.tz, dbg);
  }

  protected void ToEngTZ(int anID, int ind, String time, String tz) {
    // Unlike the key form, this writes even an empty time, then the zone name for the same ID and
    // index.
    ToEng(anID, ind, time, false);
    SetTZName(anID, ind, tz);
  }

  protected void ToEngTZ(int anID, int ind, tzTime t) {
    ToEngTZ(anID, ind, t.time, t.tz);
  }

  protected String t_aID(int anID) {
    return "aID=" + anID;
  }

  protected String t_aID(int anID, String value) {
    return t_aID(anID) + " " + SDK_util.Apo(value);
  }

  protected String t_aID(int anID, int ind, String value) {
    return t_aID(anID) + ":" + ind + " " + SDK_util.Apo(value);
  }

  /**
   * The boolean anID decides whether the column value is also written to engine key eKey with
   * logging; the value is returned either way.
   */
  protected String DatToEng(String datKey, String eKey, boolean anID) {
    String value = Dat(datKey);
    if (anID) ToEng(eKey, value, true);
    return value;
  }

  protected String DatToEng(int anID, int ind, boolean eng) {
    // anID serves as the kID into oDatInd to read the column and as the engine ID written at index
    // ind.
    String value = KDat(anID);
    if (eng) ToEng(anID, ind, value, true);
    return value;
  }

  protected String DatToEng(int anID, boolean eng) {
    return DatToEng(anID, 0, eng);
  }

  // ====================================================================================================================

  protected String Eng(int anID, int ind, boolean cutSlashBS) {
    String v = GetVStr(anID, ind);
    // With cutSlashBS the engine string is passed through SDK_util.CutSP_B before returning.
    if (cutSlashBS) v = SDK_util.CutSP_B(v);
    return v;
  }

  protected String Eng(int anID, int ind) {
    return Eng(anID, ind, false);
  }

  protected String EngTZ(int anID, int ind) {
    return GetTZName(anID, ind);
  }

  protected tzTime EngTZTime(int anID, int ind) {
    return new tzTime(Eng(anID, ind), EngTZ(anID, ind));
  }

  protected String Eng(int anID) {
    return Eng(anID, 0);
  }

  protected String EngTZ(int anID) {
    return EngTZ(anID, 0);
  }

  protected tzTime EngTZTime(int anID) {
    return EngTZTime(anID, 0);
  }

  // ====================================================================================================================

  public String Eng(String eKey) {
    return GetVStr(eKey);
  }

  protected int EngI(String eKey) {
    // The status reported by GetInt32 lands in a throwaway VAR_short and is ignored.
    return GetInt32(eKey, new VAR_short());
  }

  protected String EngTZ(String eKey) {
    // Resolves the key to its value ID and returns the zone name at array index 0.
    return EngTZ(GetValueID(eKey));
  }

  protected tzTime EngTZTime(String eKey) {
    return EngTZTime(GetValueID(eKey));
  }

  // ====================================================================================================================

  protected void ToDat(ContentValues cv, String datKey, String value) {
    // An empty column name writes nothing, so callers can pass unmapped keys.
    if (!SDK_util.empty(datKey)) cv.put(datKey, value);
  }

  protected void ToDat(ContentValues cv, String datKey, long lVal) {
    // Stores a numeric value, unlike ToDat(String,long,boolean) further down, which stores the
    // decimal text.
    if (!SDK_util.empty(datKey)) cv.put(datKey, lVal);
  }

  protected void ToDat(ContentValues cv, int ind, String value) {
    // ind here is an engine value ID, mapped to its column through oDatKey.
    ToDat(cv, oDatKey[ind], value);
  }

  protected void ToDat(ContentValues cv, int ind, long lVal) {
    ToDat(cv, oDatKey[ind], lVal);
  }

  protected void ToDat(String datKey, String value, boolean dbg) {
    if (dbg) DebugDB("ToDat", "datKey " + SDK_util.Apo(datKey, value));
    ToDat(datKey, value);
  }

  /**
   * Always logs, and stores the millisecond value as decimal text.
   */
  protected void ToDatD(String datKey, long lDateTime) {
    DebugDB("ToDatD", "datKey " + SDK_util.Ass(datKey, lDateTime) + " / " + SDK_util.Parans(new tzTime(lDateTime).disp()));
    ToDat(datKey, ""+lDateTime);
  }

  protected void ToDat(String datKey, String value) {
    ToDat(fCV, datKey, value);
  }

  protected void ToDatEN(String datKey, String value) {
    // The value passes through SDK_util.null_E before being stored.
    ToDat(fCV, datKey, SDK_util.null_E(value));
  }

  protected void ToDat(String datKey, long lVal, boolean dbg) {
    ToDat(datKey, ""+lVal, dbg);
  }

  protected void ToDat(String datKey, long lVal) {
    ToDat(fCV, datKey, lVal);
  }

  protected void ToDat(String datKey, boolean value, boolean dbg) {
    ToDat(datKey, value? "1": "0", dbg);
  }

  protected void ToDat(String datKey, boolean value) {
    ToDat(fCV, datKey, value? "1": "0");
  }

  /**
   * Two columns are written: e.g. key "DTSTART" gets the milliseconds, "DTSTARTTimezone" the zone
   * name.
   */
  protected void ToDatTZ(String datKey, tzTime t) {
    ToDat(datKey, t.TimeMilli());
    ToDat(datKey+"Timezone", t.tz);
  }

  protected String EngToDat(String eKey, String datKey) {
    String p_val = Eng(eKey);
    ToDat(datKey, p_val, true);
    return p_val;
  }

  /**
   * An empty engine value leaves the column out of the ContentValues; only non-empty values are
   * copied, with logging.
   */
  protected String EngV_Dat(String eKey, String datKey) {
    String p_val = Eng(eKey);
    if (p_val.equals("")) {
      DebugDB("EngV_Dat", eKey+"=''");
      p_val = "";
    } else
      ToDat(datKey, p_val, true);
    return p_val;
  }

  // ====================================================================================================================

  protected int fIndM;
  /**
   * When true, CreateLeaf skips a leaf whose ID already exists under fActM.
   */
  protected boolean fMergeM;
  /**
   * Read-side tree, kept sorted by mime number through AddOrdered; it must be allocated before
   * use.
   */
  protected LinkedList<dat_elem> fRD_dat;
  /**
   * Update-side tree, appended to in call order by InsertElem; it must be allocated before use.
   */
  protected LinkedList<dat_elem> fUP_dat;
  /**
   * Element that receives every new leaf; CreateLeaf needs it set by InsertElem or AddOrdered
   * first.
   */
  protected dat_elem fActM;


  protected void InsertElem(int mID, int Ind) {
    // The new element gets DID 0, goes to the end of fUP_dat and becomes the active element for
    // following leaves.
    fActM = new dat_elem(mID, 0,Ind);
    fUP_dat.add(fActM);
    fIndM = Ind;
  }

  // ====================================================================================================================

  protected boolean CreateLeaf(int lID,int Index,String Value,byte[] aBinary) {
    boolean ins = false;
    // An empty value without binary data adds nothing and returns false.
    if (! SDK_util.empty(Value) || aBinary!=null){
      boolean doInsert = true;
      // Only IDs of 0 and up are checked: with merging on and leaf 7 present, a second
      // CreateLeaf(7, …) returns false, while ID -1 leaves are always added.
      if (fMergeM && lID>=0) {
        ListIterator<dat_leaf> g = fActM.leaf_hd.listIterator();
        dat_leaf l;
        while (g.hasNext()) {
          l = g.next();
          if (l.l_ID==lID) {
            doInsert = false;
            break;
          }
        } // while
      } // merge = comb.
      if (doInsert) {
        dat_leaf l = new dat_leaf(lID,Index,Value,aBinary);
        fActM.leaf_hd.add(l);
        ins = true;
      }
    }
    return ins;
  }

  protected void CreateLeaf(int lID, String Value) {
    // Uses the index set by the last InsertElem.
    CreateLeaf(lID, fIndM, Value, null);
  }


  protected void CreateLeaf(int lID, int Value) {
    CreateLeaf(lID, Value+"");
  }

  protected void CreateLeaf(int lID, long Value) {
    CreateLeaf(lID, Value+"");
  }

  protected void Dat_ToLeaf(String datKey) {
    // Column leaves get ID -1, so merging never suppresses them.
    CreateLeaf(-1, Dat(datKey));
  }

  protected void Eng_ToLeaf(int aID, boolean cutSlashBS) {
    // Reads the engine value at the current element index fIndM.
    CreateLeaf(aID, Eng(aID, fIndM, cutSlashBS));
  }

  protected void Eng_ToLeaf(int aID) {
    CreateLeaf(aID, Eng(aID, fIndM, false));
  }

  // ====================================================================================================================

  protected boolean OldFormat() {
    String fVersion = Eng("FVERSION");
    // Exact, case-sensitive match against one literal version string.
    boolean old = fVersion.equals("vtodoz10");
    DebugDB("OldFormat", SDK_util.Apo("fversion", fVersion) + " old=" + old);
    return old;
  }

  // ====================================================================================================================

  protected void AddOrdered(int mID,int DID,int Ind){
    // The new element is placed after all elements with a mime number not above mID, so equal
    // numbers keep arrival order: mimes 1,3,3,5 plus 3 puts it at index 3.
    fActM = new dat_elem(mID,DID,Ind);
    int i = 0;
    ListIterator<dat_elem> g = fRD_dat.listIterator();
    while (g.hasNext()) {
      dat_elem d = g.next();
      if (mID<d.mimeN) break;
      i++;
    }
    fRD_dat.add(i,fActM);
  } // AddOrdered


  /**
   * Subclass hook that resolves its own engine value IDs; Set_OFFS calls it before marking offsets
   * ready.
   */
  protected abstract void SetEngOFFS() throws Exception;

  public void DispTree(LinkedList<dat_elem> li, ItemID ID, char rType, String info){DispTree(li,ID,rType,info,false);}
  /**
   * A null item ID prints as "???"; binary leaves show their size instead of a value.
   */
  public void DispTree(LinkedList<dat_elem> li, ItemID ID, char rType, String info, boolean Console) {
    String item;
    item = ID.item; if (item==null) item="???";
    DebugExotic("DispTree", "TREE START " + SDK_util.Parans(item) + " " + rType + " " + info, Console);
    ListIterator<dat_elem> g = li.listIterator();
    while (g.hasNext()) {
      dat_elem d = g.next();
      DebugExotic("DispTree", "== mime=" + N_Name(d.mimeN) + " " + SDK_util.Parans(d.mimeN) + " id=" + d.dID, Console);
      String s;
      ListIterator<dat_leaf> l = d.leaf_hd.listIterator();
      while (l.hasNext()) {
        dat_leaf lf = l.next();
        s = "  id=" + lf.l_ID + " ind=" + lf.l_Arr;
        if (lf.l_BLOB!=null) s += " BLOB " + SDK_util.Parans("size=" + lf.l_BLOB.length);
        else s += " v=" + SDK_util.Apo(lf.l_Value);
        DebugExotic("DispTree", s, Console);
      }
    }
    DebugExotic("DispTree", "TREE END", Console);
    DebugExotic("DispTree"," ", Console);
  }

  abstract protected String N_Name(int aID);

  public void FileContents(String fName) {
    String fName_a = SDK_util.MyAbsPath(fName);
    DebugDB("FileContents", "=start= " + fName_a);
    boolean opened = false;

    try (BufferedReader inp = new BufferedReader(new FileReader(fName_a), 4096)) {
      String s1[], v;
      boolean xp;
      String line, vPrev = "";
      while ((line = inp.readLine()) != null) {
        // Discern lines: exotic profile or not ?
        s1 = line.split(";");
        v = s1.length==0? "": s1[0];
        // A line counts as exotic when its first ';' field neither equals profile.pName (ignoring
        // case) nor ends with ")".
        xp = (!v.equalsIgnoreCase(profile.pName) && !v.endsWith(")"));

        if (xp) {
          // With profile.exotic on, each change of first field closes the open block and opens a
          // new one, so consecutive lines with the same field share a block.
          if (profile.exotic && !v.equals(vPrev)) {
            if (opened) DebugEndBlock("FileContents");
            opened = true;
            DebugBlock("FileContents", v);
          }
          DebugExotic("FileContents", line);
        } else {
          // A normal line ends any open exotic block before it is logged.
          if (opened) {
            DebugEndBlock("FileContents");
            opened = false;
          }
          DebugDB("FileContents", line);
        }
        vPrev = v;
      } // loop
    } catch (IOException e) {}
    // Closes a block left open by the last exotic line.
    if (opened) DebugEndBlock("FileContents");
    DebugDB("FileContents", "=end=" + fName_a);
  } // FileContents


  private String CntInfo() {
    return "fCur=" + (fCur != null) + " fCnt=" + fCnt + " / fTot=" + fTot;
  }

  protected void DebugStatus(VAR_int aStatus) {
    // Nothing is logged during the end phase; a status outside the name table shows "<unknown>".
    if (!duringEnd) {
      int v = aStatus.value;
      DebugDB("status=" + (v>=0 && v<ReadNextItem_Status.length? ReadNextItem_Status[v]: "<unknown>"), CntInfo());
    }
  }

  /**
   * Moves to the next row, crossing into following cursors of fRN_Array; first=true leaves fCnt
   * unchanged. Returns false once no row remains.
   */
  private boolean NextCursor(boolean first) {
    boolean hasMore = true;
    if (!first) fCnt++;
    // fCnt 0 means the first row, so moveToFirst is used instead of moveToNext.
    if (fCur == null || (fCnt == 0 ? !fCur.moveToFirst() : !fCur.moveToNext())) {
      if (fRN_Array != null) {
        do {
          // close current cur
          if (fCur!=null) fCur.close();
          if (fRN_n >= fRN_Array.length-1) {
            fCur = null;
            hasMore = false;
            break;
          }
          // set next cursor as active cursor and increment cursor array index
          fCur = fRN_Array[++fRN_n];
          DebugDB("NextCursor", "n=" + fRN_n + " " + CntInfo());
        } while (fCur==null || !fCur.moveToFirst());
      } else
        hasMore = false;
    }
    return hasMore;
  } // NextCursor


  protected abstract String CurID();

  public void Set_OFFS() throws Exception {
    // Runs once per instance until fOFFS_ok is set; later calls do nothing.
    if (!fOFFS_ok) {
      SetEngOFFS();
      fField = GetValueID(".FLAG.VALNAME");
      fArrSize = GetValueID(".FLAG.ARRAYSIZE");
      fTZName = GetValueID(".FLAG.TZNAME");
      fOFFS_ok = true;
      DebugDB("Set_OFFS", "fField=0x" + Integer.toHexString(fField)
          + " fArrSize=0x" + Integer.toHexString(fArrSize)
          + " fTZName=0x" + Integer.toHexString(fTZName));
    }
  }

  protected void SetStatus(VAR_int aStatus) {
    // 1 for a changed item, 2 otherwise; ReadNext reports 0 at end of data.
    aStatus.value = fChanged ? 1: 2;
  }

  private String TAG_duringEnd(String tag) {
    // During the end phase the timing tag gets a " (duringEnd)" suffix, keeping those timings
    // apart.
    return tag + (duringEnd? " (duringEnd)": "");
  }

  protected void Time_BEGIN(String tag) {uiapp.fReporting.Time_BEGIN(fDBn, TAG_duringEnd(tag));}

  protected void Time_END  (String tag) {uiapp.fReporting.Time_END  (fDBn, TAG_duringEnd(tag));}

  protected abstract short ReadFields(Context ct, ItemID anID, boolean RW);

  public short ReadNext(ItemID anID, VAR_int aStatus, boolean first) {return ReadNext(anID, aStatus, first, 10);}
  public short ReadNext(ItemID anID, VAR_int aStatus, boolean first, int DisplayFreq) {
    short err = 0;
    // A break returns abort or suspend without touching cursors or counters.
    if (uiapp.fBreak)
      err = uiapp.fAbort?LOCERR_USERABORT:
             LOCERR_USERSUSPEND;
    else {
      Time_BEGIN("ReadNextItem");
      // first=true restarts counting; fCnt of 0 also triggers the setup below on a call with first
      // false.
      if (first) {
        fCnt = 0;
        fNth = 0;
      }
      if (fCnt == 0) {
        // With a cursor array, iteration starts at its first entry.
        if (fRN_Array != null && fRN_Array.length>0) {
          fRN_n = 0;
          fCur  = fRN_Array[0];
        }
        // Offsets must be ready before any field is read; a failure returns DB_Fatal at once.
        if (!fOFFS_ok) try {
          Set_OFFS();
        } catch (Exception x) {
          DebugStack("ReadNextItem", x);
          return DB_Fatal;
        }
        // The return value is ignored; fCnt stays 0 here.
        NextCursor(true); // position on the first row
        fLastID = "";
        fNRead = 0;
      } // Beginning
      String myID = "";
      // Skips rows until one has a non-empty ID differing from fLastID; a CurID exception is
      // logged and treated as an empty ID, so that row is skipped.
      while (fCnt < fTot) {
        fChanged = false;
        myID = "";
        Time_BEGIN("CurID");
        try {
          myID = CurID();
        }
        catch (Exception e) {
          DebugDB("ReadNextItem", "err=" + e.getMessage());
        }
        Time_END("CurID");
        if (!SDK_util.empty(myID) && !SDK_util.eq(myID, fLastID)) break;
        NextCursor(false);
      }
      // All rows seen: the last cursor is closed, the final count reported and status 0 returned.
      if (fCnt >= fTot) {
        if (fCur!=null) {
          fCur.close();
          DebugDB("ReadNextItem", "close last cursor", true);
        }
        uiapp.fReporting.ReportReadNext(fDBn, fNth, 0);
        if (!duringEnd) uiapp.fReporting.ReportTot(fDBn, fNth);
        aStatus.value = 0;
      } else {
        fLastID = myID;
        anID.item = myID;
        anID.parent = "";
        // The cursor moves on now so the next call starts at the following row.
        NextCursor(false);
        fNth++;
        SetStatus(aStatus);
        // Progress is reported every DisplayFreq items, 0 meaning 10: with 25 it reports at items
        // 25, 50, 75.
        if (!duringEnd && (fNth % (DisplayFreq==0? 10: DisplayFreq) == 0)) {
          uiapp.fReporting.ReportReadNext(fDBn, fNth, 0);
          DebugDB("ReadNextItem", "n=" + fNth + " " + anID.PairInfo());
        }
      }
      // Changed items are also logged in a green block.
      if (!duringEnd && aStatus.value==1) {
        String CH = Green(ReadNextItem_Status[1]);
        DebugBlock(CH);
        DebugDB("ReadNextItem", anID.PairInfo() + " " + "fNth/fTot=" + fNth + "/" + fTot);
        DebugEndBlock(CH);
      }
      DebugStatus(aStatus);
      Time_END("ReadNextItem");
    } // not fBreak
    return err;
  } // ReadNextItem

  public short Read(Context ct, ItemID anID) {
    boolean whenRead = true;
    short err = 0;
    if (uiapp.fBreak)
      err = uiapp.fAbort?LOCERR_USERABORT:
             LOCERR_USERSUSPEND;
    else {
      uiapp.fReporting.Time_BEGIN(fDBn, "Read");
      if (!SDK_util.empty(anID)) {
        // RW is true whenever the datastore flags a crc change or no write phase is running.
        err = ReadFields(ct, anID, fDS.crc_change || !duringWrite);
        // The check uses fNRead before the increment, so the 1st, 6th and 11th reads (counts 0, 5,
        // 10) are reported; during writing the last flag is false.
        if (fNRead%5 == 0) uiapp.fReporting.ReportRead(fDBn,fNRead,0,duringWrite? false: whenRead);
            // Report call every 5th item
        fNRead++;
      } // not Empty(ID)
      DebugDB("Read", anID.PairInfo(err));
      uiapp.fReporting.Time_END(fDBn, "Read");
    }
    return err;
  }

  public short Read(ItemID anID) {return Read(vc, anID);}


  protected abstract short UpdateFields(Context ct, ItemID anID, boolean insertMode);

  public short Update(Context ct, ItemID anID, boolean newMode) {
    short err = 0;
    if (uiapp.fBreak)
      err = uiapp.fAbort?LOCERR_USERABORT:
             LOCERR_USERSUSPEND;
    else {
      // Offsets are resolved lazily here as in ReadNext.
      if (!fOFFS_ok) try {
        Set_OFFS();
      } catch (Exception x) {
        DebugStack("UpdateFields", x);
        return DB_Fatal;
      }
      // The timing label follows the mode so inserts and updates are measured apart.
      String forTime = newMode? "Insert": "Update";
      uiapp.fReporting.Time_BEGIN(fDBn, forTime);
      err = UpdateFields(ct, anID, newMode);
      uiapp.fReporting.Time_END(fDBn, forTime);
    }
    return err;
  }

  public short Insert(ItemID anID) {return Update(vc, anID, true);}

  public short Update(ItemID anID) {return Update(vc, anID, false);}

  public short Move(ItemID anID, String MoveToParent) { // moving is not supported
    // The target ID only serves the log line; the call always returns LOCERR_NOTIMP.
    ItemID mID = new ItemID(anID.item, MoveToParent);
    DebugDB("MoveItem", anID.PairInfo() + " => " + mID.Pair());
    return LOCERR_NOTIMP;
  }

  protected abstract short DeleteFields(Context ct, ItemID anID);

  public short Delete(Context ct, ItemID anID) {
    short err;
    if (uiapp.fBreak)
      err = uiapp.fAbort?LOCERR_USERABORT:
             LOCERR_USERSUSPEND;
    else if (SDK_util.empty(anID))
      err = 0;
    else {
      Time_BEGIN("Delete");
      err = DeleteFields(ct, anID);
      Time_END("Delete");
    }
    return err;
  }

  public short Delete(ItemID anID) {return Delete(vc, anID);}

  public short No_DSS() {
    // Reports a total of 0 before answering LOCERR_NOTIMP.
    uiapp.fReporting.ReportTot(fDBn, 0);
    return LOCERR_NOTIMP;
  }

  public short EndW(boolean success, VAR_String newToken) {
    // No token is produced; a placeholder text is returned and the result is always 0.
    newToken.value = "<unused>";
    DebugDB("EndDataWrite", "success=" + success, true);
    return 0;
  }

  public void WriteLogData(String aLogData) {
    tokens t;
    VAR_String s;
    // Each newline-separated line passes through SDK_util.Cut_CLT; when CutBegin matches one of
    // the three labels, the remaining s.value goes into the datastore field. Other lines are
    // ignored, and a later duplicate label overwrites the earlier value.
    t = new tokens(aLogData, "\n");
    while (t.NextToken()) {
      s = new VAR_String(SDK_util.Cut_CLT(t.token));
      if (SDK_util.CutBegin(s, "remoteuri:")) fDS.remoteUri = s.value;
      else if (SDK_util.CutBegin(s, "remotedesc:")) fDS.remoteDesc = s.value;
      else if (SDK_util.CutBegin(s, "remoteinfo:")) fDS.remoteInfo = s.value;
    } // loop
  } // WriteLogData

} // class ds_bridge
