/*
 * Builds its screen in code: a text with the total size of the thumbnail folder and the two
 * picture folders, and a button that deletes those folders and then recomputes the total.
 * pictureDirs gives the same folder list to both the count and the delete, so the two always cover
 * the same places.
 */
package selnevik.vms.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import selnevik.vms.R;
import selnevik.vms.util.Util;

import java.io.File;

/** Shows how much the stored pictures and thumbnails take, with a button that deletes them. */
public class ManageSpaceActivity extends Activity {

	TextView usedText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		usedText = new TextView(this);
		Button clear = new Button(this);
		clear.setText(R.string.delete_pictures);
		clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each whole folder is removed, not just its contents; the next pictureDirs call
				// recreates them, because the Util getters call mkdirs.
				for (File dir : pictureDirs()) {
					Util.DeleteDirRecursive(dir);
				}
				showUsedSpace();
			}
		});
		layout.addView(usedText);
		layout.addView(clear);
		setContentView(layout);
		showUsedSpace();
	}

	private File[] pictureDirs() {
		// Type 8001 gives the contact-photo folder and 8003 the Facebook folder; with an empty
		// name, the path is the folder itself.
		return new File[] { Util.getThumbDir(this), new File(Util.getFilePathInVmsDir("", 8001)), new File(Util.getFilePathInVmsDir("", 8003)) };
	}

	private void showUsedSpace() {
		long bytes = 0;
		for (File dir : pictureDirs()) {
			bytes += size(dir);
		}
		usedText.setText(getString(R.string.space_used, Formatter.formatFileSize(this, bytes)));
	}

	/**
	 * A plain file, or a path that cannot be listed, counts its own length, while a folder counts
	 * only the sum of what lies beneath it. A folder holding files of 1,000 and 2,500 bytes gives
	 * 3,500.
	 */
	private static long size(File file) {
		File[] children = file.listFiles();
		if (children == null) {
			return file.length();
		}
		long total = 0;
		for (File child : children) {
			total += size(child);
		}
		return total;
	}
}
