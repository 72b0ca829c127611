/*
 * A mutable bean with setters for every field, passed between components as a Parcelable. Unset
 * fields stay null, 0 or false, and a contact_type of 0 is neither of the two documented kinds.
 * The parcel format is just the sequence of fields, so writeToParcel and createFromParcel must
 * keep the same order.
 */
package selnevik.vms.structs;

import android.os.Parcel;
import android.os.Parcelable;

/** An entry of the invite screen's custom list: type 1 holds a number and msisdn, type 2 an email. */
public class CommonContactsData implements Parcelable {

	private String name;
	private String email;
	private String number;
	private String msisdn;
	private String image_path;
	private int contact_type;
	private int contact_id;
	/**
	 * Tick state of the entry in the invite list; ListArrayAdapter shows it in the row's check
	 * box.
	 */
	private boolean selected;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getMsisdn() {
		return msisdn;
	}

	public void setMsisdn(String msisdn) {
		this.msisdn = msisdn;
	}

	public String getImage_path() {
		return image_path;
	}

	public void setImage_path(String image_path) {
		this.image_path = image_path;
	}

	public int getContact_type() {
		return contact_type;
	}

	public void setContact_type(int contact_type) {
		this.contact_type = contact_type;
	}

	public int getContact_id() {
		return contact_id;
	}

	public void setContact_id(int contact_id) {
		this.contact_id = contact_id;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(email);
		dest.writeString(number);
		dest.writeString(msisdn);
		dest.writeString(image_path);
		dest.writeInt(contact_type);
		dest.writeInt(contact_id);
		// The boolean is written as an int: true as 1 and false as 0.
		dest.writeInt(selected ? 1 : 0);
	}

	public static final Parcelable.Creator<CommonContactsData> CREATOR = new Parcelable.Creator<CommonContactsData>() {
		@Override
		public CommonContactsData createFromParcel(Parcel in) {
			// Fields are read back in exactly the order they were written. Swapping two readString
			// calls would silently move, say, the email into the number.
			CommonContactsData c = new CommonContactsData();
			c.name = in.readString();
			c.email = in.readString();
			c.number = in.readString();
			c.msisdn = in.readString();
			c.image_path = in.readString();
			c.contact_type = in.readInt();
			c.contact_id = in.readInt();
			// Any value other than 1 reads as unselected.
			c.selected = in.readInt() == 1;
			return c;
		}

		@Override
		public CommonContactsData[] newArray(int size) {
			return new CommonContactsData[size];
		}
	};
}
