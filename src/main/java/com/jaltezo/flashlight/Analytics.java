package com.jaltezo.flashlight;

import android.content.Context;
import android.util.Log;

/**
 * Usage events. No analytics service is reachable, so each event is written to the log under the
 * tag Analytics, where it can be read.
 */
public class Analytics {
	private static final String TAG = "Analytics";
	private static Analytics sInstance;

	public static synchronized Analytics getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new Analytics();
		}
		return sInstance;
	}

	public void sendEvent(String category, String action) {
		Log.i(TAG, category + "/" + action);
	}

	public void _sendEvent(String category, String action, String label) {
		Log.i(TAG, category + "/" + action + "/" + label);
	}
}
