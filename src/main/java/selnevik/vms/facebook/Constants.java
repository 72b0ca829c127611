/*
 * One static array of permission name strings and nothing else.
 */
package selnevik.vms.facebook;

/** What the app asks Facebook for at sign-in. */
public class Constants {

	public static final String[] PERMISSIONS = { "publish_stream", "read_friendlists" };
}
