// Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss), which no registry serves:
// the client calls the app makes. OSSClient implements them over a local folder.
package com.alibaba.sdk.android.oss;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest;
import com.alibaba.sdk.android.oss.model.DeleteObjectResult;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

public interface OSS {
	PutObjectResult putObject(PutObjectRequest request) throws ClientException, ServiceException;

	GetObjectResult getObject(GetObjectRequest request) throws ClientException, ServiceException;

	void asyncGetObject(GetObjectRequest request, OSSCompletedCallback<GetObjectRequest, GetObjectResult> callback);

	void asyncDeleteObject(DeleteObjectRequest request,
			OSSCompletedCallback<DeleteObjectRequest, DeleteObjectResult> callback);
}
