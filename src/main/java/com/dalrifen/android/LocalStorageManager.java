/*
 * Keeps the chosen menu language and a refresh time as strings in a private SharedPreferences file
 * named by NAME, through one cached preferences object.
 */
package com.dalrifen.android;

import android.content.Context;
import android.content.SharedPreferences;

public class LocalStorageManager {
	private static final String NAME = "local";
	private static final String KEY_LAN = "lan";
	private static final String KEY_REFRESH = "refresh";

	public static String LAN_EN = "English";
	public static String LAN_ZH = "繁體中文";

	private static SharedPreferences preferences = null;

	/**
	 * The first call's context creates the cached instance; contexts passed on later calls are
	 * ignored.
	 */
	public static SharedPreferences getInstance(Context ctx) {
		if (preferences == null) {
			preferences = ctx.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		}
		return preferences;
	}

	public static boolean setLanguge(Context ctx, String lan) {
		// commit writes synchronously and returns false if the write fails.
		return getInstance(ctx).edit().putString(KEY_LAN, lan).commit();
	}

	public static String getLanguge(Context ctx) {
		// Returns LAN_EN when no language has been saved.
		return getInstance(ctx).getString(KEY_LAN, LAN_EN);
	}

	public static boolean setRefreshTime(Context ctx, String time) {
		return getInstance(ctx).edit().putString(KEY_REFRESH, time).commit();
	}

	public static String getRefreshTime(Context ctx) {
		return getInstance(ctx).getString(KEY_REFRESH, "");
	}
}
