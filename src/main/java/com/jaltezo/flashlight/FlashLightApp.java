/*
 * Sets up app-wide services when the process starts: it runs an empty background task, reports an
 * app-open event through Analytics, starts Crashlytics through Fabric, and activates the Facebook
 * SDK and its event logger. It also clears the shared isAdEnable flag on Android 5.1 for one brand
 * and two device codes, and MainActivity reads that flag before its Plugins lifecycle and banner
 * calls.
 */
package com.jaltezo.flashlight;

import android.os.AsyncTask;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.smartads.plugin.GameApplication;

import io.fabric.sdk.android.Fabric;

public class FlashLightApp extends GameApplication {

	/**
	 * Static and mutable; here it is only cleared, in onCreate, before any activity starts.
	 */
	public static  boolean isAdEnable = true;
	@Override
	public void onCreate() {
		super.onCreate();
		new NullAsyTask().execute();
		Analytics.getInstance(getApplicationContext()).sendEvent("InApp",
				"Openapp");
		Fabric.with(this, new Crashlytics());
		// Brand and device names are lowercased first, so the match ignores case.
		if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.LOLLIPOP_MR1
				&& (android.os.Build.BRAND.toLowerCase().equals("xiaomi")
						|| android.os.Build.DEVICE.toLowerCase().equals("a0001")
						|| android.os.Build.DEVICE.toLowerCase().equals("mako"))) {
			isAdEnable = false;
		} 
		FacebookSdk.sdkInitialize(getApplicationContext());
		AppEventsLogger.activateApp(this);
	}
	class NullAsyTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... arg0) {
			
			return null;
		}
		
	}
}
