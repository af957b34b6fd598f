/*
 * Manages a GCM registration id stored in SharedPreferences together with the app versionCode it
 * was issued under. getRegistrationId returns the stored id only while that versionCode still
 * matches, and an empty string tells the caller to run registerInBackground. registerInBackground
 * gets a new id from GoogleCloudMessaging off the main thread and saves it with the current
 * versionCode. checkPlayServices reports whether Google Play services are usable and may show a
 * resolution dialog.
 */
package com.PelmeRa.firebase;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class GCMRegister {
	public static GoogleCloudMessaging gcm;
	static final String TAG = "GCMDemo";

	public static String SENDER_ID = "YOUR_GCM_SENDER_ID";

	public static final String EXTRA_MESSAGE = "message";
	public static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";

	TextView mDisplay;

	public static String regid;
	public static Context context;
	public static AtomicInteger msgId = new AtomicInteger();
	SharedPreferences prefs;

	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	/**
	 * For example, an id stored under versionCode 3 while the app is now at versionCode 4 yields
	 * an empty string, forcing re-registration.
	 */
	public static String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGCMPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.isEmpty()) {
			return "";
		}
		// The MIN_VALUE default makes a missing stored version compare unequal to any positive
		// versionCode.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,
				Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			return "";
		}
		return registrationId;
	}

	/**
	 * The preferences file is named after the context's runtime class, so reading finds the id
	 * only when the same Context class was used for storing it.
	 */
	private static SharedPreferences getGCMPreferences(Context context) {
		return context.getSharedPreferences(context.getClass()
				.getSimpleName(), Context.MODE_PRIVATE);
	}

	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// Not finding this app's own package is treated as unrecoverable and raised as an
			// unchecked exception.
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	public static void registerInBackground(final Context context) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(context);
					}

					// register performs network I/O, which is why it runs in doInBackground; an
					// IOException skips storeRegistrationId, so the previously saved id stays.
					regid = gcm.register(SENDER_ID);
					msg = "Device registered, registration ID=" + regid;

					sendRegistrationIdToBackend();

					storeRegistrationId(context, regid);
				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
			}
		}.execute(null, null, null);
	}

	private static void storeRegistrationId(Context context, String regId) {
		final SharedPreferences prefs = getGCMPreferences(context);
		int appVersion = getAppVersion(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.commit();
	}

	private static void sendRegistrationIdToBackend() {
	}

	public static boolean checkPlayServices(Context context) {
		try{ 
			GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
			int resultCode = availability.isGooglePlayServicesAvailable(context);
			if (resultCode != ConnectionResult.SUCCESS) {
				if (availability.isUserResolvableError(resultCode)) {
					// The cast requires context to be an Activity; any failure, including a
					// ClassCastException, lands in the catch and reports false.
					availability.getErrorDialog((Activity) context, resultCode,
							PLAY_SERVICES_RESOLUTION_REQUEST).show();
				}
				return false;
			}
			return true; 
		} catch(Exception e){
			return false;  
		}        
	}
}
