// Stand-in for the smartads ad plugin, which no registry serves: no ad network is reachable, so
// each call is only logged and no ad shows.
package com.smartads;

import android.app.Activity;
import android.util.Log;
import android.widget.RelativeLayout;

import com.smartads.ads.AdBannerType;

import java.util.Arrays;

public class Plugins {
	private static final String TAG = "Plugins";

	public static void onCreate(Activity activity) {
		Log.i(TAG, "onCreate " + activity);
	}

	public static void adRequestBanner(Activity activity, AdBannerType type) {
		Log.i(TAG, "adRequestBanner " + activity + " " + type);
	}

	public static void setBannerPosition(Activity activity, RelativeLayout.LayoutParams params) {
		Log.i(TAG, "setBannerPosition " + activity + " margins=" + params.leftMargin + ","
				+ params.topMargin + "," + params.rightMargin + "," + params.bottomMargin
				+ " rules=" + Arrays.toString(params.getRules()));
	}

	public static void showGameAd(Activity activity, int type) {
		Log.i(TAG, "showGameAd " + activity + " " + type);
	}

	public static void onResume(Activity activity, String page) {
		Log.i(TAG, "onResume " + activity + " " + page);
	}

	public static void onPause(Activity activity, String page) {
		Log.i(TAG, "onPause " + activity + " " + page);
	}

	public static void onDestroy(Activity activity) {
		Log.i(TAG, "onDestroy " + activity);
	}
}
