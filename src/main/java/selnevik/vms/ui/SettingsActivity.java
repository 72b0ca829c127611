/*
 * Runs the settings screen, where users change capture and upload options, link or unlink Facebook
 * and Twitter, and edit the account's name and email. onCreate reads a ReferenceId from the
 * launching intent and registers a broadcast receiver. It then loads the account list, and
 * initializeViews wires every control to this activity's onClick and fills each one from stored
 * values. Toggle changes are saved through Util.setValuesIntoKeyTableAndPreferences. Name and
 * email edits are sent as asynchronous requests whose results come back as broadcasts to
 * ResultReceiver, which updates the labels and closes the progress dialog; the receiver stays
 * registered until onDestroy.
 */
package selnevik.vms.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.pocketchange.android.PocketChange;

import selnevik.vms.R;
import selnevik.vms.constants.VMSConstants;
import selnevik.vms.core.ApplicationStartPoint;
import selnevik.vms.facebook.VideoToFB;
import selnevik.vms.log.LogUploader;
import selnevik.vms.provider.ContentProviderManager;
import selnevik.vms.provider.HandleOutboxData;
import selnevik.vms.provider.Provider;
import selnevik.vms.structs.AccountsList;
import selnevik.vms.structs.AllScreensHeader;
import selnevik.vms.structs.NetworkStatus;
import selnevik.vms.structs.ReferenceId;
import selnevik.vms.structs.VMSCParsedResponse;
import selnevik.vms.structs.VMSCResponseStatus;
import selnevik.vms.twitter.ShareTwitter;
import selnevik.vms.twitter.TwitterUtils;
import selnevik.vms.util.UIUtil;
import selnevik.vms.util.Util;

import java.io.File;

/**
 * Acts as the click listener for every settings control and passes itself as the final argument
 * when showing progress dialogs; onCancel closes the screen with result code 1111.
 */
public class SettingsActivity extends Activity implements OnClickListener, OnCancelListener {

	private final static String TAG = SettingsActivity.class.getName();
	
	ToggleButton toggleGps,toggleCompression,toggleHdVideo,toggleWifi,toggleFB,toggleTwitter;
	TextView txtName,txtEmail,txtRateApp,txtPocketChange;
	ImageView imgWifi,imgManageSpace;
	Button btnName,btnEmail;
	private AlertDialog alert;
	RelativeLayout manageSpaceLayout;
	
	/**
	 * Marks which field the shared edit dialog is editing; the tag is stored on the OK button and
	 * compared case-insensitively when it is clicked.
	 */
	private final String NameTAG = "_Name_";
	private final String EmailTAG = "_Email_";
	/**
	 * Holds the one edit dialog that is currently open; editButtonClicked replaces it and
	 * removeDialog clears it.
	 */
	private Dialog dialog;
	/**
	 * Created and registered only once, through the null check in registerDataReceiver, and
	 * unregistered in onDestroy.
	 */
	private ResultReceiver mReceiver;
	
