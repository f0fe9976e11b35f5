/*
 * Reports connectivity through the application's ConnectivityManager, answering false instead of
 * failing when nothing is active.
 */
package melnodex.app.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import melnodex.app.AppContext;

public class NetWok {
	/** Whether the device has a connected network. */
	public static boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) AppContext.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
