package melnodex.app.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives the push messages: the push service delivers each one as a broadcast with action ACTION
 * and the extras "title" and "content". The listener (the main bottom bar) then shows the team tab's
 * new-message badge.
 */
public class MyMessageReceiver extends BroadcastReceiver {

	public static final String ACTION = "melnodex.app.PUSH_MESSAGE";

	private static OnNewMessageReceivedListener listener;

	public static void setOnNewMessageReceivedListener(OnNewMessageReceivedListener l) {
		listener = l;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("MyMessageReceiver", intent.getStringExtra("title") + ": " + intent.getStringExtra("content"));
		if (listener != null) {
			listener.onReceive();
		}
	}

	public interface OnNewMessageReceivedListener {
		void onReceive();
	}
}
