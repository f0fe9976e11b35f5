// Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss), which no registry serves:
// a local failure (e.g. the upload file cannot be read).
package com.alibaba.sdk.android.oss;

public class ClientException extends Exception {
	public ClientException(Throwable cause) {
		super(cause);
	}
}
