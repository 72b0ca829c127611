/*
 * Puts failed uploads back in the queue. ActiveService only sends rows whose counter is below its
 * limit, so zeroing the counter makes a row eligible again.
 */
package selnevik.vms.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;

import selnevik.vms.core.ActiveService;

/** Operations on the Outbox table of pending uploads. */
public class HandleOutboxData {

	/** Zeroes the retry counter of the row with that _id (-1: every row) and starts the uploads. */
	public static void resetAndRetryFailedUploads(Context ctx, long outboxId) {
		ContentValues cv = new ContentValues();
		cv.put("network_retry_counter", 0);
		if (outboxId == -1) {
			ContentProviderManager.db(ctx).update(Databasehelper.DATABASE_OUTBOX_TABLE_NAME, cv, null, null);
		} else {
			ContentProviderManager.db(ctx).update(Databasehelper.DATABASE_OUTBOX_TABLE_NAME, cv, "_id = ?", new String[] { String.valueOf(outboxId) });
		}
		// Started after the update, so the run it triggers already sees the zeroed counters and
		// picks those rows up again.
		ctx.startService(new Intent(ctx, ActiveService.class));
	}
}
