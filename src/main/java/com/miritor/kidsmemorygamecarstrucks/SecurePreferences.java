/*
 * Stores and reads integers by key in one app-private SharedPreferences file named
 * SecurePreferences.
 */
package com.miritor.kidsmemorygamecarstrucks;

import android.content.Context;

public class SecurePreferences {

	private static final String PREFS_FILE = "SecurePreferences";

	public static int getIntegerPreference(Context context, String key) {
		// A key that was never saved reads back as 0.
		return context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).getInt(key, 0);
	}

	public static void savePreferences(Context context, String key, int value) {
		// commit writes synchronously before returning.
		context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
	}
}
