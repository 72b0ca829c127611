/*
 * Exercises VideoToFB and the screens that use it against the account and server that
 * AccountTestBase sets up. One test drives login and logout from the Settings toggle, including
 * the upload retry a login can trigger and the refusal when there is no network. Another sends
 * every kind of post and compares what reaches the graph and the share endpoint. A third checks
 * that a graph error closes the progress dialog. The last follows the invite screen's Facebook
 * section from login to friend pictures and a sent invite.
 */
package selnevik.vms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static selnevik.vms.TestSupport.app;
import static selnevik.vms.TestSupport.laidOut;
import static selnevik.vms.TestSupport.openInvite;
import static selnevik.vms.TestSupport.openSettings;
import static selnevik.vms.TestSupport.waitUntil;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import selnevik.vms.core.ActiveService;
import selnevik.vms.facebook.VideoToFB;
import selnevik.vms.provider.ContentProviderManager;
import selnevik.vms.stubs.ContactsStubProvider;
import selnevik.vms.ui.InvitePageActivity;
import selnevik.vms.ui.SettingsActivity;
import selnevik.vms.util.UIUtil;
import selnevik.vms.util.Util;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest extends AccountTestBase {

	@Test
	public void settingsToggleLogsInAndOutAndNeedsAConnection() {
		SettingsActivity screen = openSettings(account);
		ToggleButton facebook = (ToggleButton) screen.findViewById(R.id.setting_toggle_facebook);
		facebook.performClick();
		// The login result is posted to the main looper, so it is idled before the toggle and
		// session are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(facebook.isChecked());
		assertTrue(new VideoToFB(screen).isFacebookSessionValid());
		assertEquals("Logged in successfully.", ShadowToast.getTextOfLatestToast());

		facebook.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(facebook.isChecked());
		assertFalse(new VideoToFB(screen).isFacebookSessionValid());

		// Logging in again from an upload screen also retries the failed uploads.
		ContentValues failed = new ContentValues();
		// A counter of 3 marks a row whose retries ran out; a login with the retry flag is
		// expected to put it back to 0 and start ActiveService.
		failed.put("network_retry_counter", 3);
		ContentProviderManager.db(app()).insert("Outbox", null, failed);
		// Clearing first means the next started service can only come from the call below.
		shadowOf(app()).clearStartedServices();
		new VideoToFB(screen).getAuthenticationAndRetryUpload(true);
		assertEquals(ActiveService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
		assertEquals(0, android.database.DatabaseUtils.longForQuery(ContentProviderManager.db(app()),
				"SELECT network_retry_counter FROM Outbox", null));
		// Logging out here makes the no-network check below start from a logged-out state.
		new VideoToFB(screen).facebookLogout();

		// With no active network the click is refused: the toggle stays off, an alert shows and no
		// session is made.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		facebook.performClick();
		assertFalse(facebook.isChecked());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(new VideoToFB(screen).isFacebookSessionValid());
	}

	@Test
	public void postingCallsReachTheGraphAndTheServer() {
		SettingsActivity screen = openSettings(account);
		VideoToFB fb = new VideoToFB(screen);
		// The title and comment carry & and %, so the assertions show they reach the server
		// unchanged.
		fb.getAuthenticatonAndShare(account, "filter.share", "base", "http://v.example/1", "", "Bergen & Oslo", "50% regn i dag", "vms.example", "42");
		waitUntil("share request", () -> server.getFacebookShares().size() == 1);
		assertEquals("Bergen & Oslo", server.getFacebookShares().get(0).get("Title"));
		assertEquals("50% regn i dag", server.getFacebookShares().get(0).get("Comment"));
		assertEquals("auth-1", server.getFacebookShares().get(0).get("UserAccountId"));
		assertTrue(server.getFacebookShares().get(0).get("ShareParams").startsWith("token=vms-facebook-app-"));
		// With a valid session, a second share only toasts and sends no second request, which
		// keeps the count checked above at one.
		fb.getAuthenticatonAndShare(account, "filter.share", "base", "http://v.example/1", "", "Trip", "Nice", "vms.example", "42");
		assertEquals("You are already logged in to Facebook.", ShadowToast.getTextOfLatestToast());

		// The link has surrounding spaces, and the expected post below shows it trimmed.
		fb.shareLink(" http://v.example/1 ", "http://v.example/1.jpg", "Trip", "Nice");
		// A target of -1 posts to the user's own feed (me/feed), while a positive id posts to that
		// id's feed.
		fb.postOnWall("Hello", -1);
		fb.postOnWall("Hello", 1000000001L);
		// With no name, caption or description, the expected post has an empty description and the
		// default message Shared with VMS.
		fb.shareLinkToFriend("http://v.example/2", null, null, null, 1000000002L);
		VideoToFB.shareLinkDirect("http://v.example/3", "Direct", fb.new ObjectInterfaceRequest());
		fb.postOnFriendWall(screen, "http://v.example/4", "", "", "", 1000000001L, 7);
		// The posts are compared as a set, since the requests finish in any order; each entry is
		// the graph path followed by the parameters sent.
		waitUntil("six posts", () -> server.getGraphPosts().size() == 6);
		assertEquals(new HashSet<String>(Arrays.asList(
				"me/feed?{description=Nice, link=http://v.example/1, message=Trip, picture=http://v.example/1.jpg}",
				"me/feed?{message=Hello}",
				"1000000001/feed?{message=Hello}",
				"1000000002/feed?{description=, link=http://v.example/2, message=Shared with VMS}",
				"me/links?{link=http://v.example/3, message=Direct}",
				"1000000001/feed?{caption=Shared with VMS, description=, link=http://v.example/4, to=1000000001}")), new HashSet<String>(server.getGraphPosts()));
		// The last argument of postOnFriendWall, 7, comes back as lvPosition in the success
		// broadcast.
		waitUntil("wall post broadcast", () -> shadowOf(app()).getBroadcastIntents().stream()
				.anyMatch(i -> "filter.shareOnFriendWallSuccess".equals(i.getAction()) && i.getIntExtra("lvPosition", -1) == 7));
	}

	@Test
	public void aGraphErrorReachesTheErrorPath() {
		SettingsActivity screen = openSettings(account);
		VideoToFB fb = new VideoToFB(screen);
		// The progress dialog gets fb as its listener, so the error path can dismiss it.
		fb.getAuthentication();
		UIUtil.showProgressDialog(screen, "", "", true, fb);
		Dialog progress = ShadowDialog.getLatestDialog();
		// True only means the post was started; the test relies on the graph failing it, so
		// nothing is recorded and the progress closes.
		assertTrue(fb.postOnWall("Hello", 42L));
		waitUntil("error closes the progress", () -> !progress.isShowing());
		assertTrue(server.getGraphPosts().isEmpty());
	}

	@Test
	public void inviteScreenLogsInListsFriendsWithPicturesAndInvitesOne() throws Exception {
		// The stub is registered under the contacts authority so the invite screen's address book
		// queries read from it.
		org.robolectric.Robolectric.setupContentProvider(ContactsStubProvider.class, "com.android.contacts");
		InvitePageActivity screen = openInvite(account).get();
		View section = screen.findViewById(R.id.invite_facebook);
		// The first click logs in; the second, after idling, opens the section and loads the
		// friend list.
		section.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(new VideoToFB(screen).isFacebookSessionValid());

		section.performClick();
		ListView friends = (ListView) section.findViewById(R.id.invite_listview);
		waitUntil("friends", () -> friends.getAdapter() != null && friends.getAdapter().getCount() == 2);
		// Layout is forced once to create the rows and again after the thumbnails are saved, so
		// the rows bind the new bitmaps.
		laidOut(friends);
		// Each thumbnail is saved under category 8003 as the friend's id with a fixed suffix.
		waitUntil("pictures", () -> new File(Util.getFilePathInVmsDir("1000000002$#$id.fb.img.thumb", 8003)).length() > 0
				&& new File(Util.getFilePathInVmsDir("1000000001$#$id.fb.img.thumb", 8003)).length() > 0);
		laidOut(friends);
		assertTrue(((ImageView) friends.getChildAt(0).findViewById(R.id.cimage_invite_screen)).getDrawable() instanceof BitmapDrawable);

		// Inviting posts to that friend's wall; the row then shows a tick and hides its button,
		// and the first graph post carries the invite text.
		friends.getChildAt(0).findViewById(R.id.btn_invite_screen).performClick();
		waitUntil("ticked", () -> laidOut(friends).getChildAt(0).findViewById(R.id.tick_image_invite_screen).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, friends.getChildAt(0).findViewById(R.id.btn_invite_screen).getVisibility());
		assertTrue(server.getGraphPosts().get(0).startsWith("1000000001/feed?{caption=Join me on VMS, description=I am using VMS, the video messaging app. Join me!\nGet it here: http://"));

		// Pictures deleted as Manage space does are fetched again when the screen is reopened.
		Util.DeleteDirRecursive(new File(Util.getFilePathInVmsDir("", 8003)));
		View reopened = openInvite(account).get().findViewById(R.id.invite_facebook);
		reopened.performClick();
		waitUntil("pictures again", () -> laidOut((ListView) reopened.findViewById(R.id.invite_listview)).getChildCount() == 2
				&& new File(Util.getFilePathInVmsDir("1000000001$#$id.fb.img.thumb", 8003)).length() > 0);
	}
}
