/*
 * Stand-in for the native sync engine (libsynthesis_client.so), which cannot be had here.
 * stubs/engine/jni_forward.c hands every native of com.belbelor.JCallback64 to this class.
 */
package stubs.engine;

import com.belbelor.ItemID;
import com.belbelor.TEngineProgressInfo;
import com.belbelor.VAR_String;
import com.belbelor.VAR_int;
import com.belbelor.VAR_long;
import com.belbelor.VAR_short;
import com.belbelor.engine_defs;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The engine's entry points, one static method per JCallback64 native (same name and
 * descriptor). One engine per process: thisCB is ignored. The settings tree is seeded on first
 * use and kept for the life of the process; key and session handles are never 0.
 */
public final class Engine {

    static final int ENGINE_VERSION = 0x01090300;

    private static final short OK = 0, NOCONTENT = 204, NOTFOUND = 404, WRONGUSAGE = 20015,
            BADHANDLE = 20016, NOTIMP = 20030, OUTOFRANGE = 20042;
    private static final int FLAG_VALNAME = 0x10000, FLAG_ARRAYSIZE = 0x20000, FLAG_TZNAME = 0x30000;

    /** A key handle: the key and its iteration cursor (the last child id returned). */
    private static final class Handle {
        final Key key;
        Integer last;

        Handle(Key key) {
            this.key = key;
        }
    }

    private static final Map<Long, Object> handles = new ConcurrentHashMap<>();
    private static final AtomicLong lastHandle = new AtomicLong(0x5100);
    private static Key root;

    private Engine() {
    }

    static synchronized Key root() {
        if (root == null) {
            root = new Key(-1, null);
            root.setInt("engVersion", Key.INT32, ENGINE_VERSION);
            root.setText("engVersionStr", "1.9.3.0");
            root.setText("engPlatform", "Java stand-in");
            root.setInt("sdkVersion", Key.INT32, ENGINE_VERSION);
            Key profiles = root.add(new Key(-1, "profiles"));
            profiles.setInt("settingsstatus", Key.INT16, 0);
            profiles.add(newProfile(1, "default profile"));
            Key lic = root.add(new Key(-1, "licensing"));
            lic.setInt("fud", Key.INT32, 0);
            lic.setInt("fuv", Key.INT32, 0);
        }
        return root;
    }

    private static final String[] REMOTE = { "contacts", "events", "tasks", "sms", "notes", "raw", "files", "documents", "example" };

    private static Key newProfile(int id, String name) {
        Key p = new Key(id, null);
        p.setText("profileName", name);
        for (String s : new String[] { "serverURI", "serverUser", "serverPassword", "transportUser", "transportPassword" })
            p.setText(s, "");
        for (String s : new String[] { "syncmlvers", "profileFlags", "transpFlags", "timedSyncMobile" })
            p.setInt(s, Key.INT32, 0);
        p.setInt("encoding", Key.INT8, 2);
        Key targets = p.add(new Key(-1, "targets"));
        for (int i = 0; i < REMOTE.length; i++) {
            Key t = targets.add(new Key(1001 + i, null));
            t.setInt("enabled", Key.INT8, i < 2 ? 1 : 0);
            for (String s : new String[] { "forceslow", "syncmode", "limit1", "limit2", "resumeAlertCode" })
                t.setInt(s, Key.INT32, 0);
            t.setText("remotepath", REMOTE[i]);
            t.setInt("extras", Key.INT8, 0);
        }
        Key level = p.add(new Key(-1, "autosynclevels")).add(new Key(0, null));
        level.setInt("mode", Key.INT32, 2);
        level.setInt("weekdayMask", Key.INT8, 0);
        level.setInt("startDayTime", Key.INT32, 0);
        level.setInt("endDayTime", Key.INT32, 0);
        return p;
    }

