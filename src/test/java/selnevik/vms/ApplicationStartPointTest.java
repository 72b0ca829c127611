/*
 * Checks the Application's start-up under Robolectric: the flags it sets, the service it starts,
 * the default camera setting in both stores, the ffmpeg copy, the start analytics events and the
 * single install event. It then fakes an older database and preferences version and calls onCreate
 * again. This checks that the upgrade writes the preferences back into the KeyValue table without
 * a second install event. installEvents counts hits both dispatched and still queued, and
 * installAnswers counts install answers broadcast so far, which lets the test wait for the
 * background request.
 */
package selnevik.vms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static selnevik.vms.TestSupport.app;
import static selnevik.vms.TestSupport.waitUntil;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import selnevik.vms.core.ActiveService;
import selnevik.vms.core.ApplicationStartPoint;
import selnevik.vms.provider.ContentProviderManager;
import selnevik.vms.provider.Databasehelper;
import selnevik.vms.stubs.AnalyticsTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApplicationStartPointTest {

	@After
	public void tearDown() throws Exception {
		TestSupport.reset();
	}

	private static long installEvents() {
		List<String> hits = new ArrayList<String>(AnalyticsTracker.getInstance().getDispatched());
		hits.addAll(AnalyticsTracker.getInstance().getQueued());
		// Matched by prefix, so the event counts whatever version text it carries.
		return hits.stream().filter(h -> h.startsWith("event Install/")).count();
	}

	private static long installAnswers(Application app) {
		return shadowOf(app).getBroadcastIntents().stream().filter(i -> "filter.gaeventinstall".equals(i.getAction())).count();
	}

	@Test
	public void startSetsUpTheAppOnceAndDispatchesTheStartEvents() throws Exception {
		Application app = (Application) app();
		assertTrue(app instanceof ApplicationStartPoint);
		assertTrue(ApplicationStartPoint.isSharing() && ApplicationStartPoint.isGAEnabled() && ApplicationStartPoint.isAppInitialized());
		assertEquals(ActiveService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals("true", ContentProviderManager.getValueFromKeyValueTable(app, "selectedCamera"));
		assertEquals("true", PreferenceManager.getDefaultSharedPreferences(app).getString("selectedCamera", null));
		// Polled until the copied file has content, rather than checked once.
		waitUntil("ffmpeg copy", () -> new File(app.getFilesDir(), "ffmpeg").length() > 0);
		List<String> dispatched = AnalyticsTracker.getInstance().getDispatched();
		// A first start dispatches three start events; the second start below expects six in all.
		assertEquals(3, dispatched.stream().filter(h -> h.startsWith("event UI_Interaction/AppStartEvent_")).count());
		assertTrue(dispatched.contains("event UI_Interaction/AppStartEvent_AppVersion_1.0/AppStart"));
		waitUntil("install event", () -> installEvents() == 1);

		// A start after an update (database and preferences at the version before): no second
		// install event, and the preferences are written back into the rebuilt KeyValue table.
		waitUntil("first install request answered", () -> installAnswers(app) == 1);
		// Database handles are dropped first so the file can be reopened and its version changed
		// directly.
		TestSupport.dropDatabaseHandles();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath(Databasehelper.DATABASE_NAME), null);
		// One below the helper's version, so the next open takes the upgrade path.
		old.setVersion(Databasehelper.getDatabaseVersion() - 1);
		old.close();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("gpsState", "true")
				.putInt("dbVersionOfPreferences", Databasehelper.getDatabaseVersion() - 1).commit();
		// onCreate is called directly to act as a second start within the same process.
		app.onCreate();
		// gpsState was put only in the preferences, so finding it in the table shows the
		// write-back.
		assertEquals("true", ContentProviderManager.getValueFromKeyValueTable(app, "gpsState"));
		assertEquals(6, AnalyticsTracker.getInstance().getDispatched().stream().filter(h -> h.contains("AppStartEvent_")).count());
		// Waits for the second install answer so the count below is taken after that request has
		// run. It stays at one because the marker from the first start is still in the
		// preferences.
		waitUntil("second install request answered", () -> installAnswers(app) == 2);
		assertEquals(1, installEvents());
	}
}
