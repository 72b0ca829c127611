/*
 * Starts the stub server, registers a stub contacts provider under the platform's contacts
 * authority, stores a demo account and opens the settings screen for it. It then prints the
 * screen's class and the server's address, followed by every visible non-empty text, walking the
 * window's views depth-first. Shared state is reset at the end.
 */
package selnevik.vms;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import selnevik.vms.structs.ReferenceId;
import selnevik.vms.stubs.ContactsStubProvider;
import selnevik.vms.ui.SettingsActivity;

/**
 * Starts the app under Robolectric as a user would: the stub server runs, the Application comes
 * from the manifest, the launcher screen opens for a demo account and its texts are printed.
 * Run with the README's start command; it is not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		TestSupport.startServer();
		// Registered before the screen opens, so any lookup under the contacts authority reaches
		// the stub.
		Robolectric.setupContentProvider(ContactsStubProvider.class, "com.android.contacts");
		ReferenceId account = TestSupport.addAccount("demo-auth-id", "Demo User", "4791234567", "demo@vms.example");
		SettingsActivity screen = TestSupport.openSettings(account);
		System.out.println("== " + screen.getClass().getSimpleName() + " (stub server at " + TestSupport.server.getBaseUrl() + ") ==");
		// Starts at the decor view so that texts anywhere in the window, title included, are
		// reached.
		print(screen.getWindow().getDecorView());
		TestSupport.reset();
	}

	private static void print(View view) {
		// A hidden view skips its whole subtree, so texts inside a gone layout are not printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
