/*
 * Carried in every parsed response that the request helpers broadcast back to the screens.
 */
package selnevik.vms.structs;

/** Outcome of a request: SUCCESS, an error answered by the server, or no answer at all. */
public enum VMSCResponseStatus {
	SUCCESS, INTERNAL_ERROR, FAILURE
}
