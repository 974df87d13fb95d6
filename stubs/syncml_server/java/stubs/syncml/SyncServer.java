/*
 * Stand-in for a SyncML server, for tests and the start example: HTTP on localhost (or HTTPS with
 * a certificate the test JVM does not trust), the counterpart of the engine stand-in (stubs/engine).
 */
package stubs.syncml;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsServer;


import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.hosts.HttpsHost;

/**
 * Answers the engine stand-in's messages with a SyncHdr Status 200, keeps per datastore (the
 * Alert's target path) the items it was sent, and returns those items it holds that the message
 * did not contain. An item is known by its server id: the item's Target LocURI when the device
 * names one, else "dev:" and the device's id; items added by a test get "srv:n". On request it
 * answers with an empty body or an HTTP error status instead, and with 401 when it requires
 * credentials that the message's Basic Authorization header does not carry. Any path; the
 * profile's serverURI is {@link #url()}.
 */
public class SyncServer {

    private final HttpServer http;
    private final Map<String, LinkedHashMap<String, String>> stores = new HashMap<>();
    private int added;
    private volatile int httpError;
    private volatile boolean emptyAnswer;
    private volatile String credentials;

    /** Listens on localhost at port (0: a free port, see {@link #port()}). */
    public SyncServer(int port) throws IOException {
        this(HttpServer.create(new InetSocketAddress("localhost", port), 0));
    }

    private SyncServer(HttpServer server) {
        http = server;
        http.createContext("/", this::handle);
        http.start();
    }

    /**
     * Listens with HTTPS on localhost at a free port, with the key pair that the build makes for
     * this (-Dstandin.untrusted) and keeps out of the test JVM's trust store.
     */
    public static SyncServer untrustedHttps() throws Exception {
        HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
        server.setHttpsConfigurator(HttpsHost.tls(System.getProperty("standin.untrusted")));
        return new SyncServer(server);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return (http instanceof HttpsServer ? "https" : "http") + "://localhost:" + port() + "/sync";
    }

    public void stop() {
        http.stop(0);
    }

    /** Answers each message with status (e.g. 500) and no body; 0 answers normally again. */
    public void answerHttpError(int status) {
        httpError = status;
    }

    /** Requires Basic authentication with user and password; null requires none. */
    public void requireAuth(String user, String password) {
        credentials = (user == null) ? null : user + ":" + password;
    }

    /** Answers each message with status 200 and an empty body while on. */
    public void answerEmpty(boolean on) {
        emptyAnswer = on;
    }

    /** The item fields (as the engine sends them) held for the datastore path, e.g. "contacts". */
    public synchronized List<String> items(String datastore) {
        return new ArrayList<>(store(datastore).values());
    }

    /** Adds an item, e.g. "FN[0]=Ann Example\nN_FIRST[0]=Ann\n"; returns its server id. */
    public synchronized String addItem(String datastore, String fields) {
        String id = "srv:" + ++added;
        store(datastore).put(id, fields);
        return id;
    }

    private LinkedHashMap<String, String> store(String datastore) {
        return stores.computeIfAbsent(datastore, d -> new LinkedHashMap<>());
    }

    private void handle(HttpExchange ex) throws IOException {
        String msg = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (httpError != 0) {
            ex.sendResponseHeaders(httpError, -1);
        } else if (credentials != null && !credentials.equals(basicAuth(ex.getRequestHeaders().getFirst("Authorization")))) {
            ex.sendResponseHeaders(401, -1);
        } else {
            byte[] out = emptyAnswer ? new byte[0] : answer(msg).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/vnd.syncml+xml");
            ex.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        }
        ex.close();
    }

    private synchronized String answer(String msg) {
        // Always sends MsgID 1, and its Status has no CmdID, MsgRef or CmdRef, all of which SyncML
        // requires; a SyncML server numbers its messages within a session.
        StringBuilder a = new StringBuilder("<SyncML>\n<SyncHdr><VerDTD>" + first(msg, "VerDTD") + "</VerDTD><VerProto>"
                + first(msg, "VerProto") + "</VerProto><SessionID>" + first(msg, "SessionID") + "</SessionID><MsgID>1</MsgID></SyncHdr>\n"
                + "<SyncBody>\n<Status><Cmd>SyncHdr</Cmd><Data>200</Data></Status>\n");
        Map<String, Set<String>> seen = new HashMap<>();
        for (String sync : all(msg, "Sync")) {
            String path = locURI(sync, "Target");
            Set<String> ids = seen.computeIfAbsent(path, p -> new HashSet<>());
            // Stores every Item of the Sync whatever command wraps it, so the item of a Delete is
            // kept with its Data, where a SyncML server would remove it.
            for (String item : all(sync, "Item")) {
                String source = locURI(item, "Source");
                String id = locURI(item, "Target");
                if (id.isEmpty()) id = "dev:" + source;
                String fields = unesc(first(item, "Data"));
                String old = store(path).put(id, fields);
                ids.add(id);
                // Reports only items that are new (201) or changed (200), always as an Add status;
                // a SyncML server answers each command with a status.
                if (!fields.equals(old)) a.append("<Status><Cmd>Add</Cmd><TargetRef>").append(esc(path)).append("</TargetRef><SourceRef>")
                        .append(esc(source)).append("</SourceRef><Data>").append(old == null ? 201 : 200).append("</Data></Status>\n");
            }
        }
        for (String alert : all(msg, "Alert")) {
            String path = locURI(alert, "Target");
            Set<String> ids = seen.getOrDefault(path, Set.of());
            a.append("<Sync><Target><LocURI>").append(esc(locURI(alert, "Source"))).append("</LocURI></Target><Source><LocURI>")
                    .append(esc(path)).append("</LocURI></Source>\n");
            // Keeps no anchors or change log, so each session sends back as an Add every held item
            // the message did not contain, where a SyncML server sends only the changes since the
            // last sync.
            for (Map.Entry<String, String> e : store(path).entrySet())
                if (!ids.contains(e.getKey())) a.append("<Add><Item><Source><LocURI>").append(esc(e.getKey())).append("</LocURI></Source><Data>")
                        .append(esc(e.getValue())).append("</Data></Item></Add>\n");
            a.append("</Sync>\n");
        }
        return a.append("<Final/>\n</SyncBody>\n</SyncML>\n").toString();
    }

    /** user:password of a Basic Authorization header, null when it is missing or not Base64. */
    private static String basicAuth(String header) {
        if (header == null || !header.startsWith("Basic ")) return null;
        try {
            return new String(Base64.getDecoder().decode(header.substring(6)), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    // minimal XML, as the engine stand-in writes it

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String unesc(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
    }

    private static List<String> all(String xml, String tag) {
        List<String> l = new ArrayList<>();
        Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(xml);
        while (m.find()) l.add(m.group(1));
        return l;
    }

    private static String first(String xml, String tag) {
        List<String> l = all(xml, tag);
        return l.isEmpty() ? "" : l.get(0).trim();
    }

    private static String locURI(String xml, String tag) {
        return unesc(first(first(xml, tag), "LocURI"));
    }
}
