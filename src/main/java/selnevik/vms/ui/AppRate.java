/*
 * Wraps an activity and, when asked, shows a dialog that offers to open the store page for the
 * app's own package id. Declining just closes the dialog.
 */
package selnevik.vms.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import selnevik.vms.R;

/** The prompt that asks the user to rate the app in the store. */
public class AppRate {

	private final Activity activity;

	public AppRate(Activity activity) {
		this.activity = activity;
	}

	/** Shows the prompt; rating opens this package's store page, the other button closes it. */
	public void init(boolean show) {
		// A false flag shows nothing, so callers can pass their rating condition straight in.
		if (!show) {
			return;
		}
		new AlertDialog.Builder(activity).setTitle(R.string.rate_app).setMessage(R.string.rate_app_message)
				.setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The id is the running package's name, read when the button is clicked,
						// so the page matches the installed app.
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
						dialog.dismiss();
					}
				}).setNegativeButton(R.string.not_now, null).create().show();
	}
}
