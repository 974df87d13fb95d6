/*
 * Stand-in for the Android contacts provider (authority com.android.contacts, ContactsContract),
 * which Robolectric lacks. Tests and the start example register it as Android would provide it:
 * Robolectric.setupContentProvider(ContactsProvider.class, "com.android.contacts").
 * It keeps raw_contacts, data, groups and settings in SQLite and offers only the URIs, columns
 * and rules the app's contacts code uses.
 */
package stubs.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class ContactsProvider extends ContentProvider {

	public static final String AUTHORITY = "com.android.contacts";

	private static final String DB_NAME = "contacts2.db";
	private static final int DB_VERSION = 1;

	private static final String MIME_MEMBER = "vnd.android.cursor.item/group_membership";

	private static final int RAW_CONTACTS = 1, RAW_CONTACTS_ID = 2,
			DATA = 3, DATA_ID = 4,
			GROUPS = 5, GROUPS_ID = 6,
			SETTINGS = 7;

	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(AUTHORITY, "raw_contacts", RAW_CONTACTS);
		MATCHER.addURI(AUTHORITY, "raw_contacts/#", RAW_CONTACTS_ID);
		MATCHER.addURI(AUTHORITY, "data", DATA);
		MATCHER.addURI(AUTHORITY, "data/#", DATA_ID);
		MATCHER.addURI(AUTHORITY, "groups", GROUPS);
		MATCHER.addURI(AUTHORITY, "groups/#", GROUPS_ID);
		MATCHER.addURI(AUTHORITY, "settings", SETTINGS);
	}

	private static final String[] SCHEMA = {
		"CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ " account_name TEXT, account_type TEXT, deleted INTEGER NOT NULL DEFAULT 0)",
		"CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ " raw_contact_id INTEGER NOT NULL, mimetype TEXT NOT NULL,"
			+ " data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT,"
			+ " data6 TEXT, data7 TEXT, data8 TEXT, data9 TEXT, data10 TEXT, data15 BLOB)",
		"CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ " account_name TEXT, account_type TEXT, sourceid TEXT, title TEXT, notes TEXT)",
		"CREATE TABLE settings (account_name TEXT, account_type TEXT,"
			+ " ungrouped_visible INTEGER NOT NULL DEFAULT 0,"
			+ " UNIQUE (account_name, account_type) ON CONFLICT REPLACE)",
		// data rows with the account of their raw contact; a membership row (data1 = group _id)
		// also shows the group's sourceid
		"CREATE VIEW view_data AS SELECT data._id AS _id, data.raw_contact_id AS raw_contact_id,"
			+ " raw_contacts.account_name AS account_name, raw_contacts.account_type AS account_type,"
			+ " data.mimetype AS mimetype,"
			+ " data1, data2, data3, data4, data5, data6, data7, data8, data9, data10, data15,"
			+ " groups.sourceid AS group_sourceid"
			+ " FROM data JOIN raw_contacts ON raw_contacts._id = data.raw_contact_id"
			+ " LEFT JOIN groups ON data.mimetype = '" + MIME_MEMBER + "' AND groups._id = data.data1",
	};

	private SQLiteOpenHelper fHelper;

	private static class Helper extends SQLiteOpenHelper {
		Helper(Context c) { super(c, DB_NAME, null, DB_VERSION); }

		@Override
		public void onCreate(SQLiteDatabase db) {
			for (String s : SCHEMA) db.execSQL(s);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }
	}

	@Override
	public boolean onCreate() {
		fHelper = new Helper(getContext());
		return true;
	}

	private static int match(Uri uri) {
		int m = MATCHER.match(uri);
		if (m == UriMatcher.NO_MATCH) throw new IllegalArgumentException("Unknown URI " + uri);
		return m;
	}

	private static boolean isSyncAdapter(Uri uri) {
		return uri.getBooleanQueryParameter("caller_is_syncadapter", false);
	}

	/** Table (or view) read for a URI. */
	private static String table(int m) {
		switch (m) {
			case RAW_CONTACTS: case RAW_CONTACTS_ID: return "raw_contacts";
			case DATA: case DATA_ID: return "view_data";
			case GROUPS: case GROUPS_ID: return "groups";
			default: return "settings";
		}
	}

	private static boolean withId(int m) {
		return m == RAW_CONTACTS_ID || m == DATA_ID || m == GROUPS_ID;
	}

	private static String where(int m, String selection) {
		return withId(m) ? DatabaseUtils.concatenateWhere(selection, "_id=?") : selection;
	}

	private static String[] whereArgs(int m, Uri uri, String[] selectionArgs) {
		return withId(m) ? DatabaseUtils.appendSelectionArgs(selectionArgs,
				new String[] { "" + ContentUris.parseId(uri) }) : selectionArgs;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		int m = match(uri);
		return fHelper.getReadableDatabase().query(table(m), projection, where(m, selection),
				whereArgs(m, uri, selectionArgs), null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		// Every URI gives a null MIME type here, while Android's contacts provider returns a
		// directory or item type for each of these URIs.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int m = match(uri);
		String t;
		Uri base;
		switch (m) {
			case RAW_CONTACTS: t = "raw_contacts"; break;
			case DATA: t = "data"; break;
			case GROUPS: t = "groups"; break;
			case SETTINGS: t = "settings"; break;
			default: throw new IllegalArgumentException("Insert not supported on " + uri);
		}
		long id = fHelper.getWritableDatabase().insert(t, null, values);
		if (id < 0) return null;
		return ContentUris.withAppendedId(
				new Uri.Builder().scheme("content").authority(AUTHORITY).path(t).build(), id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Updates here never set a dirty flag, and caller_is_syncadapter is read only when raw
		// contacts are deleted. Android's provider marks a raw contact dirty when a caller other
		// than a sync adapter changes it or its data.
		int m = match(uri);
		SQLiteDatabase db = fHelper.getWritableDatabase();
		String w = where(m, selection);
		String[] a = whereArgs(m, uri, selectionArgs);
		if (m == DATA || m == DATA_ID) {
			// the selection may name the raw contact's account, so rows are picked in the view
			return db.update("data", values, inView(w), a);
		}
		return db.update(table(m), values, w, a);
	}

	private static String inView(String w) {
		return "_id IN (SELECT _id FROM view_data" + (w == null ? "" : " WHERE " + w) + ")";
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int m = match(uri);
		SQLiteDatabase db = fHelper.getWritableDatabase();
		String w = where(m, selection);
		String[] a = whereArgs(m, uri, selectionArgs);
		int n = 0;
		db.beginTransaction();
		try {
			switch (m) {
				case DATA: case DATA_ID:
					n = db.delete("data", inView(w), a);
					break;
				case RAW_CONTACTS: case RAW_CONTACTS_ID:
					n = deleteRawContacts(db, w, a, isSyncAdapter(uri));
					break;
				case GROUPS: case GROUPS_ID:
					// Groups and their membership rows are removed at once for every caller.
					// Android's provider removes a group outright only for a sync adapter, and
					// otherwise only marks it deleted.
					n = deleteGroups(db, w, a);
					break;
				default:
					n = db.delete("settings", w, a);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return n;
	}

	/**
	 * As Android does: a sync adapter, or any caller for a raw contact without account, removes
	 * the raw contact with its data rows; otherwise the raw contact is only marked deleted.
	 */
	private static int deleteRawContacts(SQLiteDatabase db, String w, String[] a, boolean sync) {
		List<String> remove = new ArrayList<>(), mark = new ArrayList<>();
		Cursor c = db.query("raw_contacts", new String[] { "_id", "account_name", "account_type" },
				w, a, null, null, null);
		try {
			while (c.moveToNext()) {
				boolean local = c.isNull(1) && c.isNull(2);
				(sync || local ? remove : mark).add(c.getString(0));
			}
		} finally {
			c.close();
		}
		int n = 0;
		for (String id : remove) {
			db.delete("data", "raw_contact_id=?", new String[] { id });
			n += db.delete("raw_contacts", "_id=?", new String[] { id });
		}
		ContentValues cv = new ContentValues();
		cv.put("deleted", 1);
		// A marked raw contact gets no dirty flag here, while Android also sets dirty when it
		// marks a raw contact deleted.
		for (String id : mark) n += db.update("raw_contacts", cv, "_id=?", new String[] { id });
		return n;
	}

	/** Removes the groups and the membership rows that point to them. */
	private static int deleteGroups(SQLiteDatabase db, String w, String[] a) {
		List<String> ids = new ArrayList<>();
		Cursor c = db.query("groups", new String[] { "_id" }, w, a, null, null, null);
		try {
			while (c.moveToNext()) ids.add(c.getString(0));
		} finally {
			c.close();
		}
		int n = 0;
		for (String id : ids) {
			db.delete("data", "mimetype=? AND data1=?", new String[] { MIME_MEMBER, id });
			n += db.delete("groups", "_id=?", new String[] { id });
		}
		return n;
	}
}
