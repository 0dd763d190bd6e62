// Stand-in for Umeng's game analytics, which no registry serves: no analytics server is
// reachable, so it only logs the call.
package com.umeng.analytics.game;

import android.content.Context;
import android.util.Log;

public class UMGameAgent {

	public static void onKillProcess(Context context) {
		Log.i("UMGameAgent", "onKillProcess " + context);
	}
}
