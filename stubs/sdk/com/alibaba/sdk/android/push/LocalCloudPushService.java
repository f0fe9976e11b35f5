// Stand-in for the Alibaba push SDK, which no registry serves: one device id per process and the
// bound account kept in memory. Push messages reach the app's receiver as a broadcast that a run
// sends itself.
package com.alibaba.sdk.android.push;

import java.util.UUID;

public class LocalCloudPushService implements CloudPushService {
	private static final String DEVICE_ID = UUID.randomUUID().toString().replace("-", "");
	private static volatile String account;

	/** The account bound last, or null after unbindAccount. */
	public static String boundAccount() {
		return account;
	}

	@Override
	public String getDeviceId() {
		return DEVICE_ID;
	}

	@Override
	public void bindAccount(String account, CommonCallback callback) {
		LocalCloudPushService.account = account;
		callback.onSuccess();
	}

	@Override
	public void unbindAccount() {
		account = null;
	}
}