    /** Bit 0: an enabled target will zap the client (slow + update device); bit 1: the server. */
    private static int dangerFlags(Key profile) {
        int f = 0;
        Key targets = profile.child("targets");
        for (Key t = targets == null ? null : targets.next(-1); t != null; t = targets.next(t.id)) {
            if (t.integer("enabled") == 0 || t.integer("forceslow") <= 0) continue;
            long mode = t.integer("syncmode");
            if (mode == 1) f |= engine_defs.DANGERFLAG_WILLZAPCLIENT;
            if (mode == 2) f |= engine_defs.DANGERFLAG_WILLZAPSERVER;
        }
        return f;
    }

    static long open(Key k) {
        long h = lastHandle.incrementAndGet();
        handles.put(h, new Handle(k));
        return h;
    }

    static long open(Session s) {
        long h = lastHandle.incrementAndGet();
        handles.put(h, s);
        return h;
    }

    static void close(long h) {
        handles.remove(h);
    }

    /** The key handles open now. */
    public static int openKeys() {
        int n = 0;
        for (Object o : handles.values()) if (o instanceof Handle) n++;
        return n;
    }

    static Key key(long h) {
        Object o = handles.get(h);
        return o instanceof Handle ? ((Handle) o).key : null;
    }

    /** A session handle, or a key handle on a session's key. */
    private static Session session(long h) {
        Object o = handles.get(h);
        if (o instanceof Handle)
            for (Object s : handles.values())
                if (s instanceof Session && ((Session) s).key == ((Handle) o).key) return (Session) s;
        return o instanceof Session ? (Session) o : null;
    }

    // == Access ===============================================================================

    public static short InitEngineFile(long thisCB, String aDBpath) {
        // The path is ignored and no configuration file is read, while the engine's file init
        // loads its XML configuration from that file.
        return OK;
    }

    public static short InitEngineXML(long thisCB, String aContext) {
        root();
        return Plugin.configure(aContext);
    }

    public static short InitEngineCB(long thisCB, String aContext, long cbref) {
        // Nothing is fetched through the callback reference and the call only answers OK, while
        // the engine reads its XML configuration through that callback.
        return OK;
    }

    public static void DebugDB(long thisCB, String data) {
        Session.log(data);
    }

    public static void DebugBlock(long thisCB, String name, String filter, String sort_key) {
        Session.log("[" + name + "] " + filter);
    }

    public static void DebugEndBlock(long thisCB, String sort_key) {
        Session.log("[/" + sort_key + "]");
    }

    public static void DebugEndThread(long thisCB) {
    }

    public static void DebugExotic(long thisCB, String data) {
        Session.log(data);
    }

    public static short SetTimeMode(long thisCB, long aKey, short mode) {
        // The time mode is ignored, so time values keep the form this class stores them in, while
        // the engine changes how the key reports timestamps.
        return OK;
    }

    public static short SetTextMode(long thisCB, long aKey, short Mode, short Num, boolean aFlag) {
        // The charset, line-end mode and byte-order flag are ignored, so this key's strings come
        // back as stored, while the engine converts them as the mode asks.
        return OK;
    }

    public static short SetStringMode(long thisCB, short Mode, short Num, boolean aFlag) {
        // The mode, number and flag are ignored for all strings, while the engine switches
        // charset, line ends and byte order.
        return OK;
    }

    // == Sessions and keys ====================================================================

    /** iID > 0 selects the profile; else the session value profileID, else the first profile. */
    public static short OpenSession(long thisCB, VAR_long aID, int iID, String aApp) {
        Session s = new Session(iID, aApp);
        long h = open(s);
        short err = s.open();
        if (err != OK) close(h);
        aID.value = err == OK ? h : 0;
        return err;
    }

    public static short CloseSession(long thisCB, long aID) {
        Object o = handles.remove(aID);
        if (!(o instanceof Session)) return BADHANDLE;
        ((Session) o).close();
        return OK;
    }

    /** aID 0 gives a key on the root, a session handle that session's key. */
    public static short OpenSessionKey(long thisCB, long aID, VAR_long aKey, short aMode) {
        Object o = handles.get(aID);
        if (aID != 0 && !(o instanceof Session)) return BADHANDLE;
        aKey.value = open(aID == 0 ? root() : ((Session) o).key);
        return OK;
    }

