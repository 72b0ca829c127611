/*
 * VMSCParsedResponse parcels these by name, so both ends need identical constant names.
 */
package selnevik.vms.structs;

/** Network side of a request's outcome. */
public enum NetworkStatus {
	NO_ERROR, NO_INTERNET_CONNECTION, SERVER_UNREACHABLE
}