	/**
	 * Comes from the "reference_id" intent extra and stays null if that extra is missing; it is
	 * passed to the footer, the account lookup, ManageSpaceActivity and the auth id lookup used
	 * for email changes.
	 */
	private ReferenceId mReferenceId = null;
	AccountsList accList = null;
	VideoToFB videoFB = null;
	/**
	 * Set only when exactly one account is found; ResultReceiver overwrites them after a
	 * successful update.
	 */
	String nickname = null,email = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.settings_screen);
        // Must run before the footer and account lookup below, because both read mReferenceId.
        getDataFromIntent();
        
        //Setting up header 
  		AllScreensHeader header = (AllScreensHeader) findViewById(R.id.all_screens_header);
  		TextView textView = (TextView) header.findViewById(R.id.header_textview);
  		textView.setText(getString(R.string.menuButtonGeneralSettings));
  		
  		TabViewFooter mTabViewFooter = (TabViewFooter) findViewById(R.id.tab_view);
  		mTabViewFooter.setReferenceId(mReferenceId);
  		// SetTabNumberForActivity (1 means 1st tab)
  		mTabViewFooter.setTabNumber(1);
  		
  		// Registered before any request can be sent, so the result broadcasts for name and email
  		// changes have a listener.
  		registerDataReceiver();
  		
  		accList = Util.getAccountsListFromProvider(this, mReferenceId);
  		// With zero accounts or more than one, nickname and email remain null.
  		if(accList != null && accList.getAccountList() != null && 1 == accList.getAccountList().size()){
  				nickname = accList.getAccountList().get(0).getNickname();
  				email = accList.getAccountList().get(0).getEmail_address();
  		}
  		
  		// Runs last because it builds the name and email labels from the values set just above.
  		initializeViews();
    }

	private void initializeViews() {
		
		// Created first because the Facebook toggle below reads its access token.
		videoFB = new VideoToFB(this);
		
		toggleGps = (ToggleButton) findViewById(R.id.setting_toggle_gps);
		toggleCompression = (ToggleButton) findViewById(R.id.setting_toggle_compression);
		toggleHdVideo = (ToggleButton) findViewById(R.id.setting_toggle_hd_video);
		toggleWifi = (ToggleButton) findViewById(R.id.setting_toggle_wifi);
		toggleFB = (ToggleButton) findViewById(R.id.setting_toggle_facebook);
		toggleTwitter = (ToggleButton) findViewById(R.id.setting_toggle_twitter);
		
		txtRateApp = (TextView) findViewById(R.id.setting_txt_rate_app);
		txtName = (TextView) findViewById(R.id.setting_txt_name);
		txtEmail = (TextView) findViewById(R.id.setting_txt_email);
		txtPocketChange = (TextView) findViewById(R.id.setting_txt_pocket_change);
		
		imgWifi = (ImageView) findViewById(R.id.setting_img_wifi);
		imgManageSpace = (ImageView) findViewById(R.id.setting_img_manage_space);
		
		btnName = (Button) findViewById(R.id.setting_btn_name); 
		btnEmail = (Button) findViewById(R.id.setting_btn_email); 
		manageSpaceLayout = (RelativeLayout) findViewById(R.id.setting_rel_manage_space);
		manageSpaceLayout.setOnClickListener(this);
		
		toggleGps.setOnClickListener(this);
		toggleCompression.setOnClickListener(this);
		toggleHdVideo.setOnClickListener(this);
		btnName.setOnClickListener(this);
		btnEmail.setOnClickListener(this);
		imgManageSpace.setOnClickListener(this);
		toggleWifi.setOnClickListener(this);
		toggleFB.setOnClickListener(this);
		toggleTwitter.setOnClickListener(this);
		txtRateApp.setOnClickListener(this);
		txtPocketChange.setOnClickListener(this);
		
		// get Values from Preferences.
		toggleGps.setChecked(Util.isGPSLocationUseAllowed(this));
		toggleCompression.setChecked(Util.isFFMpegCompressionEnabled(this));
		toggleHdVideo.setChecked(Util.isHDVideoEnabled(this));
		
		// check  facebook authenticated
		toggleFB.setChecked(videoFB.getFacebookAccessToken() != null);
		// check twitter authenticated
		toggleTwitter.setChecked(TwitterUtils.isAuthenticatedDirect(PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this)));
		
		txtName.setText(getString(R.string.name) + " : "+ nickname);
		txtEmail.setText(getString(R.string.email) + " : "+ email);
		
		// The value is stored as a string, and Boolean.parseBoolean returns true only for "true"
		// in any case; null, "" or "yes" all give false, so a missing entry means Wi-Fi-only
		// upload is off.
		boolean isChecked = Boolean.parseBoolean(ContentProviderManager.getValueFromKeyValueTable(this,"wifiUploadOnly"));
		toggleWifi.setChecked(isChecked);
		// The icon follows the toggle state, using the same two drawables that toggleWifiClicked
		// switches between.
		imgWifi.setImageResource(isChecked? R.drawable.wifi:R.drawable.wifi1);
		// The Pocket Change row and its divider are shown only when that promotional service is
		// enabled; otherwise they keep their layout visibility.
		if(ContentProviderManager.getPromotionalServiceStatus(this, "PocketChange")) {
			findViewById(R.id.setting_rel_pocket_change).setVisibility(View.VISIBLE);
			findViewById(R.id.setting_divider11).setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Called on every onStart, so each return to this screen records another page view.
		Provider.addPageViewToGA(this, "Settings");
	}

	private void getDataFromIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			Parcelable parcel = intent.getParcelableExtra("reference_id");
			if (parcel != null)
				mReferenceId = (ReferenceId) parcel;
		}
	}
	
	/*
	 * Creates a dialog of custom view for editing User Name and Email Address
	 * with Edit Text
	 */
	private void editButtonClicked(String btnTag) {
		// Any earlier edit dialog is dismissed before a new one is built, so only one is open at a
		// time.
		dialog = UIUtil.dismissDialog(dialog);
		dialog = UIUtil.showFBShareCustomDialog(this);
		
		TextView dialogTitle = ((TextView) dialog.findViewById(R.id.alert_title));
		TextView dialogMessage = (TextView) dialog.findViewById(R.id.dialogMessage);
		final EditText dialogEdit = (EditText) dialog.findViewById(R.id.fb_title);
		// The share dialog layout is reused with its message hidden; its text field holds the
		// value being edited.
		dialogMessage.setVisibility(View.GONE);
		Button okButton = ((Button) dialog.findViewById(R.id.share_facebook));
		Button cancelButton = ((Button) dialog.findViewById(R.id.cancelButton));
		
		if (btnTag.equalsIgnoreCase(NameTAG)) {
			dialogTitle.setText(getString(R.string.name));
			// The tag on the OK button is how the click listener below knows whether to update the
			// name or the email.
			okButton.setTag(NameTAG);
			dialogEdit.setText(nickname);
		} else if(btnTag.equalsIgnoreCase(EmailTAG)){
			dialogTitle.setText(getString(R.string.email));
			dialogEdit.setText(email);
			okButton.setTag(EmailTAG);
		}
		okButton.setText(getString(R.string.update));
		cancelButton.setText(getString(R.string.buttonCancel));
		cancelButton.setVisibility(View.VISIBLE);
		
		okButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the text is read; the EditText still keeps its
				// content after dismissal.
				removeDialog();
				String text = dialogEdit.getText().toString();
				if (text != null) {
					if (((String) v.getTag()).equalsIgnoreCase(NameTAG)) {
						// Trimmed input is compared case-insensitively with the current value: if
						// nickname is "Sam", entering " sam " sends no request.
						if (!text.trim().equalsIgnoreCase(nickname)) {
							sendRequestToProviderForSetUserInfo(text.trim());
						}
					}else if(((String) v.getTag()).equalsIgnoreCase(EmailTAG)){
						if (!text.trim().equalsIgnoreCase(email)) {
							// An invalid email only shows a toast and sends nothing, so the label
							// keeps its old value.
							if(Util.isValidEmailAddress(text.trim())){
							callSetEmailAddress(text.trim());
							}else{
								UIUtil.showToast(SettingsActivity.this, getString(R.string.invalidEmailAddress), Toast.LENGTH_LONG);
							}
						}
					}
				}
			}
		});
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager inputManager = (InputMethodManager) SettingsActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden only on this cancel path; the OK path does not hide it.
				inputManager.hideSoftInputFromWindow(dialogEdit.getWindowToken(), 0);
				SettingsActivity.this.removeDialog();
			}
		});
		dialog.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
				boolean handled = false;
				// The parameter shadows the field, so back only dismisses the dialog; the field
				// keeps it until removeDialog or the next editButtonClicked call.
				if (keyCode == KeyEvent.KEYCODE_BACK) { // on back key pressed.
					dialog.dismiss();
					handled = true;
				}
				return handled;
			}
		});
		dialog.show();
	}
	
	private void registerDataReceiver() {
		// Guards against registering the same receiver twice.
		if(mReceiver == null){
			mReceiver = new ResultReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("filter.setEmailAdrress");
			filter.addAction("filter.set.user.info");
			filter.addAction("filter.facebookLoginSuccess");
			filter.addAction("filter.facebookLogoutSuccess");
			filter.addAction("filterTwitterLoginSuccess");
			filter.addAction("filterTwitterLogoutSuccess");
			if (ApplicationStartPoint.isSharing()) {
				filter.addAction("filterTumblrLoginSuccess");
				filter.addAction("filterTumblrLogoutSuccess");
				filter.addAction("filterLinkedInLoginSuccess");
			}
			// A broadcast with this action closes the screen through finish in ResultReceiver.
			filter.addAction("filter.killYourselfNow");
		    registerReceiver(mReceiver, filter);
		}
	}

	/**
	 * Inner class, so it can update this activity's toggles and labels directly; it dispatches on
	 * the intent action with case-insensitive comparisons.
	 */
	public class ResultReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equalsIgnoreCase("filterTwitterLoginSuccess")){
				// The toggle is set only here, after a success broadcast, because the click
				// handler restores the toggle's previous state.
				toggleTwitter.setChecked(true);
				UIUtil.showToast(SettingsActivity.this, getString(R.string.facebookLogInSuccessfull));
			}else if (intent.getAction().equalsIgnoreCase("filterTwitterLogoutSuccess")) {
				toggleTwitter.setChecked(false);
				UIUtil.showToast(SettingsActivity.this, getString(R.string.facebookLogoutSuccessfull));
			}else if(intent.getAction().equalsIgnoreCase("filter.facebookLoginSuccess")){
				toggleFB.setChecked(true);
				UIUtil.showToast(SettingsActivity.this, getString(R.string.facebookLogInSuccessfull));
			}else if (intent.getAction().equalsIgnoreCase("filter.facebookLogoutSuccess")) {
				toggleFB.setChecked(false);
				UIUtil.showToast(SettingsActivity.this, getString(R.string.facebookLogoutSuccessfull));
			}else if(intent.getAction().equalsIgnoreCase("filter.setEmailAdrress")){
				VMSCParsedResponse vpr = intent.getExtras().getParcelable("resultMetaData");
				// Success requires both the SUCCESS response code and the NO_ERROR error code; any
				// other result, including a missing extra, shows the sync-failure toast.
				if(vpr != null && VMSCResponseStatus.SUCCESS == vpr.getResponseCode() && NetworkStatus.NO_ERROR == vpr.getErrorCode()){
					if(vpr.getReqId().getParentId() != null && vpr.getReqId().getParentId().getId() != null){
						// The new address is read back from the parent of the request's reference
						// id, which callSetEmailAddress built as "id.setEmailAddress" → email →
						// auth id.
						email = vpr.getReqId().getParentId().getId();
						txtEmail.setText(getString(R.string.email) + " : "+ email);
					}
				}else{
					UIUtil.showToast(SettingsActivity.this, getString(R.string.unable_to_sync), Toast.LENGTH_LONG);
				}
				// The progress dialog opened in callSetEmailAddress is closed whatever the
				// outcome.
				UIUtil.cancelProgressDialog(SettingsActivity.this);
			}else if(intent.getAction().equalsIgnoreCase("filter.set.user.info")){
				VMSCParsedResponse vpr = intent.getExtras().getParcelable("resultMetaData");
				if(vpr != null && VMSCResponseStatus.SUCCESS == vpr.getResponseCode() && NetworkStatus.NO_ERROR == vpr.getErrorCode()){
					if(vpr.getReqId().getParentId() != null && vpr.getReqId().getParentId().getId() != null){
						// Like the email branch, the new name is taken from the parent of the
						// request's reference id.
						nickname = vpr.getReqId().getParentId().getId();
						txtName.setText(getString(R.string.name) + " : "+ nickname);
					}
				}else if(vpr != null && VMSCResponseStatus.INTERNAL_ERROR == vpr.getResponseCode()){
					UIUtil.showToast(SettingsActivity.this, getString(R.string.error_in_setuserinfo), Toast.LENGTH_LONG);
				}else{
					UIUtil.showToast(SettingsActivity.this, getString(R.string.unable_to_sync), Toast.LENGTH_LONG);
				}
				// Closes the progress dialog opened in sendRequestToProviderForSetUserInfo.
				UIUtil.cancelProgressDialog(SettingsActivity.this);
			}else if(intent.getAction().equalsIgnoreCase("filter.killYourselfNow")){
				finish();
			}
		}
	}
	
	private void sendRequestToProviderForSetUserInfo(String name) {
		// The progress dialog stays open until ResultReceiver handles the "filter.set.user.info"
		// result.
		UIUtil.showProgressDialog(SettingsActivity.this, "", SettingsActivity.this.getString(R.string.list_loading), true, this);
		Util.callForSetUserInfo(this, name);
	}
	
	private void callSetEmailAddress(String email) {
		UIUtil.showProgressDialog(SettingsActivity.this, "", SettingsActivity.this.getString(R.string.list_loading), true, this);
		String authID = null;
		try{
			// The auth id is URL-encoded as UTF-8; any Throwable during lookup or encoding leaves
			// authID null.
			authID = Util.checkAndEncode(Util.getAuthIdFromReferenceId(mReferenceId),"UTF-8");
		}catch(Throwable e){
			LogUploader.addLog(TAG, e);
			UIUtil.cancelProgressDialog(SettingsActivity.this);
		}
		// When the auth id cannot be got or encoded, the error is logged, the progress dialog is
		// closed and no request is sent.
		if(authID != null){
			// A form-encoded body made of the account id constant, the encoded auth id and the
			// encoded new email.
			String postBody = "AccountId="+VMSConstants.ACCOUNT_ID+"&UserAccountId="+authID+"&EmailAddress="+Util.checkAndEncode(email, "");
			// The new email is kept as the parent of the request id so the result handler can read
			// it back without any other state.
			ReferenceId refID = new ReferenceId("id.setEmailAddress", new ReferenceId(email,new ReferenceId(Util.getAuthIdFromReferenceId(mReferenceId),null)));
			// The result action must match the one registered in registerDataReceiver exactly,
			// because IntentFilter matches actions case-sensitively even though onReceive compares
			// them ignoring case.
			Util.commonFunctionToCreateVMSCRequest(SettingsActivity.this, refID, "/SetEmailAddress", "filter.setEmailAdrress", null, postBody);
		}
	}
	
	/**
	 * Does nothing when no dialog is held; otherwise dismisses it if it is still showing and drops
	 * the reference.
	 */
	private void removeDialog(){
		if(dialog != null) {
			if(dialog.isShowing())
				dialog.dismiss();
			dialog = null;
		}
	}
	

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.setting_btn_name:
			editButtonClicked(NameTAG);
			break;
		case R.id.setting_btn_email:
			editButtonClicked(EmailTAG);
			break;
		case R.id.cancelButton:
			removeDialog();
			break;
		case R.id.setting_img_manage_space:
		// Tapping the icon or anywhere on its row both open the manage-space screen.
		case R.id.setting_rel_manage_space:
			TxtManageSpaceClicked();
			break;
		case R.id.setting_toggle_gps:
			// The ToggleButton has already flipped when onClick runs, so isChecked is the state
			// the user asked for.
			toggleGPSClicked(((ToggleButton) v).isChecked());
			break;
		case R.id.setting_toggle_compression:
			toggleCompressionClicked(((ToggleButton) v).isChecked());
			break;
		case R.id.setting_toggle_hd_video:
			toggleHDVideoClicked(((ToggleButton) v).isChecked());
			break;
		case R.id.setting_toggle_wifi:
			toggleWifiClicked(((ToggleButton) v).isChecked());
			break;
		case R.id.setting_txt_rate_app:
			TxtRateAppClicked();
			break;
		case R.id.setting_toggle_facebook:
			toggleFacebookClicked(((ToggleButton) v).isChecked());
			break;
		case R.id.setting_toggle_twitter:
			toggleTwitterClicked(((ToggleButton) v).isChecked());
			break;
		case R.id.setting_txt_pocket_change:
			PocketChange.openShop();
			break;
		}
	}
	
	private void TxtRateAppClicked() {
		// Shows the prompt offering the user to rate the app.
		AppRate ar = new AppRate(SettingsActivity.this);
		// Shows the prompt offering the user to rate the app.
		ar.init(true);
	}

	private void toggleTwitterClicked(boolean isChecked) {
		// Puts the toggle back to its state before the click; for example, tapping an unchecked
		// toggle gives isChecked true, this line unchecks it again, and it becomes checked only
		// when "filterTwitterLoginSuccess" arrives.
		toggleTwitter.setChecked(!toggleTwitter.isChecked());
		if(isChecked){
			Provider.addEventToGA(this, "UI_Interaction", "TwitterLogin", "Settings");
			// With no connection an error dialog is shown, no login starts, and the toggle stays
			// unchecked.
			if(!Util.isInternetConnectionAvaliable(this,false)){
				UIUtil.handleErrorDialogs(this, NetworkStatus.NO_INTERNET_CONNECTION, false);
			}else{
				final Intent intent = new Intent(SettingsActivity.this,ShareTwitter.class);
				intent.putExtra("requestMetaData","");
				startActivity(intent);
			}
		}else{
			Provider.addEventToGA(this, "UI_Interaction", "TwitterLogout", "Settings");
			TwitterUtils.clearCredentials(this);
		}
	}

	private void toggleFacebookClicked(boolean isChecked) {
		// Same restore-then-wait pattern as Twitter; the "filter.facebookLoginSuccess" and
		// "filter.facebookLogoutSuccess" broadcasts set the final state.
		toggleFB.setChecked(!toggleFB.isChecked());
		if(isChecked){
			Provider.addEventToGA(this, "UI_Interaction", "FacebookLogin", "Settings");
			if(!Util.isInternetConnectionAvaliable(this,false)){
				UIUtil.handleErrorDialogs(this, NetworkStatus.NO_INTERNET_CONNECTION, false);
			}else{
				videoFB.getAuthentication();
			}
		}else{
			Provider.addEventToGA(this, "UI_Interaction", "FacebookLogout", "Settings");
			videoFB.facebookLogoutWithDialog();
		}
	}

	private void toggleWifiClicked(boolean isChecked) {
		if (isChecked) {
			// The icon and the stored value change together; only turning the restriction off also
			// calls HandleOutboxData.resetAndRetryFailedUploads.
			Util.setValuesIntoKeyTableAndPreferences(this,"wifiUploadOnly", String.valueOf(true));
			imgWifi.setImageResource(R.drawable.wifi);
		}else {
			Util.setValuesIntoKeyTableAndPreferences(this,"wifiUploadOnly", String.valueOf(false));
			imgWifi.setImageResource(R.drawable.wifi1);
			HandleOutboxData.resetAndRetryFailedUploads(this,-1);
		}
	}
	
	private void TxtManageSpaceClicked() {
		Intent secondIntent = new Intent(this, ManageSpaceActivity.class);
		secondIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		secondIntent.putExtra("isFromApplicationSettings", true);
		// Passes the same reference id on and starts the activity with request code 10017 and no
		// transition animation.
		secondIntent.putExtra("reference_id", mReferenceId);
		startActivityForResult(secondIntent,10017);
		
	}

	private void toggleHDVideoClicked(boolean isChecked) {
		// The thumbnail directory is deleted on every change, whichever way the toggle moves,
		// before the new setting is saved.
		File thumb = Util.getThumbDir(this);
		Util.DeleteDirRecursive(thumb);
		if(isChecked){
			Util.setValuesIntoKeyTableAndPreferences(this, "keyHDVideo", String.valueOf(true));
			Provider.addEventToGA(this, "UI_Interaction", "HD_VIDEO_ENABLED", "Settings");
		}else{
			Util.setValuesIntoKeyTableAndPreferences(this, "keyHDVideo", String.valueOf(false));
			Provider.addEventToGA(this, "UI_Interaction", "HD_VIDEO_DISABLED", "Settings");
		}
	}

	private void toggleCompressionClicked(boolean isChecked) {
		if(isChecked){
			// The value is saved as the string "true" or "false", which initializeViews reads back
			// through Util.isFFMpegCompressionEnabled.
			Util.setValuesIntoKeyTableAndPreferences(this, "compressionState", String.valueOf(true));
			Provider.addEventToGA(this, "UI_Interaction", "Conversion_ON", "Settings");
		}else{
			Util.setValuesIntoKeyTableAndPreferences(this, "compressionState", String.valueOf(false));
			Provider.addEventToGA(this, "UI_Interaction", "Conversion_OFF", "Settings");
		}
	}

	private void toggleGPSClicked(boolean isChecked) {
		if(isChecked){
			// Saved under "gpsState"; initializeViews gets the toggle's starting state from
			// Util.isGPSLocationUseAllowed.
			Util.setValuesIntoKeyTableAndPreferences(this, "gpsState", String.valueOf(true));
			Provider.addEventToGA(this, "UI_Interaction", "GPS_ON", "Settings");
		}else{
			Util.setValuesIntoKeyTableAndPreferences(this, "gpsState", String.valueOf(false));
			Provider.addEventToGA(this, "UI_Interaction", "GPS_OFF", "Settings");
		}
	}

	private void facebookStatus(final VideoToFB videoFB, final ToggleButton toggle){
		// With a valid session, the user must confirm before logging out, and "No" re-checks the
		// toggle; without a session, login starts at once.
		if(videoFB.isFacebookSessionValid()){
			new Builder(this)
				.setTitle(getString(R.string.facebookLogout))
				.setMessage(getString(R.string.facebookLogoutWarning))
				.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						videoFB.facebookLogoutWithDialog();
					}
				})
				.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						toggle.setChecked(true);
					}
				})
				.create().show();
		}else{
			videoFB.getAuthentication();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
        // Dialogs are dismissed before the window goes away, and the receiver is unregistered so
        // no broadcast reaches a destroyed activity.
        if (alert != null) {
            if (alert.isShowing()) {
                alert.dismiss();
            }
            alert = null;
        }
        removeDialog();
        if(mReceiver != null){
        	unregisterReceiver(mReceiver);
        }
        UIUtil.cancelAllVisibleDialogs(SettingsActivity.this);
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen with no transition animation and still passes the event on to
        // the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	finish();
        	overridePendingTransition(0, 0);
        }
        return super.onKeyDown(keyCode, event);
    }

	@Override
	public void onCancel(DialogInterface di) {
		// Reports result code 1111 to the caller before closing with no animation.
		setResult(1111);
		finish();
		overridePendingTransition(0, 0);
	}
}
