/*
 * Runs the sign-in as soon as the screen is created and stores the two returned credentials under
 * the keys TwitterUtils reads. It then sends a success broadcast limited to this package, and it
 * finishes whether or not sign-in succeeded.
 */
package selnevik.vms.twitter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import selnevik.vms.stubs.TwitterSignIn;

/** Signs in to Twitter, keeps the token and secret, tells the app and closes. */
public class ShareTwitter extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A null result means sign-in gave nothing, so nothing is stored or broadcast.
		String[] credentials = TwitterSignIn.signIn(this);
		if (credentials != null) {
			// Index 0 is the token and index 1 the secret; commit writes synchronously, so both
			// are stored before the broadcast goes out.
			PreferenceManager.getDefaultSharedPreferences(this).edit().putString(TwitterUtils.KEY_TOKEN, credentials[0])
					.putString(TwitterUtils.KEY_SECRET, credentials[1]).commit();
			sendBroadcast(new Intent("filterTwitterLoginSuccess").setPackage(getPackageName()));
		}
		finish();
	}
}
