/*
 * A layout inflated from XML, hence the two-argument constructor. It holds the current account's
 * ReferenceId and the selected tab index for the screen that uses it, and can send the user back
 * to the launcher screen.
 */
package selnevik.vms.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import selnevik.vms.structs.ReferenceId;

/** The screens' footer: it keeps the account reference and the selected tab, and leads home. */
public class TabViewFooter extends LinearLayout {

	private ReferenceId referenceId;
	private int tabNumber;

	public TabViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setReferenceId(ReferenceId referenceId) {
		this.referenceId = referenceId;
	}

	public ReferenceId getReferenceId() {
		return referenceId;
	}

	public void setTabNumber(int tabNumber) {
		this.tabNumber = tabNumber;
	}

	/** Opens the home screen, the app's launcher activity, for the account. */
	public void startHomeScreen(Activity activity, ReferenceId refId) {
		// The launcher intent is looked up for this package rather than naming an activity class.
		Intent home = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
		// CLEAR_TOP removes screens above an existing home instance instead of stacking a new one;
		// NO_ANIMATION suppresses the transition.
		home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		// The refId argument goes along under "reference_id", not the stored field.
		home.putExtra("reference_id", refId);
		activity.startActivity(home);
	}
}
