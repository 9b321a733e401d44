/*
 * Registers the device for GCM push messages and keeps the backend's token record in step with the
 * registration id. init checks Google Play services, then reads a cached id from
 * SharedPreferences. An empty result, meaning no id was stored or the app version changed,
 * triggers a background registration that syncs the new id and then stores it. A cached id is
 * synced right away. The sync creates a token record on the server when LocalData has no token id,
 * and otherwise updates the existing record.
 */
package com.torvotor.caivirtual.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.torvotor.caivirtual.data.CreateTokenData;
import com.torvotor.caivirtual.data.LocalData;
import com.torvotor.caivirtual.data.UpdateTokenData;
import com.torvotor.caivirtual.parse.GeneralParse;

import java.io.IOException;

public class GCMManager {

	private Activity activity;
	private GoogleCloudMessaging gcm;
	private String id;
	public final String PROPERTY_REG_ID = "registration_id";
	private final String PROPERTY_APP_VERSION = "appVersion";

	public GCMManager(Activity activity) {

		this.activity = activity;
	}

	public void init() {
		// Without usable Play services, init does nothing at all: no registration and no sync with
		// the server.
		if (checkPlayServices()) {

			gcm = GoogleCloudMessaging.getInstance(activity);

			// getId returns "" in two cases, nothing stored and a stored id from another app
			// version, and both lead to a fresh registration.
			id = getId();

			// Register an ID if it does not exist
			if (id.equals("")) {

				registerId();

			} else {

				// A valid cached id is sent to the server again on every init call, so the backend
				// record is refreshed each time.
				deviceRegisterData(id);
			}
		}
	}

	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(activity);
		if (resultCode != ConnectionResult.SUCCESS) {
			// Recoverable errors are neither logged nor shown to the user. Both kinds of error
			// simply return false.
			if (!GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				Log.i("PlayServices", "This device is not supported.");
			}
			return false;
		}
		return true;
	}

	public String getId() {
		SharedPreferences prefs = getGCMPreferences(activity);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.equals("")) {
			Log.i("GCM", "Registration not found.");
			return "";
		}
		// Check if app was updated; if so, it must clear the registration Id
		// since the existing Id is not guaranteed to work with the new
		// app version.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,
				Integer.MIN_VALUE);
		// registeredVersion falls back to Integer.MIN_VALUE when no version was saved. For
		// example, a stored 3 against a current 4 returns "" and forces re-registration.
		int currentVersion = getAppVersion(activity);
		if (registeredVersion != currentVersion) {
			Log.i("GCM", "App version changed.");
			return "";
		}
		return registrationId;
	}

	private SharedPreferences getGCMPreferences(Context context) {

		return activity.getSharedPreferences(Constants.NAME_USER_PREFERENCES,
				Context.MODE_PRIVATE);
	}

	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			// storeId saves this versionCode, and getId compares against it.
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	private void registerId() {

		// gcm.register is a blocking network call, so registration runs on an AsyncTask worker
		// rather than the main thread.
		new AsyncTask<Object, Object, Object>() {

			@Override
			protected Object doInBackground(Object... params) {
				String msg = "";
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(activity);
					}
					// This overwrites the shared id field from the worker thread.
					id = gcm.register(Constants.GOOGLE_NUMBER_PROJECT);

					msg = "Device registered, Id: " + id;

					// The sync runs before storeId. If register throws an IOException, neither
					// step runs, nothing is cached, and the next init tries to register again.
					deviceRegisterData(id);
					// Persist the regID - no need to register again.
					storeId(id);

				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
				}

				return msg;
			}

			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				// The outcome, either the id message or the error text, is logged on the main
				// thread after doInBackground returns.
				Log.e("GCM", result.toString());

			}
		}.execute(null, null, null);

	}

	/**
	 * Stores the registration Id and the app versionCode in the application's
	 * {@code SharedPreferences}.
	 * 
	 * @param id
	 *            registration Id
	 */
	private void storeId(String id) {
		final SharedPreferences prefs = getGCMPreferences(activity);
		int appVersion = getAppVersion(activity);
		Log.i("GCM", "Saving Id on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, id);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		// commit writes synchronously. Here it runs on the background thread.
		editor.commit();
	}
	
	private void deviceRegisterData(final String id) {

		// The sync is skipped when offline or when no user id is stored. Nothing is queued, but
		// the next init resends the cached id.
		if (Utils.isConnectingToInternet(activity)
				&& !LocalData.getData(activity, LocalData.TAG_USER_ID).equals(
						"")) {
			
			// With no stored token id, a new server record is created. Otherwise the record named
			// by the stored token id is updated.
			if (LocalData.getData(activity, LocalData.TAG_TOKEN_ID).equals("")) {

				CreateTokenData mCreateTokenData = new CreateTokenData();
				mCreateTokenData
						.setOnRequestListener(new CreateTokenData.OnRequestCreateTokenListener() {

							@Override
							public void requestFinish(String result) {
								Log.d("CreateTokenDataResult", String.valueOf(result));

								if (result != null) {
									String tokenId = GeneralParse
											.tokenId(result);
									if (tokenId != null) {

										// The token id is saved only when the response parses to a
										// non-null id. Otherwise the next sync takes the create
										// branch again.
										LocalData.setData(activity,
												LocalData.TAG_TOKEN_ID,
												tokenId);
									}
								}

							}
						});
				// Create receives the user id and the registration id. Update, below, receives the
				// stored token id instead of the user id.
				mCreateTokenData.execute(LocalData.getData(activity,
						LocalData.TAG_USER_ID), id);

			} else {

				UpdateTokenData mUpdateTokenData = new UpdateTokenData();
				mUpdateTokenData
						.setOnRequestListener(new UpdateTokenData.OnRequestUpdateTokenListener() {

							@Override
							public void requestFinish(String result) {

								// The update result is only logged. A failed update leaves local
								// state unchanged.
								Log.d("UpdateTokenDataRestul", String.valueOf(result));

							}
						});
				mUpdateTokenData.execute(LocalData.getData(activity,
						LocalData.TAG_TOKEN_ID), id);
			}

		}
	}

}
