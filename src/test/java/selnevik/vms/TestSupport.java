package selnevik.vms;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.ContentUris;
import android.content.Intent;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.view.View;
import android.widget.ListView;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import selnevik.vms.constants.VMSConstants;
import selnevik.vms.facebook.Facebook;
import selnevik.vms.provider.ContentProviderManager;
import selnevik.vms.provider.Databasehelper;
import selnevik.vms.structs.ReferenceId;
import selnevik.vms.stubs.AnalyticsTracker;
import selnevik.vms.stubs.VmscServer;
import selnevik.vms.ui.InvitePageActivity;
import selnevik.vms.ui.SettingsActivity;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Shared test steps: the stub server, waiting for background work, and resetting process state. */
public final class TestSupport {

	/**
	 * Set by startServer and nulled by reset; addAccount registers accounts with it only while it
	 * is non-null.
	 */
	public static VmscServer server;

	private TestSupport() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static VmscServer startServer() throws Exception {
		server = new VmscServer(0);
		// These are static settings, so every later request of the app and of the Facebook stub
		// goes to this server; reset leaves them as set.
		VMSConstants.SERVER_URL = server.getBaseUrl();
		Facebook.GRAPH_BASE_URL = server.getBaseUrl() + "/graph/";
		return server;
	}

	/** Runs the main looper until the condition holds; background threads and broadcasts run meanwhile. */
	public static void waitUntil(String what, BooleanSupplier condition) {
		// A condition that is already true returns after one idle without sleeping; otherwise the
		// deadline is checked after each failed check.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling runs the tasks that background threads posted to the main thread before the
			// condition is read.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				break;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Inserts the account row and gives the screens' reference: its root is the auth id. */
	public static ReferenceId addAccount(String authId, String nickname, String msisdn, String email) {
		ContentValues cv = new ContentValues();
		cv.put("acc_id", 1);
		cv.put("acc_type", 1);
		cv.put("auth_id", authId);
		cv.put("nickname", nickname);
		cv.put("msisdn", msisdn);
		cv.put("email_address", email);
		ContentProviderManager.db(app()).insert("Accounts", null, cv);
		// Without a running server the account exists only in the database, and a server started
		// later won't know it.
		if (server != null) {
			server.addAccount(authId);
		}
		return new ReferenceId("screen", new ReferenceId(authId, null));
	}

	/** Opens the launcher screen as the home screen would, with the account's reference. */
	public static SettingsActivity openSettings(ReferenceId account) {
		Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		launch.putExtra("reference_id", account);
		// setup creates, starts, resumes and shows the activity, so the screen is laid out when it
		// is returned.
		return Robolectric.buildActivity(SettingsActivity.class, launch).setup().get();
	}

	/** Opens the invite screen as another screen would, and waits for the user's country and the countries list. */
	public static ActivityController<InvitePageActivity> openInvite(ReferenceId account) throws Exception {
		ActivityController<InvitePageActivity> controller = Robolectric.buildActivity(InvitePageActivity.class,
				new Intent(app(), InvitePageActivity.class).putExtra("reference_id", account)).setup();
		// Reads the private fields by reflection until both are non-null; if either is renamed,
		// field throws AssertionError.
		waitUntil("country data", () -> field(controller.get(), "userCountry") != null && field(controller.get(), "mCountryList") != null);
		return controller;
	}

	/** The value of an object's own field, private or not. */
	public static Object field(Object owner, String name) {
		try {
			// Only fields declared on the exact runtime class are found, not inherited ones, and a
			// missing one fails the test.
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Adds a contact to the contacts stand-in with its data rows: {mimetype, value, is_primary}. */
	public static long addContact(String name, String[]... rows) {
		ContentValues contact = new ContentValues();
		contact.put(Contacts.DISPLAY_NAME, name);
		// The contact goes in first so that its id, parsed from the returned uri, can link each
		// data row.
		long id = ContentUris.parseId(app().getContentResolver().insert(Contacts.CONTENT_URI, contact));
		for (String[] row : rows) {
			ContentValues data = new ContentValues();
			data.put(Data.CONTACT_ID, id);
			data.put(Data.MIMETYPE, row[0]);
			data.put(Data.DATA1, row[1]);
			data.put(Data.IS_PRIMARY, Integer.parseInt(row[2]));
			app().getContentResolver().insert(Data.CONTENT_URI, data);
		}
		return id;
	}

	public static String[] phone(String number, int primary) {
		// phone("123", 1) gives {Phone.CONTENT_ITEM_TYPE, "123", "1"}, the row that addContact
		// parses.
		return new String[] { Phone.CONTENT_ITEM_TYPE, number, String.valueOf(primary) };
	}

	public static String[] email(String address, int primary) {
		return new String[] { Email.CONTENT_ITEM_TYPE, address, String.valueOf(primary) };
	}

	public static void addPhoto(long contactId, byte[] photo) {
		ContentValues data = new ContentValues();
		data.put(Data.CONTACT_ID, contactId);
		data.put(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
		data.put(Photo.PHOTO, photo);
		app().getContentResolver().insert(Data.CONTENT_URI, data);
	}

	/** Lays the list out so that its rows exist, as on a screen. */
	public static ListView laidOut(ListView list) {
		shadowOf(Looper.getMainLooper()).idle();
		// Without measure and layout a ListView makes no row views; the 480 by 1600 size decides
		// how many rows fit.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 1600);
		return list;
	}

	/** Waits for the app start's own background write, then drops the process-wide state. */
	public static void reset() throws Exception {
		// Waiting for this key keeps the start's write from running after the handles are dropped
		// below.
		waitUntil("app start", () -> ContentProviderManager.getValueFromKeyValueTable(app(), "gaInstallEventSent") != null);
		if (server != null) {
			server.stop();
			server = null;
		}
		AnalyticsTracker.getInstance().reset();
		// The token is static, so without this a sign-in would still count as a session in the
		// next test.
		Field session = Facebook.class.getDeclaredField("accessToken");
		session.setAccessible(true);
		session.set(null, null);
		dropDatabaseHandles();
	}

	/** The next open makes a new helper, as a new process would. */
	public static void dropDatabaseHandles() throws Exception {
		Databasehelper.getInstance(app()).close();
		// Nulling the singleton and both cached databases makes the next getInstance build a new
		// helper.
		for (String name : new String[] { "mInstance", "dbWritableObj", "dbReadableObj" }) {
			Field f = Databasehelper.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
	}
}
