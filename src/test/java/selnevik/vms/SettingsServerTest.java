/*
 * Robolectric tests of the settings screen's name and email edits. Each test opens the screen for
 * the base class's account and fills the edit dialog through edit. It then polls the main looper
 * until a label or toast shows the outcome, and checks the value the stub server stored.
 */
package selnevik.vms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static selnevik.vms.TestSupport.openSettings;
import static selnevik.vms.TestSupport.waitUntil;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import selnevik.vms.ui.SettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsServerTest extends AccountTestBase {

	/** Taps the field's edit button, types the text into the dialog and taps OK. */
	private static void edit(SettingsActivity screen, int button, String text) {
		screen.findViewById(button).performClick();
		// getLatestDialog gives the dialog shown most recently, so the click above must show the
		// edit dialog at once; otherwise the text goes to an older dialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.fb_title)).setText(text);
		dialog.findViewById(R.id.share_facebook).performClick();
	}

	private static String label(SettingsActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void waitForToast(String text) {
		// Only the latest toast is compared, so an earlier toast with the same text already
		// satisfies the wait.
		waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void editNameReachesTheServerAndAnEmptyNameIsRefused() {
		SettingsActivity screen = openSettings(account);
		edit(screen, R.id.setting_btn_name, "Bob");
		waitUntil("new name", () -> label(screen, R.id.setting_txt_name).equals("Name : Bob"));
		assertEquals("Bob", server.getAccountValue("auth-1", "nickname"));
		assertEquals("Name : Bob", label(openSettings(account), R.id.setting_txt_name));

		// A name of one space must bring the server's error toast while the label keeps Bob.
		edit(screen, R.id.setting_btn_name, " ");
		waitForToast("The server could not update your name.");
		assertEquals("Name : Bob", label(screen, R.id.setting_txt_name));
	}

	@Test
	public void editEmailValidatesAndReachesTheServer() {
		SettingsActivity screen = openSettings(account);
		edit(screen, R.id.setting_btn_email, "not-an-address");
		// The toast is read with no wait, so the invalid address must be refused by the click
		// itself.
		assertEquals("Invalid email address.", ShadowToast.getTextOfLatestToast());

		edit(screen, R.id.setting_btn_email, "bob@vms.example");
		waitUntil("new email", () -> label(screen, R.id.setting_txt_email).equals("Email : bob@vms.example"));
		assertEquals("bob@vms.example", server.getAccountValue("auth-1", "email"));
		assertEquals("Email : bob@vms.example", label(openSettings(account), R.id.setting_txt_email));
	}

	@Test
	public void withoutAnAnswerBothEditsSayUnableToSync() {
		SettingsActivity screen = openSettings(account);
		server.stop();
		edit(screen, R.id.setting_btn_name, "Bob");
		waitForToast("Unable to sync with the server. Please try again later.");
		// Both failures show the same text, so clearing the toasts keeps the first one from
		// satisfying the second wait.
		ShadowToast.reset();
		edit(screen, R.id.setting_btn_email, "bob@vms.example");
		waitForToast("Unable to sync with the server. Please try again later.");
		assertEquals("Name : Ann", label(screen, R.id.setting_txt_name));
		assertNull(server.getAccountValue("auth-1", "email"));
	}
}
