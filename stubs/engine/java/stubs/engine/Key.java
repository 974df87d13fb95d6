/*
 * Stand-in for the native sync engine (libsynthesis_client): its settings tree and item keys.
 */
package stubs.engine;

import com.belbelor.VAR_long;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * One key of the settings tree, a session key or an item key handed to a plugin. A key has child
 * keys (by id, or by name with id -1) and values. A value has a case-insensitive name and
 * elements: element 0 for a plain value, more for an array; each element has its own type code
 * and an optional time-zone name.
 */
final class Key {

    static final short INT8 = 1, INT16 = 2, INT32 = 3, INT64 = 4, BUF = 10, TEXT = 20;

    /**
     * One element: type code, bytes (ints little endian in their width, text UTF-8 without NUL)
     * and time-zone name. Never changed once made, so it can be read outside the key's lock.
     */
    static final class Elem {
        final short type;
        final byte[] data;
        final String tz;

        Elem(short type, byte[] data, String tz) {
            this.type = norm(type);
            this.data = data;
            this.tz = tz;
        }

        /** The first size bytes of val (a null val gives none). */
        static Elem of(short type, byte[] val, long size) {
            int n = val == null ? 0 : (int) Math.max(0, Math.min(size, val.length));
            byte[] b = new byte[n];
            if (n > 0) System.arraycopy(val, 0, b, 0, n);
            return new Elem(type, b, null);
        }

        static Elem num(short type, long v) {
            return new Elem(type, le(v, width(norm(type))), null);
        }

        static Elem text(String s) {
            return new Elem(TEXT, s.getBytes(StandardCharsets.UTF_8), null);
        }

        long asLong() {
            int n = width(type);
            if (n == 0) {
                try {
                    return Long.parseLong(asText().trim());
                } catch (NumberFormatException e) {
                    return 0;
                }
            }
            long v = 0;
            for (int i = Math.min(n, data.length) - 1; i >= 0; i--) v = (v << 8) | (data[i] & 0xFF);
            int bits = 8 * Math.min(n, data.length);
            return bits == 0 || bits == 64 ? v : (v << (64 - bits)) >> (64 - bits);
        }

        String asText() {
            return width(type) > 0 ? Long.toString(asLong()) : new String(data, StandardCharsets.UTF_8);
        }

        /** The bytes of this element read as type t: ints of another width, int <-> decimal text. */
        byte[] as(short t) {
            t = norm(t);
            if (width(t) > 0) return le(asLong(), width(t));
            if (t == TEXT) return asText().getBytes(StandardCharsets.UTF_8);
            return data;
        }

        /**
         * Copies the element as type t into ret (size bytes of room). A null ret or size 0 asks
         * only for the size. Text needs room for a NUL, else 20040 (LOCERR_TRUNCATED).
         */
        short copyTo(short t, byte[] ret, long size, VAR_long retSize) {
            byte[] b = as(t);
            int nul = norm(t) == TEXT ? 1 : 0;
            if (retSize != null) retSize.value = b.length;
            if (ret == null || size <= 0) return 0;
            if (b.length + nul > Math.min(size, ret.length)) return 20040;
            System.arraycopy(b, 0, ret, 0, b.length);
            if (nul == 1) ret[b.length] = 0;
            return 0;
        }
    }

    private static final class Value {
        final String name;
        final ArrayList<Elem> elems = new ArrayList<>();

        Value(String name) {
            this.name = name;
        }
    }

    /** 5 and 31 are int32, 30 int64, 21 text; any other unknown code is a buffer. */
    static short norm(short t) {
        switch (t) {
            case INT8: case INT16: case INT32: case INT64: case BUF: case TEXT: return t;
            case 5: case 31: return INT32;
            case 30: return INT64;
            case 21: return TEXT;
        }
        return BUF;
    }

