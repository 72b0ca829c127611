/*
 * The text is fixed at creation, while the selection flag can be changed. Parcelling writes the
 * text and then the flag as 1 or 0, and reading restores both in that order, so an item keeps its
 * tick across a parcel.
 */
package selnevik.vms.structs;

import android.os.Parcel;
import android.os.Parcelable;

/** A number or an address of a contact, with whether it is selected for an invite. */
public class StringClass implements Parcelable {

	private final String text;
	private boolean selected;

	public StringClass(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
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
		dest.writeString(text);
		dest.writeInt(selected ? 1 : 0);
	}

	public static final Parcelable.Creator<StringClass> CREATOR = new Parcelable.Creator<StringClass>() {
		@Override
		public StringClass createFromParcel(Parcel in) {
			StringClass s = new StringClass(in.readString());
			// Any value other than 1 reads as unselected.
			s.setSelected(in.readInt() == 1);
			return s;
		}

		@Override
		public StringClass[] newArray(int size) {
			return new StringClass[size];
		}
	};
}
