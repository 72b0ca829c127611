/*
 * Stand-in for the Facebook SDK's session (Facebook is a sign-in service and can't be had here).
 * Sign-in completes at once with a token made here; one session serves the whole process. Graph
 * calls go over HTTP to GRAPH_BASE_URL, a setting that points at the stub server of this machine.
 */
package selnevik.vms.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.UUID;

public class Facebook {

	/** Where the Graph is served: the stub server of this machine; tests point it at their port. */
	public static volatile String GRAPH_BASE_URL = "http://127.0.0.1:8087/graph/";
	public static final String fbGetFriendsUrl = "me/friends";
	public static final String fbPicturesUrl = "/picture?access_token=";

	/**
	 * Static, unlike the SDK's per-instance session, so every Facebook object shares one token.
	 */
	private static volatile String accessToken;
	private static volatile long accessExpires;

	public interface DialogListener {
		void onComplete(Bundle values);

		void onComplete(Bundle values, int lvPosition);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	private final String appId;

	public Facebook(String appId) {
		this.appId = appId;
	}

	/** Signs in at once and calls onComplete. */
	public void authorize(Activity activity, String[] permissions, int activityCode, DialogListener listener) {
		// Unlike the SDK, no login screen opens and permissions and activityCode are ignored;
		// onComplete runs before authorize returns.
		accessToken = appId + "-" + UUID.randomUUID();
		accessExpires = 0;
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		listener.onComplete(values);
	}

	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || accessExpires > System.currentTimeMillis());
	}

	public String getAccessToken() {
		return accessToken;
	}

	/** 0: the session does not expire. */
	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	static void endSession() {
		accessToken = null;
	}

	/**
	 * Only the "feed" dialog: posts the params to the feed of their "to" id off the main thread,
	 * then calls onComplete(values, lvPosition), or onError when the post fails.
	 */
	public void dialog(Context context, final String action, final Bundle params, final DialogListener listener, final int lvPosition) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String answer = AsyncFacebookRunner.call(accessToken, params.getString("to") + "/" + action, params, "POST");
					Bundle values = new Bundle();
					values.putString("post_id", answer);
					listener.onComplete(values, lvPosition);
				} catch (Exception e) {
					listener.onError(new DialogError(String.valueOf(e.getMessage())));
				}
			}
		}).start();
	}
}
