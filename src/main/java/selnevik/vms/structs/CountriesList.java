/*
 * Wraps a list of Country rows so the whole set can cross a parcel as one object. The list is
 * stored as given. Parcelling writes each country in order, and reading builds a new list through
 * Country.CREATOR.
 */
package selnevik.vms.structs;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/** All rows of the MyCountry table. */
public class CountriesList implements Parcelable {

	private final ArrayList<Country> countries;

	public CountriesList(ArrayList<Country> countries) {
		this.countries = countries;
	}

	public ArrayList<Country> getCountries() {
		return countries;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeTypedList(countries);
	}

	public static final Parcelable.Creator<CountriesList> CREATOR = new Parcelable.Creator<CountriesList>() {
		@Override
		public CountriesList createFromParcel(Parcel in) {
			return new CountriesList(in.createTypedArrayList(Country.CREATOR));
		}

		@Override
		public CountriesList[] newArray(int size) {
			return new CountriesList[size];
		}
	};
}
