// Stand-in for ShareSDK, which no registry serves: sharing goes through Android's chooser
// (OnekeyShare), so there is nothing to set up.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	public static void initSDK(Context context) {
	}
}
