/*
 * Stand-in for the native sync engine (libsynthesis_client): its sync sessions.
 */
package stubs.engine;

import com.belbelor.ItemID;
import com.belbelor.TEngineProgressInfo;
import com.belbelor.VAR_String;
import com.belbelor.VAR_int;
import com.belbelor.VAR_long;
import com.belbelor.VAR_short;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One sync session. Each SessionStep call gives one progress event and the next step command.
 * The session reads the items of every enabled datastore that has a plugin (into item keys),
 * sends one SyncML message (an Alert per datastore, the items as Add commands with their fields
 * as text), checks the answer and writes the server's items through the plugin. Plugin calls run
 * inside SessionStep on the calling thread.
 */
final class Session {

    private static final short PEV_NOP = 3, PEV_SENDSTART = 6, PEV_SENDEND = 7, PEV_RECVEND = 9,
            PEV_SESSIONSTART = 15, PEV_SESSIONEND = 16, PEV_PREPARING = 17, PEV_ALERTED = 19,
            PEV_ITEMRECEIVED = 21, PEV_ITEMSENT = 22, PEV_SYNCEND = 24, PEV_DSSTATS_L = 25,
            PEV_DSSTATS_R = 26, PEV_DSSTATS_E = 27, PEV_DSSTATS_D = 30;
    private static final short STEP = 10, GOTDATA = 11, SENTDATA = 12, OK = 100, PROGRESS = 101,
            SENDDATA = 110, NEEDDATA = 111, DONE = 120;
    private static final int START = 1, FINISHED = -1;
    private static final short WRONGUSAGE = 20015, BUFTOOSMALL = 20039, EMPTYANSWER = 20049;
    /** Results of SUSPEND 20, ABORT 21, TRANSPFAIL 22 and TIMEOUT 23. */
    private static final short[] BREAK = { 20032, 20017, 20043, 20020 };

    /** Fields of a plugin item key (the contacts fields). */
    static final String[] ITEM_FIELDS = { "FN", "N_FIRST", "N_LAST", "N_PREFIX", "N_MIDDLE", "N_SUFFIX",
            "NICKNAME", "CATEGORIES", "ORG_NAME", "ORG_FLAGS", "ORG_LABEL", "ORG_GROUP", "ORG_DIVISION", "TITLE",
            "BDAY", "BDAY_FLAGS", "BDAY_LABEL", "ANIV", "ANIV_FLAGS", "ANIV_LABEL", "TEL", "TEL_FLAGS", "TEL_LABEL",
            "EMAIL", "EMAIL_FLAGS", "EMAIL_LABEL", "WEB", "WEB_FLAGS", "WEB_LABEL",
            "ADR_STREET", "ADR_STREET_FLAGS", "ADR_STREET_LABEL", "ADR_POBOX", "ADR_ADDTL", "ADR_CITY", "ADR_REG",
            "ADR_ZIP", "ADR_COUNTRY", "ADR_LABEL", "NOTE", "PHOTO", "PHOTO_SIZE", "PHOTO_TYPE", "FVERSION" };

    /** Server id of each item written into a datastore, by "profile/target/local id". */
    private static final Map<String, String> serverIds = new ConcurrentHashMap<>();
    private static final AtomicInteger sessions = new AtomicInteger();
    private static volatile Session current;

    /** One datastore (enabled target) of the session. */
    private static final class Store {
        final Key target;
        final int id, forceslow, syncmode;
        final String remote;
        final Plugin plugin;
        long ctx;
        short err;
        final List<String[]> sent = new ArrayList<>();      // local id, fields
        final List<String[]> received = new ArrayList<>();  // server id, fields
        int added, rejected, srvAdded, srvUpdated, bytesSent, bytesReceived;

        Store(Key t) {
            target = t;
            id = t.id;
            forceslow = t.integer("forceslow") > 0 ? 1 : 0;
            syncmode = (int) Math.max(0, Math.min(2, t.integer("syncmode")));
            remote = t.text("remotepath");
            plugin = Plugin.datastore(id);
        }
    }

