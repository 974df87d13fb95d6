/*
 * Maps a content URI to one of five table names and builds the WHERE clause for it. TableMatch
 * sets byID, tb and where, so it must run before they are read; for an unknown URI it returns
 * false and leaves tb and where as they were.
 */
package com.belbelor.android;

import android.content.UriMatcher;
import android.database.DatabaseUtils;
import android.net.Uri;

class DB_V implements BelbeLor_DBDefs {
    UriMatcher fUM;
    DB_V (UriMatcher um) { fUM = um; }

    private static void appendWhere(StringBuilder where, String column, String op, Object value) {
        // Puts the existing clause in parentheses before adding AND, so "a OR b" becomes "(a OR b)
        // AND _id=5" and the OR cannot absorb the id test.
        if (where.length() > 0) where.insert(0, "(").append(") AND ");
        where.append(column).append(op);
        if (value != null) DatabaseUtils.appendValueToSql(where, value); }

    boolean byID; String tb; String where;

    public boolean TableMatch(Uri u, String selection) {
        byID = false;
        switch (fUM.match(u)) {
            // Each BY_ID case falls through to its table case, so both cases set tb but only the
            // BY_ID case sets byID.
            case MATCH_PROVIDERS_BY_ID: byID = true;
            case MATCH_PROVIDERS: tb = "providers"; break;
            case MATCH_ACCOUNTS_BY_ID: byID = true;
            case MATCH_ACCOUNTS: tb = "accounts"; break;
            case MATCH_DATASTORES_BY_ID: byID = true;
            case MATCH_DATASTORES: tb = "datastores"; break;
            case MATCH_TASKS_BY_ID: byID = true;
            case MATCH_TASKS: tb = "tasks"; break;
            case MATCH_NOTES_BY_ID: byID = true;
            case MATCH_NOTES: tb = "notes"; break;
            default: return false; }
        StringBuilder whereBuilder = new StringBuilder(); if (selection != null) whereBuilder.append(selection);
        // The row id is path segment 1: ".../accounts/5" adds "_id=5", joined with AND to any
        // selection, which is put in parentheses.
        if (byID) appendWhere(whereBuilder, "_id", "=", u.getPathSegments().get(1));
        where = whereBuilder.toString();
        return true;
    }
}
