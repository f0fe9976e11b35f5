// Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss), which no registry serves:
// the answer to an async call, given on the worker thread. One of the two exceptions is null.
package com.alibaba.sdk.android.oss.callback;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;

public interface OSSCompletedCallback<T1, T2> {
	void onSuccess(T1 request, T2 result);

	void onFailure(T1 request, ClientException clientException, ServiceException serviceException);
}
