// Stand-in for the Alibaba push SDK, which no registry serves: the members the app calls.
package com.alibaba.sdk.android.push;

public interface CloudPushService {
	String getDeviceId();

	void bindAccount(String account, CommonCallback callback);

	void unbindAccount();
}
