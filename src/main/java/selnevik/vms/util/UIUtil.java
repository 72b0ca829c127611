/*
 * Static helpers that the screens call for feedback. The progress and error dialogs live in static
 * fields, so showing a new progress dialog first closes the previous one, and
 * cancelAllVisibleDialogs can close both from any screen. The layout dialogs are built here but
 * shown by the caller, which fills in the views of the given layout.
 */
package selnevik.vms.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.Toast;

import selnevik.vms.R;
import selnevik.vms.structs.NetworkStatus;

/** Toasts and dialogs shared by the screens. One progress dialog shows at a time. */
public class UIUtil {

	/**
	 * Holds at most one dialog, shared across all screens.
	 */
	private static ProgressDialog progressDialog;
	private static AlertDialog errorDialog;

	public static Toast showToast(Context ctx, String message) {
		return showToast(ctx, message, Toast.LENGTH_SHORT);
	}

	/** Any duration other than Toast.LENGTH_LONG shows a short toast. */
	public static Toast showToast(Context ctx, String message, int duration) {
		// Any other value, including a custom length in milliseconds, falls back to the short
		// duration.
		Toast toast = Toast.makeText(ctx, message, duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		toast.show();
		return toast;
	}

	public static void showProgressDialog(Context ctx, String title, String message, boolean cancelable, DialogInterface.OnCancelListener listener) {
		// Closes the previous dialog first, so two quick calls leave only the latest on screen.
		cancelProgressDialog(ctx);
		progressDialog = new ProgressDialog(ctx);
		progressDialog.setTitle(title);
		progressDialog.setMessage(message);
		progressDialog.setCancelable(cancelable);
		progressDialog.setOnCancelListener(listener);
		progressDialog.show();
	}

	/** Closes the progress dialog, whichever screen showed it. */
	public static void cancelProgressDialog(Context ctx) {
		// The field is cleared before the old dialog is closed, and a dialog no longer showing is
		// left alone, so a repeated call, or one with nothing shown, does nothing.
		ProgressDialog dialog = progressDialog;
		progressDialog = null;
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public static Dialog dismissDialog(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Always null, so callers can write field = dismissDialog(field) and drop the reference in
		// one step, as cancelAllVisibleDialogs does.
		return null;
	}

	private static Dialog layoutDialog(Activity activity, int layout, boolean cancelable) {
		Dialog dialog = new Dialog(activity);
		// The no-title feature must be requested before setContentView, or the platform throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		dialog.setCancelable(cancelable);
		return dialog;
	}

	/** A dialog with a title, a message, a text field and OK / cancel buttons; the caller shows it. */
	public static Dialog showFBShareCustomDialog(Activity activity) {
		return layoutDialog(activity, R.layout.dialog_text_entry, true);
	}

	/** A dialog with a title, a text and OK / cancel buttons; the caller shows it. */
	public static Dialog showInformationDialogBox(Activity activity, boolean cancelable) {
		return layoutDialog(activity, R.layout.dialog_information, cancelable);
	}

	/** Tells the user what went wrong; with finishActivity, OK also closes the screen. */
	public static void handleErrorDialogs(final Activity activity, NetworkStatus status, final boolean finishActivity) {
		// Only a missing connection gets the check-your-settings text; every other status gets the
		// sync-failure text.
		int message = status == NetworkStatus.NO_INTERNET_CONNECTION ? R.string.check_internet_settings : R.string.unable_to_sync;
		// The field keeps only the newest error dialog, which is the one cancelAllVisibleDialogs
		// closes.
		errorDialog = new AlertDialog.Builder(activity).setMessage(message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog is dismissed first, then the screen is finished when the
						// caller asked for it.
						dialog.dismiss();
						if (finishActivity) {
							activity.finish();
						}
					}
				}).create();
		errorDialog.show();
	}

	public static void cancelAllVisibleDialogs(Activity activity) {
		cancelProgressDialog(activity);
		// dismissDialog returns null, so the field is cleared as well as the dialog closed.
		errorDialog = (AlertDialog) dismissDialog(errorDialog);
	}
}
