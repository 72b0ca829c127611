/*
 * Plain static values shared by the app. SERVER_URL alone can change at run time, and it is
 * volatile, so a value set on one thread is seen by the upload thread, which reads it each time it
 * builds a URL.
 */
package selnevik.vms.constants;

/** The app's fixed values and the server address setting. */
public final class VMSConstants {

	/**
	 * Private, so the class is never instantiated and only holds constants.
	 */
	private VMSConstants() {
	}

	public static final String FACEBOOK_APP_ID = "vms-facebook-app";
	/** Declared and used by the manifest: only this app's receivers get broadcasts sent with it. */
	public static final String APP_REQUIRED_PERMISSION_FOR_BCSR = "selnevik.vms.permission.APP_BROADCAST";
	public static final String ACCOUNT_ID = "VMS";
	public static final String FB_RECEIVER_ACTION = "filter.facebookFriendsReceived";
	public static final String APP_EMAIL_SHARE_TEXT1 = " VMS, the video messaging app.";
	public static final String APP_EMAIL_SHARE_VMSC_LINK_FOR_USER = "http://www.vms.example/get";
	public static final String FB_SEND_INVITE_ICON = "http://www.vms.example/invite_icon.png";
	/**
	 * Built from ACCOUNT_ID when the class loads, so the two always agree.
	 */
	public static final String ACCOUNT_ID_SPECIFIC_WEB_URL = "http://www.vms.example/" + ACCOUNT_ID;

	/** The server's address: this machine by default; the stub server's tests point it at their port. */
	public static volatile String SERVER_URL = "http://127.0.0.1:8087";
}
