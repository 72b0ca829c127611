/*
 * Bundles a request's reference chain, the server status, the network status and an optional
 * Parcelable payload so that all four travel together in one parcel.
 */
package selnevik.vms.structs;

import android.os.Parcel;
import android.os.Parcelable;

/** The answer to a request, broadcast as "resultMetaData" on the caller's filter. */
public class VMSCParsedResponse implements Parcelable {

	private final ReferenceId reqId;
	private final VMSCResponseStatus responseCode;
	private final NetworkStatus errorCode;
	private final Parcelable data;

	public VMSCParsedResponse(ReferenceId reqId, VMSCResponseStatus responseCode, NetworkStatus errorCode, Parcelable data) {
		this.reqId = reqId;
		this.responseCode = responseCode;
		this.errorCode = errorCode;
		this.data = data;
	}

	public ReferenceId getReqId() {
		return reqId;
	}

	public VMSCResponseStatus getResponseCode() {
		return responseCode;
	}

	public NetworkStatus getErrorCode() {
		return errorCode;
	}

	public Parcelable getData() {
		return data;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(reqId, flags);
		// Enums are written by name and restored with valueOf, so the constant names, not their
		// positions, must match on both ends.
		dest.writeString(responseCode.name());
		dest.writeString(errorCode.name());
		dest.writeParcelable(data, flags);
	}

	public static final Parcelable.Creator<VMSCParsedResponse> CREATOR = new Parcelable.Creator<VMSCParsedResponse>() {
		@Override
		public VMSCParsedResponse createFromParcel(Parcel in) {
			// This class's loader is used for the nested reads, so ReferenceId and any payload
			// class that loader can reach are rebuilt.
			ClassLoader loader = VMSCParsedResponse.class.getClassLoader();
			ReferenceId reqId = in.readParcelable(loader);
			VMSCResponseStatus responseCode = VMSCResponseStatus.valueOf(in.readString());
			NetworkStatus errorCode = NetworkStatus.valueOf(in.readString());
			// The payload is read last, after both enum names, mirroring the write order. A reqId
			// or payload written as null comes back as null.
			return new VMSCParsedResponse(reqId, responseCode, errorCode, in.readParcelable(loader));
		}

		@Override
		public VMSCParsedResponse[] newArray(int size) {
			return new VMSCParsedResponse[size];
		}
	};
}
