/*
 * Stand-in for the native sync engine (libsynthesis_client): its configuration and the Java
 * plugin modules it loads.
 */
package stubs.engine;

import com.belbelor.DB_Callback;
import com.belbelor.JCallback64;
import com.belbelor.VAR_String;
import com.belbelor.VAR_long;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * InitEngineXML gets text like {@code <config> <session plugin="[JNI]!/com/belbelor/session_plugin"/>
 * <datastore id="1001" name="contacts" plugin="[JNI]!/com/belbelor/cc_contacts"/> ... </config>};
 * each plugin class is loaded through JCallback64's class loader and its module entry points are
 * called as an engine would.
 */
final class Plugin {

    /** thisCB in the DB_Callback handed to plugins; the stand-in ignores it. */
    static final long ENGINE_CB = 1;
    static final short LOCERR_CFGPARSE = 20010, LOCERR_ALREADY = 20028, LOCERR_CLASSNOTREG = 20044, LOCERR_EXCEPTION = 20998;

    /** A plugin call failed: the error it returned, or 20998 for a Java exception. */
    static final class Failure extends RuntimeException {
        final short code;

        Failure(short code) {
            super("plugin error " + code);
            this.code = code;
        }
    }

    private static Plugin session;
    private static final Map<Integer, Plugin> datastores = new HashMap<>();
    private static final Map<Integer, String> names = new HashMap<>();

    private final Class<?> cls;
    private long mContext;

    private Plugin(Class<?> cls) {
        this.cls = cls;
    }

    static synchronized void reset() {
        session = null;
        datastores.clear();
        names.clear();
    }

    static synchronized Plugin session() {
        return session;
    }

    /** The plugin of datastore (target id) id, or null. */
    static synchronized Plugin datastore(int id) {
        return datastores.get(id);
    }

    static synchronized String name(int id) {
        return names.get(id);
    }

    /** Returns the first error; a datastore whose plugin fails gets none. */
    static synchronized short configure(String xml) {
        reset();
        short err = 0;
        // Only <session> and <datastore> start tags with double-quoted attributes are picked out
        // by regex, and every other config element is skipped. A real engine parses the whole XML
        // configuration.
        Matcher m = Pattern.compile("<(session|datastore)\\b([^>]*)>").matcher(xml == null ? "" : xml.replaceAll("(?s)<!--.*?-->", ""));
        while (m.find()) {
            boolean isSession = m.group(1).equals("session");
            String spec = attr(m.group(2), "plugin");
            String name = isSession ? "session" : attr(m.group(2), "name");
            try {
                int id = isSession ? 0 : Integer.parseInt(String.valueOf(attr(m.group(2), "id")));
                if (!isSession) names.put(id, name);
                if (spec == null) continue;
                Plugin p = load(spec, name);
                if (isSession) session = p;
                else datastores.put(id, p);
            } catch (NumberFormatException e) {
                if (err == 0) err = LOCERR_CFGPARSE;
            } catch (Failure f) {
                if (err == 0) err = f.code;
            }
        }
        return err;
    }

    private static String attr(String attrs, String name) {
        Matcher m = Pattern.compile("\\b" + name + "\\s*=\\s*\"([^\"]*)\"").matcher(attrs);
        return m.find() ? m.group(1) : null;
    }

    /** "[JNI]!/com/belbelor/cc_contacts": module "[JNI]", sub name "/com/belbelor/cc_contacts". */
    private static Plugin load(String spec, String contextName) {
        int bang = spec.indexOf('!');
        String module = bang < 0 ? "" : spec.substring(0, bang);
        String sub = spec.substring(bang + 1);
        Plugin p;
        try {
            p = new Plugin(Class.forName(sub.replaceAll("^/+", "").replace('/', '.'), true, JCallback64.class.getClassLoader()));
        } catch (ClassNotFoundException e) {
            System.err.println("engine stand-in: no plugin class for " + spec);
            throw new Failure(LOCERR_CLASSNOTREG);
        }
        VAR_long mc = new VAR_long();
        short err = p.shortCall("Module_CreateContext", mc, module, sub, contextName, p.callback(0, (short) 0));
        if (err != 0 && err != LOCERR_ALREADY) throw new Failure(err);
        p.mContext = mc.value;
        p.call("Module_Version", p.mContext);
        check(p.shortCall("Module_Capabilities", p.mContext, new VAR_String()));
        check(p.shortCall("Module_PluginParams", p.mContext, "", Engine.ENGINE_VERSION));
        return p;
    }

    static void check(short err) {
        if (err != 0) throw new Failure(err);
    }

    DB_Callback callback(long sContext, short dbgFlags) {
        DB_Callback cb = new DB_Callback(ENGINE_CB);
        cb.mContext = mContext;
        cb.sContext = sContext;
        cb.dbgFlags = dbgFlags;
        return cb;
    }

    /** Calls the plugin's static method; a Java exception becomes Failure(20998). */
    Object call(String method, Object... args) {
        try {
            for (Method m : cls.getMethods())
                if (m.getName().equals(method) && Modifier.isStatic(m.getModifiers())) return m.invoke(null, args);
            throw new NoSuchMethodException(cls.getName() + "." + method);
        } catch (InvocationTargetException e) {
            System.err.println("engine stand-in: " + cls.getName() + "." + method + " threw");
            e.getCause().printStackTrace();
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
        throw new Failure(LOCERR_EXCEPTION);
    }

    short shortCall(String method, Object... args) {
        return (Short) call(method, args);
    }
}
