/*
 * Tests the invite screen's address book and SMS sections, sending, leaving and recreation, using
 * contacts added to the stub provider and the base account's server. The helpers find a section by
 * id, read its title and list, find a row by contact name and tap it. Through reflection they also
 * read the private selection string, which lists the chosen addresses or numbers, each followed by
 * a comma. inviteAll and tapSend press the section's invite-all button and the footer send button.
 * sendToDanAndGus is shared by the two send tests and stops at the SMS question.
 */
package selnevik.vms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static selnevik.vms.TestSupport.addContact;
import static selnevik.vms.TestSupport.addPhoto;
import static selnevik.vms.TestSupport.app;
import static selnevik.vms.TestSupport.email;
import static selnevik.vms.TestSupport.laidOut;
import static selnevik.vms.TestSupport.openInvite;
import static selnevik.vms.TestSupport.phone;
import static selnevik.vms.TestSupport.waitUntil;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import selnevik.vms.structs.Country;
import selnevik.vms.structs.ReferenceId;
import selnevik.vms.stubs.ContactsStubProvider;
import selnevik.vms.ui.InvitePageActivity;
import selnevik.vms.ui.SettingsActivity;
import selnevik.vms.util.Util;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class InvitePageActivityTest extends AccountTestBase {

	@Before
	public void setUp() throws Exception {
		Robolectric.setupContentProvider(ContactsStubProvider.class, "com.android.contacts");
		// Clearing the last SMS makes the assertions see only what this test sends.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
	}

	private static View section(InvitePageActivity screen, int id) {
		return screen.findViewById(id);
	}

	private static String title(InvitePageActivity screen, int sectionId) {
		return ((TextView) section(screen, sectionId).findViewById(R.id.invite_text)).getText().toString();
	}

	private static ListView list(InvitePageActivity screen, int sectionId) {
		return laidOut((ListView) section(screen, sectionId).findViewById(R.id.invite_listview));
	}

	/**
	 * Rows are found by displayed name because the list order is not checked; an absent name fails
	 * the test.
	 */
	private static View row(ListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (((TextView) list.getChildAt(i).findViewById(R.id.name_invite_screen)).getText().toString().equals(name)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + name);
	}

	private static void tapRow(ListView list, String name) {
		row(list, name).findViewById(R.id.contactrow_linearlayout).performClick();
		// Tapping goes through the row's layout and then idles, so selection changes and any
		// chooser dialog are in place afterwards.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String selected(InvitePageActivity screen, int which) {
		try {
			// getSelectedList is private; it takes BIND_EMAIL or BIND_PHONENUMBER and returns the
			// comma-terminated selection for that kind.
			Method m = InvitePageActivity.class.getDeclaredMethod("getSelectedList", int.class);
			m.setAccessible(true);
			return (String) m.invoke(screen, which);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Taps the section's invite-all and waits for the addresses or numbers that it selects. */
	private static void inviteAll(InvitePageActivity screen, int sectionId, int which, String selectedAfter) {
		section(screen, sectionId).findViewById(R.id.invite_all_button).performClick();
		waitUntil(selectedAfter, () -> selected(screen, which).equals(selectedAfter));
	}

	private static void tapSend(InvitePageActivity screen) {
		screen.findViewById(R.id.follow_all).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void openShowsTheSectionsAndGetsTheCountryData() throws Exception {
		InvitePageActivity screen = openInvite(account).get();
		assertEquals("Invite friends", ((TextView) screen.findViewById(R.id.header_textview)).getText().toString());
		assertEquals("Address book", title(screen, R.id.invite_addressbook));
		assertEquals("SMS", title(screen, R.id.invite_sms));
		assertEquals("Facebook", title(screen, R.id.invite_facebook));
		assertEquals("Add contact", title(screen, R.id.custom_addressbook));
		// The private userCountry field shows that the country data, with code 47, was loaded on
		// open.
		assertEquals("47", ((Country) TestSupport.field(screen, "userCountry")).getCountry_code());
	}

	@Test
	public void addressBookListsEmailContactsSelectsThemAndShowsTheirPhotos() throws Exception {
		long ann = addContact("Ann", email("ann@friends.example", 0));
		addPhoto(ann, Files.readAllBytes(Paths.get("stubs/data/friend.png")));
		addContact("Bob", email("bob@home.example", 0), email("bob@work.example", 1));
		// Carl has only a number, so the address book section leaves him out and lists three
		// contacts.
		addContact("Carl", phone("+47 912 34 567", 1));
		addContact("Dora", email("dora@home.example", 0), email("dora@work.example", 0));
		InvitePageActivity screen = openInvite(account).get();

		section(screen, R.id.invite_addressbook).performClick();
		ListView emails = list(screen, R.id.invite_addressbook);
		assertEquals(View.VISIBLE, emails.getVisibility());
		assertEquals(3, emails.getAdapter().getCount());
		// Ann's photo is saved under category 8001 with her contact id as the file name; the row
		// shows it once the file has content.
		waitUntil("photo saved", () -> new File(Util.getFilePathInVmsDir(String.valueOf(ann), 8001)).length() > 0);
		laidOut(emails);
		assertTrue(((ImageView) row(emails, "Ann").findViewById(R.id.cimage_invite_screen)).getDrawable() instanceof BitmapDrawable);

		tapRow(emails, "Ann");
		assertEquals("Address book (1)", title(screen, R.id.invite_addressbook));
		assertTrue(((CheckBox) row(laidOut(emails), "Ann").findViewById(R.id.check_box_invite_screen)).isChecked());

		tapRow(emails, "Bob");
		Dialog chooser = ShadowDialog.getLatestDialog();
		ListView addresses = laidOut((ListView) chooser.findViewById(R.id.selected_contact));
		assertEquals(2, addresses.getChildCount());
		addresses.getChildAt(0).findViewById(R.id.check_box).performClick();
		chooser.findViewById(R.id.contacts_added).performClick();
		assertEquals("Address book (2)", title(screen, R.id.invite_addressbook));
		// In the invite-all that follows, Bob's work address is flagged primary (1) and replaces
		// home, while Dora has no primary and gives her first, home.
		assertEquals("ann@friends.example,bob@home.example,", selected(screen, InvitePageActivity.BIND_EMAIL));

		// Invite-all takes each contact's primary address, else its first.
		inviteAll(screen, R.id.invite_addressbook, InvitePageActivity.BIND_EMAIL, "ann@friends.example,bob@work.example,dora@home.example,");
	}

	@Test
	public void smsSectionListsNumbersAndInviteAllTakesThePrimaryElseTheFirst() throws Exception {
		addContact("Dan", phone("+47 900 00 001", 0));
		addContact("Eve", phone("+47 900 00 002", 0), phone("+47 900 00 003", 1));
		addContact("Fay", phone("+47 900 00 004", 0), phone("+47 900 00 005", 0));
		addContact("Gus", email("gus@friends.example", 1));
		InvitePageActivity screen = openInvite(account).get();

		section(screen, R.id.invite_sms).performClick();
		ListView numbers = list(screen, R.id.invite_sms);
		// Gus has only an address, so the SMS section lists Dan, Eve and Fay.
		assertEquals(3, numbers.getAdapter().getCount());
		tapRow(numbers, "Dan");
		assertEquals("SMS (1)", title(screen, R.id.invite_sms));

		// Numbers keep their plus sign without spaces; Eve gives 003, her primary, and Fay, with
		// no primary, gives 004, her first.
		inviteAll(screen, R.id.invite_sms, InvitePageActivity.BIND_PHONENUMBER, "+4790000001,+4790000003,+4790000004,");

		// Invite-all turned off again while its task still runs leaves nothing selected.
		View all = section(screen, R.id.invite_sms).findViewById(R.id.invite_all_button);
		// The button is on after the invite-all, so these presses turn it off, on and off, and the
		// last lands while the select-all started by the second is still running.
		all.performClick();
		all.performClick();
		all.performClick();
		AtomicBoolean ended = new AtomicBoolean();
		// The serial executor runs its tasks one at a time in order, so once this marker has run,
		// the select-all queued before it has ended too.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> ended.set(true));
		waitUntil("select-all ended", ended::get);
		assertEquals("", selected(screen, InvitePageActivity.BIND_PHONENUMBER));
	}

	/** Selects Dan's number and Gus's address, then taps send; nothing selected only toasts. */
	private InvitePageActivity sendToDanAndGus() throws Exception {
		addContact("Dan", phone("+47 900 00 001", 1));
		addContact("Gus", email("gus@friends.example", 1));
		InvitePageActivity screen = openInvite(account).get();
		tapSend(screen);
		assertEquals("No one is selected to invite.", ShadowToast.getTextOfLatestToast());
		section(screen, R.id.invite_sms).performClick();
		tapRow(list(screen, R.id.invite_sms), "Dan");
		section(screen, R.id.invite_addressbook).performClick();
		tapRow(list(screen, R.id.invite_addressbook), "Gus");
		tapSend(screen);
		return screen;
	}

	@Test
	public void sendAsksBeforeSmsThenSendsSmsAndEmailsAndRegistersThem() throws Exception {
		InvitePageActivity screen = sendToDanAndGus();
		// Sending with a number selected first asks whether to send the SMS.
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("Send SMS", ((TextView) confirm.findViewById(R.id.alert_title)).getText().toString());
		confirm.findViewById(R.id.ok_delete).performClick();

		// The wait is on the registration, which the test expects only after both sends.
		waitUntil("invites registered", () -> server.getRegisteredInvites().size() == 1);
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("+4790000001", sms.getDestinationAddress());
		assertTrue(sms.getText().startsWith("Hi! I am using"));
		assertEquals(Arrays.asList("gus@friends.example"), server.getInvites());
		assertEquals(Arrays.asList("gus@friends.example"), server.getRegisteredInvites());
		assertEquals("Email invitations sent.", ShadowToast.getTextOfLatestToast());
		// After the email toast the screen closes.
		assertTrue(screen.isFinishing());
	}

	@Test
	public void answeringNoSendsTheEmailsOnly() throws Exception {
		InvitePageActivity screen = sendToDanAndGus();
		// Answering no skips the SMS, but the emails are still sent and the screen still closes.
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel_delete).performClick();

		waitUntil("screen closed", screen::isFinishing);
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		assertEquals(Arrays.asList("gus@friends.example"), server.getInvites());

		// An answer that carries no result is an invite issue.
		InvitePageActivity again = openInvite(account).get();
		// The broadcast carries only lvPosition and no result, which the screen treats as failed:
		// it toasts and stays open.
		app().sendBroadcast(new Intent("filter.inviteSend").putExtra("lvPosition", 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("The invitations could not be sent.", ShadowToast.getTextOfLatestToast());
		assertTrue(!again.isFinishing());
	}

	@Test
	public void backAsksOnlyWhenSomethingIsSelected() throws Exception {
		addContact("Gus", email("gus@friends.example", 1));
		InvitePageActivity screen = openInvite(account).get();
		// With nothing selected, back closes the screen at once.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());

		screen = openInvite(account).get();
		section(screen, R.id.invite_addressbook).performClick();
		tapRow(list(screen, R.id.invite_addressbook), "Gus");
		// Back is sent as a full press, down then up, and with a selection it shows the
		// confirmation instead of closing.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("Cancel invitations", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alert_title)).getText().toString());
		assertTrue(!screen.isFinishing());

		// From the footer, OK also opens the home screen for the account.
		screen.showConfirmationDialogBox(true);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_delete).performClick();
		Intent home = shadowOf(screen).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), home.getComponent().getClassName());
		assertEquals("auth-1", Util.getAuthIdFromReferenceId((ReferenceId) home.getParcelableExtra("reference_id")));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void selectionsAndTypedTextSurviveRecreation() throws Exception {
		addContact("Gus", email("gus@friends.example", 1));
		ActivityController<InvitePageActivity> controller = openInvite(account);
		InvitePageActivity screen = controller.get();
		section(screen, R.id.invite_addressbook).performClick();
		tapRow(list(screen, R.id.invite_addressbook), "Gus");
		section(screen, R.id.custom_addressbook).performClick();
		EditText box = (EditText) section(screen, R.id.custom_addressbook).findViewById(R.id.add_contact_editText);
		box.setText("zed@friends.example");
		box.onEditorAction(EditorInfo.IME_ACTION_DONE);
		// This text is left unsubmitted, so it must come back exactly as typed.
		box.setText("912");

		// Recreation rebuilds the activity from its saved state; idling lets the restored lists
		// refill before they are read.
		screen = controller.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		box = (EditText) section(screen, R.id.custom_addressbook).findViewById(R.id.add_contact_editText);
		assertEquals("912", box.getText().toString());
		ListView custom = (ListView) section(screen, R.id.custom_addressbook).findViewById(R.id.invite_listview);
		// The submitted address survives as the custom list's single entry, and Gus is still
		// checked in the address book.
		assertEquals(1, custom.getAdapter().getCount());
		section(screen, R.id.invite_addressbook).performClick();
		assertTrue(((CheckBox) row(list(screen, R.id.invite_addressbook), "Gus").findViewById(R.id.check_box_invite_screen)).isChecked());
	}
}
