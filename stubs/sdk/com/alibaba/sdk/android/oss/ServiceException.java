// Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss), which no registry serves:
// an error answer of the store, e.g. 404 "NoSuchKey". No getter returns null.
package com.alibaba.sdk.android.oss;

import java.util.UUID;

public class ServiceException extends Exception {
	private final int statusCode;
	private final String errorCode;
	private final String requestId = UUID.randomUUID().toString();

	public ServiceException(int statusCode, String errorCode, String message) {
		super(message);
		this.statusCode = statusCode;
		this.errorCode = errorCode;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getRequestId() {
		return requestId;
	}

	public String getHostId() {
		return "localhost";
	}

	public String getRawMessage() {
		return getMessage();
	}
}
