/*
 * Stores providers, accounts, datastores, tasks and notes in one SQLite database and exposes them
 * through Android's content provider API. The inner helper creates the five tables and moves older
 * schemas forward one step at a time. init must register URI patterns for an authority before any
 * request can match. After that, each public query, insert, update or delete resolves the URI to a
 * table and where clause through DB_V and runs the matching internal method. Writes run inside a
 * transaction and notify observers of the URI only when a row was added or changed.
 */
package com.belbelor.android;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

/** <p>Content provider is the standard way to store persistent data in an Android Device</p>
 */

public class BelbeLorProvider_base extends ContentProvider implements BelbeLor_DBDefs {
    /**
     * A non-static inner class, so it can read the outer mDatabaseName and mDatabaseVersion.
     * SQLiteOpenHelper calls onCreate for a new database file and onUpgrade when the stored
     * version is lower than mDatabaseVersion.
     */
    private class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(final Context context) {
            super(context, mDatabaseName, null, mDatabaseVersion);
        }

        /**
         * Used by both onCreate and the version 3 to 10 upgrade path, so it must always hold the
         * full current tasks layout. Any column added here also needs a matching ALTER step in
         * onUpgrade for databases at version 11 or later.
         */
        public void CreateTasks(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE tasks (" +
                    "_id INTEGER PRIMARY KEY," +
                    "title TEXT," +
                    "location TEXT," +
                    "description TEXT," +
                    "due LONG," +
                    "dueTimezone TEXT," +
                    "start LONG," +
                    "startTimezone TEXT," +
                    "end LONG," +
                    "endTimezone TEXT," +
                    "priority INTEGER," +
                    "status INTEGER," +
                    "visibility INTEGER," +
                    "geoLat TEXT," +
                    "geoLong TEXT," +
                    "uid TEXT," +
                    "rrule TEXT," +
                    "orig LONG," +
                    "origTimezone TEXT," +
                    "alarmMinutes INTEGER," +
                    "percentComplete TEXT," +
                    "categories TEXT," +
                    "account_name TEXT," +
                    "account_type TEXT" +
                    ");");
        }

        /**
         * Runs once on a fresh database, and from onUpgrade for versions below 3. Plain CREATE
         * TABLE statements fail if the table already exists, so onUpgrade must drop the tables
         * before calling this.
         */
        @Override
        public void onCreate(final SQLiteDatabase db) {
            db.execSQL("CREATE TABLE providers (" +
                    "_id INTEGER PRIMARY KEY," +
                    "name TEXT," +
                    "fullname TEXT" +
                    ");");
            db.execSQL("CREATE TABLE accounts (" +
                    "_id INTEGER PRIMARY KEY," +
                    "provider INTEGER," +
                    "name TEXT," +
                    "serverurl TEXT," +
                    "username TEXT," +
                    "pw TEXT," +
                    "syncmlvers INTEGER," +
                    "ignoressl INTEGER," +
                    "legacymode INTEGER," +
                    "altmodel INTEGER" +
                    ");");
            db.execSQL("CREATE TABLE datastores (" +
                    "_id INTEGER PRIMARY KEY," +
                    "account INTEGER," +
                    "name TEXT," +
                    "serverpath TEXT," +
                    "aaccept TEXT," +
                    "enabled INTEGER," +
                    "forceslow INTEGER," +
                    "syncmode INTEGER," +
                    "extras INTEGER," +
                    "limit1 INTEGER," +
                    "limit2 INTEGER" +
                    ");");
            CreateTasks(db);
            db.execSQL("CREATE TABLE notes (" +
                    "_id INTEGER PRIMARY KEY," +
                    "subject TEXT," +
                    "text TEXT" +
                    ");");
        }

