/*
 * Stand-in for Android's contacts provider ("com.android.contacts"), which Robolectric lacks: it
 * keeps contacts and their data rows (phones, emails, photos) in SQLite, takes inserts for them, and
 * answers the queries of the invite screen over contacts, raw_contacts (one per contact, same id),
 * data, data/phones and data/emails. Tests and the launcher register it with
 * Robolectric.setupContentProvider; the app's manifest never names it.
 */
package selnevik.vms.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;

public class ContactsStubProvider extends ContentProvider {

	private static final int CONTACTS = 1, CONTACT = 2, RAW_CONTACTS = 3, DATA = 4, PHONES = 5, EMAILS = 6;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI("com.android.contacts", "contacts", CONTACTS);
		MATCHER.addURI("com.android.contacts", "contacts/#", CONTACT);
		MATCHER.addURI("com.android.contacts", "raw_contacts", RAW_CONTACTS);
		MATCHER.addURI("com.android.contacts", "data", DATA);
		MATCHER.addURI("com.android.contacts", "data/phones", PHONES);
		MATCHER.addURI("com.android.contacts", "data/emails", EMAILS);
	}

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), "stub_contacts.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, has_phone_number INTEGER DEFAULT 0, photo_id INTEGER)");
				db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, contact_id INTEGER, mimetype TEXT, data1 TEXT,"
						+ " data2 TEXT, data4 TEXT, data15 BLOB, is_primary INTEGER DEFAULT 0, display_name TEXT)");
				db.execSQL("CREATE VIEW raw_contacts AS SELECT _id, _id AS contact_id, display_name FROM contacts");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String table = "data";
		String where = null;
		String[] whereArgs = null;
		switch (MATCHER.match(uri)) {
			case CONTACT:
				where = "_id = ?";
				whereArgs = new String[] { uri.getLastPathSegment() };
				// fall through
			case CONTACTS:
				table = "contacts";
				break;
			case RAW_CONTACTS:
				table = "raw_contacts";
				break;
			case PHONES:
				where = "mimetype = ?";
				whereArgs = new String[] { Phone.CONTENT_ITEM_TYPE };
				break;
			case EMAILS:
				where = "mimetype = ?";
				whereArgs = new String[] { Email.CONTENT_ITEM_TYPE };
				break;
			case DATA:
				break;
			default:
				throw new IllegalArgumentException("Unknown uri " + uri);
		}
		String[] args = selectionArgs == null ? whereArgs : whereArgs == null ? selectionArgs : DatabaseUtils.appendSelectionArgs(whereArgs, selectionArgs);
		return helper.getReadableDatabase().query(table, projection, DatabaseUtils.concatenateWhere(where, selection), args, null, null, sortOrder);
	}

	/** Contacts take a display_name; data rows a contact_id, mimetype, data1, is_primary or a data15 photo. */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = helper.getWritableDatabase();
		if (MATCHER.match(uri) == CONTACTS) {
			// The real contacts provider refuses direct inserts into contacts; here any values
			// become a contact row, and its new id is returned in the uri.
			return ContentUris.withAppendedId(uri, db.insert("contacts", null, values));
		}
		if (MATCHER.match(uri) != DATA) {
			throw new IllegalArgumentException("Unknown uri " + uri);
		}
		String contactId = values.getAsString("contact_id");
		values.put("raw_contact_id", contactId);
		Cursor c = db.query("contacts", new String[] { "display_name" }, "_id = ?", new String[] { contactId }, null, null, null);
		if (c.moveToFirst()) {
			values.put("display_name", c.getString(0));
		}
		c.close();
		long id = db.insert("data", null, values);
		ContentValues contact = new ContentValues();
		if (Phone.CONTENT_ITEM_TYPE.equals(values.getAsString("mimetype"))) {
			contact.put("has_phone_number", 1);
		} else if (Photo.CONTENT_ITEM_TYPE.equals(values.getAsString("mimetype"))) {
			contact.put("photo_id", id);
		}
		if (contact.size() > 0) {
			db.update("contacts", contact, "_id = ?", new String[] { contactId });
		}
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public String getType(Uri uri) {
		// Null for every uri, where the real provider names each uri's MIME type.
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Removes nothing and returns 0, unlike the real provider.
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Changes nothing and returns 0, unlike the real provider.
		return 0;
	}
}
