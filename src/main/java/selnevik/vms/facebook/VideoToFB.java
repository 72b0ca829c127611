/*
 * Wraps one Facebook session for an activity and uses it for login, logout, wall posts, friend
 * lookups and sharing through the app's own server. Each instance owns its own Facebook object and
 * an AsyncFacebookRunner built on it, and the posting and fetching methods check that session
 * first, showing a login-needed toast when it is not valid. Results arrive in listener callbacks.
 * UI work from those callbacks is posted to a main-looper Handler, while outcomes that other
 * screens react to are sent as broadcasts. Most error callbacks and completions end in
 * unableToPostOnFB, which cancels the progress dialog.
 */
package selnevik.vms.facebook;

import JsonParsing.JsonParser;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import selnevik.vms.R;
import selnevik.vms.constants.VMSConstants;
import selnevik.vms.log.LogUploader;
import selnevik.vms.provider.HandleOutboxData;
import selnevik.vms.structs.ReferenceId;
import selnevik.vms.ui.InvitePageActivity;
import selnevik.vms.util.UIUtil;
import selnevik.vms.util.Util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class VideoToFB implements DialogInterface.OnCancelListener {

	public static final String TAG = VideoToFB.class.getName();

	//datamembers
	private Activity activity;
	/**
	 * Bound to the main looper in the constructor so runnables posted from callback threads touch
	 * dialogs and toasts on the UI thread.
	 */
	private Handler mHandle = null;

	// The rest are the facebook members.
	private Facebook mFacebook = new Facebook(VMSConstants.FACEBOOK_APP_ID);
	/**
	 * Built on mFacebook, so requests sent through it use whatever session that object holds after
	 * authorize.
	 */
	private AsyncFacebookRunner mAsyncFacebookRunner = new AsyncFacebookRunner(
			mFacebook);
	
	//Constructor
	public VideoToFB(Activity context) {
		this.activity = context;
		this.mHandle = new Handler(Looper.getMainLooper());
	}
	
	/**
	 * Shows a progress dialog that every outcome cancels; onComplete then broadcasts logout success.
	 */
	public void facebookLogoutWithDialog() {
		UIUtil.showProgressDialog(activity, "", "",true,null);
		mAsyncFacebookRunner.logout(activity,
				new AsyncFacebookRunner.RequestListener() {

					@Override
					public void onMalformedURLException(
							MalformedURLException e, Object state) {unableToPostOnFB(""+e);}

					@Override
					public void onIOException(IOException e, Object state) {unableToPostOnFB(""+e);}

					@Override
					public void onFileNotFoundException(
							FileNotFoundException e, Object state) {unableToPostOnFB(""+e);}

					@Override
					public void onFacebookError(FacebookError e,
							Object state) {
						unableToPostOnFB(""+e);
					}

					@Override
					public void onComplete(String response, Object state) {
						UIUtil.cancelProgressDialog(activity);
						Intent i = new Intent();
						i.setAction("filter.facebookLogoutSuccess");
						activity.sendBroadcast(i,VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR);
					}
				});
	}

	/**
	 * Logs out without a dialog; every failure is ignored silently and only a completed logout
	 * produces the same success broadcast as facebookLogoutWithDialog.
	 */
	public void facebookLogout() {
		mAsyncFacebookRunner.logout(activity,
				new AsyncFacebookRunner.RequestListener() {

					@Override
					public void onMalformedURLException(
							MalformedURLException e, Object state) {}

					@Override
					public void onIOException(IOException e, Object state) {}

					@Override
					public void onFileNotFoundException(
							FileNotFoundException e, Object state) {}

					@Override
					public void onFacebookError(FacebookError e,
							Object state) {}

					@Override
					public void onComplete(String response, Object state) {
						Intent i = new Intent();
						i.setAction("filter.facebookLogoutSuccess");
						activity.sendBroadcast(i,VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR);
					}
				});
	}

	/**
	 * Starts login only when no valid session exists; with one already present it returns without
	 * any callback or toast. Only the single-argument onComplete acts: the success toast is posted
	 * to the main thread, while the login-success broadcast is sent straight from the callback.
	 * Errors and cancellation do nothing.
	 */
	public void getAuthentication() {
		if (!mFacebook.isSessionValid()) {
			mFacebook.authorize(activity, Constants.PERMISSIONS, -1,
					new Facebook.DialogListener() {
						@Override
						public void onFacebookError(FacebookError e) {
						}

						@Override
						public void onError(DialogError e) {
						}

						@Override
						public void onComplete(Bundle values) {
							mHandle.post(new Runnable() {

								@Override
								public void run() {
									UIUtil.showToast(
											activity,
											activity.getString(R.string.facebookLogInSuccessfull),
											Toast.LENGTH_SHORT);
								}
							});

							Intent i = new Intent();
							i.setAction("filter.facebookLoginSuccess");
							activity.sendBroadcast(i,VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR);
						}

						@Override
						public void onCancel() {
						}

						@Override
						public void onComplete(Bundle values, int lvPosition) {
							
						}
					});
		}
	}

	/**
	 * Same login flow as getAuthentication, plus an optional retry of failed outbox uploads once
	 * login completes; if the session is already valid nothing happens, including no retry.
	 */
	public void getAuthenticationAndRetryUpload(final boolean sendUploadRetry) {
		if (!mFacebook.isSessionValid()) {
			mFacebook.authorize(activity, Constants.PERMISSIONS, -1,
					new Facebook.DialogListener() {
						@Override
						public void onFacebookError(FacebookError e) {}

						@Override
						public void onError(DialogError e) {}

						@Override
						public void onComplete(Bundle values) {
							mHandle.post(new Runnable() {

								@Override
								public void run() {
									UIUtil.showToast(
											activity,
											activity.getString(R.string.facebookLogInSuccessfull),
											Toast.LENGTH_SHORT);
								}
							});
							Intent i = new Intent();
							i.setAction("filter.facebookLoginSuccess");
							activity.sendBroadcast(i,VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR);
							
							// The retry starts only on the successful-login path, after the login
							// broadcast has been sent.
							if(sendUploadRetry)
							{
								HandleOutboxData.resetAndRetryFailedUploads(activity,-1);
							}
						}

						@Override
						public void onCancel() {}

						@Override
						public void onComplete(Bundle values, int lvPosition) {
							
						}
					});
		}
	}
	
	/**
	 * Posts the dialog cancel to the main looper, so error callbacks and completions can call it
	 * from any thread.
	 */
	private void unableToPostOnFB(String response)
	{
		mHandle.post(new Runnable() {
			
			@Override
			public void run() {
				UIUtil.cancelProgressDialog(activity);
			}
		});
	}

	/**
	 * When a session already exists, it shows the already-logged-in toast and shares nothing. Only
	 * a fresh login goes on to shareLinkUsingVMSC, with every argument passed through unchanged.
	 */
	public void getAuthenticatonAndShare(final ReferenceId refId, final String filter, final String baseRefId, final String videoURL, final String thumbURL, final String title, final String description, final String domain, final String vmsId)
	{
		if (!mFacebook.isSessionValid()) {
			mFacebook.authorize(activity, Constants.PERMISSIONS, -1,
					new Facebook.DialogListener() {
						@Override
						public void onFacebookError(FacebookError e) {}

						@Override
						public void onError(DialogError e) {}

						@Override
						public void onComplete(Bundle values) {
							mHandle.post(new Runnable() {

								@Override
								public void run() {
									UIUtil.showToast(
											activity,
											activity.getString(R.string.facebookLogInSuccessfull));
									UIUtil.cancelProgressDialog(activity);
								}
							});
							
							UIUtil.showProgressDialog(activity, "", "",true,null);
							shareLinkUsingVMSC(refId, filter, baseRefId, videoURL, thumbURL, title, description, domain, vmsId);
						}

						@Override
						public void onCancel() {}

						@Override
						public void onComplete(Bundle values, int lvPosition) {
							
						}
					});
		} else {
			UIUtil.showToast(activity, activity.getString(R.string.facebookAlreadyLogin),1000);
		}
	}
	
	/**
	 * Posts the link on the user's Facebook wall.
	 */
	public void shareLink(String url, String thumbUrl, String title, String description) {
		// Each text argument is normalized: null becomes "" and anything else is trimmed. For
		// example, a url of "   " trims to "" and the method returns at the length check without
		// posting.
		try {
			if (url == null)
				url = "";
			else
				url = url.trim();

			if (thumbUrl == null)
				thumbUrl = "";
			else
				thumbUrl = thumbUrl.trim();

			if (title == null)
				title = "";
			else
				title = title.trim();

			if (description == null)
				description = "";
			else
				description = description.trim();

			if (url.length() == 0)
				return;

			if (!Util.isInternetConnectionAvaliable(activity, false)) {
				UIUtil.showToast(
						activity,
						activity.getString(R.string.check_internet_settings),
						Toast.LENGTH_SHORT);
			}

			if (mFacebook.isSessionValid()) {
				Bundle params = new Bundle();

				// An empty title is replaced by the contentTitle string, description is always
				// sent (empty when absent), and picture is added only for a non-empty thumbnail.
				if (title.length() > 0)
					params.putString("message", title);
				else
					params.putString("message",
							activity.getString(R.string.contentTitle));

				if (description.length() > 0)
					params.putString("description", description);
				else
					params.putString("description", "");

				if (thumbUrl.length() > 0)
					params.putString("picture", thumbUrl);

				params.putString("link", url);
				// Passing this as the cancel listener routes a user cancel to onCancel, and
				// ObjectInterfaceRequest cancels the same dialog on every outcome, success
				// included.
				UIUtil.showProgressDialog(activity, "", "",true,this);
				mAsyncFacebookRunner.request("me/feed",
						params, "POST", new ObjectInterfaceRequest(), null);
			} else {
				UIUtil.showToast(activity, activity.getString(R.string.facebookNeedToLogin),1000);
			}
		} catch (Throwable t) {
			LogUploader.addLog(TAG, t);
		}
	}
	
	/**
	 * Builds the share parameters and sends them to the server's Facebook share path.
	 */
	public void shareLinkUsingVMSC(final ReferenceId refnId, final String filter, final String baseRefId, String url, String thumbUrl, String title, String description, final String domain, final String vmsId) {
		try {
			if (title == null)
				title = "";
			else
				title = title.trim();

			if (description == null)
				description = "";
			else
				description = description.trim();

			if (!Util.isInternetConnectionAvaliable(activity, false)) {
				UIUtil.showToast(
						activity,
						activity.getString(R.string.check_internet_settings),
						Toast.LENGTH_SHORT);
			}

			if (mFacebook.isSessionValid()) {
				// Builds an ampersand-separated parameter string in a fixed order: AccountId,
				// UserAccountId, VMSId, Title, Comment, Domain, ShareParams. Title, description
				// and the token pair pass through Util.checkAndEncode, while vmsId and domain are
				// appended as given.
				StringBuilder sbFacebookParams = new StringBuilder("AccountId=");
				sbFacebookParams.append(VMSConstants.ACCOUNT_ID).append("&");
				sbFacebookParams.append("UserAccountId=").append(Util.checkAndEncodeAuthId(activity, refnId)).append("&");
				sbFacebookParams.append("VMSId=").append(vmsId).append("&");
				sbFacebookParams.append("Title=").append(Util.checkAndEncode(title, "")).append("&");
				sbFacebookParams.append("Comment=").append(Util.checkAndEncode(description, "")).append("&");
				sbFacebookParams.append("Domain=").append(domain).append("&");
				// The access token goes inside the ShareParams value as the pair token=<access
				// token>, so the server receives the session this instance obtained.
				sbFacebookParams.append("ShareParams=").append(Util.checkAndEncode("token=" + mFacebook.getAccessToken(),""));
				// Hands the finished string to the "/ShareOnFacebook" path along with the filter
				// and base reference id.
				Util.commonFunctionToCreateVMSCRequest(activity, refnId, "/ShareOnFacebook", filter, baseRefId, sbFacebookParams.toString());
			} else {
				 UIUtil.showToast(activity, activity.getString(R.string.facebookNeedToLogin),1000);
			}
		} catch (Throwable t) {
			LogUploader.addLog(TAG, t);
		}
	}
	
	/**
	 * Shares a link with the given title as the message.
	 */
	public static void shareLinkDirect(String url, String title, AsyncFacebookRunner.RequestListener callback) {
		try {
			// Uses its own new Facebook object rather than an instance's, so the session check
			// below applies to that fresh object; exceptions thrown before the request are logged,
			// not rethrown.
			Facebook mFacebook = new Facebook(VMSConstants.FACEBOOK_APP_ID);
			AsyncFacebookRunner mAsyncFacebookRunner = new AsyncFacebookRunner(
					mFacebook);
			mFacebook.setAccessExpires(0);
			if (mFacebook.isSessionValid()) {
				Bundle params = new Bundle();
				params.putString("message", title);
				params.putString("link", url);
				// Posts to me/links with only message and link. When the session check fails,
				// nothing is sent and callback is never invoked.
				mAsyncFacebookRunner.request("me/links",
						params, "POST", callback, null);
			}
		} catch (Throwable t) {
			LogUploader.addLog(TAG, t);
		}
	}

	/**
	 * 
	 * @return Returns the login-status of the Facebook.
	 */
	public boolean isFacebookSessionValid() {
		return mFacebook.isSessionValid();
	}

	/**
	 * 
	 * @return Returns the Facebook Access Token.
	 */
	public String getFacebookAccessToken() {
		return mFacebook.getAccessToken();
	}

	/**
	 * Listener for shareLink's me/feed post. As an inner class it reaches the enclosing activity
	 * and handler, and every outcome ends by cancelling the progress dialog.
	 */
	public class ObjectInterfaceRequest implements AsyncFacebookRunner.RequestListener {
		@Override
		public void onIOException(IOException e, Object state) {
			unableToPostOnFB(""+e);
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e, Object state) {
			unableToPostOnFB(""+e);
		}

		@Override
		public void onMalformedURLException(MalformedURLException e, Object state) {
			unableToPostOnFB(""+e);
		}

		@Override
		public void onFacebookError(FacebookError e, Object state) {
			unableToPostOnFB(""+e);
		}

		@Override
		public void onComplete(String response, Object state) {
			
			// Posted to the main handler, and unableToPostOnFB then posts again, so the cancel
			// runs on a later pass of the main loop.
			mHandle.post(new Runnable() {
				
				@Override
				public void run() {
					unableToPostOnFB(activity.getString(R.string.requestSent));
				}
			});
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		UIUtil.cancelProgressDialog(activity);
	}
	
	/**
	 * Listener for friend and wall requests. Errors cancel the dialog; success hands the response
	 * to the invite screen on the main thread.
	 */
	public class ObjectInterfaceRequestCompletion implements AsyncFacebookRunner.RequestListener {
		@Override
		public void onIOException(IOException e, Object state) {
			unableToPostOnFB(""+e);
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e, Object state) {
			unableToPostOnFB(""+e);
		}

		@Override
		public void onMalformedURLException(MalformedURLException e, Object state) {
			unableToPostOnFB(""+e);
		}

		@Override
		public void onFacebookError(FacebookError e, Object state) {
			unableToPostOnFB(""+e);
		}

		@Override
		public void onComplete(final String response, Object state) {
			mHandle.post(new Runnable() {
				
				@Override
				public void run() {
					// Responses are acted on only when the owning activity is an
					// InvitePageActivity; for any other activity a successful result is dropped.
					if(activity instanceof InvitePageActivity) {
						responseInviteScreen(response);
					} 
				}
			});
		}
	}

	/**
	 * A response without "{" produces no broadcast. Otherwise the parsed contacts go out as a
	 * parcelable list under "contacts" with FB_RECEIVER_ACTION.
	 */
	private void responseInviteScreen(String response) {
		if (response.contains("{")) {
			JsonParser jsonParser = new JsonParser(response);
			jsonParser.parseJson();
			
			Intent friendsIntent = new Intent(VMSConstants.FB_RECEIVER_ACTION);
			friendsIntent.putParcelableArrayListExtra("contacts", jsonParser.getContactsData());
			activity.sendBroadcast(friendsIntent);
  		}
	}

	/**
	 * Fetches the details of the Facebook friends of this user.
	 * @return Returns false when there is no internet connection or an error occurs.
	 */
	public boolean getFriends() {
		// A true result also covers the invalid-session case, where only the login toast is shown
		// and no request is sent.
		try {
			if (!Util.isInternetConnectionAvaliable(activity, false)) {
				UIUtil.showToast(
						activity,
						activity.getString(R.string.check_internet_settings),
						Toast.LENGTH_SHORT);
				return false;
			}
			if (mFacebook.isSessionValid()) {
				Bundle params = new Bundle();
				mAsyncFacebookRunner.request(Facebook.fbGetFriendsUrl,
						params, "GET", new ObjectInterfaceRequestCompletion(),
						null);
			} else {
				UIUtil.showToast(activity,
						activity.getString(R.string.facebookNeedToLogin),Toast.LENGTH_SHORT);
			}
			return true;

		} catch (Throwable t) {
			LogUploader.addLog(TAG, t.getMessage());
		}
		return false;
	}
	/**
	 * Like getFriends, but it requests a fixed graph path and returns nothing. Results go through
	 * ObjectInterfaceRequestCompletion, so only an InvitePageActivity sees them.
	 */
	public void getDetailsOffriend(){
		try {
			if (!Util.isInternetConnectionAvaliable(activity, false)) {
				UIUtil.showToast(
						activity,
						activity.getString(R.string.check_internet_settings),
						Toast.LENGTH_SHORT);	
			}
			if (mFacebook.isSessionValid()) {
				Bundle params = new Bundle();
				mAsyncFacebookRunner.request("1000000001",
						params, "GET", new ObjectInterfaceRequestCompletion(),
						null);
			} else {
				UIUtil.showToast(activity,
						activity.getString(R.string.facebookNeedToLogin),Toast.LENGTH_SHORT);
			}

		} catch (Throwable t) {
			LogUploader.addLog(TAG, t.getMessage());
		}
	}
	
	/**
	 * Posts a message on the user's own wall when fbId is -1, otherwise on the friend's wall.
	 * @return Returns false when there is no internet connection or an error occurs.
	 */
	public boolean postOnWall(String message,long fbId){
		try {
			if (!Util.isInternetConnectionAvaliable(activity, false)) {
				UIUtil.showToast(
						activity,
						activity.getString(R.string.check_internet_settings),
						Toast.LENGTH_SHORT);
				return false;
			}
			if (mFacebook.isSessionValid()) {
				Bundle params = new Bundle();
				params.putString("message", message);
				// For example, fbId 12345 posts to "12345/feed", while -1 posts to "me/feed". Both
				// use the completion listener and return true, as does the invalid-session case.
				if(fbId==-1){
				mAsyncFacebookRunner.request(
						"me/feed", params, "POST",
						new ObjectInterfaceRequestCompletion(), null);
				
				}else{
				
					mAsyncFacebookRunner.request(
							fbId+"/feed", params, "POST",
							new ObjectInterfaceRequestCompletion(), null);
					
				}
			} else {
				UIUtil.showToast(activity,
						activity.getString(R.string.facebookNeedToLogin),Toast.LENGTH_SHORT);
			}

			return true;

		} catch (Throwable t) {
			LogUploader.addLog(TAG, t.getMessage());
			return false;
		}
	}
	
	/**
	 * Posts link on the Facebook Friend's Wall.
	 */
	public void shareLinkToFriend(String url, String thumbUrl, String title, String description,long fbID) {
		// Same normalization and parameter rules as shareLink, but it targets fbID/feed with
		// ObjectInterfaceRequestCompletion and shows no progress dialog.
		try {
			if (url == null)
				url = "";
			else
				url = url.trim();

			if (thumbUrl == null)
				thumbUrl = "";
			else
				thumbUrl = thumbUrl.trim();

			if (title == null)
				title = "";
			else
				title = title.trim();

			if (description == null)
				description = "";
			else
				description = description.trim();

			if (url.length() == 0)
				return;

			if (!Util.isInternetConnectionAvaliable(activity, false)) {
				UIUtil.showToast(
						activity,
						activity.getString(R.string.check_internet_settings),
						Toast.LENGTH_SHORT);
			}

			if (mFacebook.isSessionValid()) {
				Bundle params = new Bundle();

				if (title.length() > 0)
					params.putString("message", title);
				else
					params.putString("message",
							activity.getString(R.string.contentTitle));

				if (description.length() > 0)
					params.putString("description", description);
				else
					params.putString("description", "");

				if (thumbUrl.length() > 0)
					params.putString("picture", thumbUrl);

				params.putString("link", url);
				
				mAsyncFacebookRunner.request(fbID+"/feed", params, "POST",
								new ObjectInterfaceRequestCompletion(), null);
			} else {
				UIUtil.showToast(activity,
						activity.getString(R.string.facebookNeedToLogin),
						1000);
			}
		} catch (Throwable t) {
			LogUploader.addLog(TAG, t);
		}
	}

	/**
	 * Opens the feed dialog to post the link on the Facebook Friend's Wall.
	 */
	public void postOnFriendWall(Context context, String url, String thumbUrl, String title, String description,long fbID, final int lvPosition) {
		try {
			if (url == null)
				url = "";
			else
				url = url.trim();

			if (thumbUrl == null)
				thumbUrl = "";
			else
				thumbUrl = thumbUrl.trim();

			if (title == null)
				title = "";
			else
				title = title.trim();

			if (description == null)
				description = "";
			else
				description = description.trim();

			if (url.length() == 0)
				return;

			if (!Util.isInternetConnectionAvaliable(activity, false)) {
				UIUtil.showToast(
						activity,
						activity.getString(R.string.check_internet_settings),
						Toast.LENGTH_SHORT);
			}

			// Opens the feed dialog on the passed context instead of sending a Graph request. The
			// friend id goes in "to" and the title goes under "caption" rather than "message".
			if (mFacebook != null && mFacebook.isSessionValid()) {
				Bundle params = new Bundle();

				params.putString("to", String.valueOf(fbID));

				if (title.length() > 0)
					params.putString("caption", title);
				else
					params.putString("caption",
							activity.getString(R.string.contentTitle));

				if (description.length() > 0)
					params.putString("description", description);
				else
					params.putString("description", "");
					
				if (thumbUrl.length() > 0)
					params.putString("picture", thumbUrl);

				params.putString("link", url);

				// The lvPosition handed to the dialog comes back in the two-argument onComplete,
				// which cancels the dialog and broadcasts it as "lvPosition" so the caller can
				// tell which list row succeeded. The single-argument onComplete, Facebook errors
				// and cancel do nothing, and onError only cancels the dialog.
				mFacebook.dialog(context, "feed", params, new Facebook.DialogListener() {
					public void onComplete(Bundle values) {
					}

					public void onFacebookError(FacebookError error) {
					}

					public void onError(DialogError e) {
						mHandle.post(new Runnable() {
							
							@Override
							public void run() {
								unableToPostOnFB(activity.getString(R.string.check_internet_settings));
							}
						});
					}

					public void onCancel() {
					}

					@Override
					public void onComplete(Bundle values, int lvPosition) {
						mHandle.post(new Runnable() {
							
							@Override
							public void run() {
								unableToPostOnFB(activity.getString(R.string.fbinvitecompleted));
							}
						});
						
						Intent i = new Intent();
						i.putExtra("lvPosition",lvPosition);
						i.setAction("filter.shareOnFriendWallSuccess");
						activity.sendBroadcast(i,VMSConstants.APP_REQUIRED_PERMISSION_FOR_BCSR);
					}
				}, lvPosition);
			} else {
				UIUtil.showToast(activity,
						activity.getString(R.string.facebookNeedToLogin),
						1000);
			}
		} catch (Throwable t) {
			LogUploader.addLog(TAG, t);
		}
	}
}
