/*
 * Two constants only, with no fields or behaviour of their own.
 */
package selnevik.vms.structs;

/** How a data request is queued. */
public enum VMSCRequestMode {
	NEW_SINGLE, NEW_SINGLE_KILL_SELF_AND_CHILDREN
}
