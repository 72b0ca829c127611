/*
 * All four fields are final and set once in the constructor, so an Account never changes after it
 * is built. Any of them may be null, since nothing checks them.
 */
package selnevik.vms.structs;

/** One row of the Accounts table. */
public class Account {

	private final String auth_id;
	private final String nickname;
	private final String msisdn;
	private final String email_address;

	public Account(String auth_id, String nickname, String msisdn, String email_address) {
		this.auth_id = auth_id;
		this.nickname = nickname;
		this.msisdn = msisdn;
		this.email_address = email_address;
	}

	public String getAuth_id() {
		return auth_id;
	}

	public String getNickname() {
		return nickname;
	}

	public String getMsisdn() {
		return msisdn;
	}

	public String getEmail_address() {
		return email_address;
	}
}
