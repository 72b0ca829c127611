/*
 * Checks, under Robolectric, that the database helper builds the full schema at the current
 * version on first open. It also checks that reopening a file stored at any other version wipes it
 * and builds the schema again. The test starts from TestSupport.reset. Then, for each mismatched
 * version, it seeds an account, drops the handles, rewrites the raw file's version, adds a stray
 * table, plants an ffmpeg file and reopens through the helper. tearDown drops the handles again so
 * the next test does not start with this test's connection still open.
 */
package selnevik.vms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static selnevik.vms.TestSupport.app;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import selnevik.vms.provider.Databasehelper;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class DatabasehelperTest {

	@After
	public void tearDown() throws Exception {
		TestSupport.dropDatabaseHandles();
	}

	/**
	 * Returns 1 when sqlite_master lists a table of exactly that name and 0 when it does not,
	 * since table names are unique.
	 */
	private static long tablesNamed(SQLiteDatabase db, String name) {
		return DatabaseUtils.longForQuery(db, "SELECT count(*) FROM sqlite_master WHERE type = ? AND name = ?", new String[] { "table", name });
	}

	@Test
	public void firstOpenMakesTheSchemaAndAnyVersionChangeWipesAndRebuildsIt() throws Exception {
		TestSupport.reset();
		SQLiteDatabase db = Databasehelper.getInstance(app()).getWritableInstance(app());
		assertEquals(Databasehelper.getDatabaseVersion(), db.getVersion());
		// The two excluded names are bookkeeping tables that Android and SQLite create themselves,
		// so the 24 counts only tables the helper made.
		assertEquals(24, DatabaseUtils.longForQuery(db, "SELECT count(*) FROM sqlite_master WHERE type = ? AND name NOT IN (?, ?)",
				new String[] { "table", "android_metadata", "sqlite_sequence" }));

		// One version below the current and one above are both tried, so an upgrade and a
		// downgrade must each take the wipe path.
		for (int storedVersion : new int[] { Databasehelper.getDatabaseVersion() - 1, Databasehelper.getDatabaseVersion() + 1 }) {
			TestSupport.addAccount("auth", "Ann", "4790000000", null);
			// The handles are dropped before the raw open so that the helper's next open reads the
			// file and meets the version written below.
			TestSupport.dropDatabaseHandles();
			SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app().getDatabasePath(Databasehelper.DATABASE_NAME), null);
			// Drafts is not part of the schema, so its absence after reopening shows the file was
			// wiped rather than upgraded in place.
			old.execSQL("CREATE TABLE IF NOT EXISTS Drafts (_id INTEGER)");
			old.setVersion(storedVersion);
			old.close();
			// A version change is expected to delete this file as well, which the last assertion
			// checks.
			File ffmpeg = new File(app().getFilesDir(), "ffmpeg");
			try (FileWriter w = new FileWriter(ffmpeg)) {
				w.write("copied binary");
			}

			db = Databasehelper.getInstance(app()).getWritableInstance(app());
			assertEquals(Databasehelper.getDatabaseVersion(), db.getVersion());
			assertEquals(0, DatabaseUtils.queryNumEntries(db, "Accounts"));
			assertEquals(0, tablesNamed(db, "Drafts"));
			assertEquals(1, tablesNamed(db, "KeyValue"));
			assertFalse(ffmpeg.exists());
		}
	}
}