    final Key key = new Key(-1, null);
    private final int iID;
    private final String id;
    private final StringBuffer log = new StringBuffer();
    private final List<Store> stores = new ArrayList<>();
    private final ArrayDeque<Supplier<int[]>> steps = new ArrayDeque<>();
    private long sContext;
    private Key profile;
    private int expect = START;
    private short result;
    private byte[] message;
    private byte[] answer = new byte[0];

    /** Debug text goes to the log of the open session. */
    static void log(String text) {
        Session s = current;
        if (s != null) s.log.append(text).append('\n');
    }

    private static String stamp() {
        return DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'").withZone(ZoneOffset.UTC).format(Instant.now());
    }

    Session(int iID, String app) {
        this.iID = iID;
        id = stamp() + "-" + sessions.incrementAndGet();
        key.setText("contenttype", "application/vnd.syncml+xml");
        key.setText("localSessionID", id);
        key.setInt("profileID", Key.INT32, Math.max(iID, 0));
        log.append("session ").append(id).append(" app ").append(app).append('\n');
    }

    /** The session plugin gets the session id as its context name. */
    short open() {
        Plugin p = Plugin.session();
        if (p != null) try {
            VAR_long c = new VAR_long();
            short err = p.shortCall("Session_CreateContext", c, id, p.callback(0, (short) 0));
            if (err != 0) return err;
            sContext = c.value;
        } catch (Plugin.Failure f) {
            return f.code;
        }
        current = this;
        return 0;
    }

    void close() {
        if (expect != FINISHED) for (Store s : stores) closeStore(s);
        Plugin p = Plugin.session();
        if (p != null && sContext != 0) try {
            p.shortCall("Session_DeleteContext", sContext);
        } catch (Plugin.Failure f) {
            // already reported on stderr; the session is gone either way
        }
        if (current == this) current = null;
    }

    short step(VAR_short cmd, TEngineProgressInfo info) {
        short in = cmd.value;
        int[] ev;
        if (expect == FINISHED) return WRONGUSAGE;
        if (in >= 20 && in <= 23) ev = end(BREAK[in - 20]);
        else if (expect == START && (in == 40 || in == 41)) ev = ev(DONE, PEV_NOP, 0, 0, 0, 0);
        else if (expect == START && (in == 1 || in == 2)) {
            begin();
            ev = steps.poll().get();
        } else if (in == expect) ev = steps.poll().get();
        else return WRONGUSAGE;

        cmd.value = (short) ev[0];
        expect = ev[0] == SENDDATA ? SENTDATA : ev[0] == NEEDDATA ? GOTDATA : ev[0] == DONE ? FINISHED : STEP;
        log.append("step ").append(in).append(" -> ").append(ev[0]).append(": event ").append(ev[1])
                .append(" target ").append(ev[2]).append(' ').append(ev[3]).append('/').append(ev[4]).append('/').append(ev[5]).append('\n');
        if (expect == FINISHED) writeLogs();
        if (info != null) {
            info.eventtype = (short) ev[1];
            info.targetID = ev[2];
            info.extra1 = ev[3];
            info.extra2 = ev[4];
            info.extra3 = ev[5];
        }
        return 0;
    }

    private static int[] ev(int cmd, int type, int target, int extra1, int extra2, int extra3) {
        return new int[] { cmd, type, target, extra1, extra2, extra3 };
    }

    /** Picks the profile and its enabled targets and queues the steps up to the answer. */
    private void begin() {
        Key profiles = Engine.root().child("profiles");
        profile = profiles.child(iID > 0 ? iID : (int) key.integer("profileID"));
        if (profile == null) profile = profiles.next(-1);
        Key targets = profile == null ? null : profile.child("targets");
        for (Key t = targets == null ? null : targets.next(1000); t != null && t.id <= 1009; t = targets.next(t.id))
            if (t.integer("enabled") != 0) stores.add(new Store(t));

        steps.add(() -> ev(OK, PEV_SESSIONSTART, 0, 0, 0, 0));
        if (stores.isEmpty()) {
            steps.add(() -> end(0));
            return;
        }
        for (Store s : stores) steps.add(() -> read(s));
        for (Store s : stores) steps.add(() -> ev(PROGRESS, PEV_ALERTED, s.id, s.forceslow, 0, s.syncmode));
        for (Store s : stores) steps.add(() -> ev(PROGRESS, PEV_ITEMSENT, s.id, s.sent.size(), s.sent.size(), 0));
        steps.add(() -> {
            message = message().getBytes(StandardCharsets.UTF_8);
            return ev(SENDDATA, PEV_SENDSTART, 0, 0, 0, 0);
        });
        steps.add(() -> ev(NEEDDATA, PEV_SENDEND, 0, 0, 0, 0));
        steps.add(this::received);
    }

