// Stand-in for the TalkingData analytics SDK, which no registry serves: the app only reports
// resume and pause of its screens, so these just write a log line.
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

public class TCAgent {
	public static void onResume(Context context) {
		Log.d("TCAgent", "onResume " + context.getClass().getName());
	}

	public static void onPause(Context context) {
		Log.d("TCAgent", "onPause " + context.getClass().getName());
	}
}
