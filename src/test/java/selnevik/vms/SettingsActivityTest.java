/*
 * Tests the Settings screen for the base account: showing stored values, storing toggles, uploads
 * from the outbox, Twitter login, the Manage space page, rating and the ways the screen closes.
 * Settings are written both to the KeyValue table and to the default shared preferences. The
 * upload test inserts outbox rows pointing at small files and runs ActiveService under a
 * ServiceController until it stops itself, then counts the remaining rows and the uploads the
 * server recorded.
 */
package selnevik.vms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static selnevik.vms.TestSupport.app;
import static selnevik.vms.TestSupport.openSettings;
import static selnevik.vms.TestSupport.waitUntil;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.pocketchange.android.PocketChange;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import selnevik.vms.core.ActiveService;
import selnevik.vms.provider.ContentProviderManager;
import selnevik.vms.structs.ReferenceId;
import selnevik.vms.twitter.ShareTwitter;
import selnevik.vms.ui.ManageSpaceActivity;
import selnevik.vms.ui.SettingsActivity;
import selnevik.vms.util.UIUtil;
import selnevik.vms.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest extends AccountTestBase {

	private static ToggleButton toggle(SettingsActivity screen, int id) {
		return (ToggleButton) screen.findViewById(id);
	}

	private static int wifiIcon(SettingsActivity screen) {
		// The shadow reports the drawable resource the icon was created from: wifi when uploads
		// are Wi-Fi only, wifi1 when they are not.
		return shadowOf(((ImageView) screen.findViewById(R.id.setting_img_wifi)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Writes eight bytes, which is the size Manage space reports and the upload test expects.
	 */
	private static File file(File dir, String name) throws IOException {
		File f = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '=', '%', 0, (byte) 0xFF });
		}
		return f;
	}

	/**
	 * Outbox rows belong to account auth-1 and are titled Holiday; the retry counter decides
	 * whether the service still tries the row.
	 */
	private static long outboxRow(File file, int retries) {
		ContentValues cv = new ContentValues();
		cv.put("acc_id", "auth-1");
		cv.put("file_path", file.getPath());
		cv.put("title", "Holiday");
		cv.put("network_retry_counter", retries);
		return ContentProviderManager.db(app()).insert("Outbox", null, cv);
	}

	private static int outboxCount() {
		return (int) android.database.DatabaseUtils.queryNumEntries(ContentProviderManager.db(app()), "Outbox");
	}

	private static void runActiveService(Intent started) {
		assertEquals(ActiveService.class.getName(), started.getComponent().getClassName());
		// The service is created and given a start command with start id 1; stopSelf marks the end
		// of its upload pass.
		ServiceController<ActiveService> service = Robolectric.buildService(ActiveService.class, started).create().startCommand(0, 1);
		waitUntil("uploads done", () -> shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void openShowsTheAccountAndTheStoredSettings() {
		// The settings are stored before the screen opens, so the toggles below show what the
		// screen read back.
		Util.setValuesIntoKeyTableAndPreferences(app(), "gpsState", "true");
		Util.setValuesIntoKeyTableAndPreferences(app(), "wifiUploadOnly", "true");
		// Twitter counts as logged in when both token preferences are present.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("twitterAccessToken", "t").putString("twitterAccessTokenSecret", "s").commit();
		SettingsActivity screen = openSettings(account);
		assertEquals("Settings", ((TextView) screen.findViewById(R.id.header_textview)).getText().toString());
		assertEquals("Name : Ann", ((TextView) screen.findViewById(R.id.setting_txt_name)).getText().toString());
		assertEquals("Email : ann@vms.example", ((TextView) screen.findViewById(R.id.setting_txt_email)).getText().toString());
		assertTrue(toggle(screen, R.id.setting_toggle_gps).isChecked());
		assertFalse(toggle(screen, R.id.setting_toggle_compression).isChecked());
		assertFalse(toggle(screen, R.id.setting_toggle_hd_video).isChecked());
		assertTrue(toggle(screen, R.id.setting_toggle_wifi).isChecked());
		assertEquals(R.drawable.wifi, wifiIcon(screen));
		assertFalse(toggle(screen, R.id.setting_toggle_facebook).isChecked());
		assertTrue(toggle(screen, R.id.setting_toggle_twitter).isChecked());
		// The PocketChange row stays hidden until the KeyValue table holds true for PocketChange.
		assertEquals(View.GONE, screen.findViewById(R.id.setting_rel_pocket_change).getVisibility());

		ContentProviderManager.setValueInKeyValueTable(app(), "PocketChange", "true");
		screen = openSettings(account);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.setting_rel_pocket_change).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.setting_divider11).getVisibility());
		int before = PocketChange.getShopOpenings();
		screen.findViewById(R.id.setting_txt_pocket_change).performClick();
		// Each tap on the PocketChange entry opens the shop once, so the counter rises by exactly
		// one.
		assertEquals(before + 1, PocketChange.getShopOpenings());
	}

	@Test
	public void gpsCompressionAndHdTogglesAreStoredAndReadBack() throws IOException {
		SettingsActivity screen = openSettings(account);
		File thumb = file(Util.getThumbDir(app()), "thumb.jpg");
		toggle(screen, R.id.setting_toggle_gps).performClick();
		toggle(screen, R.id.setting_toggle_compression).performClick();
		toggle(screen, R.id.setting_toggle_hd_video).performClick();
		// The thumbnail written above is expected to be gone after these toggles.
		assertFalse(thumb.exists());
		for (String key : new String[] { "gpsState", "compressionState", "keyHDVideo" }) {
			// Each toggle writes true both to the KeyValue table and to the shared preferences.
			assertEquals("true", ContentProviderManager.getValueFromKeyValueTable(app(), key));
			assertEquals("true", PreferenceManager.getDefaultSharedPreferences(app()).getString(key, null));
		}
		assertTrue(Util.isGPSLocationUseAllowed(app()) && Util.isFFMpegCompressionEnabled(app()) && Util.isHDVideoEnabled(app()));
		// Reopening the screen shows the HD setting is read back from storage, not just kept on
		// the old toggle.
		screen = openSettings(account);
		assertTrue(toggle(screen, R.id.setting_toggle_hd_video).isChecked());

		toggle(screen, R.id.setting_toggle_gps).performClick();
		toggle(screen, R.id.setting_toggle_compression).performClick();
		toggle(screen, R.id.setting_toggle_hd_video).performClick();
		assertFalse(Util.isGPSLocationUseAllowed(app()) || Util.isFFMpegCompressionEnabled(app()) || Util.isHDVideoEnabled(app()));
		assertEquals("false", ContentProviderManager.getValueFromKeyValueTable(app(), "keyHDVideo"));
	}

	@Test
	public void outboxUploadsAndWifiOnlyHoldsThemBackUntilTurnedOff() throws IOException {
		// The start resumes pending uploads: one file goes up and its row is gone.
		outboxRow(file(app().getFilesDir(), "first.mp4"), 0);
		runActiveService(shadowOf(app()).getNextStartedService());
		// The uploaded row is deleted, and the server records one upload.
		assertEquals(0, outboxCount());
		assertEquals(1, server.getUploads().size());

		SettingsActivity screen = openSettings(account);
		ToggleButton wifi = toggle(screen, R.id.setting_toggle_wifi);
		// One tap turns Wi-Fi-only uploading on, which is stored as true and shown with the wifi
		// icon.
		wifi.performClick();
		assertEquals("true", ContentProviderManager.getValueFromKeyValueTable(app(), "wifiUploadOnly"));
		assertEquals(R.drawable.wifi, wifiIcon(screen));

		// Wi-Fi only without Wi-Fi: a pending upload is held back; one past its retries waits for a reset.
		outboxRow(file(app().getFilesDir(), "second.mp4"), 0);
		// A counter of 3 marks a row that used up its retries; it stays until the counters are
		// reset.
		outboxRow(file(app().getFilesDir(), "failed.mp4"), 3);
		// Nothing started the service after the toggle, so it is started here directly.
		runActiveService(new Intent(app(), ActiveService.class));
		// With Wi-Fi only and no Wi-Fi, both rows remain and no new upload is made.
		assertEquals(2, outboxCount());
		assertEquals(1, server.getUploads().size());

		wifi.performClick();
		assertEquals("false", ContentProviderManager.getValueFromKeyValueTable(app(), "wifiUploadOnly"));
		assertEquals(R.drawable.wifi1, wifiIcon(screen));
		// Turning Wi-Fi-only off starts ActiveService; both the held row and the failed one go up,
		// bringing the total to 3.
		runActiveService(shadowOf(app()).getNextStartedService());
		assertEquals(0, outboxCount());
		assertEquals(3, server.getUploads().size());
		// The entry pairs the row's title with the eight bytes file() writes.
		assertEquals("Holiday:8", server.getUploads().get(1));
	}

	@Test
	public void twitterToggleFollowsLoginAndLogout() {
		SettingsActivity screen = openSettings(account);
		ToggleButton twitter = toggle(screen, R.id.setting_toggle_twitter);
		twitter.performClick();
		// Tapping while logged out does not check the toggle; it starts ShareTwitter with an empty
		// requestMetaData to sign in.
		assertFalse(twitter.isChecked());
		Intent signIn = shadowOf(screen).getNextStartedActivity();
		assertEquals(ShareTwitter.class.getName(), signIn.getComponent().getClassName());
		assertEquals("", signIn.getStringExtra("requestMetaData"));
		// The sign-in activity finishes as soon as it is set up, and after idling the toggle shows
		// the login.
		assertTrue(Robolectric.buildActivity(ShareTwitter.class, signIn).setup().get().isFinishing());
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(twitter.isChecked());

		twitter.performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(twitter.isChecked());
		// Logging out removes the stored access token.
		assertNull(PreferenceManager.getDefaultSharedPreferences(app()).getString("twitterAccessToken", null));
	}

	@Test
	public void manageSpaceShowsAndDeletesTheStoredPictures() throws IOException {
		SettingsActivity screen = openSettings(account);
		file(Util.getThumbDir(app()), "thumb.jpg");
		screen.findViewById(R.id.setting_rel_manage_space).performClick();
		Intent manage = shadowOf(screen).getNextStartedActivity();
		assertEquals(ManageSpaceActivity.class.getName(), manage.getComponent().getClassName());
		// The extra marks the page as opened from settings and carries the account's reference id.
		assertTrue(manage.getBooleanExtra("isFromApplicationSettings", false));
		assertEquals("auth-1", Util.getAuthIdFromReferenceId((ReferenceId) manage.getParcelableExtra("reference_id")));

		ManageSpaceActivity manageSpace = Robolectric.buildActivity(ManageSpaceActivity.class, manage).setup().get();
		// The page's root is the content view's first child: its first child is the size label and
		// its second is the delete control.
		ViewGroup page = (ViewGroup) ((ViewGroup) manageSpace.findViewById(android.R.id.content)).getChildAt(0);
		// The only stored file is the eight-byte thumbnail, so 8 B is shown before the delete and
		// 0 B after it.
		assertEquals("Pictures and thumbnails: 8 B", ((TextView) page.getChildAt(0)).getText().toString());
		page.getChildAt(1).performClick();
		assertEquals("Pictures and thumbnails: 0 B", ((TextView) page.getChildAt(0)).getText().toString());
	}

	@Test
	public void rateAppOpensTheStorePage() {
		SettingsActivity screen = openSettings(account);
		screen.findViewById(R.id.setting_txt_rate_app).performClick();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		// The positive answer opens the store page for the app's package.
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent store = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Uri.parse("market://details?id=selnevik.vms"), store.getData());
	}

	@Test
	public void backKillBroadcastAndCancelledProgressCloseTheScreen() {
		SettingsActivity screen = openSettings(account);
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());

		screen = openSettings(account);
		// The kill broadcast closes the screen once the main looper delivers it.
		app().sendBroadcast(new Intent("filter.killYourselfNow"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());

		screen = openSettings(account);
		// The screen itself is the dialog's listener, so cancelling the progress closes it with
		// result code 1111.
		UIUtil.showProgressDialog(screen, "", "", true, screen);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		org.robolectric.shadows.ShadowDialog.getLatestDialog().cancel();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
		assertEquals(1111, shadowOf(screen).getResultCode());
	}
}
