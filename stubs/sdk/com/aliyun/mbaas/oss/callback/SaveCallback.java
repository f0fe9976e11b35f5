// Stand-in for the legacy Aliyun OSS SDK (com.aliyun.mbaas.oss), which no registry serves:
// the answer to OSSFile.uploadInBackground, given on the worker thread.
package com.aliyun.mbaas.oss.callback;

import com.aliyun.mbaas.oss.model.OSSException;

public interface SaveCallback {
	void onSuccess(String objectKey);

	void onProgress(String objectKey, int byteCount, int totalSize);

	void onFailure(String objectKey, OSSException e);
}
