// Stand-in for Firebase Crashlytics' FirebaseCrashlytics (the real one cannot start without the
// Firebase build plugins): log lines and non-fatal errors go to the Android log.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {

	private static final String TAG = "FirebaseCrashlytics";
	private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

	private FirebaseCrashlytics() {
	}

	public static FirebaseCrashlytics getInstance() {
		return INSTANCE;
	}

	public void log(String msg) {
		Log.i(TAG, msg);
	}

	public void recordException(Throwable throwable) {
		Log.e(TAG, "Non-fatal exception", throwable);
	}
}
