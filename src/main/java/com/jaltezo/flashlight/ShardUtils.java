package com.jaltezo.flashlight;

import android.content.Context;
import android.content.SharedPreferences;

/** Flags kept across starts of the app. */
public class ShardUtils {
	private static final String PREFS = "flashlight";
	private static final String KEY_FIRST = "isFirst";

	/** True until setFirst has been called on this install. */
	public static boolean isFirst(Context context) {
		return prefs(context).getBoolean(KEY_FIRST, true);
	}

	public static void setFirst(Context context) {
		// commit, not apply: the app may exit right after, through System.exit.
		prefs(context).edit().putBoolean(KEY_FIRST, false).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
