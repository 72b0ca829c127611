/*
 * Turns a friends response string into contacts that carry each friend's name and numeric profile
 * id. parseJson fills the list that getContactsData hands out, so parseJson must run first; until
 * then the list is empty.
 */
package JsonParsing;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import selnevik.vms.log.LogUploader;
import selnevik.vms.structs.ContactInfoAll;

import java.util.ArrayList;

/** Reads a Graph friends answer, {"data":[{"name":..,"id":..},..]}, into contacts. */
public class JsonParser {

	private final String response;
	private final ArrayList<ContactInfoAll> contacts = new ArrayList<ContactInfoAll>();

	public JsonParser(String response) {
		this.response = response;
	}

	public void parseJson() {
		// The list is emptied in place, so a list taken earlier from getContactsData shows the new
		// result. If "data" is missing, the error is logged and the list stays empty. On a bad
		// entry, the friends parsed before it remain.
		contacts.clear();
		try {
			JSONArray data = new JSONObject(response).getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				JSONObject friend = data.getJSONObject(i);
				ContactInfoAll contact = new ContactInfoAll(friend.getString("name"));
				contact.setFbProfileId(Long.parseLong(friend.getString("id")));
				contacts.add(contact);
			}
		} catch (JSONException e) {
			LogUploader.addLog(JsonParser.class.getSimpleName(), e);
		}
	}

	public ArrayList<ContactInfoAll> getContactsData() {
		return contacts;
	}
}
