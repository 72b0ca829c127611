/*
 * Adds no behaviour to RelativeLayout. The constructor that takes an AttributeSet is what lets
 * layout XML inflate it.
 */
package selnevik.vms.structs;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** The header bar of the screens; its title and button are children in each screen's layout. */
public class AllScreensHeader extends RelativeLayout {

	public AllScreensHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
