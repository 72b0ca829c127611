/*
 * Starts empty; callers fill it through the live list that the getter returns.
 */
package selnevik.vms.structs;

import java.util.ArrayList;

/** The rows of the Accounts table. */
public class AccountsList {

	private final ArrayList<Account> accountList = new ArrayList<Account>();

	public ArrayList<Account> getAccountList() {
		return accountList;
	}
}
