// Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss), which no registry serves:
// the stored object's ETag (MD5 of its content) and the request id.
package com.alibaba.sdk.android.oss.model;

public class PutObjectResult {
	private final String eTag;
	private final String requestId;

	public PutObjectResult(String eTag, String requestId) {
		this.eTag = eTag;
		this.requestId = requestId;
	}

	public String getETag() {
		return eTag;
	}

	public String getRequestId() {
		return requestId;
	}
}
