/*
 * Holds a contact's display name, its ids and two lists of selectable values. JsonParser fills
 * only the name and the Facebook profile id, so the lists stay empty for those contacts. The lists
 * start empty rather than null, and the setters replace them whole. Parcelling writes the scalar
 * fields and then both lists, each item with its selection flag, and reading rebuilds everything
 * in the same order.
 */
package selnevik.vms.structs;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/** A contact of the address book or a Facebook friend, with its numbers and addresses. */
public class ContactInfoAll implements Parcelable {

	private String contactName;
	private int rawContactId;
	/**
	 * Stays 0 until set. JsonParser sets it from the friend's id string, so "123" becomes 123L.
	 */
	private long fbProfileId;
	private ArrayList<StringClass> phoneNumberArrayList = new ArrayList<StringClass>();
	private ArrayList<StringClass> emailArrayList = new ArrayList<StringClass>();

	public ContactInfoAll(String contactName) {
		this.contactName = contactName;
	}

	public String getContactName() {
		return contactName;
	}

	public void setContactName(String contactName) {
		this.contactName = contactName;
	}

	public int getRawContactId() {
		return rawContactId;
	}

	public void setRawContactId(int rawContactId) {
		this.rawContactId = rawContactId;
	}

	public long getFbProfileId() {
		return fbProfileId;
	}

	public void setFbProfileId(long fbProfileId) {
		this.fbProfileId = fbProfileId;
	}

	public ArrayList<StringClass> getPhoneNumberArrayList() {
		return phoneNumberArrayList;
	}

	public void setPhoneNumberArrayList(ArrayList<StringClass> phoneNumberArrayList) {
		this.phoneNumberArrayList = phoneNumberArrayList;
	}

	public ArrayList<StringClass> getEmailArrayList() {
		return emailArrayList;
	}

	public void setEmailArrayList(ArrayList<StringClass> emailArrayList) {
		this.emailArrayList = emailArrayList;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(contactName);
		dest.writeInt(rawContactId);
		dest.writeLong(fbProfileId);
		// Each StringClass is written with its text and its selection flag. Phone numbers go
		// before emails, matching the read order.
		dest.writeTypedList(phoneNumberArrayList);
		dest.writeTypedList(emailArrayList);
	}

	public static final Parcelable.Creator<ContactInfoAll> CREATOR = new Parcelable.Creator<ContactInfoAll>() {
		@Override
		public ContactInfoAll createFromParcel(Parcel in) {
			// The name is read first because the constructor needs it; the other fields follow in
			// write order.
			ContactInfoAll c = new ContactInfoAll(in.readString());
			c.rawContactId = in.readInt();
			c.fbProfileId = in.readLong();
			c.phoneNumberArrayList = in.createTypedArrayList(StringClass.CREATOR);
			c.emailArrayList = in.createTypedArrayList(StringClass.CREATOR);
			return c;
		}

		@Override
		public ContactInfoAll[] newArray(int size) {
			return new ContactInfoAll[size];
		}
	};
}
