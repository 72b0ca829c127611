/*
 * Four constants, with no fields or methods of their own.
 */
package selnevik.vms.structs;

/** The product variant the build runs as; ApplicationStartPoint picks its flags from it. */
public enum ApplicationMode {
	VMS, PORTWATCH, METROWATCH, GLOBE
}
