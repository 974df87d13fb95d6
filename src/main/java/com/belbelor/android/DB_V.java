package com.belbelor.android;

import android.content.UriMatcher;
import android.database.DatabaseUtils;
import android.net.Uri;

class DB_V implements BelbeLor_DBDefs {
    UriMatcher fUM;
    DB_V (UriMatcher um) { fUM = um; }

    private static void appendWhere(StringBuilder where, String column, String op, Object value) {
        if (where.length() > 0) where.insert(0, "(").append(") AND ");
        where.append(column).append(op);
        if (value != null) DatabaseUtils.appendValueToSql(where, value); }

    boolean byID; String tb; String where;

    public boolean TableMatch(Uri u, String selection) {
        byID = false;
        // Each case that sets byID falls through to its table. Even codes address one row and odd
        // codes the whole table.
        switch (fUM.match(u)) {
            case 2: byID = true;
            case 1: tb = "providers"; break;
            case 4: byID = true;
            case 3: tb = "accounts"; break;
            case 6: byID = true;
            case 5: tb = "datastores"; break;
            case 8: byID = true;
            case 7: tb = "tasks"; break;
            case 10: byID = true;
            case 9: tb = "notes"; break;
            // On no match, tb and where keep the values from the previous call.
            default: return false; }
        StringBuilder whereBuilder = new StringBuilder(); if (selection != null) whereBuilder.append(selection);
        // The row id is path segment 1: ".../accounts/5" adds "_id=5", joined with AND to any
        // selection, which is put in parentheses.
        if (byID) appendWhere(whereBuilder, "_id", "=", u.getPathSegments().get(1));
        where = whereBuilder.toString();
        return true;
    }
}
