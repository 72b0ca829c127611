/*
 * Holds a picked contact as ContactAccessor built it. The fields are final, but the list is stored
 * as given, so a change made through the returned list shows to every holder of it.
 * MultiContactSelectionAdapter sizes its tick array from the size getter.
 */
package selnevik.vms.contacts.picker;

import java.util.ArrayList;

/** A picked contact: its id, name, saved photo, and its numbers and addresses in one list. */
public class ContactInfo {

	private final long contactId;
	private final String contactName;
	private final String image_path;
	private final ArrayList<String> contactNumberAndEmailArr;

	public ContactInfo(long contactId, String contactName, String image_path, ArrayList<String> contactNumberAndEmailArr) {
		this.contactId = contactId;
		this.contactName = contactName;
		this.image_path = image_path;
		this.contactNumberAndEmailArr = contactNumberAndEmailArr;
	}

	public long getContactId() {
		return contactId;
	}

	public String getContactName() {
		return contactName;
	}

	public String getImage_path() {
		return image_path;
	}

	public ArrayList<String> getContactNumberAndEmailArr() {
		return contactNumberAndEmailArr;
	}

	public int getContactNumberAndEmailArraySize() {
		return contactNumberAndEmailArr.size();
	}
}
