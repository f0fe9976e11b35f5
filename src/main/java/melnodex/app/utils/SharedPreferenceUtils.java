package melnodex.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

import melnodex.app.AppContext;

/**
 * Single values in the "USERINFO" preferences, the file that LoginAct, Main, SettingAct and
 * UserInfoBean read and write directly too.
 */
public class SharedPreferenceUtils {
	private static SharedPreferences prefs() {
		return AppContext.getInstance().getSharedPreferences("USERINFO", Context.MODE_PRIVATE);
	}

	/** 0 when the key is not set. */
	public static int getSharedPreferenceIntValue(String key) {
		return prefs().getInt(key, 0);
	}

	/** "" when the key is not set. */
	public static String getSharedPreferenceStringValue(String key) {
		return prefs().getString(key, "");
	}

	public static void setSharedPreferenceValue(String key, int value) {
		prefs().edit().putInt(key, value).commit();
	}

	public static void setSharedPreferenceValue(String key, String value) {
		prefs().edit().putString(key, value).commit();
	}
}
