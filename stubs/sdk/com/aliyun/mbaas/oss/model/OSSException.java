// Stand-in for the legacy Aliyun OSS SDK (com.aliyun.mbaas.oss), which no registry serves:
// a failed object operation, e.g. "NoSuchKey" for a missing object.
package com.aliyun.mbaas.oss.model;

public class OSSException extends Exception {
	public OSSException(String message) {
		super(message);
	}
}
