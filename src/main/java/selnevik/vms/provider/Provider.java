/*
 * Thin pass-throughs to the single AnalyticsTracker instance. startGATracking opens the session
 * under GA_ACCOUNT, and the other calls only record or send data.
 */
package selnevik.vms.provider;

import android.content.Context;

import selnevik.vms.stubs.AnalyticsTracker;

/** The app's Google Analytics calls, handed to the analytics tracker. */
public class Provider {

	static final String GA_ACCOUNT = "UA-VMS-1";

	public static void startGATracking(Context ctx) {
		AnalyticsTracker.getInstance().startSession(GA_ACCOUNT, ctx);
	}

	public static void addEventToGA(Context ctx, String category, String action, String label) {
		AnalyticsTracker.getInstance().trackEvent(category, action, label);
	}

	public static void addPageViewToGA(Context ctx, String page) {
		// A leading slash is added, so "inbox" is tracked as "/inbox".
		AnalyticsTracker.getInstance().trackPageView("/" + page);
	}

	public static void dispachGAData(Context ctx) {
		AnalyticsTracker.getInstance().dispatch();
	}
}
