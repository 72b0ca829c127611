/*
 * Each node holds its own id and its parent, and a null parent ends the chain. Parcelling is
 * recursive: each node writes its id and then its parent as a nested parcelable. A chain of three
 * ids therefore nests three levels deep, and reading rebuilds it with this class's loader.
 */
package selnevik.vms.structs;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A chain of ids: a request id whose parents carry its arguments. The root of the chain is the
 * account's auth id.
 */
public class ReferenceId implements Parcelable {

	private final String id;
	private final ReferenceId parentId;

	public ReferenceId(String id, ReferenceId parentId) {
		this.id = id;
		this.parentId = parentId;
	}

	public String getId() {
		return id;
	}

	public ReferenceId getParentId() {
		return parentId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(id);
		dest.writeParcelable(parentId, flags);
	}

	public static final Parcelable.Creator<ReferenceId> CREATOR = new Parcelable.Creator<ReferenceId>() {
		@Override
		public ReferenceId createFromParcel(Parcel in) {
			String id = in.readString();
			return new ReferenceId(id, in.readParcelable(ReferenceId.class.getClassLoader()));
		}

		@Override
		public ReferenceId[] newArray(int size) {
			return new ReferenceId[size];
		}
	};
}
