/*
 * An immutable country row, created once and parcelled field by field. id, country_name and
 * iso_country_code have no getters here, but they still travel in the parcel, so a parcelled copy
 * keeps them.
 */
package selnevik.vms.structs;

import android.os.Parcel;
import android.os.Parcelable;

/** One row of the MyCountry table: a country's dialing data. */
public class Country implements Parcelable {

	private final int id;
	private final String country_name;
	private final String iso_country_code;
	private final String country_code;
	private final String idd;
	private final String ndd;
	private final int minimum_length;

	public Country(int id, String country_name, String iso_country_code, String country_code, String idd, String ndd, int minimum_length) {
		this.id = id;
		this.country_name = country_name;
		this.iso_country_code = iso_country_code;
		this.country_code = country_code;
		this.idd = idd;
		this.ndd = ndd;
		this.minimum_length = minimum_length;
	}

	public String getCountry_code() {
		return country_code;
	}

	public String getIdd() {
		return idd;
	}

	public String getNdd() {
		return ndd;
	}

	public int getMinimum_length() {
		return minimum_length;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(country_name);
		dest.writeString(iso_country_code);
		dest.writeString(country_code);
		dest.writeString(idd);
		dest.writeString(ndd);
		dest.writeInt(minimum_length);
	}

	public static final Parcelable.Creator<Country> CREATOR = new Parcelable.Creator<Country>() {
		@Override
		public Country createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so the reads happen in the constructor's
			// parameter order. That order must equal the write order: an int, five strings, then
			// an int. Reordering the constructor's parameters would shift every string by one
			// slot.
			return new Country(in.readInt(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readInt());
		}

		@Override
		public Country[] newArray(int size) {
			return new Country[size];
		}
	};
}
