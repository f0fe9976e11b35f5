package melnodex.app.utils;

import android.util.Log;

/**
 * Usage log of the user's actions. The server has no call for it, so entries go to the system log.
 */
public class ULogMsgCenter {
	private static final String TAG = "ULogMsgCenter";

	public static void sendUserLog(String action, String desc) {
		Log.i(TAG, action + ": " + desc);
	}
}
