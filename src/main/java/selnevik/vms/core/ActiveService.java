/*
 * Each start command runs uploadPendingOutbox on a new thread. The method is synchronized on the
 * class, so runs from several starts take turns instead of sending the same rows at the same time.
 * Rows are read oldest first, and each one is either deleted after a 200 answer or has its counter
 * raised by one.
 */
package selnevik.vms.core;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import selnevik.vms.constants.VMSConstants;
import selnevik.vms.log.LogUploader;
import selnevik.vms.provider.ContentProviderManager;
import selnevik.vms.util.Util;

import java.io.File;
import java.nio.file.Files;

/**
 * Uploads the Outbox rows to the server off the main thread, then stops itself. A row whose upload
 * fails counts up its network_retry_counter and is left for a later start; while Wi-Fi-only upload
 * is on, nothing is sent without Wi-Fi.
 */
public class ActiveService extends Service {

	private static final String TAG = ActiveService.class.getSimpleName();
	/**
	 * A row whose counter reaches 3 drops out of the query, and HandleOutboxData brings it back by
	 * zeroing the counter.
	 */
	static final int MAX_NETWORK_RETRIES = 3;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				uploadPendingOutbox(ActiveService.this);
				stopSelf();
			}
		}).start();
		// The service is not restarted if it is killed; unsent rows stay in the table for the next
		// start.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	static synchronized void uploadPendingOutbox(Context ctx) {
		// A missing setting parses as false, so when no row exists, uploads go out on any network.
		if (Boolean.parseBoolean(ContentProviderManager.getValueFromKeyValueTable(ctx, "wifiUploadOnly")) && !isOnWifi(ctx)) {
			return;
		}
		SQLiteDatabase db = ContentProviderManager.db(ctx);
		// A NULL counter, as on a row never tried, also qualifies. For rows with counters NULL, 2
		// and 3, only the first two are selected.
		Cursor c = db.query("Outbox", new String[] { "_id", "file_path", "title", "acc_id", "network_retry_counter" },
				"network_retry_counter IS NULL OR network_retry_counter < ?", new String[] { String.valueOf(MAX_NETWORK_RETRIES) }, null, null, "_id");
		try {
			while (c.moveToNext()) {
				String[] id = { c.getString(0) };
				boolean uploaded = false;
				try {
					byte[] file = Files.readAllBytes(new File(c.getString(1)).toPath());
					String url = VMSConstants.SERVER_URL + "/UploadFile?title=" + Util.checkAndEncode(c.getString(2), "")
							+ "&UserAccountId=" + Util.checkAndEncode(c.getString(3), "");
					// Only a first result element equal to "200" counts as success. Any other
					// code, or any exception while reading the file or sending it, leaves uploaded
					// false.
					uploaded = Util.httpRequest("POST", url, file)[0].equals("200");
				} catch (Exception e) {
					LogUploader.addLog(TAG, e);
				}
				if (uploaded) {
					db.delete("Outbox", "_id = ?", id);
				} else {
					ContentValues cv = new ContentValues();
					// For example, a counter of 2 becomes 3, and the next run's query no longer
					// selects that row.
					cv.put("network_retry_counter", c.getInt(4) + 1);
					db.update("Outbox", cv, "_id = ?", id);
				}
			}
		} finally {
			c.close();
		}
	}

	private static boolean isOnWifi(Context ctx) {
		NetworkInfo info = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// With no active network the info is null, so the result is false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}
}
