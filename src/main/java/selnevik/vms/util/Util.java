/*
 * Static helpers used across the app. Settings are written to both the KeyValue table and the
 * default preferences, and they are read back from the preferences as "true"/"false" text. Files
 * live under a vms folder in the app's private storage. Phone numbers are cleaned, then normalised
 * against the MyCountry table, which is filled from the server the first time it is found empty.
 * Each server request runs on a new thread and ends in a broadcast limited to this package that
 * carries a VMSCParsedResponse under "resultMetaData"; the Facebook picture download instead
 * broadcasts only on success.
 */
package selnevik.vms.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.Patterns;
import android.view.Display;
import android.widget.Toast;

import selnevik.vms.R;
import selnevik.vms.constants.VMSConstants;
import selnevik.vms.core.ApplicationStartPoint;
import selnevik.vms.log.LogUploader;
import selnevik.vms.provider.ContentProviderManager;
import selnevik.vms.provider.Provider;
import selnevik.vms.structs.Account;
import selnevik.vms.structs.AccountsList;
import selnevik.vms.structs.CountriesList;
import selnevik.vms.structs.Country;
import selnevik.vms.structs.NetworkStatus;
import selnevik.vms.structs.ReferenceId;
import selnevik.vms.structs.VMSCParsedResponse;
import selnevik.vms.structs.VMSCRequestMode;
import selnevik.vms.structs.VMSCResponseStatus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/** The app's shared helpers: settings, files, phone numbers and the requests to the server. */
public class Util {

	private static final String TAG = Util.class.getSimpleName();
	private static final String FFMPEG_ASSETS = "ffmpeg";
	private static final String GA_INSTALL_EVENT_KEY = "gaInstallEventSent";
	/**
	 * Ids of pictures whose download is in flight or has failed. Callers synchronize on the set
	 * itself, because downloads run on their own threads.
	 */
	private static final Set<String> requestedFacebookImages = new HashSet<String>();

	// ---- settings ----

	/** Stores the value under the key in the KeyValue table (update, else insert) and the preferences. */
	public static void setValuesIntoKeyTableAndPreferences(Context ctx, String key, String value) {
		// The table is written first, then the preferences; commit is synchronous, so a read right
		// after this call sees the value.
		ContentProviderManager.setValueInKeyValueTable(ctx, key, value);
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString(key, value).commit();
	}

	private static boolean isSettingOn(Context ctx, String key) {
		// A missing key gives null and parseBoolean(null) is false, so a setting never written
		// counts as off; only the text "true", in any letter case, turns it on.
		return Boolean.parseBoolean(PreferenceManager.getDefaultSharedPreferences(ctx).getString(key, null));
	}

	public static boolean isGPSLocationUseAllowed(Context ctx) {
		return isSettingOn(ctx, "gpsState");
	}

	public static boolean isFFMpegCompressionEnabled(Context ctx) {
		return isSettingOn(ctx, "compressionState");
	}

	public static boolean isHDVideoEnabled(Context ctx) {
		return isSettingOn(ctx, "keyHDVideo");
	}

	/** True when a network is connected; otherwise, with showToast, tells the user to check it. */
	public static boolean isInternetConnectionAvaliable(Context ctx, boolean showToast) {
		// getActiveNetworkInfo gives null when no network is active, hence the null check before
		// isConnected.
		NetworkInfo info = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		boolean connected = info != null && info.isConnected();
		if (!connected && showToast) {
			Toast.makeText(ctx, ctx.getString(R.string.check_internet_settings), Toast.LENGTH_LONG).show();
		}
		return connected;
	}

	// ---- device and package ----

	public static String getVersionName(Context ctx, Class<?> caller) {
		// Any failure is logged under the caller's class name and gives the empty string, so
		// callers can append the result without a null check.
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (Exception e) {
			LogUploader.addLog(caller.getSimpleName(), e);
			return "";
		}
	}

