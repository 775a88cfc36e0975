/*
 * Handles the push registration broadcast. When a registration intent carries a registration id,
 * it builds a request path that describes the device and app, sends it from a background task, and
 * stores the id as registered only if the server's JSON reply has both SUCCESS and RESULT set to
 * true. onReceive fills the instance fields (context, preferences editor, registration id and URL)
 * that the inner task later reads on its background and main threads, so those fields must be set
 * before the task starts.
 */
package br.com.calveria.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;

import br.com.calveria.http.ConnectionAdapter;
import br.com.calveria.util.Installation;
import br.com.calveria.util.ObscuredSharedPreferences;
import br.com.calveria.util.ValeLog;

import org.json.JSONException;
import org.json.JSONObject;

public class PushRegistrationReciver extends BroadcastReceiver {
	private String registrationId;
	private Context context;
	private ConnectionAdapter servRequest;
	private String servURL;
	/**
	 * Written by doInBackground on the worker thread and checked in onPostExecute on the main
	 * thread.
	 */
	private String servResult;
	private SharedPreferences prefs;
	private SharedPreferences.Editor edit;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Receive the registration id here.
		// "decrypting" preferences
		this.context = context;
		// The default preferences are wrapped in ObscuredSharedPreferences. The editor is taken
		// once here and is the one onPostExecute commits through.
		this.prefs = new ObscuredSharedPreferences(this.context, PreferenceManager.getDefaultSharedPreferences(this.context));
		this.edit = this.prefs.edit();
		String action = intent.getAction();
		ValeLog.e("C2DM", "Registration Receiver called");
		
		// Any other action only produces the log line above.
		if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
			
			registrationId = intent.getStringExtra("registration_id");
			if (registrationId == null) {
				return;
			}
			// If the package lookup fails, the version stays empty, so ds_application_version is
			// still sent but with no value.
			String appVersion = "";
			try {
				appVersion = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
			}
			
			servURL = "Products/notification/NotificationService.cfc?method=pushRequest";
			servURL += "&udid=" + Installation.id(this.context);
			// Fixed values, not read from the device.
			servURL += "&id_device=" + "4";
			servURL += "&nm_device=" + "n/a";
			// Intents without a registration_id extra return above, so the token is never null here.
			servURL += "&token=" + this.registrationId;
			servURL += "&ds_model=" + android.os.Build.MODEL;
			servURL += "&ds_os_version=" + android.os.Build.VERSION.SDK_INT;
			servURL += "&ds_apple_bundle_id=" + this.context.getPackageName();
			servURL += "&ds_application_version=" + appVersion;
			// doInBackground runs the GET off the main thread. onPostExecute then runs on the main
			// thread with its result.
			new sendSrevTask().execute();
		}
		
	}
	
	private class sendSrevTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			servRequest = new ConnectionAdapter();
			servResult = servRequest.sendGetWithCookies(servURL);
			return servResult;
		}
		
		@Override
		protected void onPostExecute(String result) {
			boolean SUCCESS = false;
			boolean RESULT = false;
			JSONObject JSONResult;
			
			// With no response, nothing is written and isRegistered keeps whatever value it had.
			if (servResult != null) {
				try {
					JSONResult = new JSONObject(result);
					// A missing key reads as false, so a reply such as {"SUCCESS":true} with no
					// RESULT stores nothing.
					SUCCESS = JSONResult.optBoolean("SUCCESS", false);
					RESULT = JSONResult.optBoolean("RESULT", false);
					
					if (SUCCESS && RESULT) {
						edit.putString("registrationId", registrationId);
						edit.putBoolean("isRegistered", true);
						edit.commit();
					}
				} catch (JSONException e) {
				}
			}
		}
	}
}