    private short dbgFlags() {
        return (short) ((profile.integer("profileFlags") & 9) != 0 ? -1 : 0);
    }

    private static Key itemKey() {
        Key k = new Key(-1, null);
        for (String f : ITEM_FIELDS) k.declare(f);
        return k;
    }

    private String mapKey(Store s, String localID) {
        return profile.id + "/" + s.id + "/" + localID;
    }

    /** The plugin's read phase: every item is read into a fresh item key and kept as text. */
    private int[] read(Store s) {
        if (s.plugin != null) try {
            VAR_long c = new VAR_long();
            String name = Plugin.name(s.id);
            Plugin.check(s.plugin.shortCall("CreateContext", c, name == null ? s.remote : name,
                    s.plugin.callback(sContext, dbgFlags()), "", profile.text("serverUser")));
            s.ctx = c.value;
            Plugin.check(s.plugin.shortCall("StartDataRead", s.ctx, "", ""));
            List<String> ids = new ArrayList<>();
            ItemID item = new ItemID();
            VAR_int status = new VAR_int();
            long k = Engine.open(itemKey());
            for (boolean first = true; ; first = false) {
                Plugin.check(s.plugin.shortCall("ReadNextItemAsKey", s.ctx, item, k, status, first));
                if (status.value == 0) break;
                ids.add(item.item);
            }
            Engine.close(k);
            for (String localID : ids) {
                Key ik = itemKey();
                long h = Engine.open(ik);
                Plugin.check(s.plugin.shortCall("ReadItemAsKey", s.ctx, new ItemID(localID), h));
                Engine.close(h);
                s.sent.add(new String[] { localID, encode(ik) });
            }
            Plugin.check(s.plugin.shortCall("EndDataRead", s.ctx));
        } catch (Plugin.Failure f) {
            s.err = f.code;
        }
        return ev(PROGRESS, PEV_PREPARING, s.id, s.sent.size(), s.sent.size(), 0);
    }

    /** The plugin's write phase: the server's items are inserted from fresh item keys. */
    private int[] write(Store s) {
        if (s.ctx != 0 && s.err == 0) try {
            Plugin.check(s.plugin.shortCall("StartDataWrite", s.ctx));
            for (String[] item : s.received) {
                Key ik = itemKey();
                decode(item[1], ik);
                long h = Engine.open(ik);
                ItemID newID = new ItemID();
                short err = s.plugin.shortCall("InsertItemAsKey", s.ctx, h, newID);
                Engine.close(h);
                if (err != 0) s.rejected++;
                else {
                    s.added++;
                    serverIds.put(mapKey(s, newID.item), item[0]);
                }
            }
            Plugin.check(s.plugin.shortCall("EndDataWrite", s.ctx, true, new VAR_String()));
        } catch (Plugin.Failure f) {
            s.err = f.code;
        }
        closeStore(s);
        return ev(PROGRESS, PEV_ITEMRECEIVED, s.id, s.received.size(), s.received.size(), 0);
    }

    private void closeStore(Store s) {
        if (s.ctx == 0) return;
        try {
            Plugin.check(s.plugin.shortCall("DeleteContext", s.ctx));
        } catch (Plugin.Failure f) {
            if (s.err == 0) s.err = f.code;
        }
        s.ctx = 0;
    }

