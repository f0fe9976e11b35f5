// Stand-in for the Alibaba push SDK, which no registry serves: the answer to bindAccount.
package com.alibaba.sdk.android.push;

public interface CommonCallback {
	void onSuccess();

	void onFailed(String errorCode, String errorMessage);
}
