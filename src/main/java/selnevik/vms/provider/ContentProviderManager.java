/*
 * Works on the KeyValue table through the single database handle from Databasehelper. A lookup
 * returns the stored text or null, and a write updates the row or inserts one. Boolean settings
 * are stored as "true" text and read with parseBoolean. After a database version change, the copy
 * method refills the table from the default preferences and records the version, so it runs once
 * per version.
 */
package selnevik.vms.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import java.util.Map;

/** Reads and writes the local database's KeyValue table. */
public class ContentProviderManager {

	/** Preference that records the database version the preferences were last copied for. */
	static final String PREF_DB_VERSION = "dbVersionOfPreferences";

	/** The app's database, opened once through Databasehelper. */
	public static SQLiteDatabase db(Context ctx) {
		return Databasehelper.getInstance(ctx).getWritableInstance(ctx);
	}

	public static String getValueFromKeyValueTable(Context ctx, String key) {
		Cursor c = db(ctx).query(Databasehelper.DATABASE_KEY_VALUE_TABLE_NAME, new String[] { "value" }, "key = ?", new String[] { key }, null, null, null);
		try {
			// No row for the key gives null, which callers that parse booleans read as false.
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	/** Updates the row of the key, else inserts one. */
	public static void setValueInKeyValueTable(Context ctx, String key, String value) {
		ContentValues cv = new ContentValues();
		cv.put("key", key);
		cv.put("value", value);
		SQLiteDatabase db = db(ctx);
		// update returns how many rows matched. Only a 0, meaning the key is new, leads to an
		// insert, which keeps one row per key.
		if (db.update(Databasehelper.DATABASE_KEY_VALUE_TABLE_NAME, cv, "key = ?", new String[] { key }) == 0) {
			db.insert(Databasehelper.DATABASE_KEY_VALUE_TABLE_NAME, null, cv);
		}
	}

	/** A promotional service is enabled when its KeyValue row, named after it, reads "true". */
	public static boolean getPromotionalServiceStatus(Context ctx, String serviceName) {
		return Boolean.parseBoolean(getValueFromKeyValueTable(ctx, serviceName));
	}

	/**
	 * A database version change empties the KeyValue table, so the values kept in the preferences
	 * are copied back into it once per version.
	 */
	public void writePreferencesDataInDBOnDBVersionChange(Context ctx) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		int version = Databasehelper.getDatabaseVersion();
		// The -1 default means the first run always copies. For example, a recorded 3 against
		// database version 4 copies the values and then records 4.
		if (prefs.getInt(PREF_DB_VERSION, -1) != version) {
			for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
				// Only text preferences are copied. Ints and booleans are skipped, including the
				// version marker itself.
				if (entry.getValue() instanceof String) {
					setValueInKeyValueTable(ctx, entry.getKey(), (String) entry.getValue());
				}
			}
			// Recorded only after the copy, so a copy that throws is tried again next time. commit
			// writes the value before returning.
			prefs.edit().putInt(PREF_DB_VERSION, version).commit();
		}
	}
}
