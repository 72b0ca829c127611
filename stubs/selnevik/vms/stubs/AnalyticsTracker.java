/*
 * Stand-in for the Google Analytics tracker (an outside service that can't be had here): hits are
 * queued while a session runs and dispatch moves them to the dispatched list, where they can be read.
 */
package selnevik.vms.stubs;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class AnalyticsTracker {

	private static final AnalyticsTracker INSTANCE = new AnalyticsTracker();

	private String account;
	private final List<String> queued = new ArrayList<String>();
	private final List<String> dispatched = new ArrayList<String>();

	public static AnalyticsTracker getInstance() {
		return INSTANCE;
	}

	public synchronized void startSession(String account, Context ctx) {
		this.account = account;
	}

	public synchronized void trackEvent(String category, String action, String label) {
		queued.add("event " + category + "/" + action + "/" + label);
	}

	public synchronized void trackPageView(String page) {
		queued.add("page " + page);
	}

	/** Sends the queued hits; without a started session they stay queued. */
	public synchronized void dispatch() {
		if (account != null) {
			dispatched.addAll(queued);
			queued.clear();
		}
	}

	public synchronized List<String> getQueued() {
		return new ArrayList<String>(queued);
	}

	public synchronized List<String> getDispatched() {
		return new ArrayList<String>(dispatched);
	}

	public synchronized void reset() {
		account = null;
		queued.clear();
		dispatched.clear();
	}
}