    /** "/..." from the root; otherwise from key aID (0 or a session handle: the root). */
    public static short OpenKeyByPath(long thisCB, VAR_long aKey, long aID, String aPath, short aMode) {
        Key k = aPath.startsWith("/") || aID == 0 || handles.get(aID) instanceof Session ? root() : key(aID);
        if (k == null) return BADHANDLE;
        for (String seg : aPath.split("/")) {
            if (seg.isEmpty()) continue;
            k = k.child(seg);
            if (k == null) return NOTFOUND;
        }
        aKey.value = open(k);
        return OK;
    }

    /** -2 first, -3 next (204 at the end), -4/-5 a new seeded profile, >= 0 the child with that id. */
    public static short OpenSubkey(long thisCB, VAR_long aKey, long aID, int iID, short aMode) {
        Object o = handles.get(aID);
        if (!(o instanceof Handle)) return BADHANDLE;
        Handle p = (Handle) o;
        Key k;
        if (iID == engine_defs.KEYVAL_ID_FIRST || iID == engine_defs.KEYVAL_ID_NEXT) {
            k = p.key.next(iID == engine_defs.KEYVAL_ID_NEXT && p.last != null ? p.last : -1);
            if (k == null) return NOCONTENT;
            p.last = k.id;
        } else if (iID == engine_defs.KEYVAL_ID_NEW || iID == engine_defs.KEYVAL_ID_NEW_DEFAULT) {
            synchronized (Engine.class) {
                k = p.key.add(newProfile(p.key.maxId() + 1, ""));
            }
        } else if (iID == engine_defs.KEYVAL_ID_DUP || iID == engine_defs.KEYVAL_ID_ALL) {
            return NOTIMP;
        } else {
            k = p.key.child(iID);
            if (k == null) return NOTFOUND;
        }
        aKey.value = open(k);
        return OK;
    }

    public static short GetKeyID(long thisCB, long aKey, VAR_int sKey) {
        Key k = key(aKey);
        if (k == null) return BADHANDLE;
        sKey.value = k.id;
        return OK;
    }

    public static short CloseKey(long thisCB, long aKey) {
        if (handles.get(aKey) instanceof Handle) close(aKey);
        return OK;
    }

    public static short DeleteSubkey(long thisCB, long aKey, int kID) {
        Key k = key(aKey);
        if (k == null) return BADHANDLE;
        return k.remove(kID) ? OK : NOTFOUND;
    }

    // == Values ===============================================================================

    public static short SetValue(long thisCB, long aKey, String varname, short vartype, byte[] Val, long iSize) {
        Key k = key(aKey);
        if (k == null) return BADHANDLE;
        k.set(varname, 0, Key.Elem.of(vartype, Val, iSize));
        return OK;
    }

    public static short GetValue(long thisCB, long aKey, String vname, short vtype, byte[] Ret, long iSize, VAR_long retSize) {
        Key k = key(aKey);
        if (k == null) return BADHANDLE;
        Key.Elem e = k.isProfile() && vname.equalsIgnoreCase("dangerFlags")
                ? Key.Elem.num(Key.INT32, dangerFlags(k)) : k.elem(vname, 0);
        if (e == null) return NOTFOUND;
        return e.copyTo(vtype, Ret, iSize, retSize);
    }

    /** Names give their index; the .FLAG.* names give the offsets for name, array size and time zone. */
    public static int GetValueID(long thisCB, long aKey, String vname) {
        Key k = key(aKey);
        if (k == null) return -1;
        switch (vname.toUpperCase(Locale.ROOT)) {
            case ".FLAG.VALNAME": return FLAG_VALNAME;
            case ".FLAG.ARRAYSIZE": return FLAG_ARRAYSIZE;
            case ".FLAG.TZNAME": return FLAG_TZNAME;
        }
        return k.valueID(vname);
    }