	/**
	 * Returns the builder so callers can append more before use; the lines read "Caller: X", then
	 * "Manufacturer: ...", and so on, separated by newlines.
	 */
	public static StringBuilder getDeviceDetailedFormatedInfo(Context ctx, Class<?> caller) {
		StringBuilder sb = new StringBuilder();
		sb.append("Caller: ").append(caller.getSimpleName());
		sb.append("\nManufacturer: ").append(Build.MANUFACTURER);
		sb.append("\nModel: ").append(Build.MODEL);
		sb.append("\nAndroid: ").append(Build.VERSION.RELEASE).append(" (SDK ").append(Build.VERSION.SDK_INT).append(")");
		sb.append("\nApp version: ").append(getVersionName(ctx, caller));
		return sb;
	}

	public static Display getScreenDimensions(Activity activity) {
		return activity.getWindowManager().getDefaultDisplay();
	}

	// ---- files ----

	/** Copies the files of the ffmpeg assets folder into the app's files. */
	public static void moveFFmpegLibraryAssets(Context ctx) {
		try {
			// Each asset in the folder is copied to the top level of the files folder under its
			// own name, overwriting an earlier copy. An IOException ends the whole loop, and the
			// files already copied stay.
			for (String name : ctx.getAssets().list(FFMPEG_ASSETS)) {
				File target = new File(ctx.getFilesDir(), name);
				// try-with-resources closes both streams even when copy throws.
				try (InputStream in = ctx.getAssets().open(FFMPEG_ASSETS + "/" + name); OutputStream out = new FileOutputStream(target)) {
					copy(in, out);
				}
				// Set only after the streams have closed, so the complete file is what becomes
				// executable.
				target.setExecutable(true);
			}
		} catch (IOException e) {
			LogUploader.addLog(TAG, e);
		}
	}

	/** Deletes the copies that moveFFmpegLibraryAssets made. */
	public static void clearFFmpegLibraryAssets(Context ctx) {
		try {
			for (String name : ctx.getAssets().list(FFMPEG_ASSETS)) {
				// Only the names now in the assets are deleted; a file already gone just makes
				// delete return false.
				new File(ctx.getFilesDir(), name).delete();
			}
		} catch (IOException e) {
			LogUploader.addLog(TAG, e);
		}
	}

	private static File vmsDir(Context ctx) {
		return new File(ctx.getFilesDir(), "vms");
	}

	public static File getThumbDir(Context ctx) {
		File dir = new File(vmsDir(ctx), "Thumbnails");
		// mkdirs runs on every call so callers can write straight away; it does nothing when the
		// folder exists.
		dir.mkdirs();
		return dir;
	}

