package melnodex.app.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * Resources of the app for the picture picker, set when a screen that picks pictures starts.
 */
public class Res {

	public static Resources resources;

	public static void init(Context context) {
		resources = context.getApplicationContext().getResources();
	}
}
