/*
 * Splits a string into fields on a separator and returns the delimiters as tokens, so empty fields
 * between two separators survive. NextStr is the core step, and the other readers turn its result
 * into numbers, chars or booleans; token keeps the last field read. Built without a delimiter, it
 * splits on whitespace like a plain StringTokenizer.
 */
package com.belbelor;

import java.util.StringTokenizer;

public class tokens extends StringTokenizer {
    public String token = "";
    private String fSep = "";

    public tokens (String str) { super (str); }
    public tokens (String str, String delim) { super (str, delim, true); fSep = delim; }

    public String NextStr() {
        String str = "";
        if (hasMoreTokens()) {
            str = nextToken();
            if (SDK_util.empty(fSep)) { token = str; return str; } // return immediately when no delimiter specified
            // With separator "," and input "a,,b", the first call returns "a" and consumes one
            // ",", the second reads the next "," and returns an empty field, and the third returns
            // "b".
            if (str.equals(fSep)) str = ""; // when its already a separator, then there is no string
            else while (hasMoreTokens()) { String t = nextToken(); if (t.equals(fSep)) break; str += t; } }
        token = str;
        return str;
    }

    /**
     * Skips empty fields and returns false once the input runs out.
     */
    public boolean NextToken() { while (hasMoreTokens()) if (!SDK_util.empty(NextStr())) return true; return false; }
    /**
     * Like NextToken, but also skips fields that Cut_CLE reduces to empty, and leaves the cut
     * field in token.
     */
    public boolean NextLine() { while (NextToken()) if (!SDK_util.empty(token = SDK_util.Cut_CLE(token))) return true; return false; }

    public String RemaStr() { // get all the rest
        // str stays empty until a non-empty field appears, so leading empty fields drop their
        // separators.
        String str = ""; while (hasMoreTokens()) { if (!SDK_util.empty(str)) str += fSep; str += NextStr(); } return str; }

    public String NextStrEsc() { // escapes '\' within the tokens string - need to double '\' to get it as value of the string
        String str = NextStr(), done = "";
        while (true) { int n = 0;
            // Counts trailing backslashes: with "," as separator, "a\,b" reads "a\", so n is 1,
            // the comma is kept and "b" is joined, giving "a,b"; two trailing backslashes give one
            // literal backslash and end the field.
            while (str.endsWith("\\")) { str = str.substring(0, str.length()-1); ++n; }
            str = done + SDK_util.ReplaceAll(str, "\\\\", "\\"); // only the new field is unescaped
            while (n >= 2) { str += "\\"; n -= 2; }
            if (n == 0) return str;
            if (hasMoreTokens()) str += fSep; // continue
            String t = NextStr(); if (t.equals("")) break; done = str; str = t; } // break
        return str; }

    public char NextCh() { String s = NextStr(); return !SDK_util.empty(s) ? s.charAt(0) : 0; }
    public short NextShort() { return SDK_util.atos(NextStr()); }
    public int NextInt() { return SDK_util.atoi(NextStr()); }
    public long NextLong() { return SDK_util.atol(NextStr()); }
    /**
     * Accepts "true" and "false"; otherwise a number above 0 is true, so "2" is true and "0" or
     * "-1" false.
     */
    public boolean NextBool() { String str = NextStr(); if (str.equals("true")) return true; else if (str.equals("false")) return false; else return SDK_util.atoi(str) > 0; }

    public static String StatsString (stats c) {
        // All-zero counts show "-"; otherwise each count follows its label from setup.
        return c.added == 0 && c.updated == 0 && c.deleted == 0 ? "-" : setup.txt_added+" "+c.added+", "+setup.txt_updated+" "+c.updated+", "+setup.txt_deleted+" "+c.deleted;
    }

    public String Stats() {
        stats c = new stats ();
        // Reads three integer fields in the order added, updated, deleted.
        c.added = NextInt();
        c.updated = NextInt();
        c.deleted = NextInt();
        return StatsString (c);
    }
}