    /** Ends the session: result r, else the first datastore error. Writes lastSync. */
    private int[] end(int r) {
        steps.clear();
        for (Store s : stores) closeStore(s);
        result = (short) r;
        for (Store s : stores) if (result == 0) result = s.err;
        String now = stamp();
        if (r == 0) for (Store s : stores) if (s.err == 0) s.target.setText("lastSync", now);
        return ev(DONE, PEV_SESSIONEND, 0, result, 0, 0);
    }

    private void writeLogs() {
        String path = Engine.root().text("logpath");
        long flags = profile == null ? 0 : profile.integer("profileFlags");
        if (path.isEmpty() || (flags & 9) == 0) return;
        File dir = new File(path);
        dir.mkdirs();
        try {
            if ((flags & 1) != 0) Files.write(new File(dir, id + "_session.html").toPath(), ("<html><head><title>session " + id
                    + "</title></head><body><pre>\n" + esc(log.toString()) + "</pre></body></html>\n").getBytes(StandardCharsets.UTF_8));
            if ((flags & 8) != 0) Files.write(new File(dir, id + "_msg.xml").toPath(), ("<messages>\n"
                    + (message == null ? "" : new String(message, StandardCharsets.UTF_8))
                    + new String(answer, StandardCharsets.UTF_8) + "\n</messages>\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // == the SyncML message and its answer ====================================================

    private static String tagged(String tag, String uri) {
        return "<" + tag + "><LocURI>" + esc(uri) + "</LocURI></" + tag + ">";
    }

    private String message() {
        long v = profile.integer("syncmlvers");
        String ver = v == 1 ? "1.0" : v == 2 ? "1.1" : "1.2";
        StringBuilder m = new StringBuilder("<SyncML>\n<SyncHdr><VerDTD>" + ver + "</VerDTD><VerProto>SyncML/" + ver + "</VerProto><SessionID>"
                + esc(id) + "</SessionID><MsgID>1</MsgID>" + tagged("Target", profile.text("serverURI")) + "</SyncHdr>\n<SyncBody>\n");
        for (Store s : stores)
            m.append("<Alert><Data>").append(new int[] { 200, 204, 202 }[s.syncmode] + s.forceslow).append("</Data><Item>")
                    .append(tagged("Target", s.remote)).append(tagged("Source", "./" + s.id)).append("</Item></Alert>\n");
        for (Store s : stores) {
            if (s.plugin == null || s.err != 0) continue;
            m.append("<Sync>").append(tagged("Target", s.remote)).append(tagged("Source", "./" + s.id)).append('\n');
            // Every item read is sent as an Add, whatever the sync mode. In SyncML a normal
            // two-way sync sends only the changes, using Add, Replace or Delete.
            for (String[] item : s.sent) {
                String srv = serverIds.get(mapKey(s, item[0]));
                m.append("<Add><Item>").append(tagged("Source", item[0])).append(srv == null ? "" : tagged("Target", srv))
                        .append("<Data>").append(esc(item[1])).append("</Data></Item></Add>\n");
                s.bytesSent += item[1].getBytes(StandardCharsets.UTF_8).length;
            }
            m.append("</Sync>\n");
        }
        return m.append("<Final/>\n</SyncBody>\n</SyncML>\n").toString();
    }

    short read(byte[] data, long maxSize, VAR_long retSize) {
        if (expect != SENTDATA) return WRONGUSAGE;
        retSize.value = message.length;
        if (message.length > Math.min(maxSize, data.length)) return BUFTOOSMALL;
        System.arraycopy(message, 0, data, 0, message.length);
        return 0;
    }

    short write(byte[] data, long size) {
        if (expect != GOTDATA) return WRONGUSAGE;
        answer = data == null ? new byte[0] : Arrays.copyOf(data, (int) Math.max(0, Math.min(size, data.length)));
        return 0;
    }

    /** Checks the answer and queues the write phase and the statistics, or the end. */
    private int[] received() {
        String a = new String(answer, StandardCharsets.UTF_8);
        if (!a.contains("<SyncML")) result = EMPTYANSWER;
        for (String st : all(a, "Status")) {
            int code = number(first(st, "Data"));
            if (first(st, "Cmd").equals("SyncHdr") && code >= 300) result = (short) (10000 + code);
            for (Store s : stores)
                if (first(st, "Cmd").equals("Add") && s.remote.equals(unesc(first(st, "TargetRef")))) {
                    if (code == 201) s.srvAdded++;
                    if (code == 200) s.srvUpdated++;
                }
        }
        for (String sync : all(a, "Sync"))
            for (Store s : stores)
                if (s.plugin != null && s.remote.equals(locURI(sync, "Source")))
                    for (String item : all(sync, "Item")) {
                        String data = unesc(first(item, "Data"));
                        s.received.add(new String[] { locURI(item, "Source"), data });
                        s.bytesReceived += data.getBytes(StandardCharsets.UTF_8).length;
                    }
        if (result != 0) {
            steps.add(() -> end(result));
        } else {
            for (Store s : stores) steps.add(() -> write(s));
            for (Store s : stores) steps.add(() -> ev(PROGRESS, PEV_SYNCEND, s.id, s.err, 0, 0));
            for (Store s : stores) {
                steps.add(() -> ev(PROGRESS, PEV_DSSTATS_L, s.id, s.added, 0, 0));
                steps.add(() -> ev(PROGRESS, PEV_DSSTATS_R, s.id, s.srvAdded, s.srvUpdated, 0));
                steps.add(() -> ev(PROGRESS, PEV_DSSTATS_E, s.id, s.rejected, 0, 0));
                steps.add(() -> ev(PROGRESS, PEV_DSSTATS_D, s.id, s.bytesSent, s.bytesReceived, 0));
            }
            steps.add(() -> end(0));
        }
        return ev(PROGRESS, PEV_RECVEND, 0, 0, 0, 0);
    }

    // == item fields as text: one line per element, NAME[n]=text, NAME[n]#=base64, NAME[n]@=time zone ==

    private static final Pattern LINE = Pattern.compile("(?m)^([^\\[\\n]+)\\[(\\d+)\\]([#@]?)=(.*)$");

    static String encode(Key k) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < k.size(); i++)
            for (int n = 0; n < k.count(i); n++) {
                Key.Elem e = k.elem(i, n);
                String f = k.valueName(i) + "[" + n + "]";
                if (e.data.length > 0) b.append(f).append(e.type == Key.BUF
                        ? "#=" + Base64.getEncoder().encodeToString(e.data) : "=" + escLine(e.asText())).append('\n');
                if (e.tz != null && !e.tz.isEmpty()) b.append(f).append("@=").append(escLine(e.tz)).append('\n');
            }
        return b.toString();
    }

    static void decode(String fields, Key k) {
        Matcher m = LINE.matcher(fields);
        while (m.find()) {
            String name = m.group(1);
            int n = Integer.parseInt(m.group(2));
            if (m.group(3).equals("#")) k.set(name, n, new Key.Elem(Key.BUF, Base64.getDecoder().decode(m.group(4)), null));
            else if (m.group(3).equals("@")) {
                k.declare(name);
                k.setTZ(k.valueID(name), n, unescLine(m.group(4)));
            } else k.set(name, n, Key.Elem.text(unescLine(m.group(4))));
        }
    }

    private static String escLine(String s) {
        return s.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r");
    }

    private static String unescLine(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                c = s.charAt(++i);
                if (c == 'n') c = '\n';
                else if (c == 'r') c = '\r';
            }
            b.append(c);
        }
        return b.toString();
    }

    // == minimal XML ==========================================================================

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String unesc(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }

    /** The contents of every <tag>...</tag> (not nested in itself). */
    static List<String> all(String xml, String tag) {
        List<String> l = new ArrayList<>();
        Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(xml);
        while (m.find()) l.add(m.group(1));
        return l;
    }

    static String first(String xml, String tag) {
        List<String> l = all(xml, tag);
        return l.isEmpty() ? "" : l.get(0).trim();
    }

    /** LocURI of the first <tag> in xml. */
    private static String locURI(String xml, String tag) {
        return unesc(first(first(xml, tag), "LocURI"));
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
