// Stand-in for the Alibaba push SDK entry point, which no registry serves: getService hands out
// the one local CloudPushService of this process.
package com.alibaba.sdk.android;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.LocalCloudPushService;

public class AlibabaSDK {
	private static final CloudPushService PUSH = new LocalCloudPushService();

	/** Only CloudPushService is served; other classes get null. */
	public static <T> T getService(Class<T> type) {
		return type == CloudPushService.class ? type.cast(PUSH) : null;
	}
}
