/*
 * Stand-in for the Facebook SDK's error of a Graph answer (the sign-in service can't be had here).
 */
package selnevik.vms.facebook;

public class FacebookError extends RuntimeException {

	public FacebookError(String message) {
		super(message);
	}
}
