/*
 * Draws each contact entry into a recycled or newly inflated row of the given layout. Every call
 * sets the label, the tick and the image again, so a reused row never keeps an earlier entry's
 * state.
 */
package selnevik.vms.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import selnevik.vms.R;
import selnevik.vms.structs.CommonContactsData;

import java.util.ArrayList;

/** Rows of the invite screen's custom list: name (else number or email), ticked state and photo. */
public class ListArrayAdapter extends ArrayAdapter<CommonContactsData> {

	private final int layout;

	public ListArrayAdapter(Context context, int layout, ArrayList<CommonContactsData> entries, int whichList) {
		super(context, layout, entries);
		this.layout = layout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(layout, parent, false);
		}
		CommonContactsData entry = getItem(position);
		String label = entry.getName();
		if (label == null || label.length() == 0) {
			label = entry.getContact_type() == 1 ? entry.getNumber() : entry.getEmail();
		}
		((TextView) convertView.findViewById(R.id.name_invite_screen)).setText(label);
		((CheckBox) convertView.findViewById(R.id.check_box_invite_screen)).setChecked(entry.isSelected());
		// The photo is decoded from its file on every call. A null path, or a file that cannot be
		// decoded, leaves photo null, and the default image is shown instead.
		Bitmap photo = entry.getImage_path() == null ? null : BitmapFactory.decodeFile(entry.getImage_path());
		ImageView image = (ImageView) convertView.findViewById(R.id.cimage_invite_screen);
		if (photo != null) {
			image.setImageBitmap(photo);
		} else {
			image.setImageResource(R.drawable.user_default_image);
		}
		return convertView;
	}
}
