// Stand-in for the legacy Aliyun OSS SDK (com.aliyun.mbaas.oss), which no registry serves:
// the answer to OSSFile.deleteInBackground, given on the worker thread.
package com.aliyun.mbaas.oss.callback;

import com.aliyun.mbaas.oss.model.OSSException;

public interface DeleteCallback {
	void onSuccess(String objectKey);

	void onFailure(String objectKey, OSSException e);
}
