/*
 * Stand-in for Twitter's sign-in (an outside sign-in service that can't be had here): it signs in
 * at once and answers a new access token and secret.
 */
package selnevik.vms.stubs;

import android.content.Context;

import java.util.UUID;

/**
 * Ignores ctx and never prompts, unlike Twitter's sign-in.
 */
public final class TwitterSignIn {

	private TwitterSignIn() {
	}

	/** {token, secret} of a new session. */
	public static String[] signIn(Context ctx) {
		return new String[] { "token-" + UUID.randomUUID(), "secret-" + UUID.randomUUID() };
	}
}