    public static short GetValueByID(long thisCB, long aKey, int id, int nth, short vartype, byte[] Val, long iSize, VAR_long retSize) {
        Key k = key(aKey);
        if (k == null) return BADHANDLE;
        int index = id & 0xFFFF;
        int count = k.count(index);
        if (id < 0 || count < 0) return OUTOFRANGE;
        Key.Elem e;
        switch (id & ~0xFFFF) {
            case 0: e = k.elem(index, nth); break;
            case FLAG_VALNAME: e = Key.Elem.text(k.valueName(index)); break;
            case FLAG_ARRAYSIZE: e = Key.Elem.num(Key.INT32, count); break;
            case FLAG_TZNAME:
                e = k.elem(index, nth);
                if (e != null) e = Key.Elem.text(e.tz == null ? "" : e.tz);
                break;
            default: e = null;
        }
        if (e == null) return OUTOFRANGE;
        return e.copyTo(vartype, Val, iSize, retSize);
    }

    public static short SetValueByID(long thisCB, long aKey, int id, int nth, short vartype, byte[] Val, long iSize) {
        Key k = key(aKey);
        if (k == null) return BADHANDLE;
        boolean ok;
        switch (id < 0 ? -1 : id & ~0xFFFF) {
            case 0: ok = k.set(id, nth, Key.Elem.of(vartype, Val, iSize)); break;
            case FLAG_TZNAME: ok = k.setTZ(id & 0xFFFF, nth, Key.Elem.of(vartype, Val, iSize).asText()); break;
            default: return WRONGUSAGE;
        }
        return ok ? OK : OUTOFRANGE;
    }

    // == SyncML buffers and steps =============================================================

    public static short ReadSyncMLBuffer(long thisCB, long aKey, byte[] Data, long maxSize, VAR_long retSize) {
        Session s = session(aKey);
        return s == null ? BADHANDLE : s.read(Data, maxSize, retSize);
    }

    public static short WriteSyncMLBuffer(long thisCB, long aKey, byte[] Data, long maxSize) {
        Session s = session(aKey);
        return s == null ? BADHANDLE : s.write(Data, maxSize);
    }

    public static short SessionStep(long thisCB, long aSession, VAR_short stepCmd, TEngineProgressInfo infoPtr) {
        Object o = handles.get(aSession);
        return o instanceof Session ? ((Session) o).step(stepCmd, infoPtr) : BADHANDLE;
    }

    // == UI-side datastore calls: not offered by this engine ===================================

    public static short DeleteItem(long thisCB, long aID, ItemID dbid) {
        // This and every item call below answer NOTIMP and touch no datastore, while the engine
        // reads, inserts, updates, moves and deletes items of its datastores through them.
        return NOTIMP;
    }

    public static short InsertItem(long thisCB, long aID, String tablename, ItemID aDBId) {
        return NOTIMP;
    }

    public static short UpdateItem(long thisCB, long aID, String tablename, ItemID aDBId, ItemID aNewId) {
        return NOTIMP;
    }

    public static short ReadItem(long thisCB, long aID, ItemID aDBId, VAR_String aVal) {
        return NOTIMP;
    }

    public static short StartDataRead(long thisCB, long aID, String tablename, String findex) {
        return NOTIMP;
    }

    public static short EndDataRead(long thisCB, long aID) {
        return NOTIMP;
    }

    public static short ReadNextItem(long thisCB, long aID, ItemID aItemD, VAR_String res, VAR_int nth, boolean as_ID) {
        // nth is cleared before NOTIMP is returned, so a caller that reads it sees 0 and no item
        // position.
        nth.value = 0;
        return NOTIMP;
    }

    public static short MoveItem(long thisCB, long aID, ItemID aDBId, String aNewParent) {
        return NOTIMP;
    }

    public static short StartDataWrite(long thisCB, long aID) {
        return NOTIMP;
    }

    public static short EndDataWrite(long thisCB, long aID, boolean recheck, VAR_String revids) {
        return NOTIMP;
    }
}
