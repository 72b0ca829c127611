/*
 * Lists one picked contact's numbers and addresses, each with a tick box, and turns the ticked
 * ones into invite entries. The tick state lives only in this adapter's array, which is indexed
 * like the contact's list. Rows copy from the array when drawn and write back to it when clicked,
 * and getSelectedCustom reads it afterwards.
 */
package selnevik.vms.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import selnevik.vms.R;
import selnevik.vms.contacts.picker.ContactInfo;
import selnevik.vms.structs.CommonContactsData;
import selnevik.vms.structs.CountriesList;
import selnevik.vms.structs.Country;

import java.util.ArrayList;

/** The chooser of a picked contact's numbers and addresses; each row has a tick box. */
public class MultiContactSelectionAdapter extends BaseAdapter {

	private final Context context;
	private final ContactInfo contact;
	/**
	 * Sized once from the contact's list, so index i here and in that list name the same value.
	 * Every slot starts unticked.
	 */
	private final boolean[] ticked;

	public MultiContactSelectionAdapter(Context context, ContactInfo contact, Country userCountry, CountriesList countries) {
		this.context = context;
		this.contact = contact;
		this.ticked = new boolean[contact.getContactNumberAndEmailArraySize()];
	}

	@Override
	public int getCount() {
		return ticked.length;
	}

	@Override
	public Object getItem(int position) {
		return contact.getContactNumberAndEmailArr().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.contacts_dialog, parent, false);
		}
		((TextView) convertView.findViewById(R.id.mobile_no)).setText((String) getItem(position));
		CheckBox box = (CheckBox) convertView.findViewById(R.id.check_box);
		// Set from the array on every call, because a recycled row may still show another
		// position's tick.
		box.setChecked(ticked[position]);
		// A new listener replaces the old one each time the row is bound. It captures this call's
		// position, so a reused row writes to the right slot.
		box.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ticked[position] = ((CheckBox) v).isChecked();
			}
		});
		return convertView;
	}

	/** The ticked values with the contact's name, id and photo: an address as email, anything else as number. */
	public ArrayList<CommonContactsData> getSelectedCustom() {
		ArrayList<CommonContactsData> selected = new ArrayList<CommonContactsData>();
		for (int i = 0; i < ticked.length; i++) {
			if (ticked[i]) {
				String value = (String) getItem(i);
				CommonContactsData data = new CommonContactsData();
				data.setName(contact.getContactName());
				data.setContact_id((int) contact.getContactId());
				data.setImage_path(contact.getImage_path());
				if (value.contains("@")) {
					data.setEmail(value);
				} else {
					data.setNumber(value);
				}
				selected.add(data);
			}
		}
		return selected;
	}
}
