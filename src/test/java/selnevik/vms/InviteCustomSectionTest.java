/*
 * Tests the invite screen's custom section, where numbers and email addresses are typed in or
 * picked from the contacts stub. setUp registers the stub provider, opens the invite screen for
 * the base account and expands the section. The helpers type and submit text, read the title,
 * whose count in brackets is the number of selected entries, and lay out the list to read its
 * entries. pick simulates the contact picker by checking the started pick intent and returning a
 * contact URI as its result.
 */
package selnevik.vms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static selnevik.vms.TestSupport.addContact;
import static selnevik.vms.TestSupport.email;
import static selnevik.vms.TestSupport.laidOut;
import static selnevik.vms.TestSupport.openInvite;
import static selnevik.vms.TestSupport.phone;
import static selnevik.vms.TestSupport.waitUntil;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract.Contacts;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import selnevik.vms.structs.CommonContactsData;
import selnevik.vms.stubs.ContactsStubProvider;
import selnevik.vms.ui.InvitePageActivity;

@RunWith(RobolectricTestRunner.class)
public class InviteCustomSectionTest extends AccountTestBase {

	private InvitePageActivity screen;
	private View custom;

	@Before
	public void setUp() throws Exception {
		Robolectric.setupContentProvider(ContactsStubProvider.class, "com.android.contacts");
		screen = openInvite(account).get();
		custom = screen.findViewById(R.id.custom_addressbook);
		custom.performClick();
	}

	private void type(String text) {
		EditText box = (EditText) custom.findViewById(R.id.add_contact_editText);
		box.setText(text);
		// Submitting through the editor's done action is what adds the entry; setting the text
		// alone adds nothing.
		box.onEditorAction(EditorInfo.IME_ACTION_DONE);
	}

	private String title() {
		return ((TextView) custom.findViewById(R.id.invite_text)).getText().toString();
	}

	private ListView entries() {
		return laidOut((ListView) custom.findViewById(R.id.invite_listview));
	}

	private CommonContactsData entry(int position) {
		return (CommonContactsData) entries().getAdapter().getItem(position);
	}

	private void pick(long contactId) {
		custom.findViewById(R.id.select_from_contacts).performClick();
		Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		// The result carries the contact's URI built from its id, which the screen resolves
		// against the stub provider.
		shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId)));
	}

	@Test
	public void typedNumbersAndAddressesAreValidatedAddedOnceAndToggled() {
		type("912 34 567");
		assertEquals("Add contact (1)", title());
		// The typed local number gets the account country's code 47 in front with the spaces
		// removed: 912 34 567 becomes 4791234567.
		assertEquals("4791234567", entry(0).getMsisdn());
		// Five digits are refused with a toast, and nothing is added.
		type("12345");
		assertEquals("Invalid number.", ShadowToast.getTextOfLatestToast());
		type("zed@friends.example");
		type("zed@");
		assertEquals("Invalid email address.", ShadowToast.getTextOfLatestToast());
		// This is the first number again in international form, so it is not added twice: the list
		// stays at two, the number and the address.
		type("+47 912 34 567");
		assertEquals(2, entries().getAdapter().getCount());
		assertEquals("Add contact (2)", title());
		assertEquals("zed@friends.example", ((TextView) entries().getChildAt(1).findViewById(R.id.name_invite_screen)).getText().toString());

		ListView list = entries();
		// Tapping an entry deselects it, so the count drops from 2 to 1.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("Add contact (1)", title());
		custom.findViewById(R.id.invite_all_button).performClick();
		// Invite-all works in the background, so the test waits; a second press clears every
		// selection.
		waitUntil("all selected", () -> title().equals("Add contact (2)"));
		custom.findViewById(R.id.invite_all_button).performClick();
		waitUntil("none selected", () -> title().equals("Add contact (0)"));
	}

	@Test
	public void aPickedContactWithOneNumberIsAddedAndOneWithNoneIsRefused() {
		// The second argument of phone marks the number primary; a contact with a single number is
		// added without a chooser.
		pick(addContact("Hal", phone("+46 70 123 45 67", 1)));
		waitUntil("picked number", () -> entries().getAdapter().getCount() == 1);
		// A number that already has its own country code keeps it: +46 70 123 45 67 becomes
		// 46701234567.
		assertEquals("46701234567", entry(0).getMsisdn());
		assertEquals("Hal", ((TextView) entries().getChildAt(0).findViewById(R.id.name_invite_screen)).getText().toString());

		// Kim has no number or address at all, so the pick is refused with a toast and the list
		// keeps one entry.
		pick(addContact("Kim"));
		waitUntil("refusal", () -> "Invalid number.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, entries().getAdapter().getCount());
	}

	@Test
	public void aPickedContactWithSeveralValuesOpensTheChooser() {
		// Two values for one contact open the chooser instead of adding directly.
		pick(addContact("Ivy", phone("+47 900 00 009", 0), email("ivy@friends.example", 0)));
		waitUntil("chooser", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog chooser = ShadowDialog.getLatestDialog();
		ListView values = laidOut((ListView) chooser.findViewById(R.id.selected_contact));
		assertEquals(2, values.getChildCount());
		values.getChildAt(0).findViewById(R.id.check_box).performClick();
		values.getChildAt(1).findViewById(R.id.check_box).performClick();
		chooser.findViewById(R.id.contacts_added).performClick();
		// Idling lets the entries added by the chooser reach the list before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Add contact (2)", title());
		// The entries keep the chooser's order, number first: +47 900 00 009 becomes 4790000009.
		assertEquals("4790000009", entry(0).getMsisdn());
		assertEquals("ivy@friends.example", entry(1).getEmail());
	}
}
