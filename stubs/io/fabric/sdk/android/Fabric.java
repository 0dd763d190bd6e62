// Stand-in for Fabric's SDK, which no registry serves: no crash reporting server is reachable, so
// it only logs the call.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class Fabric {

	public static void with(Context context, Crashlytics... kits) {
		Log.i("Fabric", "with " + context + ", " + kits.length + " kit(s)");
	}
}