    static int width(short t) {
        switch (t) {
            case INT8: return 1;
            case INT16: return 2;
            case INT32: return 4;
            case INT64: return 8;
        }
        return 0;
    }

    private static byte[] le(long v, int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++, v >>= 8) b[i] = (byte) v;
        return b;
    }

    final int id;
    final String name;
    Key parent;
    private final ArrayList<Key> children = new ArrayList<>();
    private final ArrayList<Value> values = new ArrayList<>();

    /** A named key gets the id -1. */
    Key(int id, String name) {
        this.id = id;
        this.name = name;
    }

    synchronized Key add(Key k) {
        k.parent = this;
        children.add(k);
        return k;
    }

    /** A path segment: a child's name (any case) or a child's id. */
    synchronized Key child(String segment) {
        for (Key k : children) if (k.name != null && k.name.equalsIgnoreCase(segment)) return k;
        try {
            return child(Integer.parseInt(segment));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    synchronized Key child(int id) {
        for (Key k : children) if (k.id == id && id >= 0) return k;
        return null;
    }

    /** The child with the lowest id above after (ids >= 0 only), or null. */
    synchronized Key next(int after) {
        Key found = null;
        for (Key k : children) if (k.id >= 0 && k.id > after && (found == null || k.id < found.id)) found = k;
        return found;
    }

    synchronized int maxId() {
        int max = 0;
        for (Key k : children) max = Math.max(max, k.id);
        return max;
    }

    /** Unlinks the child; keys still open on it stay usable. */
    synchronized boolean remove(int id) {
        return children.remove(child(id));
    }

    boolean isProfile() {
        return parent != null && "profiles".equals(parent.name) && id > 0;
    }

    // == values, by name or by index (the value id of GetValueID) ==========================

    synchronized int valueID(String name) {
        for (int i = 0; i < values.size(); i++) if (values.get(i).name.equalsIgnoreCase(name)) return i;
        return -1;
    }

    synchronized int size() {
        return values.size();
    }

    synchronized String valueName(int index) {
        return index >= 0 && index < values.size() ? values.get(index).name : null;
    }

    /** Number of elements of the value, -1 if there is no such value. */
    synchronized int count(int index) {
        return index >= 0 && index < values.size() ? values.get(index).elems.size() : -1;
    }

    /** Element nth of the value, or null. */
    synchronized Elem elem(int index, int nth) {
        int n = count(index);
        return nth >= 0 && nth < n ? values.get(index).elems.get(nth) : null;
    }

    synchronized Elem elem(String name, int nth) {
        return elem(valueID(name), nth);
    }

    /** Sets element nth, adding the value (by name) or empty elements up to nth when needed. */
    synchronized void set(String name, int nth, Elem e) {
        int i = valueID(name);
        if (i < 0) {
            values.add(new Value(name));
            i = values.size() - 1;
        }
        set(i, nth, e);
    }

    synchronized boolean set(int index, int nth, Elem e) {
        if (count(index) < 0 || nth < 0) return false;
        ArrayList<Elem> el = values.get(index).elems;
        while (el.size() <= nth) el.add(Elem.text(""));
        el.set(nth, e);
        return true;
    }

    synchronized boolean setTZ(int index, int nth, String tz) {
        Elem e = elem(index, nth);
        if (e == null) e = Elem.text("");
        return set(index, nth, new Elem(e.type, e.data, tz));
    }

    /** Adds an empty value (for the field list of an item key). */
    synchronized void declare(String name) {
        if (valueID(name) < 0) values.add(new Value(name));
    }

    long integer(String name) {
        Elem e = elem(name, 0);
        return e == null ? 0 : e.asLong();
    }

    String text(String name) {
        Elem e = elem(name, 0);
        return e == null ? "" : e.asText();
    }

    void setInt(String name, short type, long v) {
        set(name, 0, Elem.num(type, v));
    }

    void setText(String name, String s) {
        set(name, 0, Elem.text(s));
    }
}
