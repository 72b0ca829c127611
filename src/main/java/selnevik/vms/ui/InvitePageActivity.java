/*
 * Runs an invite screen where the user gathers recipients from four collapsible lists: contacts
 * with phone numbers, contacts with email addresses, custom entries typed in or picked, and
 * social-network friends. Picks are held in selectedArraySMSBook, selectedArrayEmailBook and
 * selectedArrayCustomBook; list rows and the selection dialogs read and rewrite them by contact
 * id, and the send button turns them into comma-joined strings through getSelectedList.
 * SendInvitation texts the numbers with SmsManager and posts the email string as a server request.
 * The answer to that request comes back as a broadcast to ResultReceiver, and so does the country
 * data used to validate numbers. Background tasks cache contact photos as files and build
 * invite-all selections, handing their results to the UI thread. onCreate must restore saved lists
 * before setInvitePage binds the custom adapter to its list object.
 */
package selnevik.vms.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.telephony.SmsManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import selnevik.vms.R;
import selnevik.vms.adapters.ListArrayAdapter;
import selnevik.vms.adapters.MultiContactSelectionAdapter;
import selnevik.vms.constants.VMSConstants;
import selnevik.vms.contacts.picker.ContactAccessor;
import selnevik.vms.contacts.picker.ContactInfo;
import selnevik.vms.facebook.Facebook;
import selnevik.vms.facebook.VideoToFB;
import selnevik.vms.log.LogUploader;
import selnevik.vms.structs.AllScreensHeader;
import selnevik.vms.structs.CommonContactsData;
import selnevik.vms.structs.ContactInfoAll;
import selnevik.vms.structs.CountriesList;
import selnevik.vms.structs.Country;
import selnevik.vms.structs.NetworkStatus;
import selnevik.vms.structs.ReferenceId;
import selnevik.vms.structs.StringClass;
import selnevik.vms.structs.VMSCParsedResponse;
import selnevik.vms.structs.VMSCRequestMode;
import selnevik.vms.structs.VMSCResponseStatus;
import selnevik.vms.util.UIUtil;
import selnevik.vms.util.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class InvitePageActivity extends Activity implements DialogInterface.OnCancelListener {

	/**
	 * Selector codes that the switches and branches in this class use to name one list: email,
	 * phone, friends, custom, or none. BIND_NONE is acted on only by setVisibility, where it
	 * collapses every list.
	 */
	public static final int BIND_CUSTOMLIST = 1004;
	public static final int BIND_EMAIL = 1001;
	public static final int BIND_FACEBOOK = 1003;
	public static final int BIND_NONE = 1005;
	public static final int BIND_PHONENUMBER = 1002;
	
	private static final String TAG = InvitePageActivity.class.getSimpleName();
	// Views
	TextView inviteAddressBookText;
	TextView inviteSMSText;
	TextView inviteFacebookText;
	TextView inviteCustomText;
	ListView inviteEmailListView;
	ListView inviteSMSListView;
	ListView inviteFacebookListView;
	/**
	 * Created when the friends broadcast arrives and null until then, which is why callers check
	 * it before notifying; it reads fbArray and isInvited directly by position.
	 */
	FacebookListAdapter fbAdapter;
	/**
	 * Friends received in the broadcast extras under "contacts"; isInvited holds one flag per
	 * entry, at the same positions.
	 */
	ArrayList<ContactInfoAll> fbArray;
	/**
	 * The photo-caching task for the phone list, with emailDownloadPics for the email list.
	 * DownloadImages and getPhotoFromDB read these fields to learn whether the running task was
	 * cancelled, so each field has to point at its running task.
	 */
	DownloadImages numberDownloadPics;
	DownloadImages emailDownloadPics;
	/**
	 * Request code for the contact picker; onActivityResult ignores results carrying any other
	 * code.
	 */
	final int PICK_CONTACT_REQUEST = 10600;
	/**
	 * Built anew for each multi-entry picker dialog in bindView(ContactInfo); that dialog's done
	 * button reads the checked entries from it.
	 */
	MultiContactSelectionAdapter contactSelectionAdapter;

	// Boolean value for on resume methods.
	boolean followFlag = false;
	/**
	 * Last arguments given to setVisibility, kept so onSaveInstanceState can store them and
	 * retriveSavedActivityInstance can bring them back.
	 */
	boolean flagValue = false;
	/**
	 * Selector of the list last opened through setVisibility, or 0 once a hide step has run.
	 */
	int whichViewClicked = 0;

	// Parcelable variable
	private Parcelable mInviteSMSBookListState = null;
	private Parcelable mInviteFacebookListState = null;
	private Parcelable mInviteEmailListState = null;

	// ArrayList that contains the selected entries.
	private ArrayList<ContactInfoAll> selectedArraySMSBook = new ArrayList<ContactInfoAll>();
	/**
	 * Same shape as the phone selection, with email lists instead of numbers; also replaced
	 * wholesale by SelectAllAsync during invite-all.
	 */
	private ArrayList<ContactInfoAll> selectedArrayEmailBook = new ArrayList<ContactInfoAll>();
	/**
	 * Custom entries stay in this list when unchecked; only their selected flag decides whether
	 * they are counted and sent. mCustomListArrayAdapter holds this exact list object.
	 */
	private ArrayList<CommonContactsData> selectedArrayCustomBook = new ArrayList<CommonContactsData>();

	/**
	 * Null until the matching list is first opened with a non-empty cursor; code that invalidates
	 * them after a row tap relies on the list having been shown.
	 */
	private ListCursorAdapter mContactListCursorAdapter = null;
	private ListCursorAdapter mEMailListCursorAdapter = null;
	private ListArrayAdapter mCustomListArrayAdapter = null;

	ListView inviteCustomListView;
	EditText inviteCustomEditBox;
	ImageView inviteCustomSelectFromContacts;
	Button inviteCustomButton = null;
	BroadcastReceiver resultReceiver;
	/**
	 * Created once by setContactNumberEmailAdapter and managed by the activity. A non-null cursor
	 * means the list has already been queried, so later opens only restart photo caching.
	 */
	Cursor numberCursor, emailCursor;
	// This string is used to fetch contacts of those contacts which has email
	// addresses.
	String emailJoinQueryWhereClause = "";
	/**
	 * Shared by both bindView overloads; bindView(ContactInfoAll) does nothing while it is
	 * showing.
	 */
	Dialog globalDialog;
	/**
	 * Contact whose numbers or emails the selection dialog is showing; DialogBoxListAdapter,
	 * isPhoneNumberSelected and the dialog's done button all read it.
	 */
	ContactInfoAll dialogBoxData;
	DialogBoxListAdapter numberEmailDialogBoxAdapter;
	/**
	 * Compared with HAS_PHONE_NUMBER in the contact queries, so only contacts whose flag equals 1
	 * are listed.
	 */
	int if_contact_has_number = 1;
	/**
	 * Compared with IS_PRIMARY when SelectAllAsync builds entries; a row whose flag equals it
	 * starts checked.
	 */
	int is_phone_email_default_value = 1;
	Button sendInviteButton;
	/**
	 * Invite-all toggles; SelectAllAsync.onProgressUpdate hands a built list over only while the
	 * matching flag is still on.
	 */
	boolean isSMSInviteAllButtonPressed = false;
	boolean isEmailInviteAllButtonPressed = false;
	boolean isCustomInviteAllButtonPressed = false;

	// Reference ID of the class
	private ReferenceId mReferenceId = null;
	/**
	 * Filled by the country broadcasts after onStart; until those arrive, numbers go through
	 * Util.getValidatedMsisdn with null values here.
	 */
	private Country userCountry = null;
	private CountriesList mCountryList = null;
	/**
	 * Set only from saved state; onResume writes it back into the custom edit box.
	 */
	String customEditText = "";
	VideoToFB videoFB;
	/**
	 * One invited flag per friend position, rebuilt all false whenever a new friends list arrives.
	 */
	ArrayList<Boolean> isInvited = new ArrayList<Boolean>();
	/**
	 * Working list that SelectAllAsync fills before handing it over; replaced with a new list on
	 * each phone or email run.
	 */
	ArrayList<ContactInfoAll> selectTempArray = new ArrayList<ContactInfoAll>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, since window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.invitepage);

		// Reads the reference id first, because the requests sent from onStart and from the send
		// path chain their ids under it.
		getDataFromIntent();

		registerDataReceiver();

		// Restores the saved lists before setInvitePage, which binds mCustomListArrayAdapter to
		// whatever object selectedArrayCustomBook holds at that moment; restoring afterwards would
		// leave the adapter showing the old empty list.
		retriveSavedActivityInstance(savedInstanceState);

		setInvitePage();

		// The friends header reads videoFB only when tapped, so creating it after the views are
		// bound is enough.
		videoFB = new VideoToFB(this);
	};

	@Override
	protected void onStart() {
		super.onStart();
		// Asks for the user's country and the country list on every start; the answers arrive
		// later as broadcasts and fill userCountry and mCountryList, which number validation
		// reads.
		sendUserCountryDataRequest();
		sendCountriesListDataRequest();
	}

	private void sendUserCountryDataRequest() {
		// Chains a fixed request id under the activity's reference id; the answer is recognised by
		// the action filter.user.country that ResultReceiver listens for.
		ReferenceId refId = new ReferenceId("id.userCountryData", mReferenceId);
		Util.sendDataRequestToCP(InvitePageActivity.this, refId, "filter.user.country", VMSCRequestMode.NEW_SINGLE_KILL_SELF_AND_CHILDREN, 2);

	}

	private void sendCountriesListDataRequest() {
		ReferenceId refId = new ReferenceId("id.allCountriesList", mReferenceId);
		Util.sendDataRequestToCP(this, refId, "filter.all.countries.list", VMSCRequestMode.NEW_SINGLE, 2);

	}

	/**
	 * Get the data from the incoming intent.
	 */
	private void getDataFromIntent() {

		// Only a non-null Parcelable extra replaces mReferenceId, and it is cast to ReferenceId
		// without a type check.
		Intent mIntent = this.getIntent();

		if (null != mIntent) {
			Parcelable referenceId = mIntent.getParcelableExtra("reference_id");

			if (null != referenceId) {
				mReferenceId = (ReferenceId) referenceId;
			}
		}
	}

	/**
	 * Function to register the broadcast receiver to handle all the callbacks.
	 */
	void registerDataReceiver() {
		// Registered in onCreate and unregistered in onDestroy, so broadcasts are handled for the
		// whole life of the activity, including while it is paused.
		resultReceiver = new ResultReceiver();

		// Each action added here is matched again by name in ResultReceiver.onReceive, which
		// compares actions ignoring case; a new action needs a branch there too.
		IntentFilter filter = new IntentFilter();
		filter.addAction(VMSConstants.FB_RECEIVER_ACTION);
		filter.addAction("filter.inviteSend");
		filter.addAction("filter.user.country");
		filter.addAction("filter.all.countries.list");
		filter.addAction("filter.killYourselfNow");
		filter.addAction("filter.shareOnFriendWallSuccess");
		filter.addAction("filter.fb.picture");
		registerReceiver(resultReceiver, filter);
	}

	/**
	 * Class receiver to handle all the callbacks.
	 */
	class ResultReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// A kill request finishes the page at once and skips all other handling.
			if (intent.getAction().equalsIgnoreCase("filter.killYourselfNow")) {
				finish();
			} else {
				if (intent.getAction().equalsIgnoreCase(VMSConstants.FB_RECEIVER_ACTION)) {
					// A new friends list replaces the old one. isInvited is rebuilt with one false
					// flag per friend, so earlier ticks are lost, then the adapter is recreated
					// and the loading dialog closed.
					fbArray = intent.getExtras().getParcelableArrayList("contacts");
					isInvited = new ArrayList<Boolean>(fbArray.size());

					for (int i = 0; i < fbArray.size(); i++) {
						isInvited.add(false);
					}

					fbAdapter = new FacebookListAdapter();
					inviteFacebookListView.setAdapter(fbAdapter);
					UIUtil.cancelProgressDialog(InvitePageActivity.this);
				}
				if (intent.getAction().equalsIgnoreCase("filter.shareOnFriendWallSuccess")) {
					// The position comes back with the wall-post result; the default -1 and
					// positions past the end of isInvited are ignored, and the adapter redraws so
					// the row shows its tick.
					int lvPosition = intent.getIntExtra("lvPosition", -1);
					if (lvPosition >= 0 && isInvited.size() > lvPosition) {
						isInvited.set(lvPosition, true);
					}
					if (null != fbAdapter) {
						fbAdapter.notifyDataSetChanged();						
					}
				}
				// A downloaded picture only needs a redraw: getView finds the cached file on its
				// next pass.
				if (intent.getAction().equalsIgnoreCase("filter.fb.picture")) {
					if (null != fbAdapter) {
						fbAdapter.notifyDataSetChanged();
					}
				} else {
					// Every action except the picture one reaches this branch, including the
					// friends and wall actions handled above; only the three server actions below
					// act on the bundle.
					Bundle bundle = intent.getExtras();
					if (null != bundle) {

						// The parsed server response travels under "resultMetaData" and may be
						// null.
						VMSCParsedResponse data = bundle.getParcelable("resultMetaData");
						if (intent.getAction().equalsIgnoreCase("filter.inviteSend")) {

							if (null != data) {
								// On success the emails are registered before the list is cleared,
								// because getSelectedList reads selectedArrayEmailBook; the page
								// then closes without animation.
								if (null != data && VMSCResponseStatus.SUCCESS == data.getResponseCode()
								        && NetworkStatus.NO_ERROR == data.getErrorCode()) {
									UIUtil.showToast(InvitePageActivity.this, getString(R.string.emailinvitecompleted), Toast.LENGTH_SHORT);
									registerInvites(getSelectedList(BIND_EMAIL));
									selectedArrayEmailBook.clear();
									setSelectedContacts(BIND_EMAIL, selectedArrayEmailBook.size());
									inviteEmailListView.setVisibility(View.GONE);
									InvitePageActivity.this.finish();
									overridePendingTransition(0, 0);
								}

							} else {
								// A missing response shows an error toast; a response that is
								// present but not successful shows nothing. In both cases the
								// progress dialog is closed.
								UIUtil.showToast(InvitePageActivity.this, getString(R.string.inviteissue), Toast.LENGTH_SHORT);
							}
							UIUtil.cancelProgressDialog(InvitePageActivity.this);
						} else if (intent.getAction().equalsIgnoreCase("filter.all.countries.list")) {

							if (null != data && VMSCResponseStatus.SUCCESS == data.getResponseCode()) {
								if (NetworkStatus.NO_ERROR == data.getErrorCode() && null != data.getData()) {
									// The country list is replaced only on success with data; a
									// failed reply keeps any earlier value, and userCountry below
									// follows the same rule.
									mCountryList = (CountriesList) data.getData();

								}
							}
							UIUtil.cancelProgressDialog(InvitePageActivity.this);
						}

						else if (intent.getAction().equalsIgnoreCase("filter.user.country")) {

							if (null != data && VMSCResponseStatus.SUCCESS == data.getResponseCode()) {
								if (NetworkStatus.NO_ERROR == data.getErrorCode() && null != data.getData()) {
									userCountry = (Country) data.getData();
								}
							}
							UIUtil.cancelProgressDialog(InvitePageActivity.this);
						}
					}
				}
			}
		}
	}

	void startAsyncTask(int whichToExecute) {
		// Restarts photo caching for whichever contact list is open, but only when its previous
		// task exists and was cancelled. The email list is checked first, so at most one task
		// starts per call, and nothing starts if no task was ever created for that list.
		if (inviteEmailListView != null && View.VISIBLE == inviteEmailListView.getVisibility() && emailDownloadPics != null
		        && emailDownloadPics.isCancelled()) {
			emailDownloadPics = null;
			emailDownloadPics = new DownloadImages(BIND_EMAIL);
			emailDownloadPics.execute(new Integer[] { null, null, null });
		} else if (inviteSMSListView != null && View.VISIBLE == inviteSMSListView.getVisibility() && numberDownloadPics != null
		        && numberDownloadPics.isCancelled()) {
			numberDownloadPics = null;
			numberDownloadPics = new DownloadImages(BIND_PHONENUMBER);
			numberDownloadPics.execute(new Integer[] { null, null, null });
		}
	}

	/*
	 * This function cancels all asynctasks
	 */
	void cancelAllAsyncTask(boolean flag) {
		// cancel(true) may interrupt the running task; the tasks also check their cancelled state
		// between queries and after each saved photo, and a cancelled task does not reach
		// onPostExecute.
		if (numberDownloadPics != null) {
			numberDownloadPics.cancel(true);
		}
		if (emailDownloadPics != null) {
			emailDownloadPics.cancel(true);
		}
	}

	/*
	 * This function stops all asynctasks
	 */
	void stopAllAsyncTask() {
		// Drops the task references; onDestroy calls this right after cancelAllAsyncTask.
		numberDownloadPics = null;
		emailDownloadPics = null;
	}

	/**
	 * Function to set the number of selected contacts.
	 * 
	 * @param whichView
	 *            Flag to specify the view whose number is to be modified.
	 * @param count
	 *            The count to be set for the given view.
	 */
	void setSelectedContacts(int whichView, int count) {
		// Writes the count into the list header: count 3 on the email list gives the address book
		// label followed by " (3)". The friends header shows its label without a count whatever is
		// passed.
		switch (whichView) {
			case BIND_EMAIL:
				inviteAddressBookText.setText(getString(R.string.addressbook) + " (" + count + ")");
				break;

			case BIND_PHONENUMBER:
				inviteSMSText.setText(getString(R.string.sms) + " (" + count + ")");
				break;

			case BIND_FACEBOOK:
				inviteFacebookText.setText(getString(R.string.facebook));
				break;

			case BIND_CUSTOMLIST:
				inviteCustomText.setText(getString(R.string.addContact) + " (" + count + ")");
				break;

			default:
				break;
		}
	}

	/**
	 * Function to bind all the views in invite page activity.
	 */
	void setInvitePage() {
		// Creates the image folders for contact and friend pictures before any task writes into
		// them.
		Util.createFolderForImagesInSDCard(BIND_EMAIL);
		Util.createFolderForImagesInSDCard(BIND_FACEBOOK);
		TextView textString = null;
		AllScreensHeader outerFrame = null;
		// Setting header values
		outerFrame = (AllScreensHeader) findViewById(R.id.all_screens_header);
		textString = (TextView) outerFrame.findViewById(R.id.header_textview);
		textString.setText(getString(R.string.invitepagetext));

		// The header's follow_all button serves as the send button for all three selection lists.
		sendInviteButton = (Button) outerFrame.findViewById(R.id.follow_all);
		sendInviteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UIUtil.cancelProgressDialog(InvitePageActivity.this);

				// Nothing is sent when all three lists are null or empty; a custom list holding
				// only unchecked entries still passes this check.
				if ((selectedArrayEmailBook == null || (null != selectedArrayEmailBook && selectedArrayEmailBook.size() <= 0))
				        && (selectedArraySMSBook == null || (null != selectedArraySMSBook && selectedArraySMSBook.size() <= 0))
				        && (selectedArrayCustomBook == null || (null != selectedArrayCustomBook && selectedArrayCustomBook.size() <= 0))) {
					UIUtil.showToast(InvitePageActivity.this, getString(R.string.noinviteselected));
				} else {
					// Any phone pick, or a checked custom number, goes through the SMS
					// confirmation dialog first; otherwise only emails remain and sending starts
					// at once.
					if ((selectedArraySMSBook != null && selectedArraySMSBook.size() > 0) || checkPhoneNumberExistsInCustomBook()) {
						showDialogToSendSMS();
					} else {
						SendInvitation sendInvite = new SendInvitation();
						sendInvite.execute(null, null, null);
					}
				}
			}
		});

		ImageView inviteIcon = null;
		EditText addContactEdittext = null;
		ImageView selectFromConatcts = null;
		Display mDisplay = Util.getScreenDimensions(InvitePageActivity.this);

		// Invite Custom View
		View inviteCustom = findViewById(R.id.custom_addressbook);
		inviteCustomText = (TextView) inviteCustom.findViewById(R.id.invite_text);
		inviteCustomText.setText(getString(R.string.addContact));
		inviteIcon = (ImageView) inviteCustom.findViewById(R.id.invite_icon);

		// Hidden until the custom list is opened; setVisibility shows it together with the list
		// and the picker icon.
		inviteCustomEditBox = (EditText) inviteCustom.findViewById(R.id.add_contact_editText);
		inviteCustomEditBox.setVisibility(View.GONE);

		inviteCustomSelectFromContacts = (ImageView) inviteCustom.findViewById(R.id.select_from_contacts);
		inviteCustomSelectFromContacts.setVisibility(View.GONE);
		// Runs for any editor action; returning false lets the system handle the action as well.
		inviteCustomEditBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				addCustomContactToArrayListAfterValidation();
				return false;
			}
		});

		inviteCustomSelectFromContacts.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picked contact comes back through onActivityResult under
				// PICK_CONTACT_REQUEST and is loaded by loadContactInfo.
				ContactAccessor mContactAccessor = ContactAccessor.getInstance();
				Intent contactPickerIntent = mContactAccessor.getPickContactIntent();
				contactPickerIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivityForResult(contactPickerIntent, PICK_CONTACT_REQUEST);
			}
		});
		if (500 <= mDisplay.getWidth()) {
			inviteIcon.setBackgroundResource(R.drawable.custom_contact_add);
		} else {
			inviteIcon.setBackgroundResource(R.drawable.custom_contact_add);
		}

		// Tapping the header toggles the custom list; opening it closes the other lists.
		inviteCustom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setVisibility(BIND_CUSTOMLIST, false, false);

			}
		});

		inviteCustomButton = (Button) inviteCustom.findViewById(R.id.invite_all_button);
		inviteCustomButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Invite-all on an empty custom list only shows a toast and does not flip the
				// toggle.
				if (selectedArrayCustomBook == null || (null != selectedArrayCustomBook && selectedArrayCustomBook.size() <= 0)) {
					UIUtil.showToast(InvitePageActivity.this, getString(R.string.noinviteselected), Toast.LENGTH_SHORT).show();
				} else {
					// Flips every custom entry's selected flag on a background task and forces the
					// list open; turning it on also cancels running photo tasks.
					isCustomInviteAllButtonPressed = !isCustomInviteAllButtonPressed;
					SelectAllAsync selectAll = null;
					if (isCustomInviteAllButtonPressed) {
						((Button) v).setTextColor(Color.GREEN);
						cancelAllAsyncTask(true);
						selectAll = new SelectAllAsync(BIND_CUSTOMLIST, true, false);
						setVisibility(BIND_CUSTOMLIST, true, true);

					} else {
						((Button) v).setTextColor(Color.BLACK);
						selectAll = new SelectAllAsync(BIND_CUSTOMLIST, false, false);
						setVisibility(BIND_CUSTOMLIST, true, true);
					}
					if (selectAll != null) {
						selectAll.execute(new Integer[] { null, null, null });
					}
				}
			}
		});

		inviteCustomListView = (ListView) inviteCustom.findViewById(R.id.invite_listview);
		// The adapter keeps this list object, so entries added later show up after
		// notifyDataSetChanged without rebinding.
		mCustomListArrayAdapter = new ListArrayAdapter(this, R.layout.contact_row_invite_page, selectedArrayCustomBook, BIND_CUSTOMLIST);

		inviteCustomListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> av, View v, int pos, long id) {
				LogUploader.addLog(TAG, "Checkbox clicked at pos = " + pos);
				// Flips the tapped entry's flag; entries are not removed here, only unchecked, and
				// the header count and invite-all colour follow.
				selectedArrayCustomBook.get(pos).setSelected(!selectedArrayCustomBook.get(pos).isSelected());
				if (mCustomListArrayAdapter != null) {
					mCustomListArrayAdapter.notifyDataSetChanged();
				}
				setSelectedCustomArrayCount();
			}
		});

		inviteCustomListView.setAdapter(mCustomListArrayAdapter);

		// AddressBook view
		View inviteAddressBook = findViewById(R.id.invite_addressbook);
		inviteAddressBookText = (TextView) inviteAddressBook.findViewById(R.id.invite_text);
		inviteAddressBookText.setText(getString(R.string.addressbook));

		inviteIcon = (ImageView) inviteAddressBook.findViewById(R.id.invite_icon);

		addContactEdittext = (EditText) inviteAddressBook.findViewById(R.id.add_contact_editText);
		addContactEdittext.setVisibility(View.GONE);
		selectFromConatcts = (ImageView) inviteAddressBook.findViewById(R.id.select_from_contacts);
		selectFromConatcts.setVisibility(View.GONE);
		if (500 <= mDisplay.getWidth()) {
			inviteIcon.setBackgroundResource(R.drawable.invite_address_book);
		} else {
			inviteIcon.setBackgroundResource(R.drawable.invite_address_book);
		}

		inviteAddressBook.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opening the email list binds its adapter; the cursor is queried only on the
				// first open that finds email rows.
				setVisibility(BIND_EMAIL, false, false);
				if (View.VISIBLE == inviteEmailListView.getVisibility()) {
					setContactNumberEmailAdapter(inviteEmailListView, BIND_EMAIL);
				}

			}
		});

		Button inviteAddressBookButton = (Button) inviteAddressBook.findViewById(R.id.invite_all_button);
		inviteAddressBookButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The adapter is bound before SelectAllAsync starts, so emailJoinQueryWhereClause
				// is already filled when the task queries with it. The list is cleared first; the
				// task builds its own lists and hands them over in onProgressUpdate. The progress
				// dialog is closed by updateUiEmail, or by onPostExecute on failure.
				isEmailInviteAllButtonPressed = !isEmailInviteAllButtonPressed;
				if (isEmailInviteAllButtonPressed) {
					((Button) v).setTextColor(Color.GREEN);
					setContactNumberEmailAdapter(inviteEmailListView, BIND_EMAIL);
					selectedArrayEmailBook.clear();
					cancelAllAsyncTask(true);
					UIUtil.showProgressDialog(InvitePageActivity.this, getString(R.string.prepareselection), getString(R.string.prepareselection), true,
					        InvitePageActivity.this);
					SelectAllAsync selectAll = new SelectAllAsync(BIND_EMAIL);
					selectAll.execute(new Integer[] { null, null, null });
				} else {
					((Button) v).setTextColor(Color.BLACK);
					// Turning invite-all off empties the whole selection, including picks made
					// before it was turned on, then forces the list open, restarts photo caching
					// if it had been cancelled and resets the header count.
					selectedArrayEmailBook.clear();
					if (null != mEMailListCursorAdapter) {
						mEMailListCursorAdapter.notifyDataSetChanged();
					}
					setVisibility(BIND_EMAIL, true, true);
					startAsyncTask(BIND_EMAIL);
					setSelectedContacts(BIND_EMAIL, selectedArrayEmailBook.size());
				}
			}
		});

		inviteEmailListView = (ListView) inviteAddressBook.findViewById(R.id.invite_listview);

		// SMS View.
		View inviteSMS = findViewById(R.id.invite_sms);
		inviteSMSText = (TextView) inviteSMS.findViewById(R.id.invite_text);
		inviteSMSText.setText(getString(R.string.sms));

		inviteIcon = (ImageView) inviteSMS.findViewById(R.id.invite_icon);

		addContactEdittext = (EditText) inviteSMS.findViewById(R.id.add_contact_editText);
		addContactEdittext.setVisibility(View.GONE);
		selectFromConatcts = (ImageView) inviteSMS.findViewById(R.id.select_from_contacts);
		selectFromConatcts.setVisibility(View.GONE);
		if (500 <= mDisplay.getWidth()) {
			inviteIcon.setBackgroundResource(R.drawable.sms_invite);
		} else {
			inviteIcon.setBackgroundResource(R.drawable.sms_invite);
		}

		inviteSMS.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setVisibility(BIND_PHONENUMBER, false, false);
				if (View.VISIBLE == inviteSMSListView.getVisibility()) {
					setContactNumberEmailAdapter(inviteSMSListView, BIND_PHONENUMBER);
				}
			}
		});

		Button inviteSMSButton = (Button) inviteSMS.findViewById(R.id.invite_all_button);
		inviteSMSButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Mirrors the email invite-all: the adapter is bound and the selection cleared
				// before SelectAllAsync runs, and the progress dialog closes from updateUiSMS, or
				// from onPostExecute when the task fails.
				isSMSInviteAllButtonPressed = !isSMSInviteAllButtonPressed;
				if (isSMSInviteAllButtonPressed) {
					((Button) v).setTextColor(Color.GREEN);
					setContactNumberEmailAdapter(inviteSMSListView, BIND_PHONENUMBER);
					selectedArraySMSBook.clear();
					cancelAllAsyncTask(true);
					UIUtil.showProgressDialog(InvitePageActivity.this, getString(R.string.prepareselection), getString(R.string.prepareselection), true,
					        InvitePageActivity.this);
					SelectAllAsync selectAll = new SelectAllAsync(BIND_PHONENUMBER);
					selectAll.execute(new Integer[] { null, null, null });
				} else {
					((Button) v).setTextColor(Color.BLACK);
					selectedArraySMSBook.clear();
					if (null != mContactListCursorAdapter) {
						mContactListCursorAdapter.notifyDataSetChanged();
					}
					setVisibility(BIND_PHONENUMBER, true, true);
					startAsyncTask(BIND_PHONENUMBER);
					setSelectedContacts(BIND_PHONENUMBER, selectedArraySMSBook.size());
				}
			}
		});

		inviteSMSListView = (ListView) inviteSMS.findViewById(R.id.invite_listview);

		// Facebook View
		View inviteFacebook = findViewById(R.id.invite_facebook);
		inviteFacebookText = (TextView) inviteFacebook.findViewById(R.id.invite_text);
		inviteFacebookText.setText(getString(R.string.facebook));
		inviteIcon = (ImageView) inviteFacebook.findViewById(R.id.invite_icon);

		addContactEdittext = (EditText) inviteFacebook.findViewById(R.id.add_contact_editText);
		addContactEdittext.setVisibility(View.GONE);
		selectFromConatcts = (ImageView) inviteFacebook.findViewById(R.id.select_from_contacts);
		selectFromConatcts.setVisibility(View.GONE);

		if (500 <= mDisplay.getWidth()) {
			inviteIcon.setBackgroundResource(R.drawable.facebook_invite);
		} else {
			inviteIcon.setBackgroundResource(R.drawable.facebook_invite);
		}

		inviteFacebook.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Without a valid session every list collapses and authentication starts; the
				// friends list opens only on a later tap that finds the session valid.
				if (!videoFB.isFacebookSessionValid()) {
					setVisibility(BIND_NONE, false, false);
					videoFB.getAuthentication();
				} else {

					setVisibility(BIND_FACEBOOK, false, false);
					if (fbAdapter != null && fbArray != null) {
						startAsyncTask(BIND_FACEBOOK);
					} else {
						// The first open shows a loading dialog that the friends broadcast closes;
						// if getFriends returns false the dialog closes right away.
						UIUtil.showProgressDialog(InvitePageActivity.this, getString(R.string.list_loading), getString(R.string.fbload), true,
						        InvitePageActivity.this);
						if (!videoFB.getFriends()) {
							UIUtil.cancelProgressDialog(InvitePageActivity.this);
						}
					}					
				}
			}
		});

		Button inviteFacebookButton = (Button) inviteFacebook.findViewById(R.id.invite_all_button);
		// Friends are invited one at a time from each row, so the invite-all button is hidden for
		// this list.
		inviteFacebookButton.setVisibility(View.GONE);

		inviteFacebookListView = (ListView) inviteFacebook.findViewById(R.id.invite_listview);

	}

	/**
	 * This function is used to check the existence of phone number in the
	 * custom added contacts.
	 * 
	 * @return Boolean True if custom contacts has a number, False otherwise.
	 */
	private boolean checkPhoneNumberExistsInCustomBook() {
		// True for the first checked custom entry of type 1 whose number is non-empty and has no
		// '@'; unchecked entries and email entries are skipped, and an empty or null list gives
		// false.
		if (selectedArrayCustomBook != null && selectedArrayCustomBook.size() > 0) {
			for (CommonContactsData cData : selectedArrayCustomBook) {
				if (cData.isSelected() == true && cData.getContact_type() == 1) {
					String number = cData.getNumber();
					if (number != null && number.length() > 0 && !number.contains("@")) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * This function is used to check the existence of email address of the
	 * custom added contacts.
	 * 
	 * @return Boolean True if the custom contacts has email address, False
	 *         otherwise.
	 */
	private boolean checkEmailExistsInCustomBook() {
		// Same rule as the number check, but for checked entries of type 2 whose email contains
		// '@'.
		if (selectedArrayCustomBook != null && selectedArrayCustomBook.size() > 0) {
			for (CommonContactsData cData : selectedArrayCustomBook) {
				if (cData.isSelected() == true && cData.getContact_type() == 2) {
					String email = cData.getEmail();
					if (email != null && email.length() > 0 && email.contains("@")) {
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUploader.addLog(TAG, "-------------------------------------------- requestCode is = " + requestCode);
		// Only a successful pick with this request code is handled; cancelled picks and other
		// codes do nothing.
		if (requestCode == PICK_CONTACT_REQUEST) {
			if (resultCode == RESULT_OK) {
				Uri contactUri = data.getData();
				loadContactInfo(contactUri);
			}
		}
	}

	private void loadContactInfo(Uri contactUri) {
		/*
		 * Load the picked contact on a background thread to keep the database
		 * query off the UI thread.
		 */
		AsyncTask<Uri, Void, ContactInfo> task = new AsyncTask<Uri, Void, ContactInfo>() {

			@Override
			protected ContactInfo doInBackground(Uri... uris) {
				// Runs the provider lookup off the UI thread; the result carries the name, id,
				// image path and one combined list of numbers and emails, or is null.
				return ContactAccessor.getInstance().loadContact(getContentResolver(), uris[0]);
			}

			@Override
			protected void onPostExecute(ContactInfo result) {
				String num = null;
				if (result != null) {
					// More than one number or email opens the selection dialog instead of adding
					// anything directly.
					if (1 < result.getContactNumberAndEmailArraySize()) {
						bindView(result);
					} else {
						if (result.getContactNumberAndEmailArr().size() > 0) {
							// With a single entry, text containing '@' is kept as an email;
							// anything else is cleaned and validated against the user's country. A
							// number that validates to null or empty shows the invalid-number
							// toast.
							num = result.getContactNumberAndEmailArr().get(0);
						}
						if (num != null && (num.length() > 0)) {
							if (!num.contains("@")) {
								num = Util.cleanMSISDN(num);
								num = Util.getValidatedMsisdn(num, userCountry, mCountryList);
							}
							if (null != num && 0 < num.length()) {
								if (num.contains("@")) {
									addRemoveSelectedContactsList(result.getContactName(), num, null, null, 2, result.getContactId(),
									        false, result.getImage_path());
								} else {
									// Stores the picked text as the display number and the
									// validated form as msisdn, which
									// addRemoveSelectedContactsList checks first when looking for
									// duplicates.
									addRemoveSelectedContactsList(result.getContactName(), null, result.getContactNumberAndEmailArr().get(0), num,
									        1, result.getContactId(), false, result.getImage_path());
								}
							} else {
								UIUtil.showToast(InvitePageActivity.this, getString(R.string.invalidNumber), Toast.LENGTH_LONG);
							}
						} else {
							UIUtil.showToast(InvitePageActivity.this, getString(R.string.invalidNumber), Toast.LENGTH_LONG);
						}
					}
				} else {
					UIUtil.showToast(InvitePageActivity.this, getString(R.string.invalidNumber), Toast.LENGTH_LONG);
				}
				// Runs for every outcome, so the header count and invite-all colour stay in step
				// with the list.
				setSelectedCustomArrayCount();
			}
		};
		task.execute(contactUri);
	}

	/**
	 * Function to fill up the dialog box when multiple email address or
	 * multiple phone numbers are selected.
	 * 
	 * @param cInfo
	 *            ContactInfo object used to fill up the custom dialog box.
	 */
	protected void bindView(ContactInfo cInfo) {

		// A contact with no numbers or emails gets a toast instead of a dialog.
		if (cInfo.getContactNumberAndEmailArraySize() > 0) {
			// Any earlier dialog goes through UIUtil.dismissDialog before a new one is built into
			// the same field.
			globalDialog = UIUtil.dismissDialog(globalDialog);
			globalDialog = new Dialog(this);
			globalDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			globalDialog.setContentView(R.layout.dialog_contacts_list);
			globalDialog.setCanceledOnTouchOutside(false);
			// Neither outside touches nor cancel close it; only the done button or the back key
			// handled below does.
			globalDialog.setCancelable(false);

			Button contactAdded = (Button) globalDialog.findViewById(R.id.contacts_added);

			contactAdded.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					globalDialog.dismiss();
					// Each checked entry is added, a number taking precedence over an email. A
					// number whose validation fails is still added, with a null msisdn, so
					// duplicates for it are matched on the raw number only.
					ArrayList<CommonContactsData> mAddContacts = contactSelectionAdapter.getSelectedCustom();
					for (CommonContactsData commonContactsData : mAddContacts) {
						if (commonContactsData.getNumber() != null && commonContactsData.getNumber().length() > 0) {
							String num = commonContactsData.getNumber();
							num = Util.cleanMSISDN(num);
							num = Util.getValidatedMsisdn(num, userCountry, mCountryList);
							addRemoveSelectedContactsList(commonContactsData.getName(), null, commonContactsData.getNumber(), num, 1,
							        commonContactsData.getContact_id(), false, commonContactsData.getImage_path());
						} else if (commonContactsData.getEmail() != null) {
							addRemoveSelectedContactsList(commonContactsData.getName(), commonContactsData.getEmail(), null, null,
							        2, commonContactsData.getContact_id(), false, commonContactsData.getImage_path());
						}
					}

					mCustomListArrayAdapter.notifyDataSetInvalidated();
					setSelectedCustomArrayCount();
				}

			});
			globalDialog.setOnKeyListener(new Dialog.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
					// Back closes the dialog without adding anything and consumes the key.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						globalDialog.dismiss();

						return true;
					}

					return false;
				}
			});

			TextView title = (TextView) globalDialog.findViewById(R.id.alert_title);

			title.setText(cInfo.getContactName());

			ListView mlist = (ListView) globalDialog.findViewById(R.id.selected_contact);
			contactSelectionAdapter = new MultiContactSelectionAdapter(this, cInfo, userCountry, mCountryList);
			mlist.setAdapter(contactSelectionAdapter);
			globalDialog.show();
		} else {
			UIUtil.showToast(this, getString(R.string.noEmailAndNumber), Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Add custom contact to an arraylist.
	 */
	private void addCustomContactToArrayListAfterValidation() {

		// Only non-blank input is handled; surrounding spaces are trimmed before any check.
		if (inviteCustomEditBox.getText() != null && inviteCustomEditBox.getText().toString().trim().length() > 0) {
			String tempEditText = inviteCustomEditBox.getText().toString().trim();
			// Any '@' routes the text to email validation; everything else is treated as a number.
			if (tempEditText.contains("@")) {
				if (Util.isValidEmailAddress(tempEditText)) {
					addRemoveSelectedContactsList(null, tempEditText, null, null, 2, -1, false, null);
					inviteCustomEditBox.setText(null);
				} else {
					UIUtil.showToast(this, getString(R.string.invalidEmailAddress), Toast.LENGTH_SHORT);
				}
			} else {
				String num = null;
				// Numbers of 3 to 19 characters go to validation; "12" leaves num null and shows
				// the invalid toast. The box is cleared only after a successful add, so rejected
				// text stays for the user to correct.
				if (3 <= tempEditText.length() && 20 > tempEditText.length()) {
					num = Util.getValidatedMsisdn(tempEditText, userCountry, mCountryList);
				}
				if (null != num) {
					addRemoveSelectedContactsList(null, null, tempEditText, num, 1, -1, false, null);
					inviteCustomEditBox.setText(null);
				} else {
					UIUtil.showToast(this, getString(R.string.invalidNumber), Toast.LENGTH_SHORT);
				}
			}
			// The count and keyboard update for any non-blank input, even when it was rejected.
			setSelectedCustomArrayCount();
			hideKeyboard();
		}
	}

	/*
	 * Updates the count of selected custom contacts and the invite all button.
	 */
	private int setSelectedCustomArrayCount() {

		// Counts checked entries: 2 of 3 checked writes " (2)" and turns the invite-all button
		// black, all 3 checked turns it green. An empty list counts as all checked, so the button
		// turns green.
		int selectedCount = 0;

		for (CommonContactsData commonContactsData : selectedArrayCustomBook) {
			if (commonContactsData.isSelected() == true) {
				selectedCount++;
			}
		}

		setSelectedContacts(BIND_CUSTOMLIST, selectedCount);

		if (selectedCount == selectedArrayCustomBook.size()) {
			setInviteAll(true);
		} else {
			setInviteAll(false);
		}

		return selectedCount;
	}

	/**
	 * Hide keyboard after adding the contact.
	 */
	private void hideKeyboard() {
		InputMethodManager mInputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Uses the custom edit box's window token, so the keyboard closes for the window holding
		// that box.
		mInputManager.hideSoftInputFromWindow(inviteCustomEditBox.getWindowToken(), 0);
	}

	/**
	 * Add to the selected contacts.
	 * 
	 * @param name
	 *            The contact name.
	 * @param email
	 *            The contact email address.
	 * @param number
	 *            The contact number as it is.
	 * @param msisdn
	 *            The validated contact number.
	 * @param fields
	 *            1 for a phone number, 2 for an email address.
	 * @param contactID
	 *            The contact id generated by phone book.
	 * @param isRemoved
	 *            To specify whether the contact is to be removed from the
	 *            selected list or not.
	 * @param imagePath
	 *            The image path.
	 * @return Returns true if the contact was already in the list.
	 */
	private boolean addRemoveSelectedContactsList(String name, String email, String number, String msisdn, int fields, long contactID, boolean isRemoved,
	        String imagePath) {

		// Matches an existing entry instead of adding a second one: numbers by msisdn first and
		// then by raw number, emails by address, all ignoring case. A match has its flag set from
		// isRemoved rather than toggled, and the scan continues, so every matching entry is
		// updated.
		boolean isAlreadyInList = false;
		if (selectedArrayCustomBook != null && selectedArrayCustomBook.size() > 0) {
			for (int i = 0; i < selectedArrayCustomBook.size(); i++) {
				if (fields == 1) {

					if (msisdn != null && selectedArrayCustomBook.get(i).getMsisdn() != null) {
						if (selectedArrayCustomBook.get(i).getMsisdn().equalsIgnoreCase(msisdn)) {
							isAlreadyInList = true;
							if (isRemoved) {
								selectedArrayCustomBook.get(i).setSelected(false);
							} else {
								selectedArrayCustomBook.get(i).setSelected(true);
							}
						}
					}
					// Once any entry has matched, later entries are compared by msisdn only.
					if (!isAlreadyInList) {
						if (number != null && selectedArrayCustomBook.get(i).getNumber() != null) {
							if (selectedArrayCustomBook.get(i).getNumber().equalsIgnoreCase(number)) {
								isAlreadyInList = true;
								if (isRemoved) {
									selectedArrayCustomBook.get(i).setSelected(false);
								} else {
									selectedArrayCustomBook.get(i).setSelected(true);
								}
							}
						}
					}
				} else if (fields == 2) {

					if (selectedArrayCustomBook.get(i).getEmail() != null) {
						if (selectedArrayCustomBook.get(i).getEmail().equalsIgnoreCase(email)) {
							isAlreadyInList = true;
							if (isRemoved) {
								selectedArrayCustomBook.get(i).setSelected(false);
							} else {
								selectedArrayCustomBook.get(i).setSelected(true);
							}
						}
					}
				}
			}
		}
		// New entries start checked with their text trimmed; typed entries pass -1 as contact id
		// and no image path.
		if (!isAlreadyInList) {
			CommonContactsData cData = new CommonContactsData();
			cData.setName(name == null ? null : name.trim());
			if (fields == 1) {
				cData.setContact_type(1);
				cData.setNumber(number == null ? null : number.trim());
				cData.setMsisdn(msisdn == null ? null : msisdn.trim());
			} else if (fields == 2) {
				cData.setContact_type(2);
				cData.setEmail(email == null ? null : email.trim());
			}
			// The long id is narrowed to int to fit the entry's field.
			cData.setContact_id((int) contactID);
			cData.setSelected(true);
			if (imagePath != null) {
				cData.setImage_path(imagePath);
			}
			selectedArrayCustomBook.add(cData);
		}
		if (null != mCustomListArrayAdapter) {
			mCustomListArrayAdapter.notifyDataSetChanged();
		}
		return isAlreadyInList;
	}

	/**
	 * Public function to set the invite all button.
	 * 
	 * @param isInviteAll
	 */
	public void setInviteAll(boolean isInviteAll) {

		// Only moves the toggle and its colour; entries are left as they are, so the next button
		// press flips from this state.
		isCustomInviteAllButtonPressed = isInviteAll;
		if (isCustomInviteAllButtonPressed) {
			inviteCustomButton.setTextColor(Color.GREEN);
		} else {
			inviteCustomButton.setTextColor(Color.BLACK);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		finish();
		overridePendingTransition(0, 0);
	}

	/**
	 * This function binds the adapter to the listview that contain the
	 * selection list of contacts.
	 * 
	 * @param vListView
	 *            The ListView whose adapter is to be filled up.
	 * @param whichFieldToBind
	 *            The flag value to specify which adapter to set.
	 */
	void setContactNumberEmailAdapter(View vListView, int whichFieldToBind) {
		// Binds a list only once; while the cursor field is non-null, later calls only restart
		// photo caching.
		switch (whichFieldToBind) {

			case BIND_PHONENUMBER:
				if (numberCursor == null) {
					// A null view falls back to the activity's list field; if that is null too, a
					// toast shows and nothing is queried.
					if (vListView == null) {
						vListView = inviteSMSListView;
					}
					if (vListView != null) {

						// Contacts whose HAS_PHONE_NUMBER equals 1, sorted by display name,
						// reading only the name and _ID columns the adapter needs.
						numberCursor = InvitePageActivity.this.getContentResolver().query(Contacts.CONTENT_URI,
						        new String[] { Contacts.DISPLAY_NAME, Contacts._ID }, Contacts.HAS_PHONE_NUMBER + " = '" + if_contact_has_number + "'", null,
						        Contacts.DISPLAY_NAME + " Asc");

						// Hands the cursor to the activity, which manages it along with its own
						// lifecycle.
						startManagingCursor(numberCursor);
						// An empty result leaves the cursor set but binds no adapter, so later
						// opens skip the query and the list stays empty.
						if (numberCursor != null && numberCursor.getCount() > 0) {
							numberCursor.moveToFirst();
							mContactListCursorAdapter = new ListCursorAdapter(this, R.layout.contact_row_invite_page, numberCursor,
							        new String[] { Contacts.DISPLAY_NAME }, new int[] { R.id.name }, BIND_PHONENUMBER);
							((ListView) vListView).setAdapter(mContactListCursorAdapter);
							numberDownloadPics = new DownloadImages(BIND_PHONENUMBER);
							numberDownloadPics.execute(new Integer[] { null, null, null });
						}
					} else {
						Toast.makeText(this, getString(R.string.cursorissue), Toast.LENGTH_SHORT).show();
					}
				} else {
					startAsyncTask(BIND_PHONENUMBER);
				}
				break;
			case BIND_EMAIL:
				if (emailCursor == null) {
					if (vListView == null) {
						vListView = inviteEmailListView;
					}
					if (vListView != null) {

						// Get the raw contact ids that have email addresses.
						Cursor mTempEmailCursor = InvitePageActivity.this.getContentResolver().query(Data.CONTENT_URI,
						        new String[] { ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID }, Data.MIMETYPE + " ='" + Email.CONTENT_ITEM_TYPE + "'",
						        null, ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID + " Asc");

						// Rebuilt from scratch on each query; an id repeats when a raw contact has
						// several email rows, and the IN query below still returns that raw
						// contact once.
						emailJoinQueryWhereClause = "";
						if (mTempEmailCursor != null && mTempEmailCursor.getCount() > 0) {
							mTempEmailCursor.moveToFirst();
							do {
								if (emailJoinQueryWhereClause.equalsIgnoreCase("")) {
									emailJoinQueryWhereClause = mTempEmailCursor.getString(mTempEmailCursor
									        .getColumnIndex(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID));
								} else {
									emailJoinQueryWhereClause = emailJoinQueryWhereClause
									        + ","
									        + mTempEmailCursor.getString(mTempEmailCursor
									                .getColumnIndex(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID));
								}
							} while (mTempEmailCursor.moveToNext());
						}
						if (mTempEmailCursor != null) {
							mTempEmailCursor.close();
						}

						// With no email rows emailCursor stays null, so the next open runs both
						// queries again.
						if (!emailJoinQueryWhereClause.equalsIgnoreCase("")) {
							// One row per raw contact; the CONTACT_ID column carries the aggregate
							// id that ListCursorAdapter uses for selection and photo files.
							emailCursor = InvitePageActivity.this.getContentResolver().query(RawContacts.CONTENT_URI,
							        new String[] { RawContacts._ID, RawContacts.DISPLAY_NAME_PRIMARY, ContactsContract.Data.CONTACT_ID },
							        RawContacts._ID + " in (" + emailJoinQueryWhereClause + ")", null, RawContacts.DISPLAY_NAME_PRIMARY + " Asc");

							startManagingCursor(emailCursor);
							if (emailCursor != null && emailCursor.getCount() > 0) {
								emailCursor.moveToFirst();
								mEMailListCursorAdapter = new ListCursorAdapter(this, R.layout.contact_row_invite_page, emailCursor,
								        new String[] { RawContacts.DISPLAY_NAME_PRIMARY }, new int[] { R.id.name }, BIND_EMAIL);
								((ListView) vListView).setAdapter(mEMailListCursorAdapter);
								emailDownloadPics = new DownloadImages(BIND_EMAIL);
								emailDownloadPics.execute(new Integer[] { null, null, null });
							} else {
								Toast.makeText(this, getString(R.string.cursorissue), Toast.LENGTH_SHORT).show();
							}
						}
					}
				} else {
					startAsyncTask(BIND_EMAIL);
				}
				break;
		}
	}

	/**
	 * Saves the contact pictures from the cursor as files in the VMS directory.
	 * 
	 * @param mCursor
	 *            The cursor that contains the picture information.
	 * @param whichToInflate
	 *            The flag specifying the view.
	 * @return False if the cursor is null or the download task was cancelled,
	 *         true otherwise.
	 */
	boolean getPhotoFromDB(Cursor mCursor, int whichToInflate) {
		boolean ifPicFound = false;
		if (mCursor != null) {
			try {
				mCursor.moveToFirst();
				do {
					if (null != mCursor) {
						// Rows without a photo blob are skipped and write no file.
						byte[] photo = mCursor.getBlob(mCursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO));

						if (photo != null) {
							Bitmap mTempBitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(photo));

							ByteArrayOutputStream mTempOutputStream = new ByteArrayOutputStream();
							// Re-encodes each photo as JPEG at quality 40 and writes it to the
							// file ListCursorAdapter reads for that contact id, deleting any older
							// copy first.
							mTempBitmap.compress(Bitmap.CompressFormat.JPEG, 40, mTempOutputStream);

							File imageFile = new File(
							        Util.getFilePathInVmsDir(mCursor.getString(
							                mCursor.getColumnIndex(ContactsContract.CommonDataKinds.Photo.CONTACT_ID)).trim(),
							                8001));

							if (imageFile.exists()) {
								imageFile.delete();
							}
							imageFile.createNewFile();
							FileOutputStream mImageOuputStream = new FileOutputStream(imageFile);

							mImageOuputStream.write(mTempOutputStream.toByteArray());
							mTempOutputStream.close();
							mImageOuputStream.close();

							// The cancel check runs after each written photo and returns false so
							// the task stops early.
							if (whichToInflate == BIND_PHONENUMBER) {
								if (numberDownloadPics.isCancelled()) {
									return false;
								}
							} else if (whichToInflate == BIND_EMAIL) {
								if (emailDownloadPics.isCancelled()) {
									return false;
								}
							}
						}
					}
				} while (mCursor.moveToNext());
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached after a full pass or after any caught failure, so a partial pass still
			// counts as success; only a null cursor or a cancel gives false.
			ifPicFound = true;
		}
		return ifPicFound;
	}

	/**
	 * Function to check if the contact id is in the selected list or not.
	 * 
	 * @param contactId
	 *            ID of the contact to be checked.
	 * @param whichToInflate
	 *            The flag to specify the view type.
	 * @return Returns the index of the contact id if present in the selected
	 *         list, -1 otherwise.
	 */
	int isContactIdSelected(String contactId, int whichToInflate) {
		// The rawContactId field of these entries holds ids read from Contacts._ID or
		// Data.CONTACT_ID, so the scan compares aggregate contact ids. contactId must be numeric,
		// or Integer.parseInt throws.
		if (whichToInflate == BIND_PHONENUMBER) {
			for (int i = 0; i < selectedArraySMSBook.size(); i++) {
				ContactInfoAll cInfo = selectedArraySMSBook.get(i);
				if (cInfo.getRawContactId() == Integer.parseInt(contactId)) {
					return i;
				}
			}

		} else if (whichToInflate == BIND_EMAIL) {

			for (int i = 0; i < selectedArrayEmailBook.size(); i++) {
				ContactInfoAll cInfo = selectedArrayEmailBook.get(i);
				if (cInfo.getRawContactId() == Integer.parseInt(contactId)) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * This function is called when the cursor is clicked in listview. This
	 * function fills up the ContactInfoAll class object with the details of the
	 * clicked contact.
	 * 
	 * @param cInfo
	 *            The ContactInfoAll that contains the details of the clicked
	 *            contact.
	 * @param whichToInflate
	 *            The flag specifying the view type.
	 */
	private void loadContactInfoAll(ContactInfoAll cInfo, int whichToInflate) {

		// Fills the tapped contact's numbers or emails from the provider before choosing between a
		// direct toggle and the dialog.
		ContactInfoAll cTempData = getContactNumberEmailFromId(cInfo, whichToInflate);

		// At most one entry in each list toggles directly; more than one in either opens the
		// dialog, and none at all shows a toast.
		if ((1 >= cTempData.getPhoneNumberArrayList().size()) && (1 >= cTempData.getEmailArrayList().size())) {
			if ((cTempData.getPhoneNumberArrayList().size() == 1) || (cTempData.getEmailArrayList().size() == 1)) {
				int returnValue = isContactIdSelected(cTempData.getRawContactId() + "", whichToInflate);
				switch (whichToInflate) {

					case BIND_EMAIL:
						if (returnValue != -1) {
							// A contact already picked is removed; otherwise its only entry is
							// checked and the contact added.
							selectedArrayEmailBook.remove(returnValue);
						} else {
							cTempData.getEmailArrayList().get(0).setSelected(true);
							selectedArrayEmailBook.add(cTempData);
						}

						setSelectedContacts(whichToInflate, selectedArrayEmailBook.size());
						// Saving and restoring the list state around the invalidate keeps the
						// scroll position while rows rebind their checkboxes.
						mInviteEmailListState = inviteEmailListView.onSaveInstanceState();
						mEMailListCursorAdapter.notifyDataSetInvalidated();
						inviteEmailListView.onRestoreInstanceState(mInviteEmailListState);
						break;
					case BIND_PHONENUMBER:
						if (returnValue != -1) {
							selectedArraySMSBook.remove(returnValue);
						} else {
							cTempData.getPhoneNumberArrayList().get(0).setSelected(true);
							selectedArraySMSBook.add(cTempData);
						}

						setSelectedContacts(whichToInflate, selectedArraySMSBook.size());
						mInviteSMSBookListState = inviteSMSListView.onSaveInstanceState();
						mContactListCursorAdapter.notifyDataSetInvalidated();
						inviteSMSListView.onRestoreInstanceState(mInviteSMSBookListState);
						break;
				}
			} else {
				UIUtil.showToast(this, getString(R.string.nonumber), Toast.LENGTH_SHORT);
			}
		} else {

			bindView(cTempData, whichToInflate);
		}
	}

	protected void bindView(ContactInfoAll cInfo, final int whichToInflate) {
		// A second tap while the dialog shows is ignored.
		if (globalDialog != null && globalDialog.isShowing()) {

		} else {

			// The dialog works on this object; DialogBoxListAdapter writes each checkbox straight
			// into its lists.
			dialogBoxData = cInfo;
			if ((dialogBoxData.getPhoneNumberArrayList().size() > 0) || (dialogBoxData.getEmailArrayList().size() > 0)) {

				globalDialog = new Dialog(this);
				globalDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				globalDialog.setContentView(R.layout.dialog_contacts_list);
				globalDialog.setCanceledOnTouchOutside(false);
				globalDialog.setCancelable(false);
				globalDialog.setOnKeyListener(new Dialog.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							globalDialog.dismiss();

							return true;
						}

						return false;
					}
				});
				Button contactAdded = (Button) globalDialog.findViewById(R.id.contacts_added);

				contactAdded.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Reconciles the selection: an older entry for this contact is removed,
						// and the dialog's copy is added only if at least one number or email is
						// still checked, so unchecking everything removes the contact.
						int selectedIndex = isContactIdSelected(dialogBoxData.getRawContactId() + "", whichToInflate);
						boolean isNumberEmailThere = isAnyNumberEmailSelected(dialogBoxData, whichToInflate);

						if (selectedIndex == -1) {
							if (isNumberEmailThere) {
								if (whichToInflate == BIND_PHONENUMBER) {
									selectedArraySMSBook.add(dialogBoxData);
								} else if (whichToInflate == BIND_EMAIL) {
									selectedArrayEmailBook.add(dialogBoxData);
								}
							}
						} else {
							if (whichToInflate == BIND_PHONENUMBER) {
								selectedArraySMSBook.remove(selectedIndex);
								if (isNumberEmailThere) {
									selectedArraySMSBook.add(dialogBoxData);
								}
							} else if (whichToInflate == BIND_EMAIL) {
								selectedArrayEmailBook.remove(selectedIndex);
								if (isNumberEmailThere) {
									selectedArrayEmailBook.add(dialogBoxData);
								}
							}
						}

						if (whichToInflate == BIND_PHONENUMBER) {
							setSelectedContacts(whichToInflate, selectedArraySMSBook.size());
							mInviteSMSBookListState = inviteSMSListView.onSaveInstanceState();
							mContactListCursorAdapter.notifyDataSetInvalidated();
							inviteSMSListView.onRestoreInstanceState(mInviteSMSBookListState);
						} else if (whichToInflate == BIND_EMAIL) {
							setSelectedContacts(whichToInflate, selectedArrayEmailBook.size());
							mInviteEmailListState = inviteEmailListView.onSaveInstanceState();
							mEMailListCursorAdapter.notifyDataSetInvalidated();
							inviteEmailListView.onRestoreInstanceState(mInviteEmailListState);
						}
						globalDialog.dismiss();
					}

				});
				TextView title = (TextView) globalDialog.findViewById(R.id.alert_title);

				title.setText(cInfo.getContactName());

				ListView mlist = (ListView) globalDialog.findViewById(R.id.selected_contact);
				numberEmailDialogBoxAdapter = new DialogBoxListAdapter(whichToInflate);
				mlist.setAdapter(numberEmailDialogBoxAdapter);
				globalDialog.show();
			} else {
				UIUtil.showToast(this, getString(R.string.nonumber), Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * Get the contact name, number and email id from the contact's ID.
	 * 
	 * @param ctemp
	 *            The ContactInfoAll in which the number and email id are to be
	 *            set.
	 * @return The ContactInfoAll containing the number and email id.
	 */
	private ContactInfoAll getContactNumberEmailFromId(ContactInfoAll ctemp, int whichToInflate) {

		// Queries rows by CONTACT_ID and closes the cursor once read; when no rows exist, the list
		// on ctemp is left as it was.
		Cursor cur = null;
		if (whichToInflate == BIND_PHONENUMBER) {
			cur = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
			        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "='" + ctemp.getRawContactId() + "'", null, null);

			if (cur != null) {
				if (cur.moveToFirst()) {
					ArrayList<StringClass> cArrayTemp = new ArrayList<StringClass>();
					do {
						// Each row becomes a StringClass holding the number text; which ones count
						// as chosen is settled later by the dialog or the direct toggle.
						cArrayTemp.add(new StringClass(cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))));
					} while (cur.moveToNext());
					ctemp.setPhoneNumberArrayList(cArrayTemp);
				}
				cur.close();
			}
		} else if (whichToInflate == BIND_EMAIL) {
			cur = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
			        ContactsContract.CommonDataKinds.Email.CONTACT_ID + "='" + ctemp.getRawContactId() + "'", null, null);

			if (cur != null) {
				if (cur.moveToFirst()) {
					ArrayList<StringClass> cArrayTemp = new ArrayList<StringClass>();
					do {
						cArrayTemp.add(new StringClass(cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA))));
					} while (cur.moveToNext());
					ctemp.setEmailArrayList(cArrayTemp);
				}
				cur.close();
			}
		}

		return ctemp;
	}

	boolean isEmailExist(String contactId) {
		// True when at least one email row exists for the contact; the cursor is closed on both
		// paths.
		Cursor mEmailCursor = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
		        ContactsContract.CommonDataKinds.Email.CONTACT_ID + "='" + contactId + "'", null, null);

		if (mEmailCursor != null) {
			if (mEmailCursor.getCount() > 0) {
				mEmailCursor.close();
				return true;
			} else {
				mEmailCursor.close();
			}
		}
		return false;
	}

	/**
	 * Three modes per list: followFlag false toggles it; followFlag true with flagValue true first
	 * hides it, so the toggle below opens it; followFlag true with flagValue false first shows it,
	 * so the toggle closes it. Opening a list closes the others and the custom controls.
	 */
	void setVisibility(int whichViewClicked, boolean followFlag, boolean flagValue) {
		// Reset all the view visibility and other views also
		this.followFlag = followFlag;
		this.flagValue = flagValue;
		// The arguments are stored for onSaveInstanceState; whichViewClicked drops to 0 whenever a
		// hide step runs, so the forced-open mode leaves it at 0.
		this.whichViewClicked = whichViewClicked;

		switch (whichViewClicked) {
			case BIND_EMAIL: {
				if (followFlag) {
					if (flagValue) {
						inviteEmailListView.setVisibility(View.GONE);
						this.whichViewClicked = 0;
					} else {
						inviteEmailListView.setVisibility(View.VISIBLE);
					}
				}
				// Only VISIBLE and GONE are handled; a list in any other state is left alone.
				if (inviteEmailListView.getVisibility() == View.VISIBLE) {
					inviteEmailListView.setVisibility(View.GONE);
					this.whichViewClicked = 0;
				} else if (inviteEmailListView.getVisibility() == View.GONE) {
					inviteEmailListView.setVisibility(View.VISIBLE);
					inviteFacebookListView.setVisibility(View.GONE);
					inviteSMSListView.setVisibility(View.GONE);
					inviteCustomListView.setVisibility(View.GONE);
					inviteCustomEditBox.setVisibility(View.GONE);
					inviteCustomSelectFromContacts.setVisibility(View.GONE);
				}
			}
				break;

			case BIND_PHONENUMBER: {
				if (followFlag) {
					if (flagValue) {
						inviteSMSListView.setVisibility(View.GONE);
						this.whichViewClicked = 0;
					} else {
						inviteSMSListView.setVisibility(View.VISIBLE);
					}
				}
				if (inviteSMSListView.getVisibility() == View.VISIBLE) {
					inviteSMSListView.setVisibility(View.GONE);
					this.whichViewClicked = 0;
				} else if (inviteSMSListView.getVisibility() == View.GONE) {
					inviteEmailListView.setVisibility(View.GONE);
					inviteFacebookListView.setVisibility(View.GONE);
					inviteSMSListView.setVisibility(View.VISIBLE);
					inviteCustomListView.setVisibility(View.GONE);
					inviteCustomEditBox.setVisibility(View.GONE);
					inviteCustomSelectFromContacts.setVisibility(View.GONE);
				}
			}
				break;
			case BIND_FACEBOOK: {
				if (followFlag) {
					if (flagValue) {
						inviteFacebookListView.setVisibility(View.GONE);
						this.whichViewClicked = 0;
					} else {
						inviteFacebookListView.setVisibility(View.VISIBLE);
					}
				}
				if (inviteFacebookListView.getVisibility() == View.VISIBLE) {
					inviteFacebookListView.setVisibility(View.GONE);
					this.whichViewClicked = 0;
				} else if (inviteFacebookListView.getVisibility() == View.GONE) {
					inviteEmailListView.setVisibility(View.GONE);
					inviteFacebookListView.setVisibility(View.VISIBLE);
					inviteSMSListView.setVisibility(View.GONE);
					inviteCustomListView.setVisibility(View.GONE);
					inviteCustomEditBox.setVisibility(View.GONE);
					inviteCustomSelectFromContacts.setVisibility(View.GONE);
				}
			}
				break;

			case BIND_CUSTOMLIST: {
				if (followFlag) {
					if (flagValue) {
						inviteCustomListView.setVisibility(View.GONE);
						inviteCustomEditBox.setVisibility(View.GONE);
						inviteCustomSelectFromContacts.setVisibility(View.GONE);
						this.whichViewClicked = 0;
					} else {
						inviteCustomListView.setVisibility(View.VISIBLE);
						inviteCustomEditBox.setVisibility(View.VISIBLE);
						inviteCustomSelectFromContacts.setVisibility(View.VISIBLE);
					}
				}
				if (inviteCustomListView.getVisibility() == View.VISIBLE) {
					inviteCustomListView.setVisibility(View.GONE);
					inviteCustomEditBox.setVisibility(View.GONE);
					inviteCustomSelectFromContacts.setVisibility(View.GONE);
					this.whichViewClicked = 0;

				} else if (inviteCustomListView.getVisibility() == View.GONE) {
					inviteEmailListView.setVisibility(View.GONE);
					inviteFacebookListView.setVisibility(View.GONE);
					inviteSMSListView.setVisibility(View.GONE);
					inviteCustomListView.setVisibility(View.VISIBLE);
					inviteCustomEditBox.setVisibility(View.VISIBLE);
					inviteCustomSelectFromContacts.setVisibility(View.VISIBLE);
				}
			}
				break;
			// Collapses every list and the custom controls; the friends header uses it before
			// starting authentication.
			case BIND_NONE: {
				inviteEmailListView.setVisibility(View.GONE);
				inviteFacebookListView.setVisibility(View.GONE);
				inviteSMSListView.setVisibility(View.GONE);
				inviteCustomListView.setVisibility(View.GONE);
				inviteCustomSelectFromContacts.setVisibility(View.GONE);
				inviteCustomEditBox.setVisibility(View.GONE);
				this.whichViewClicked = 0;
			}
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through the confirmation check, which finishes at once when nothing is picked;
		// the back key is consumed here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showConfirmationDialogBox(false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * This dialog is shown when the user tries to send an invitation. The
	 * invitation is delivered via SMS.
	 */
	private void showDialogToSendSMS() {

		final Dialog dialog = UIUtil.showInformationDialogBox(InvitePageActivity.this, false);

		TextView title = (TextView) dialog.findViewById(R.id.alert_title);
		title.setText(getString(R.string.smsconfirmationtitle));

		TextView body = (TextView) dialog.findViewById(R.id.new_version);
		body.setText(getString(R.string.smsconfirmation));

		((Button) dialog.findViewById(R.id.cancel_delete)).setText(getString(R.string.no));
		((Button) dialog.findViewById(R.id.cancel_delete)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != dialog) {
					// Declining SMS still sends emails if there are any: the SMS picks are
					// cleared, custom numbers are unchecked on a background task, and sending
					// starts. With no emails the dialog just closes and nothing is sent.
					if ((selectedArrayEmailBook != null && selectedArrayEmailBook.size() > 0) || checkEmailExistsInCustomBook()) {
						selectedArraySMSBook.clear();
						SelectAllAsync selectAll = new SelectAllAsync(BIND_CUSTOMLIST, false, true);
						selectAll.execute(new Integer[] { null, null, null });
						dialog.dismiss();
						SendInvitation sendInvite = new SendInvitation();
						sendInvite.execute(null, null, null);
					} else {
						dialog.dismiss();
					}
				}
			}
		});

		((Button) dialog.findViewById(R.id.ok_delete)).setText(getString(R.string.yes));
		((Button) dialog.findViewById(R.id.ok_delete)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Accepting sends every pick, numbers and emails alike.
				if (null != dialog) {
					dialog.dismiss();
					SendInvitation sendInvite = new SendInvitation();
					sendInvite.execute(null, null, null);
				}
			}
		});

		dialog.setOnKeyListener(new Dialog.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
				// Back dismisses the dialog without sending; returning false leaves the key to
				// default handling.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
				}
				return false;
			}
		});

		dialog.show();
	}

	/**
	 * Confirmation dialog kept in a field, so a new confirmation first dismisses the one already
	 * held.
	 */
	private Dialog dialog = null;

	/**
	 * Confirmation dialog box to show when the user presses the back key in
	 * Invite Page.
	 * 
	 * @param ifCallFromFooter
	 *            To specify if the back key was pressed from the footer or not.
	 */
	public void showConfirmationDialogBox(final boolean ifCallFromFooter) {

		// Asks only when something is picked; a custom list holding only unchecked entries still
		// counts.
		if ((selectedArrayEmailBook != null && selectedArrayEmailBook.size() > 0) || (selectedArraySMSBook != null && selectedArraySMSBook.size() > 0)
		        || (selectedArrayCustomBook != null && selectedArrayCustomBook.size() > 0)) {
			dialog = UIUtil.dismissDialog(dialog);
			dialog = UIUtil.showInformationDialogBox(InvitePageActivity.this, false);

			TextView title = (TextView) dialog.findViewById(R.id.alert_title);
			title.setText(getString(R.string.alertdialogtext));

			TextView body = (TextView) dialog.findViewById(R.id.new_version);
			body.setText(getString(R.string.invitecanceldesc));

			((Button) dialog.findViewById(R.id.ok_delete)).setText(getString(R.string.button_ok_invite));
			((Button) dialog.findViewById(R.id.cancel_delete)).setText(getString(R.string.buttonCancel));

			((Button) dialog.findViewById(R.id.ok_delete)).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// When called from the footer, OK also switches the footer to tab 1 and starts
					// its home screen before this page closes.
					if (ifCallFromFooter) {
						((TabViewFooter) findViewById(R.id.tab_view)).setTabNumber(1);
						((TabViewFooter) findViewById(R.id.tab_view)).startHomeScreen(InvitePageActivity.this,
						        ((TabViewFooter) findViewById(R.id.tab_view)).getReferenceId());
					}
					finish();
					overridePendingTransition(0, 0);
				}
			});

			((Button) dialog.findViewById(R.id.cancel_delete)).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.setOnKeyListener(new Dialog.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
					// Back is passed on, and dismisses here only when called from the footer;
					// every other key is consumed.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if (ifCallFromFooter) {
							dialog.dismiss();
						}
						return false;
					}
					return true;
				}
			});

			dialog.show();
		} else {
			// Close the activity on back press.
			finish();
			overridePendingTransition(0, 0);
		}
	}

	// Facebook adapter
	public class FacebookListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Zero rows until the friends list arrives.
			if (fbArray != null) {
				return fbArray.size();
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// The friend's id is read once per call and captured by the share button's listener
			// below.
			final long fbId = fbArray.get(position).getFbProfileId();
			// Inflated rows keep their child views in a ViewHolder tag, so recycled rows skip the
			// lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.contact_row_invite_page, null);
				holder.txtName = (TextView) convertView.findViewById(R.id.name_invite_screen);
				holder.chkInvite = (CheckBox) convertView.findViewById(R.id.check_box_invite_screen);
				holder.btnShareOnFriendWall = (Button) convertView.findViewById(R.id.btn_invite_screen);
				holder.imgTick = (ImageView) convertView.findViewById(R.id.tick_image_invite_screen);
				holder.imgContactPic = (ImageView) convertView.findViewById(R.id.cimage_invite_screen);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.txtName.setText(fbArray.get(position).getContactName());
			holder.txtName.setTextColor(Color.BLACK);
			holder.chkInvite.setVisibility(View.GONE);
			// Invited friends show a tick instead of the share button; a position without a flag
			// counts as not invited.
			if (isInvited.size() > position && isInvited.get(position)) {
				holder.btnShareOnFriendWall.setVisibility(View.GONE);
				holder.imgTick.setVisibility(View.VISIBLE);
			} else {
				holder.btnShareOnFriendWall.setVisibility(View.VISIBLE);
				holder.imgTick.setVisibility(View.GONE);
			}

			holder.btnShareOnFriendWall.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Post on friend's wall.
					String emailBody = getString(R.string.invite_text_2) + VMSConstants.APP_EMAIL_SHARE_TEXT1
					        + getString(R.string.invite_text_5) + "\n" + getString(R.string.invite_text_4) + VMSConstants.APP_EMAIL_SHARE_VMSC_LINK_FOR_USER;

					// Passes the row position along; the filter.shareOnFriendWallSuccess handler
					// marks isInvited at the lvPosition it gets back.
					videoFB.postOnFriendWall(InvitePageActivity.this, "www.invite-site.example", VMSConstants.FB_SEND_INVITE_ICON, getString(R.string.sendfbtext),
					        emailBody, fbId, position);
					// Refreshes the friends header, which shows no count.
					setSelectedContacts(BIND_FACEBOOK, 0);
				}
			});

			// Loading pictures
			String imagePath = Util.getFilePathInVmsDir(fbId + "$#$id.fb.img.thumb", 8003);
			File fImage = new File(imagePath);
			if (fImage.exists()) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 2;
				Bitmap bm = BitmapFactory.decodeFile(imagePath, options);
				if (bm != null)
					holder.imgContactPic.setImageBitmap(bm);

			} else {
				// Without a cached file the row shows the default picture and asks for a download
				// built from the graph base, the friend's id and the session token. The
				// filter.fb.picture broadcast then redraws the list, and the request repeats on
				// each getView until the file exists.
				holder.imgContactPic.setImageResource(R.drawable.user_default_image);
				String httpFbImgUrl = Facebook.GRAPH_BASE_URL + fbId + Facebook.fbPicturesUrl + videoFB.getFacebookAccessToken();
				Util.sendFacebookImageDownloadRequest(InvitePageActivity.this, new ReferenceId(fbId + "",
				        new ReferenceId("id.fb.image.download.id", new ReferenceId(Util.getAuthIdFromReferenceId(mReferenceId), null))),
				        httpFbImgUrl, "filter.fb.picture");				
			}
			return convertView;
		}

		private class ViewHolder {
			TextView txtName = null;
			CheckBox chkInvite = null;
			Button btnShareOnFriendWall = null;
			ImageView imgTick = null;
			ImageView imgContactPic = null;
		}

	}

	// Cursor Adapter

	public class ListCursorAdapter extends CursorAdapter {

		private Context context;
		private int layout;
		int inflateNumber_Email = -1;

		public ListCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to, int whichToInflate) {
			super(context, c);

			this.context = context;
			this.layout = layout;
			// Decides which columns bindView reads and which selection list its checkboxes are
			// checked against.
			inflateNumber_Email = whichToInflate;
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(context);
			// Inflates without attaching; CursorAdapter adds the row and then calls bindView.
			return inflater.inflate(layout, parent, false);
		}

		@Override
		public void bindView(View v, Context context, Cursor c) {
			if (v != null) {
				String nameTemp = "", contactIDTemp = "";
				if (inflateNumber_Email == BIND_PHONENUMBER) {
					// Phone rows come from the Contacts query, so the name and id are read from
					// its display name and _ID columns.
					nameTemp = c.getString(c.getColumnIndex(Contacts.DISPLAY_NAME));
					contactIDTemp = c.getString(c.getColumnIndex(Contacts._ID));
				} else if (inflateNumber_Email == BIND_EMAIL) {
					// Email rows come from the RawContacts query; these constants name the
					// display_name and contact_id columns that query selected.
					nameTemp = c.getString(c.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
					contactIDTemp = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Email.CONTACT_ID));
				}
				final String name = nameTemp, contactID = contactIDTemp;
				TextView name_text = null;
				CheckBox checkBox = null;

				name_text = (TextView) v.findViewById(R.id.name_invite_screen);
				if (name_text != null) {
					name_text.setText(name);
					name_text.setTextColor(Color.BLACK);
				}

				RelativeLayout cLayout = (RelativeLayout) v.findViewById(R.id.contactrow_linearlayout);
				// The listener is set on every bind, so a recycled row captures the current
				// contact's name and id.
				cLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ContactInfoAll cInfo = new ContactInfoAll(name);
						cInfo.setRawContactId(Integer.parseInt(contactID));
						loadContactInfoAll(cInfo, inflateNumber_Email);

					}
				});

				// Adding Profile image
				String imagePath = Util.getFilePathInVmsDir(contactID, 8001);
				File f = new File(imagePath);
				if (f.exists()) {
					Bitmap bm = BitmapFactory.decodeFile(imagePath, Util.bitmapOptionsOptimize(context));
					if (bm != null)
						((ImageView) v.findViewById(R.id.cimage_invite_screen)).setImageBitmap(bm);

				} else {
					((ImageView) v.findViewById(R.id.cimage_invite_screen)).setImageResource(R.drawable.user_default_image);
				}

				checkBox = (CheckBox) v.findViewById(R.id.check_box_invite_screen);
				// The checkbox only mirrors membership in the selection list; taps on the row
				// change that membership through loadContactInfoAll.
				boolean isPresent = isContactIdSelected(contactID, inflateNumber_Email) != -1 ? true : false;
				checkBox.setChecked(isPresent);
			}
		}

	}

	/**
	 * This class contains the fields that contain the details of phone numbers
	 * and email addresses.
	 */
	class DialogBoxListAdapter extends BaseAdapter {
		/**
		 * Reads from dialogBoxData on every call, so it always follows the contact last handed to
		 * bindView(ContactInfoAll).
		 */
		int whichToInflate = -1;

		public DialogBoxListAdapter(int whichToInflate) {
			this.whichToInflate = whichToInflate;
		}

		@Override
		public int getCount() {
			if (whichToInflate == BIND_PHONENUMBER) {
				return dialogBoxData.getPhoneNumberArrayList().size();
			} else if (whichToInflate == BIND_EMAIL) {
				return dialogBoxData.getEmailArrayList().size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			if (whichToInflate == BIND_PHONENUMBER) {
				return dialogBoxData.getPhoneNumberArrayList().get(position).getText();
			} else if (whichToInflate == BIND_EMAIL) {
				return dialogBoxData.getEmailArrayList().get(position).getText();
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.contacts_dialog, null);
			}
			TextView info = (TextView) convertView.findViewById(R.id.mobile_no);
			CheckBox selectContact = (CheckBox) convertView.findViewById(R.id.check_box);

			String text = "";
			if (whichToInflate == BIND_PHONENUMBER) {
				text = dialogBoxData.getPhoneNumberArrayList().get(position).getText();
				info.setText(text);
			} else if (whichToInflate == BIND_EMAIL) {
				text = dialogBoxData.getEmailArrayList().get(position).getText();
				info.setText(text);
			}
			// An entry checked in the stored selection is shown checked and marked selected on
			// dialogBoxData, so pressing done without changes keeps it; unchecked entries are not
			// reset here.
			boolean isNumberEmailSelected = isPhoneNumberSelected(text, whichToInflate);

			selectContact.setChecked(isNumberEmailSelected);
			if (isNumberEmailSelected) {
				if (whichToInflate == BIND_PHONENUMBER) {
					dialogBoxData.getPhoneNumberArrayList().get(position).setSelected(true);
				} else if (whichToInflate == BIND_EMAIL) {
					dialogBoxData.getEmailArrayList().get(position).setSelected(true);
				}
			}

			// Each tap writes the checkbox state straight into dialogBoxData, which the done
			// button reads.
			selectContact.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (whichToInflate == BIND_PHONENUMBER) {
						dialogBoxData.getPhoneNumberArrayList().get(position).setSelected(((CheckBox) v).isChecked());
					} else if (whichToInflate == BIND_EMAIL) {
						dialogBoxData.getEmailArrayList().get(position).setSelected(((CheckBox) v).isChecked());
					}
				}
			});

			return convertView;
		}
	}

	/**
	 * Check if the given is phone number is selected or not.
	 * 
	 * @param text
	 *            The phone number to be checked if selected or not.
	 * @param whichToInflate
	 *            The flag specifying the view type.
	 * @return Returns true if the phone number is selected, false otherwise.
	 */
	boolean isPhoneNumberSelected(String text, int whichToInflate) {
		// Looks up the stored entry for the dialog's contact and returns the flag of the first
		// entry whose text matches ignoring case; false when the contact is not selected or no
		// text matches. Works for emails as well as numbers.
		int selectedIndex = isContactIdSelected(dialogBoxData.getRawContactId() + "", whichToInflate);
		if (selectedIndex != -1) {
			ContactInfoAll cInfoFromSelectionArray;
			if (whichToInflate == BIND_PHONENUMBER) {
				cInfoFromSelectionArray = selectedArraySMSBook.get(selectedIndex);
				for (StringClass sTemp : cInfoFromSelectionArray.getPhoneNumberArrayList()) {
					if (sTemp.getText().equalsIgnoreCase(text)) {
						return sTemp.isSelected();
					}
				}
			} else if (whichToInflate == BIND_EMAIL) {
				cInfoFromSelectionArray = selectedArrayEmailBook.get(selectedIndex);
				for (StringClass sTemp : cInfoFromSelectionArray.getEmailArrayList()) {
					if (sTemp.getText().equalsIgnoreCase(text)) {
						return sTemp.isSelected();
					}
				}
			}
		}
		return false;
	}

	/**
	 * Check if any phone number or an email id are selected or not.
	 * 
	 * @param cInfo
	 *            The ContactInfoAll that contains the phone numbers and email
	 *            addresses.
	 * @param whichToInflate
	 *            The flag specifying the view type.
	 * @return Returns true if any item in the arraylist is selected, false
	 *         otherwise.
	 */
	boolean isAnyNumberEmailSelected(ContactInfoAll cInfo, int whichToInflate) {

		// Stops at the first checked entry; an empty list or an unknown selector gives false.
		if (whichToInflate == BIND_PHONENUMBER) {
			for (StringClass stemp : cInfo.getPhoneNumberArrayList()) {
				if (stemp.isSelected()) {
					return true;
				}
			}
		} else if (whichToInflate == BIND_EMAIL) {
			for (StringClass stemp : cInfo.getEmailArrayList()) {
				if (stemp.isSelected()) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Asynctask to save the contact pictures for the contact lists.
	 */
	public class DownloadImages extends AsyncTask<Integer, Object, Boolean> {

		/**
		 * Selector for the list whose photos this task caches.
		 */
		int whichToInflate = -1;

		public DownloadImages(int which) {
			whichToInflate = which;
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			String photoContact_idClause = "";
			// Gathers the ids of contacts that have a phone number and a photo, then reads the
			// photo rows for all of them in one query.
			if (whichToInflate == BIND_PHONENUMBER) {
				Cursor tempCursor = InvitePageActivity.this.getContentResolver().query(Contacts.CONTENT_URI, new String[] { Contacts.DISPLAY_NAME, Contacts._ID },
				        Contacts.HAS_PHONE_NUMBER + " = '" + if_contact_has_number + "' and " + Contacts.PHOTO_ID + " != ''", null, Contacts._ID + " Asc");

				if (tempCursor != null && tempCursor.getCount() > 0) {
					tempCursor.moveToFirst();

					do {
						if (photoContact_idClause.equalsIgnoreCase("")) {
							photoContact_idClause = tempCursor.getString(tempCursor.getColumnIndex(Contacts._ID));
						} else {
							photoContact_idClause = photoContact_idClause + "," + tempCursor.getString(tempCursor.getColumnIndex(Contacts._ID));
						}
					} while (tempCursor.moveToNext());

					tempCursor.close();

					// Reads the field, so this checks the running task only while
					// numberDownloadPics refers to it.
					if (numberDownloadPics.isCancelled()) {
						return false;
					}

					// Photo rows are selected by CONTACT_ID from the joined id list and by the
					// photo MIME type.
					Cursor mContact_idCursor = InvitePageActivity.this.getContentResolver().query(
					        ContactsContract.Data.CONTENT_URI,
					        new String[] { Photo.PHOTO, Photo.RAW_CONTACT_ID, Photo.CONTACT_ID, ContactsContract.CommonDataKinds.Photo.DISPLAY_NAME },
					        Photo.CONTACT_ID + " in (" + photoContact_idClause + ") and " + ContactsContract.Data.MIMETYPE + " ='"
					                + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'", null, ContactsContract.CommonDataKinds.Photo.DISPLAY_NAME
					                + " Asc");

					if (mContact_idCursor != null && mContact_idCursor.getCount() > 0) {
						if (!getPhotoFromDB(mContact_idCursor, whichToInflate)) {
							if (mContact_idCursor != null) {
								mContact_idCursor.close();
							}
							return false;
						}
					}
					if (mContact_idCursor != null) {
						mContact_idCursor.close();
					}
				} else {
					if (tempCursor != null) {
						tempCursor.close();
					}
					// No matching contacts counts as failure, so onPostExecute does not redraw.
					return false;
				}

			} else if (whichToInflate == BIND_EMAIL) {
				// Reuses the raw contact ids collected when the email list was bound and maps them
				// to aggregate contact ids for the photo query.
				Cursor tempEmailCursor = InvitePageActivity.this.getContentResolver().query(RawContacts.CONTENT_URI,
				        new String[] { RawContacts._ID, RawContacts.DISPLAY_NAME_PRIMARY, ContactsContract.Data.CONTACT_ID },
				        RawContacts._ID + " in (" + emailJoinQueryWhereClause + ")", null, RawContacts.DISPLAY_NAME_PRIMARY + " Asc");

				if (tempEmailCursor != null && tempEmailCursor.getCount() > 0) {
					tempEmailCursor.moveToFirst();

					do {
						if (photoContact_idClause.equalsIgnoreCase("")) {
							photoContact_idClause = tempEmailCursor.getString(tempEmailCursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
						} else {
							photoContact_idClause = photoContact_idClause + "," + tempEmailCursor.getString(tempEmailCursor.getColumnIndex(Data.CONTACT_ID));
						}
					} while (tempEmailCursor.moveToNext());

					tempEmailCursor.close();

					if (emailDownloadPics.isCancelled()) {
						return false;
					}

					Cursor cur = InvitePageActivity.this.getContentResolver().query(
					        ContactsContract.Data.CONTENT_URI,
					        new String[] { Photo.PHOTO, Photo.RAW_CONTACT_ID, Photo.CONTACT_ID, ContactsContract.CommonDataKinds.Photo.DISPLAY_NAME },
					        Photo.CONTACT_ID + " in (" + photoContact_idClause + ") and " + ContactsContract.Data.MIMETYPE + " ='"
					                + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'", null, ContactsContract.CommonDataKinds.Photo.DISPLAY_NAME
					                + " Asc");

					if (cur != null && cur.getCount() > 0) {
						if (!getPhotoFromDB(cur, whichToInflate)) {
							if (cur != null) {
								cur.close();
							}
							return false;
						}
					}

					if (cur != null) {
						cur.close();
					}

				} else {
					if (tempEmailCursor != null) {
						tempEmailCursor.close();
					}
					return false;
				}
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A success redraws the list so rows pick up the new files; a failure leaves the list
			// as it is.
			if (result) {
				switch (whichToInflate) {
					case BIND_EMAIL:
						if (null != mEMailListCursorAdapter) {
							mEMailListCursorAdapter.notifyDataSetChanged();
						}
						break;
					case BIND_PHONENUMBER:
						if (null != mContactListCursorAdapter) {
							mContactListCursorAdapter.notifyDataSetChanged();
						}
						break;

					default:
						break;
				}
			}
		}
	}

	/**
	 * Asynctask to select and show all the contacts from contact list.
	 */
	public class SelectAllAsync extends AsyncTask<Integer, Object, Boolean> {

		/**
		 * The one-argument constructor leaves isSelected and isNumbersOnly false, which only
		 * matters for the custom list.
		 */
		int whichToInflate = -1;
		boolean isSelected = false;
		boolean isNumbersOnly = false;

		public SelectAllAsync(int which) {
			whichToInflate = which;
		}

		public SelectAllAsync(int which, boolean isSelected, boolean isNumbersOnly) {
			whichToInflate = which;
			this.isSelected = isSelected;
			this.isNumbersOnly = isNumbersOnly;
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			// Comma-joined contact ids for the second query; placeholders carries the first pass's
			// entries.
			String whereCondition = "";
			ArrayList<ContactInfoAll> placeholders = new ArrayList<ContactInfoAll>();

			// First pass: hand over a name-and-id placeholder for every contact with a phone
			// number, then post updateUiSMS, so the rows show as checked before the numbers load.
			// Second pass: replace the whole list with full entries built from the phone rows.
			// Both lists are handed over through onProgressUpdate, on the UI thread.
			if (whichToInflate == BIND_PHONENUMBER) {
				Cursor tempCursor = InvitePageActivity.this.getContentResolver().query(Contacts.CONTENT_URI, new String[] { Contacts.DISPLAY_NAME, Contacts._ID },
				        Contacts.HAS_PHONE_NUMBER + " = '" + if_contact_has_number + "'", null, Contacts._ID + " Asc");

				if (tempCursor != null && tempCursor.getCount() > 0) {
					tempCursor.moveToFirst();
					do {
						ContactInfoAll cInfo = new ContactInfoAll(tempCursor.getString(tempCursor.getColumnIndex(Contacts.DISPLAY_NAME)));
						cInfo.setRawContactId(Integer.parseInt(tempCursor.getString(tempCursor.getColumnIndex(Contacts._ID))));
						placeholders.add(cInfo);

						if (whereCondition.equalsIgnoreCase("")) {
							whereCondition = tempCursor.getString(tempCursor.getColumnIndex(Contacts._ID));
						} else {
							whereCondition += "," + tempCursor.getString(tempCursor.getColumnIndex(Contacts._ID));
						}
					} while (tempCursor.moveToNext());
					tempCursor.close();
					publishProgress(placeholders);
					runOnUiThread(updateUiSMS);

					Cursor cur = InvitePageActivity.this.getContentResolver().query(Phone.CONTENT_URI,
					        new String[] { Phone.NUMBER, Phone.IS_PRIMARY, Phone.CONTACT_ID, Phone.DISPLAY_NAME }, Phone.CONTACT_ID + " in (" + whereCondition + ")",
					        null, Phone.CONTACT_ID + " ASC");

					ContactInfoAll cTemp = null;
					ArrayList<StringClass> phoneNumbers = new ArrayList<StringClass>();
					int index = -1;
					int oldId = -1;
					boolean lastEntryDone = true;

					selectTempArray = new ArrayList<ContactInfoAll>();

					// Rows come sorted by CONTACT_ID, so a change of id marks a new contact: the
					// previous contact is closed off and a new one started from this row's name
					// and number.
					if (cur != null && cur.getCount() > 0) {
						cur.moveToFirst();
						index = 0;
						while (lastEntryDone) {
							// Check if the contact ID is new or same.
							int curContactID = Integer.parseInt(cur.getString(cur.getColumnIndex(Phone.CONTACT_ID)));
							if (curContactID != oldId) {
								oldId = curContactID;
								if (null != cTemp) {
									// Closes off the previous contact: a single number is always
									// checked; with several, the primary ones stay checked, or the
									// first if none is primary. Numbers A and B with B primary
									// leave only B checked.
									if (phoneNumbers.size() == 1) {
										phoneNumbers.get(0).setSelected(true);
									} else if (phoneNumbers.size() > 1) {
										boolean flagIsSelected = false;
										for (StringClass sc : phoneNumbers) {
											if (sc.isSelected()) {
												flagIsSelected = true;
												break;
											}
										}
										if (!flagIsSelected) {
											phoneNumbers.get(0).setSelected(true);
										}
									}
									cTemp.setPhoneNumberArrayList(phoneNumbers);
									selectTempArray.add(cTemp);
								}
								cTemp = new ContactInfoAll("");
								cTemp.setRawContactId(curContactID);
								cTemp.setContactName(cur.getString(cur.getColumnIndex(Phone.DISPLAY_NAME)));
								phoneNumbers = new ArrayList<StringClass>();
								StringClass newObject = new StringClass(cur.getString(cur.getColumnIndex(Phone.NUMBER)));
								// IS_PRIMARY equal to 1 pre-checks the number.
								if (cur.getInt(cur.getColumnIndex(Phone.IS_PRIMARY)) == is_phone_email_default_value) {
									newObject.setSelected(true);
								}
								phoneNumbers.add(newObject);

							} else {
								StringClass newObject = new StringClass(cur.getString(cur.getColumnIndex(Phone.NUMBER)));
								if (cur.getInt(cur.getColumnIndex(Phone.IS_PRIMARY)) == is_phone_email_default_value) {
									newObject.setSelected(true);
								}
								phoneNumbers.add(newObject);
							}
							lastEntryDone = cur.moveToNext();
							index++;
						}
						// Add last entry.
						if (null != cTemp) {
							if (phoneNumbers.size() == 1) {
								phoneNumbers.get(0).setSelected(true);
							} else if (phoneNumbers.size() > 1) {
								boolean flagIsSelected = false;
								for (StringClass sc : phoneNumbers) {
									if (sc.isSelected()) {
										flagIsSelected = true;
										break;
									}
								}
								if (!flagIsSelected) {
									phoneNumbers.get(0).setSelected(true);
								}
							}
							cTemp.setPhoneNumberArrayList(phoneNumbers);
							selectTempArray.add(cTemp);
						}
					}
					if (null != cur) {
						cur.close();
					}
					// The list reference is swapped only here, after the scan. Until then
					// selectedArraySMSBook holds the placeholders handed over in the first pass.
					publishProgress(selectTempArray);
				} else {
					if (tempCursor != null) {
						tempCursor.close();
					}
					return false;
				}

			} else if (whichToInflate == BIND_EMAIL) {
				Cursor tempCursor = InvitePageActivity.this.getContentResolver().query(RawContacts.CONTENT_URI,
				        new String[] { RawContacts._ID, RawContacts.DISPLAY_NAME_PRIMARY, ContactsContract.Data.CONTACT_ID },
				        RawContacts._ID + " in (" + emailJoinQueryWhereClause + ")", null, RawContacts.DISPLAY_NAME_PRIMARY + " Asc");

				if (tempCursor != null && tempCursor.getCount() > 0) {
					tempCursor.moveToFirst();
					do {
						ContactInfoAll cInfo = new ContactInfoAll(tempCursor.getString(tempCursor.getColumnIndex(RawContacts.DISPLAY_NAME_PRIMARY)));
						// Placeholders carry the aggregate CONTACT_ID, the id that
						// ListCursorAdapter compares for email rows.
						cInfo.setRawContactId(Integer.parseInt(tempCursor.getString(tempCursor.getColumnIndex(ContactsContract.Data.CONTACT_ID))));
						placeholders.add(cInfo);

						if (whereCondition.equalsIgnoreCase("")) {
							whereCondition = tempCursor.getString(tempCursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
						} else {
							whereCondition += "," + tempCursor.getString(tempCursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
						}
					} while (tempCursor.moveToNext());
					tempCursor.close();
					publishProgress(placeholders);
					runOnUiThread(updateUiEmail);

					// Email rows are grouped the same way as phone rows; each contact's name comes
					// from the DATA4 column of its email row.
					Cursor cur = InvitePageActivity.this.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
					        new String[] { Email.DATA, Email.IS_PRIMARY, Email.CONTACT_ID, Email.DATA4 },
					        Email.CONTACT_ID + " in (" + whereCondition + ")", null, Email.CONTACT_ID + " ASC");

					ContactInfoAll cTemp = null;
					ArrayList<StringClass> emailList = new ArrayList<StringClass>();
					int index = -1;
					int oldId = -1;
					boolean lastEntryDone = true;
					selectTempArray = new ArrayList<ContactInfoAll>();

					if (cur != null && cur.getCount() > 0) {
						cur.moveToFirst();
						index = 0;
						while (lastEntryDone) {
							// Check if the contact ID is new or same.
							int curContactID = Integer.parseInt(cur.getString(cur.getColumnIndex(Email.CONTACT_ID)));
							if (curContactID != oldId) {
								oldId = curContactID;
								if (null != cTemp) {
									if (emailList.size() == 1) {
										emailList.get(0).setSelected(true);
									} else if (emailList.size() > 1) {
										boolean flagIsSelected = false;
										for (StringClass sc : emailList) {
											if (sc.isSelected()) {
												flagIsSelected = true;
												break;
											}
										}
										if (!flagIsSelected) {
											emailList.get(0).setSelected(true);
										}
									}
									cTemp.setEmailArrayList(emailList);
									selectTempArray.add(cTemp);
								}
								cTemp = new ContactInfoAll("");
								cTemp.setRawContactId(curContactID);
								cTemp.setContactName(cur.getString(cur.getColumnIndex(Email.DATA4)));
								emailList = new ArrayList<StringClass>();
								StringClass newObject = new StringClass(cur.getString(cur.getColumnIndex(Email.DATA)));
								if (cur.getInt(cur.getColumnIndex(Email.IS_PRIMARY)) == is_phone_email_default_value) {
									newObject.setSelected(true);
								}
								emailList.add(newObject);

							} else {
								StringClass newObject = new StringClass(cur.getString(cur.getColumnIndex(Email.DATA)));
								if (cur.getInt(cur.getColumnIndex(Email.IS_PRIMARY)) == is_phone_email_default_value) {
									newObject.setSelected(true);
								}
								emailList.add(newObject);
							}
							lastEntryDone = cur.moveToNext();
							index++;
						}
						// Add last entry.
						if (null != cTemp) {
							if (emailList.size() == 1) {
								emailList.get(0).setSelected(true);
							} else if (emailList.size() > 1) {
								boolean flagIsSelected = false;
								for (StringClass sc : emailList) {
									if (sc.isSelected()) {
										flagIsSelected = true;
										break;
									}
								}
								if (!flagIsSelected) {
									emailList.get(0).setSelected(true);
								}
							}
							cTemp.setEmailArrayList(emailList);
							selectTempArray.add(cTemp);
						}
					}
					if (null != cur) {
						cur.close();
					}
					publishProgress(selectTempArray);
				} else {
					if (tempCursor != null) {
						tempCursor.close();
					}
					return false;
				}
			} else if (whichToInflate == BIND_CUSTOMLIST) {
				// For the custom list, sets every entry's flag to isSelected, or only number
				// entries of type 1 when isNumbersOnly; declining SMS uses this to uncheck numbers
				// and leave emails checked.
				if (selectedArrayCustomBook == null) {
					selectedArrayCustomBook = new ArrayList<CommonContactsData>();
				}
				if (selectedArrayCustomBook.size() > 0) {
					for (int i = 0; i < selectedArrayCustomBook.size(); i++) {
						if (isNumbersOnly) {
							if (selectedArrayCustomBook.get(i).getContact_type() == 1) {
								selectedArrayCustomBook.get(i).setSelected(isSelected);
							}
						} else {
							selectedArrayCustomBook.get(i).setSelected(isSelected);
						}
					}
				}
			}

			// Reaching here counts as success, including for the custom list.
			return true;
		}

		/**
		 * Takes a list built in doInBackground as the selection, unless invite-all was turned off
		 * meanwhile.
		 */
		@Override
		@SuppressWarnings("unchecked")
		protected void onProgressUpdate(Object... list) {
			if (whichToInflate == BIND_PHONENUMBER && isSMSInviteAllButtonPressed) {
				selectedArraySMSBook = (ArrayList<ContactInfoAll>) list[0];
			} else if (whichToInflate == BIND_EMAIL && isEmailInviteAllButtonPressed) {
				selectedArrayEmailBook = (ArrayList<ContactInfoAll>) list[0];
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// On success the list redraws, its count updates and photo caching restarts if it was
			// cancelled; on failure only the progress dialog is closed.
			if (result) {
				if (whichToInflate == BIND_PHONENUMBER) {
					// On the UI thread runOnUiThread runs updateUiSMS at once, so the list is
					// forced open again before the count is written.
					runOnUiThread(updateUiSMS);
					setSelectedContacts(whichToInflate, selectedArraySMSBook.size());
				} else if (whichToInflate == BIND_EMAIL) {
					runOnUiThread(updateUiEmail);
					setSelectedContacts(whichToInflate, selectedArrayEmailBook.size());
				} else if (whichToInflate == BIND_CUSTOMLIST) {
					if (null != mCustomListArrayAdapter) {
						mCustomListArrayAdapter.notifyDataSetChanged();
					}
					setSelectedCustomArrayCount();
				}
				startAsyncTask(whichToInflate);
			} else {
				UIUtil.cancelProgressDialog(getApplicationContext());
			}
		}
	}

	/**
	 * Redraws the phone list, forces it open and closes the progress dialog; SelectAllAsync runs
	 * it once after the placeholders and again when done.
	 */
	Runnable updateUiSMS = new Runnable() {

		@Override
		public void run() {
			if (null != mContactListCursorAdapter) {
				mContactListCursorAdapter.notifyDataSetChanged();
			}
			setVisibility(BIND_PHONENUMBER, true, true);
			UIUtil.cancelProgressDialog(getApplicationContext());
		}
	};

	/**
	 * Email counterpart of updateUiSMS, run at the same two points by SelectAllAsync.
	 */
	Runnable updateUiEmail = new Runnable() {

		@Override
		public void run() {
			if (null != mEMailListCursorAdapter) {
				mEMailListCursorAdapter.notifyDataSetChanged();
			}
			setVisibility(BIND_EMAIL, true, true);
			UIUtil.cancelProgressDialog(getApplicationContext());
		}
	};

	/**
	 * Friends counterpart: redraws if the adapter exists, forces the list open and closes the
	 * progress dialog.
	 */
	Runnable updateUiFB = new Runnable() {

		@Override
		public void run() {
			if (null != fbAdapter) {
				fbAdapter.notifyDataSetChanged();
			}
			setVisibility(BIND_FACEBOOK, true, true);
			UIUtil.cancelProgressDialog(getApplicationContext());
		}
	};

	ArrayList<Integer> refreshView = new ArrayList<Integer>();

	/**
	 * Redraws the friends list while keeping its scroll position; fbAdapter must exist when this
	 * runs.
	 */
	Runnable updateUi = new Runnable() {

		@Override
		public void run() {
			mInviteFacebookListState = inviteFacebookListView.onSaveInstanceState();
			fbAdapter.notifyDataSetInvalidated();
			inviteFacebookListView.onRestoreInstanceState(mInviteFacebookListState);
		}
	};

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saves each list's scroll state; onResume restores it, and the row-tap paths reuse the
		// same fields.
		if (inviteSMSListView != null) {
			mInviteSMSBookListState = inviteSMSListView.onSaveInstanceState();
		}

		if (inviteEmailListView != null) {
			mInviteEmailListState = inviteEmailListView.onSaveInstanceState();
		}

		if (inviteFacebookListView != null) {
			mInviteFacebookListState = inviteFacebookListView.onSaveInstanceState();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Recreate the Facebook helper if it is missing.
		if (null == videoFB) {
			videoFB = new VideoToFB(this);
		}

		if (inviteSMSListView != null && mInviteSMSBookListState != null) {
			inviteSMSListView.onRestoreInstanceState(mInviteSMSBookListState);
		}

		if (inviteEmailListView != null && mInviteEmailListState != null) {
			inviteEmailListView.onRestoreInstanceState(mInviteEmailListState);
		}

		if (inviteFacebookListView != null && mInviteFacebookListState != null) {
			inviteFacebookListView.onRestoreInstanceState(mInviteFacebookListState);
		}
		if (inviteCustomEditBox != null) {
			// Writes back the text kept from saved state; customEditText changes only when state
			// is restored, so every resume writes that same value.
			inviteCustomEditBox.setText(customEditText);
		}

		((TabViewFooter) findViewById(R.id.tab_view)).setReferenceId(new ReferenceId(Util.getAuthIdFromReferenceId(mReferenceId), null));
		((TabViewFooter) findViewById(R.id.tab_view)).setTabNumber(1);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Tasks are cancelled before their references are dropped, and the receiver registered in
		// onCreate is removed.
		cancelAllAsyncTask(true);
		stopAllAsyncTask();
		if (null != resultReceiver) {
			unregisterReceiver(resultReceiver);
		}
	}

	/**
	 * This function returns the selected email address or the number from the
	 * arraylist.
	 * 
	 * @param whichToPick
	 *            The flag specifying the view type. BIND_EMAIL for the email
	 *            list, BIND_PHONENUMBER for the number list.
	 * @return String that contains all the selected Email address or the
	 *         numbers.
	 */
	private String getSelectedList(int whichToPick) {
		// Builds a comma-terminated list: two checked emails e1 and e2 give "e1,e2,", and
		// String.split later drops the trailing empty part. Email picks come from each contact's
		// checked emails plus checked custom emails containing '@'.
		String tempNumber = "";
		if (whichToPick == BIND_EMAIL) {
			if (null != selectedArrayEmailBook) {
				for (ContactInfoAll cInfo : selectedArrayEmailBook) {
					for (StringClass sInfo : cInfo.getEmailArrayList()) {
						if (sInfo.isSelected()) {
							tempNumber = tempNumber + sInfo.getText() + ",";
						}
					}
				}
			}
			if (selectedArrayCustomBook != null) {
				for (CommonContactsData cData : selectedArrayCustomBook) {
					if (cData.isSelected() == true && cData.getContact_type() == 2) {
						String email = cData.getEmail();
						if (email != null && email.length() > 0 && email.contains("@")) {
							tempNumber = tempNumber + cData.getEmail() + ",";
						}
					}
				}
			}
		} else if (whichToPick == BIND_PHONENUMBER) {
			// Phone picks are cleaned with Util.cleanMSISDN; custom entries contribute their
			// cleaned raw number, not the validated msisdn.
			if (null != selectedArraySMSBook) {
				for (ContactInfoAll cInfo : selectedArraySMSBook) {
					for (StringClass sInfo : cInfo.getPhoneNumberArrayList()) {
						if (sInfo.isSelected()) {
							String number = sInfo.getText();
							number = Util.cleanMSISDN(number);
							if (null != number)
								tempNumber = tempNumber + number + ",";
						}
					}
				}
			}
			if (selectedArrayCustomBook != null) {
				for (CommonContactsData cData : selectedArrayCustomBook) {
					if (cData.isSelected() == true && cData.getContact_type() == 1) {
						String number = cData.getNumber();
						if (number != null && number.length() > 0 && !number.contains("@")) {
							number = Util.cleanMSISDN(number);
							tempNumber = tempNumber + number + ",";
						}
					}
				}
			}
		}
		return tempNumber;
	}

	/**
	 * This task sends the invitations by SMS and sends the selected email ids
	 * to the server.
	 */
	class SendInvitation extends AsyncTask<Object, Object, Boolean> {

		public SendInvitation() {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog stays up until onPostExecute, or until the email answer arrives when
			// emails were sent.
			UIUtil.showProgressDialog(InvitePageActivity.this, getString(R.string.sendinginvite), getString(R.string.sendinginvite), true, InvitePageActivity.this);
		}

		@Override
		protected Boolean doInBackground(Object... params) {

			String inviteDataStringEmail = "";
			String inviteDataStringSMS = "";

			// Collects both recipient strings before anything is sent.
			inviteDataStringEmail = getSelectedList(BIND_EMAIL);

			inviteDataStringSMS = getSelectedList(BIND_PHONENUMBER);

			// Sending invitation by sms
			if (!inviteDataStringSMS.equalsIgnoreCase("")) {

				String emailBody = getString(R.string.emailbody1) + VMSConstants.APP_EMAIL_SHARE_TEXT1 + "\n\n"
				        + VMSConstants.APP_EMAIL_SHARE_VMSC_LINK_FOR_USER + "\n\n" + getString(R.string.emailbody3) + " "
				        + VMSConstants.ACCOUNT_ID_SPECIFIC_WEB_URL + "  " + getString(R.string.emailbody2) + "\n";

				// Each number gets its own text with no sent or delivery intents, so no
				// per-message result comes back.
				SmsManager smsManager = SmsManager.getDefault();
				String smsString[] = inviteDataStringSMS.split(",");
				for (String number : smsString) {
					smsManager.sendTextMessage(number, null, emailBody, null, null);
				}
			}
			// All emails go to the server in one request; ResultReceiver handles its answer under
			// filter.inviteSend.
			if (!inviteDataStringEmail.equalsIgnoreCase("")) {

				// Sending invitation by VMSC
				Util.commonFunctionToCreateVMSCRequest(InvitePageActivity.this, mReferenceId, "/InviteFriends",
				        "filter.inviteSend", null, inviteDataStringEmail);
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Stops photo caching, then clears the SMS picks and collapses that list if there were
			// any.
			cancelAllAsyncTask(true);
			if (selectedArraySMSBook != null && selectedArraySMSBook.size() > 0) {
				UIUtil.showToast(InvitePageActivity.this, getString(R.string.smsinvitecompleted));
				selectedArraySMSBook.clear();
				setSelectedContacts(BIND_PHONENUMBER, selectedArraySMSBook.size());
				inviteSMSListView.setVisibility(View.GONE);
			}
			// With no email picks nothing else is pending, so the page closes now; otherwise it
			// waits for the email answer.
			if (selectedArrayEmailBook == null || (null != selectedArrayEmailBook && selectedArrayEmailBook.size() <= 0)) {
				UIUtil.cancelProgressDialog(InvitePageActivity.this);
				InvitePageActivity.this.finish();
				overridePendingTransition(0, 0);
			}
		}
	}

	/**
	 * This function sends the invited recipients to the server as registered
	 * invites.
	 * 
	 * @param recepients
	 *            String containing the registered recipient's email address.
	 */
	void registerInvites(String recepients) {
		LogUploader.addLog(TAG, "registerInvites()");
		// Sends the comma-joined email string under a child reference id tagged
		// filter.registerinvites, an action the receiver here does not register.
		Util.commonFunctionToCreateVMSCRequest(InvitePageActivity.this, new ReferenceId("id.RegisterInvites", mReferenceId),
		        "/RegisterInvites", "filter.registerinvites", null, recepients);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Stores the setVisibility arguments, each non-empty selection list and non-blank custom
		// text; an empty list is left out, so on restore that field keeps its fresh empty list.
		outState.putBoolean("followFlag", followFlag);
		outState.putBoolean("flagValue", flagValue);
		outState.putInt("whichViewClicked", whichViewClicked);
		if (selectedArrayEmailBook != null && selectedArrayEmailBook.size() > 0) {
			outState.putParcelableArrayList("selectedArrayEmailBook", selectedArrayEmailBook);
		}
		if (selectedArrayCustomBook != null && selectedArrayCustomBook.size() > 0) {
			outState.putParcelableArrayList("selectedArrayCustomBook", selectedArrayCustomBook);
		}
		if (selectedArraySMSBook != null && selectedArraySMSBook.size() > 0) {
			outState.putParcelableArrayList("selectedArraySMSBook", selectedArraySMSBook);
		}
		if (inviteCustomEditBox != null && inviteCustomEditBox.getText() != null && inviteCustomEditBox.getText().toString().trim().length() > 0) {
			outState.putString("customEditText", inviteCustomEditBox.getText().toString().trim());
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * This function retrives the saved activity instance.
	 * @param savedInstanceState Bundle containing the saved fields.
	 */
	private void retriveSavedActivityInstance(final Bundle savedInstanceState) {
		// Runs from onCreate before setInvitePage so adapters bind the restored lists; a key that
		// is absent leaves its field at the initial value.
		if (null != savedInstanceState) {
			if (savedInstanceState.containsKey("followFlag")) {
				followFlag = savedInstanceState.getBoolean("followFlag");
			}
			if (savedInstanceState.containsKey("flagValue")) {
				flagValue = savedInstanceState.getBoolean("flagValue");
			}
			if (savedInstanceState.containsKey("whichViewClicked")) {
				whichViewClicked = savedInstanceState.getInt("whichViewClicked");
			}
			if (savedInstanceState.containsKey("selectedArrayEmailBook")) {
				selectedArrayEmailBook = savedInstanceState.getParcelableArrayList("selectedArrayEmailBook");
			}
			if (savedInstanceState.containsKey("selectedArrayCustomBook")) {
				selectedArrayCustomBook = savedInstanceState.getParcelableArrayList("selectedArrayCustomBook");
			}
			if (savedInstanceState.containsKey("selectedArraySMSBook")) {
				selectedArraySMSBook = savedInstanceState.getParcelableArrayList("selectedArraySMSBook");
			}
			if (savedInstanceState.containsKey("customEditText")) {
				customEditText = savedInstanceState.getString("customEditText");
			}
		}
	}
}
