// Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss), which no registry serves:
// the object's content.
package com.alibaba.sdk.android.oss.model;

import java.io.InputStream;

public class GetObjectResult {
	private final InputStream objectContent;

	public GetObjectResult(InputStream objectContent) {
		this.objectContent = objectContent;
	}

	public InputStream getObjectContent() {
		return objectContent;
	}
}
