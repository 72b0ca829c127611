package selnevik.vms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static selnevik.vms.TestSupport.app;

import android.database.Cursor;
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

	private static long count(SQLiteDatabase db, String sql) {
		try (Cursor c = db.rawQuery(sql, null)) {
			c.moveToFirst();
			return c.getLong(0);
		}
	}

	@Test
	public void firstOpenMakesTheSchemaAndAnyVersionChangeWipesAndRebuildsIt() throws Exception {
		TestSupport.reset();
		SQLiteDatabase db = Databasehelper.getInstance(app()).getWritableInstance(app());
		assertEquals(Databasehelper.getDatabaseVersion(), db.getVersion());
		assertEquals(24, count(db, "SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name NOT IN ('android_metadata', 'sqlite_sequence')"));

		for (int storedVersion : new int[] { Databasehelper.getDatabaseVersion() - 1, Databasehelper.getDatabaseVersion() + 1 }) {
			TestSupport.dropDatabaseHandles();
			SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app().getDatabasePath(Databasehelper.DATABASE_NAME), null);
			old.execSQL("INSERT INTO Accounts (acc_id, acc_type, auth_id, msisdn) VALUES (1, 1, 'auth', '4790000000')");
			old.execSQL("CREATE TABLE IF NOT EXISTS Drafts (_id INTEGER)");
			old.setVersion(storedVersion);
			old.close();
			File ffmpeg = new File(app().getFilesDir(), "ffmpeg");
			try (FileWriter w = new FileWriter(ffmpeg)) {
				w.write("copied binary");
			}

			db = Databasehelper.getInstance(app()).getWritableInstance(app());
			assertEquals(Databasehelper.getDatabaseVersion(), db.getVersion());
			assertEquals(0, count(db, "SELECT count(*) FROM Accounts"));
			assertEquals(0, count(db, "SELECT count(*) FROM sqlite_master WHERE name = 'Drafts'"));
			assertTrue(count(db, "SELECT count(*) FROM sqlite_master WHERE name = 'KeyValue'") == 1);
			assertFalse(ffmpeg.exists());
		}
	}
}