	/**
	 * Depth-first: children go before their parent, because a folder deletes only once it is
	 * empty. A plain file has no listing (null) and is deleted directly.
	 */
	public static void DeleteDirRecursive(File dir) {
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				DeleteDirRecursive(child);
			}
		}
		dir.delete();
	}

	/** The folder of a kind of picture: 1001 and 8001 contact photos, 1003 and 8003 Facebook pictures. */
	private static File imageDir(int type) {
		// Every type other than 1003 and 8003, unknown values included, goes to ContactImages.
		String name = (type == 1003 || type == 8003) ? "FacebookImages" : "ContactImages";
		// No context is passed in, so the application context held by ApplicationStartPoint is
		// used.
		File dir = new File(vmsDir(ApplicationStartPoint.getAppContext()), name);
		dir.mkdirs();
		return dir;
	}

	public static void createFolderForImagesInSDCard(int type) {
		// Called only for imageDir's mkdirs side effect; the File is dropped.
		imageDir(type);
	}

	public static String getFilePathInVmsDir(String fileName, int type) {
		// With an empty file name the result is the folder's own path, as ManageSpaceActivity uses
		// it.
		return new File(imageDir(type), fileName).getAbsolutePath();
	}

	public static BitmapFactory.Options bitmapOptionsOptimize(Context ctx) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// RGB_565 takes two bytes per pixel instead of four, halving bitmap memory, and keeps no
		// alpha.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		return options;
	}

	// ---- text ----

	public static boolean isValidEmailAddress(String email) {
		// Null is rejected before matching, and the pattern must match the whole string.
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/** URL-encodes the text (UTF-8 when no encoding is given); null stays null. */
	public static String checkAndEncode(String text, String encoding) {
		if (text == null) {
			return null;
		}
		try {
			// A null or empty encoding falls back to UTF-8. An unknown encoding name throws
			// UnsupportedEncodingException, an IOException, which is logged and gives null.
			return URLEncoder.encode(text, encoding == null || encoding.length() == 0 ? "UTF-8" : encoding);
		} catch (IOException e) {
			LogUploader.addLog(TAG, e);
			return null;
		}
	}

	/** The auth id is the root of a ReferenceId chain. */
	public static String getAuthIdFromReferenceId(ReferenceId refId) {
		if (refId == null) {
			return null;
		}
		// Follows parent links to the root: the chain id.setUserInfo → Ann → auth-1 gives auth-1.
		while (refId.getParentId() != null) {
			refId = refId.getParentId();
		}
		return refId.getId();
	}

	public static String checkAndEncodeAuthId(Context ctx, ReferenceId refId) {
		// Encoded so the id can go into a URL query.
		return checkAndEncode(getAuthIdFromReferenceId(refId), "UTF-8");
	}

	/** Keeps the digits and a leading '+'. */
	public static String cleanMSISDN(String number) {
		if (number == null) {
			return null;
		}
		String trimmed = number.trim();
		// Example: " +47 (912) 34-567 " is trimmed, keeps the digits "4791234567" and gets its '+'
		// back as "+4791234567"; a '+' anywhere but first is dropped.
		String digits = trimmed.replaceAll("[^0-9]", "");
		return trimmed.startsWith("+") ? "+" + digits : digits;
	}

	/**
	 * Gives the number with its country code and no '+': an international number ('+' or the user's
	 * country's idd) keeps its country code, a national one (the ndd) or a local one gets the
	 * user's. Null when there is no country data or the national part is shorter than the
	 * country's minimum length.
	 */
	public static String getValidatedMsisdn(String number, Country userCountry, CountriesList countriesList) {
		String n = cleanMSISDN(number);
		// Empty input or missing country data gives null, before any prefix is read.
		if (n == null || n.length() == 0 || userCountry == null || countriesList == null) {
			return null;
		}
		String international = null;
		// With an idd of "00", both "+4791234567" and "004791234567" leave "4791234567" to be read
		// as international.
		if (n.startsWith("+")) {
			international = n.substring(1);
		} else if (userCountry.getIdd().length() > 0 && n.startsWith(userCountry.getIdd())) {
			international = n.substring(userCountry.getIdd().length());
		}
		Country country = userCountry;
		String national = n;
		if (international != null) {
			// The country comes from the number's own code, not the user's; when no known code is
			// a prefix, the result is null.
			country = countryOfNumber(international, countriesList.getCountries());
			if (country == null) {
				return null;
			}
			// Strips the matched code: "4791234567" with code "47" leaves "91234567".
			national = international.substring(country.getCountry_code().length());
		} else if (userCountry.getNdd().length() > 0 && n.startsWith(userCountry.getNdd())) {
			national = n.substring(userCountry.getNdd().length());
		}
		// Only the national part is measured: with a minimum of 8, "91234567" passes and "1234567"
		// gives null.
		if (national.length() < country.getMinimum_length()) {
			return null;
		}
		// For the examples above: "47" + "91234567" gives "4791234567", with no '+'.
		return country.getCountry_code() + national;
	}

	/** The country whose code is the longest prefix of the number. */
	private static Country countryOfNumber(String number, ArrayList<Country> countries) {
		Country found = null;
		for (Country c : countries) {
			// The longest code wins, so with the codes "1" and "1242", "12425551234" picks "1242";
			// on a tie in length, the earlier country stays.
			if (number.startsWith(c.getCountry_code()) && (found == null || c.getCountry_code().length() > found.getCountry_code().length())) {
				found = c;
			}
		}
		return found;
	}

	// ---- local data ----

	public static AccountsList getAccountsListFromProvider(Context ctx, ReferenceId refId) {
		AccountsList list = new AccountsList();
		// Reads every row ordered by acc_id, so index 0 is the account with the lowest acc_id,
		// which callForSetUserInfo relies on.
		Cursor c = ContentProviderManager.db(ctx).query("Accounts", new String[] { "auth_id", "nickname", "msisdn", "email_address" }, null, null, null, null, "acc_id");
		try {
			while (c.moveToNext()) {
				list.getAccountList().add(new Account(c.getString(0), c.getString(1), c.getString(2), c.getString(3)));
			}
		} finally {
			// Closed in finally so the cursor is released even when building an Account throws.
			c.close();
		}
		return list;
	}

	/** The countries of table MyCountry, filled from the server's list when it is empty. */
	private static CountriesList getCountries(Context ctx) throws IOException {
		ArrayList<Country> countries = readCountries(ctx);
		// Only an empty table triggers the server fetch; once it is filled, this method never
		// refreshes it.
		if (countries.isEmpty()) {
			String[] answer = httpRequest("GET", VMSConstants.SERVER_URL + "/GetCountries", null);
			// Any status but 200 is thrown as an IOException, which sendDataRequestToCP turns into
			// a FAILURE answer.
			if (!answer[0].equals("200")) {
				throw new IOException("countries list: HTTP " + answer[0]);
			}
			for (String line : answer[1].split("\n")) {
				// Each line holds seven pipe-separated fields in the column order below; a line
				// with another count, such as a blank trailing line, is skipped.
				String[] f = line.trim().split("\\|");
				if (f.length == 7) {
					ContentValues cv = new ContentValues();
					String[] columns = { "id", "country_name", "iso_country_code", "country_code", "idd", "ndd", "minimum_length" };
					for (int i = 0; i < columns.length; i++) {
						cv.put(columns[i], f[i]);
					}
					ContentProviderManager.db(ctx).insert("MyCountry", null, cv);
				}
			}
			// Read back from the table so the result has the same order and types as a normal
			// read.
			countries = readCountries(ctx);
		}
		return new CountriesList(countries);
	}

	private static ArrayList<Country> readCountries(Context ctx) {
		ArrayList<Country> countries = new ArrayList<Country>();
		Cursor c = ContentProviderManager.db(ctx).query("MyCountry", new String[] { "id", "country_name", "iso_country_code", "country_code", "idd", "ndd", "minimum_length" },
				null, null, null, null, "id");
		try {
			while (c.moveToNext()) {
				// A null idd or ndd becomes the empty string, so getValidatedMsisdn can call
				// length and startsWith on it.
				countries.add(new Country(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4) == null ? "" : c.getString(4),
						c.getString(5) == null ? "" : c.getString(5), c.getInt(6)));
			}
		} finally {
			c.close();
		}
		return countries;
	}

	/**
	 * Answers a data request off the main thread by its id, broadcasting filter with
	 * "resultMetaData": the countries list, the user's country, or the one-time GA install event.
	 */
	public static void sendDataRequestToCP(final Context ctx, final ReferenceId refId, final String filter, VMSCRequestMode mode, int priority) {
		// A new thread per request; the caller gets the answer only through the broadcast.
		new Thread(new Runnable() {
			@Override
			public void run() {
				VMSCParsedResponse response;
				try {
					Parcelable data = null;
					// The request kind is the id of refId itself, not of its root. An unknown id,
					// like the install event, answers SUCCESS with no data.
					if ("id.allCountriesList".equals(refId.getId())) {
						data = getCountries(ctx);
					} else if ("id.userCountryData".equals(refId.getId())) {
						// The account is looked up by the root of the chain.
						data = getUserCountry(ctx, getAuthIdFromReferenceId(refId));
					} else if ("id.gaeventinstall".equals(refId.getId())) {
						addInstallEventOnce(ctx);
					}
					response = new VMSCParsedResponse(refId, VMSCResponseStatus.SUCCESS, NetworkStatus.NO_ERROR, data);
				} catch (IOException e) {
					LogUploader.addLog(TAG, e);
					response = new VMSCParsedResponse(refId, VMSCResponseStatus.FAILURE, NetworkStatus.SERVER_UNREACHABLE, null);
				}
				broadcastResult(ctx, filter, response);
			}
		}).start();
	}

	private static Country getUserCountry(Context ctx, String authId) throws IOException {
		CountriesList countries = getCountries(ctx);
		for (Account account : getAccountsListFromProvider(ctx, null).getAccountList()) {
			if (account.getAuth_id().equals(authId)) {
				// The '+' is removed so that the number starts with the country code, as
				// countryOfNumber expects. The result is null when the code matches no country,
				// and the method returns null when no account has the auth id.
				return countryOfNumber(cleanMSISDN(account.getMsisdn()).replace("+", ""), countries.getCountries());
			}
		}
		return null;
	}

	/**
	 * Synchronized so that two install requests at once cannot both see the marker missing and
	 * send the event twice; the marker is set only after the event is added.
	 */
	private static synchronized void addInstallEventOnce(Context ctx) {
		if (PreferenceManager.getDefaultSharedPreferences(ctx).getString(GA_INSTALL_EVENT_KEY, null) == null) {
			Provider.addEventToGA(ctx, "Install", "AppInstall_AppVersion_" + getVersionName(ctx, Util.class), "AppInstall");
			setValuesIntoKeyTableAndPreferences(ctx, GA_INSTALL_EVENT_KEY, "true");
		}
	}

	private static void broadcastResult(Context ctx, String filter, VMSCParsedResponse response) {
		Intent intent = new Intent(filter);
		// Limited to this package, so only this app's receivers get the answer.
		intent.setPackage(ctx.getPackageName());
		intent.putExtra("resultMetaData", response);
		ctx.sendBroadcast(intent);
	}

	// ---- server requests ----

	/** Sends the method, url and body; answers {status code, body}. */
	public static String[] httpRequest(String method, String url, byte[] body) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Connect and read timeouts are in milliseconds; running out of either throws an
			// IOException.
			con.setConnectTimeout(10000);
			con.setReadTimeout(20000);
			con.setRequestMethod(method);
			// A body, even an empty one, makes the request send output; null sends none.
			if (body != null) {
				con.setDoOutput(true);
				try (OutputStream out = con.getOutputStream()) {
					out.write(body);
				}
			}
			int code = con.getResponseCode();
			// From 400 on, the body comes from the error stream; when that stream is null, the
			// answer body is empty.
			InputStream in = code < 400 ? con.getInputStream() : con.getErrorStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			if (in != null) {
				try {
					copy(in, answer);
				} finally {
					in.close();
				}
			}
			// Both parts are text: the code as, for example, "200", and the body decoded as UTF-8.
			return new String[] { String.valueOf(code), answer.toString("UTF-8") };
		} finally {
			con.disconnect();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		// Copies in 8 KB chunks until read reports the end of the stream; neither stream is closed
		// here.
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
	}

	/**
	 * POSTs postBody to the server's path off the main thread, then broadcasts filter with
	 * "resultMetaData" = (refId, outcome). The auth id of refId's chain goes along where the body
	 * does not carry it.
	 */
	public static void commonFunctionToCreateVMSCRequest(final Context ctx, final ReferenceId refId, final String path, final String filter,
			String baseRefId, final String postBody) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = VMSConstants.SERVER_URL + path;
				// When the body already carries UserAccountId, the URL stays as it is. Otherwise
				// the root id is added as a query parameter, and String.valueOf turns a missing
				// root into "null" before encoding.
				if (postBody == null || !postBody.contains("UserAccountId=")) {
					url += "?UserAccountId=" + checkAndEncode(String.valueOf(getAuthIdFromReferenceId(refId)), "");
				}
				VMSCParsedResponse response;
				try {
					// A null body goes out as an empty POST.
					String[] answer = httpRequest("POST", url, postBody == null ? new byte[0] : postBody.getBytes("UTF-8"));
					// Only 200 counts as success and updates the local account. Any other code is
					// INTERNAL_ERROR with NO_ERROR, since the server did answer.
					if (answer[0].equals("200")) {
						storeAccountChange(ctx, path, refId);
						response = new VMSCParsedResponse(refId, VMSCResponseStatus.SUCCESS, NetworkStatus.NO_ERROR, null);
					} else {
						response = new VMSCParsedResponse(refId, VMSCResponseStatus.INTERNAL_ERROR, NetworkStatus.NO_ERROR, null);
					}
				} catch (IOException e) {
					// Connection failures and timeouts become FAILURE with SERVER_UNREACHABLE.
					LogUploader.addLog(TAG, e);
					response = new VMSCParsedResponse(refId, VMSCResponseStatus.FAILURE, NetworkStatus.SERVER_UNREACHABLE, null);
				}
				broadcastResult(ctx, filter, response);
			}
		}).start();
	}

	/** A name or address the server took is kept in the Accounts row; the chain carries it as the parent. */
	private static void storeAccountChange(Context ctx, String path, ReferenceId refId) {
		// Only these two paths map to a column; after any other path, nothing is stored.
		String column = "/SetUserInfo".equals(path) ? "nickname" : "/SetEmailAddress".equals(path) ? "email_address" : null;
		if (column != null) {
			ContentValues cv = new ContentValues();
			// The new value is the second link of the chain, as callForSetUserInfo builds it:
			// id.setUserInfo → new name → auth id.
			cv.put(column, refId.getParentId().getId());
			// The row is matched by the chain's root auth id.
			ContentProviderManager.db(ctx).update("Accounts", cv, "auth_id = ?", new String[] { getAuthIdFromReferenceId(refId) });
		}
	}

	/** /SetUserInfo for the account of the Accounts table; the chain is request id, new name, auth id. */
	public static void callForSetUserInfo(Context ctx, String name) {
		ArrayList<Account> accounts = getAccountsListFromProvider(ctx, null).getAccountList();
		// The first account by acc_id is used; with no accounts, the id is the empty string.
		String authId = accounts.isEmpty() ? "" : accounts.get(0).getAuth_id();
		// The body carries UserAccountId, so commonFunctionToCreateVMSCRequest adds no query to
		// the URL.
		String postBody = "AccountId=" + VMSConstants.ACCOUNT_ID + "&UserAccountId=" + checkAndEncode(authId, "") + "&Nickname=" + checkAndEncode(name, "");
		ReferenceId refId = new ReferenceId("id.setUserInfo", new ReferenceId(name, new ReferenceId(authId, null)));
		commonFunctionToCreateVMSCRequest(ctx, refId, "/SetUserInfo", "filter.set.user.info", null, postBody);
	}

	/**
	 * Downloads a Facebook picture to where the friends list reads it, then broadcasts filter. A
	 * picture is asked for once until it is saved, and a failed download broadcasts nothing, so the
	 * list does not ask again in a loop.
	 */
	public static void sendFacebookImageDownloadRequest(final Context ctx, final ReferenceId refId, final String url, final String filter) {
		synchronized (requestedFacebookImages) {
			// add returns false when the id is already present, so a second request for the same
			// picture returns at once.
			if (!requestedFacebookImages.add(refId.getId())) {
				return;
			}
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
					// The name is the id plus a fixed suffix, in the Facebook folder (type 8003).
					File target = new File(getFilePathInVmsDir(refId.getId() + "$#$id.fb.img.thumb", 8003));
					// Written to a .part file and renamed afterwards, so a reader never finds a
					// half-written picture under the final name.
					File part = new File(target.getPath() + ".part");
					try (InputStream in = con.getInputStream(); OutputStream out = new FileOutputStream(part)) {
						copy(in, out);
					} finally {
						con.disconnect();
					}
					// When renameTo fails, or an IOException comes first, the id stays in the set
					// for as long as the process lives.
					if (part.renameTo(target)) {
						synchronized (requestedFacebookImages) {
							requestedFacebookImages.remove(refId.getId());
						}
						Intent intent = new Intent(filter);
						intent.setPackage(ctx.getPackageName());
						ctx.sendBroadcast(intent);
					}
				} catch (IOException e) {
					LogUploader.addLog(TAG, e);
				}
			}
		}).start();
	}
}
