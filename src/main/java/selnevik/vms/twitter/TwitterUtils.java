/*
 * Keeps the Twitter sign-in state as two strings in the default preferences. ShareTwitter writes
 * them, isAuthenticatedDirect checks them, and clearCredentials removes them and announces the
 * sign-out.
 */
package selnevik.vms.twitter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** The Twitter credentials kept in the default preferences. */
public class TwitterUtils {

	static final String KEY_TOKEN = "twitterAccessToken";
	static final String KEY_SECRET = "twitterAccessTokenSecret";

	public static boolean isAuthenticatedDirect(SharedPreferences prefs) {
		// Both values must be non-empty, and a missing key counts as empty, so one stored value
		// alone is not signed in.
		return prefs.getString(KEY_TOKEN, "").length() > 0 && prefs.getString(KEY_SECRET, "").length() > 0;
	}

	public static void clearCredentials(Context ctx) {
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().remove(KEY_TOKEN).remove(KEY_SECRET).commit();
		// The broadcast goes out after the synchronous commit, so receivers already see both keys
		// gone, and only this package gets it.
		ctx.sendBroadcast(new Intent("filterTwitterLogoutSuccess").setPackage(ctx.getPackageName()));
	}
}
