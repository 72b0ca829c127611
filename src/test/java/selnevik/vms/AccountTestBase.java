/*
 * Gives each test a fresh stub server and one stored account before it runs, keeping both in
 * fields for subclasses. The shared test state is reset afterwards.
 */
package selnevik.vms;

import org.junit.After;
import org.junit.Before;

import selnevik.vms.structs.ReferenceId;
import selnevik.vms.stubs.VmscServer;

/** Tests that run against the stub server for one signed-up account, "auth-1". */
public abstract class AccountTestBase {

	protected VmscServer server;
	protected ReferenceId account;

	@Before
	public void startServerWithAccount() throws Exception {
		server = TestSupport.startServer();
		account = TestSupport.addAccount("auth-1", "Ann", "4791234567", "ann@vms.example");
	}

	@After
	public void tearDown() throws Exception {
		// Runs even when a test fails, so the next test starts from a clean state.
		TestSupport.reset();
	}
}
