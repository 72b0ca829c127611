/*
 * Reads one picked contact through a ContentResolver. The contact row gives its id and name, the
 * phone and email tables give its values, and the photo row is written to a file whose path is
 * kept. Every cursor is closed on every path before the method moves on. The instance holds no
 * state, so the one shared instance serves every caller.
 */
package selnevik.vms.contacts.picker;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;

import selnevik.vms.log.LogUploader;
import selnevik.vms.util.Util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/** Picks a contact from the phone's contacts and reads it. */
public class ContactAccessor {

	private static final String TAG = ContactAccessor.class.getSimpleName();
	private static final ContactAccessor INSTANCE = new ContactAccessor();

	public static ContactAccessor getInstance() {
		return INSTANCE;
	}

	public Intent getPickContactIntent() {
		return new Intent(Intent.ACTION_PICK, Contacts.CONTENT_URI);
	}

	/** Reads the contact of the Uri: its name, numbers, addresses and photo, saved as a file. */
	public ContactInfo loadContact(ContentResolver resolver, Uri contactUri) {
		// A null cursor or an empty result means the Uri names no contact, and loadContact returns
		// null.
		Cursor c = resolver.query(contactUri, new String[] { Contacts._ID, Contacts.DISPLAY_NAME }, null, null, null);
		if (c == null) {
			return null;
		}
		long id;
		String name;
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			id = c.getLong(0);
			name = c.getString(1);
		} finally {
			c.close();
		}
		// The contact id, used as the single argument for the "= ?" selections below.
		String[] contact = { String.valueOf(id) };
		ArrayList<String> values = new ArrayList<String>();
		// Numbers are added before addresses, so all numbers come first in the list. A contact
		// with neither gets an empty list, not null.
		addColumn(resolver.query(Phone.CONTENT_URI, new String[] { Phone.NUMBER }, Phone.CONTACT_ID + " = ?", contact, null), values);
		addColumn(resolver.query(Email.CONTENT_URI, new String[] { Email.DATA }, Email.CONTACT_ID + " = ?", contact, null), values);
		return new ContactInfo(id, name, savePhoto(resolver, contact), values);
	}

	/**
	 * A null cursor adds nothing. Otherwise column 0 of every row is appended in cursor order.
	 */
	private static void addColumn(Cursor c, ArrayList<String> values) {
		if (c != null) {
			while (c.moveToNext()) {
				values.add(c.getString(0));
			}
			c.close();
		}
	}

	private static String savePhoto(ContentResolver resolver, String[] contact) {
		Cursor c = resolver.query(Data.CONTENT_URI, new String[] { Photo.PHOTO }, Photo.CONTACT_ID + " = ? and " + Data.MIMETYPE + " = ?",
				new String[] { contact[0], Photo.CONTENT_ITEM_TYPE }, null);
		if (c == null) {
			return null;
		}
		try {
			// Only the first photo row is used, and a row with a null blob counts as no photo.
			if (c.moveToFirst() && c.getBlob(0) != null) {
				String path = Util.getFilePathInVmsDir(contact[0], 8001);
				// The stream is closed before the path is returned, so the file is fully written
				// when a caller opens it.
				try (FileOutputStream out = new FileOutputStream(path)) {
					out.write(c.getBlob(0));
				}
				return path;
			}
		} catch (IOException e) {
			LogUploader.addLog(TAG, e);
			return null;
		} finally {
			c.close();
		}
		return null;
	}
}
