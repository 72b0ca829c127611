/*
 * Stand-in for the Facebook SDK's error of a dialog that could not be completed.
 */
package selnevik.vms.facebook;

public class DialogError extends Exception {

	public DialogError(String message) {
		super(message);
	}
}
