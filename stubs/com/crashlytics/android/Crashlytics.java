// Stand-in for Crashlytics, which no registry serves: no crash reporting server is reachable, so
// it only logs what it is given.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

	public static void logException(Throwable throwable) {
		Log.e("Crashlytics", "logException", throwable);
	}
}
