/*
 * Configures process-wide state when the Android application process starts and exposes it through
 * static getters. onCreate picks the sharing and analytics flags from the application mode, stores
 * the application context, starts ActiveService and marks the app initialized. It then logs device
 * details, copies ffmpeg assets on a background thread and records three start events for
 * analytics. The static fields are volatile so values written on the main thread during onCreate
 * are visible to other threads that read them later.
 */
package selnevik.vms.core;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import selnevik.vms.log.LogUploader;
import selnevik.vms.provider.ContentProviderManager;
import selnevik.vms.provider.Provider;
import selnevik.vms.structs.ApplicationMode;
import selnevik.vms.structs.ReferenceId;
import selnevik.vms.structs.VMSCRequestMode;
import selnevik.vms.util.Util;

public class ApplicationStartPoint extends Application{
	
	private final static String TAG = ApplicationStartPoint.class.getSimpleName();
	/**
	 * Null until onCreate assigns it, so getAppContext returns null if called before the
	 * application is created.
	 */
	private static volatile Context context = null;
	
	private static volatile ApplicationMode appMode = ApplicationMode.VMS;
	private static volatile boolean isSharing = false;
	private static volatile boolean isGAEnabled = true;
	private static volatile boolean isAppInitialized = false;

	public static Context getAppContext() {
        return context;
    }

	@Override
	public void onCreate() {
		super.onCreate();
		
		LogUploader.setDDMSDebug(false);
		LogUploader.setFileDebug(false);
		LogUploader.clearLogFile();
		
		// PORTWATCH and METROWATCH turn sharing off and analytics on, GLOBE turns sharing on and
		// analytics off, and every other mode turns both on.
		if(getAppMode() == ApplicationMode.PORTWATCH || getAppMode() == ApplicationMode.METROWATCH)
		{
			setSharing(false);
			setGAEnabled(true);
		}
		else if(getAppMode() == ApplicationMode.GLOBE)
		{
			setSharing(true);
			setGAEnabled(false);
		}
		else
		{
			setSharing(true);
			setGAEnabled(true);
		}
		
		// Must be set before initAndStartService and the asset thread, which both use this context.
		context = getApplicationContext();
		
		// The service is requested before the initialized flag is set, so a true isAppInitialized
		// means the start request has already been made.
		initAndStartService();
		setAppInitialized(true);
		LogUploader.addLog(TAG,"ApplicationStartPoint(OnCreate())");
		
		Util.setValuesIntoKeyTableAndPreferences(this,"selectedCamera","true");
		Util.isInternetConnectionAvaliable(this, true);
		
		StringBuilder devInfo = Util.getDeviceDetailedFormatedInfo(context,ApplicationStartPoint.class);
		LogUploader.addLog(TAG, devInfo.toString());
		
		// call to move ffmpeg library.
		try {
			// Copying the assets off the main thread keeps onCreate from blocking on file work;
			// the catch below covers only creating and starting the thread, not failures inside
			// run.
			final Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					Util.moveFFmpegLibraryAssets(getAppContext());
				}
			});

			t.start();
		} catch (Throwable t) {
			LogUploader.addLog(TAG, t);
		}		

		// Google Analytics.
		
		Provider.startGATracking(context);
		fillTemporaryDataIntoDB();
		
		// Events for each start of the application.
		Provider.addEventToGA(
				context,
				"UI_Interaction",
				"AppStartEvent_AppVersion_" + Util.getVersionName(context,ApplicationStartPoint.class),
				"AppStart");

		Provider.addEventToGA(
				context,
				"UI_Interaction",
				"AppStartEvent_HWVersion_" + Build.MANUFACTURER + " " + Build.MODEL,
				"AppStart");

		Provider.addEventToGA(
				context,
				"UI_Interaction",
				"AppStartEvent_OSVersion_" + Build.VERSION.SDK_INT,
				"AppStart");

		// The three start events are recorded whatever the flag says; only the dispatch is skipped
		// when analytics is disabled, as in GLOBE mode.
		if (ApplicationStartPoint.isGAEnabled()) {
			Provider.dispachGAData(context);
		}
	}
	
	public static boolean isSharing(){
		return isSharing;
	}
	
	private void setSharing(boolean isSharing){
		ApplicationStartPoint.isSharing = isSharing;
	}
	
	public static boolean isGAEnabled(){
		return isGAEnabled;
	}
	
	private void setGAEnabled(boolean isGAEnabled){
		ApplicationStartPoint.isGAEnabled = isGAEnabled;
	}
	
	public static ApplicationMode getAppMode(){
		return appMode;
	}

	private void initAndStartService() {
		Intent intentService = new Intent(context,ActiveService.class);
		context.startService(intentService);
	}

	// Insert the temporary data into the Database.
	private void fillTemporaryDataIntoDB() {
		// Sends a single content provider request under the install filter first, then hands the
		// context to ContentProviderManager to write preference data.
		Util.sendDataRequestToCP(context , new ReferenceId("id.gaeventinstall",null),"filter.gaeventinstall",VMSCRequestMode.NEW_SINGLE,2);
		ContentProviderManager cpManager = new ContentProviderManager();
		cpManager.writePreferencesDataInDBOnDBVersionChange(context);
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}
	
	/**
	 * Becomes true once onCreate has requested the service, and nothing in this class sets it back
	 * to false.
	 */
	public static boolean isAppInitialized(){
		return isAppInitialized;
	}

	private static void setAppInitialized(boolean isAppInitialized) {
		ApplicationStartPoint.isAppInitialized = isAppInitialized;
	}
}
