/*
 * Checks that Util.getValidatedMsisdn gives numbers in international form without a plus, and null
 * for an unknown country code or a missing country list.
 */
package selnevik.vms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import selnevik.vms.structs.CountriesList;
import selnevik.vms.structs.Country;
import selnevik.vms.util.Util;

import java.util.ArrayList;
import java.util.Arrays;

public class UtilTest {

	private static final Country NORWAY = new Country(1, "Norway", "NO", "47", "00", "", 8);
	private static final Country SWEDEN = new Country(2, "Sweden", "SE", "46", "00", "0", 7);
	private static final CountriesList COUNTRIES = new CountriesList(new ArrayList<Country>(Arrays.asList(NORWAY, SWEDEN)));

	@Test
	public void msisdnRules() {
		// The user's idd, the ndd, an unknown country code, no country data.
		assertEquals("46701234567", Util.getValidatedMsisdn("0046701234567", NORWAY, COUNTRIES));
		// From Sweden, "070-123 45 67" loses its separators and leading 0 and gains 46, giving
		// 46701234567.
		assertEquals("46701234567", Util.getValidatedMsisdn("070-123 45 67", SWEDEN, COUNTRIES));
		assertNull(Util.getValidatedMsisdn("+99912345678", NORWAY, COUNTRIES));
		assertNull(Util.getValidatedMsisdn("91234567", NORWAY, null));
	}
}