        /**
         * Picks one of three paths by oldversion: below 3 rebuilds every table, 3 to 10 rebuilds
         * only tasks, and 11 or later adds the missing tasks columns in place. The rebuild paths
         * already produce the full current tasks layout, so the ALTER steps must stay in the else
         * branch; running them after CreateTasks would try to add columns that already exist.
         */
        @Override
        public void onUpgrade(final SQLiteDatabase db,
                              final int oldversion,
                              final int newversion) {
            System.out.println("onUpgrade: " + oldversion + " => " + newversion);
            if (oldversion < 3) {
                System.out.println("onUpgrade: recreate all tables");
                // Every stored provider, account, datastore, task and note is lost here; onCreate
                // then recreates the tables empty.
                db.execSQL("DROP TABLE IF EXISTS providers");
                db.execSQL("DROP TABLE IF EXISTS accounts");
                db.execSQL("DROP TABLE IF EXISTS datastores");
                db.execSQL("DROP TABLE IF EXISTS tasks");
                db.execSQL("DROP TABLE IF EXISTS notes");
                onCreate(db);
            } else
                // upgrade handling for version 3 and higher
                if (oldversion < 11) {
                    System.out.println("onUpgrade: recreate tasks table");
                    // Only task rows are lost on this path; the other four tables keep their data.
                    db.execSQL("DROP TABLE IF EXISTS tasks");
                    CreateTasks(db);
                } else {
                    // The ALTER blocks are cumulative, not exclusive: each one runs for every
                    // version at or below its bound. For example, oldversion 13 skips uid and
                    // rrule, then adds alarmMinutes, percentComplete, categories and both account
                    // columns.
                    if (oldversion == 11) {
                        System.out.println("onUpgrade: alter tasks table (add uid)");
                        db.execSQL("ALTER TABLE tasks ADD COLUMN uid TEXT;");
                    }
                    if (oldversion <= 12) {
                        System.out.println("onUpgrade: alter tasks table (add rrule, orig, origTimezone)");
                        db.execSQL("ALTER TABLE tasks ADD COLUMN rrule TEXT;");
                        db.execSQL("ALTER TABLE tasks ADD COLUMN orig LONG;");
                        db.execSQL("ALTER TABLE tasks ADD COLUMN origTimezone TEXT;");
                    }
                    if (oldversion <= 13) {
                        System.out.println("onUpgrade: alter tasks table (add alarmMinutes)");
                        db.execSQL("ALTER TABLE tasks ADD COLUMN alarmMinutes INTEGER;");
                    }
                    if (oldversion <= 14) {
                        System.out.println("onUpgrade: alter tasks table (add percentComplete, categories)");
                        // simple add columns now
                        db.execSQL("ALTER TABLE tasks ADD COLUMN percentComplete TEXT;");
                        db.execSQL("ALTER TABLE tasks ADD COLUMN categories TEXT;");
                    }
                    if (oldversion <= 16) {
                        System.out.println("onUpgrade: alter tasks table (add account)");
                        db.execSQL("ALTER TABLE tasks ADD COLUMN account_name TEXT;");
                        db.execSQL("ALTER TABLE tasks ADD COLUMN account_type TEXT;");
                    }
                }
        }
    }

    /**
     * The file name and schema version handed to SQLiteOpenHelper. Raising mDatabaseVersion
     * triggers onUpgrade on existing databases, so each raise needs a matching step there.
     */
    private final String mDatabaseName = "dbname";
    private final int mDatabaseVersion = 17; // new 17: add account fields to tasks table
    /**
     * Null until onCreate assigns it; every data method goes through it to reach the database.
     */
    protected SQLiteOpenHelper mOpenHelper;
    /**
     * Starts with no patterns, so every URI yields NO_MATCH until init registers them.
     */
    protected final UriMatcher mUrlMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /** helper for init */
    private String BY_ID(final String a) {
        // UriMatcher reads # as any numeric path segment, so "tasks" becomes "tasks/#", which
        // matches for example tasks/42.
        return a + "/#";
    }

    /** registers the URI patterns for the given authority
     * @param autho
     */
    public void init(final String autho) {
        System.out.println("BelbeLorProvider: authority=" + autho);
        // Each table gets a whole-table pattern and a by-id pattern; a match returns the paired
        // code from BelbeLor_DBDefs.
        mUrlMatcher.addURI(autho, "providers", MATCH_PROVIDERS);
        mUrlMatcher.addURI(autho, BY_ID("providers"), MATCH_PROVIDERS_BY_ID);
        mUrlMatcher.addURI(autho, "accounts", MATCH_ACCOUNTS);
        mUrlMatcher.addURI(autho, BY_ID("accounts"), MATCH_ACCOUNTS_BY_ID);
        mUrlMatcher.addURI(autho, "datastores", MATCH_DATASTORES);
        mUrlMatcher.addURI(autho, BY_ID("datastores"), MATCH_DATASTORES_BY_ID);
        mUrlMatcher.addURI(autho, "tasks", MATCH_TASKS);
        mUrlMatcher.addURI(autho, BY_ID("tasks"), MATCH_TASKS_BY_ID);
        mUrlMatcher.addURI(autho, "notes", MATCH_NOTES);
        mUrlMatcher.addURI(autho, BY_ID("notes"), MATCH_NOTES_BY_ID);
    }

    private Cursor queryInternal(final Uri url,
                                 final String[] projection,
                                 final String selection,
                                 final String[] selectionArgs,
                                 final String sortOrder) {
        Cursor cursor = null; // i.e. ERROR
        // A fresh DB_V is built from the shared matcher on every call. Once TableMatch succeeds,
        // its tb is used as the table and its where as the selection, so the caller's selection
        // reaches SQL only through di.where.
        DB_V di = new DB_V(mUrlMatcher);

        // An unmatched URI gives null instead of throwing, the same result as a failed query
        // below.
        if (!di.TableMatch(url, selection)) {
            return null;
        }
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(di.tb);
        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        try {
            // selectionArgs pass through unchanged to bind the ? placeholders in di.where;
            // grouping, having and limit are not used.
            cursor = qb.query(db, projection, di.where, selectionArgs, null, null, sortOrder, null);
        } catch (final Exception e) {
            System.out.println("catch query db: " + e.getMessage());
        }
        return cursor;
    }

    private Uri insertInternal(final Uri url, final ContentValues initialValues) {
        Uri newUri = null;
        long rowID;
        DB_V di = new DB_V(mUrlMatcher);

        if (!di.TableMatch(url, null)) {
            return newUri;
        }
        // New rows can only go in through a whole-table URI; a by-id URI returns null and inserts
        // nothing.
        if (di.byID) {
            return newUri;
        }
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // "name" is the nullColumnHack argument, which SQLiteDatabase uses only when initialValues
        // is empty so the INSERT still names a column.
        rowID = db.insert(di.tb, "name", initialValues);
        // insert returns -1 on failure, so only a real row id builds a result URI. For a url
        // ending in /tasks and a rowID of 5, the result ends in /tasks/5.
        if (rowID > 0) {
            newUri = Uri.withAppendedPath(url, "" + rowID);
        }
        return newUri;
    }

    private int updateInternal(final Uri url,
                               final ContentValues values,
                               final String selection,
                               final String[] selectionArgs) {
        int count = 0;
        DB_V di = new DB_V(mUrlMatcher);

        if (!di.TableMatch(url, selection)) {
            return count;
        }
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // The returned count of changed rows is what update checks before notifying observers; an
        // unmatched URI returns 0 before this point.
        count = db.update(di.tb,
                values, // values to update
                di.where, // selection
                selectionArgs);
        return count;
    }

    private int deleteInternal(final Uri url,
                               final String where,
                               final String[] whereArgs) {
        int count = 0;
        DB_V di = new DB_V(mUrlMatcher);

        if (!di.TableMatch(url, where)) {
            return count;
        }
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // The count of removed rows decides whether delete notifies observers; an unmatched URI
        // returns 0 before this point.
        count = db.delete(di.tb,
                di.where, // selection
                whereArgs);
        return count;
    }

    @Override
    public boolean onCreate() {
        // Only builds the helper. The database file is opened, and created or upgraded if needed,
        // on the first getReadableDatabase or getWritableDatabase call.
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(final Uri url) {
        System.out.println("CP getType");
        // The same empty string is returned for every URI; no MIME type is derived from the table.
        return "";
    }

    @Override
    public final Cursor query(final Uri uri,
                              final String[] projection,
                              final String selection,
                              final String[] selectionArgs,
                              final String sortOrder) {
        // Reads need no transaction or change notification, so this only delegates.
        return queryInternal(uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public final Uri insert(final Uri uri, final ContentValues values) {
        Uri url = null;
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // insertInternal fetches the writable database again from the same helper, which returns
        // the instance already open, so its insert runs inside this transaction. endTransaction in
        // finally commits only if setTransactionSuccessful was reached, and rolls back if
        // insertInternal throws.
        db.beginTransaction();
        try {
            url = insertInternal(uri, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (url != null) {
            // Observers registered on the requested URI are told of the new row without asking for
            // a network sync; a failed insert notifies no one.
            getContext().getContentResolver().notifyChange(uri, null, false);
        }
        return url;
    }

    @Override
    public final int update(final Uri uri, final ContentValues values,
                            final String where, final String[] selArgs) {
        int result = 0;
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // The same transaction pattern as insert: updateInternal's work commits only if it returns
        // normally.
        db.beginTransaction();
        try {
            result = updateInternal(uri, values, where, selArgs);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (result > 0) {
            getContext().getContentResolver().notifyChange(uri, null, false);
        }
        return result;
    }

    @Override
    public final int delete(final Uri uri, final String where,
                            final String[] selArgs) {
        int result = 0;
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // The same transaction pattern as insert; observers hear of the change only when at least
        // one row was removed.
        db.beginTransaction();
        try {
            result = deleteInternal(uri, where, selArgs);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (result > 0) {
            getContext().getContentResolver().notifyChange(uri, null, false);
        }
        return result;
    }
}
