// Stand-in for the legacy Aliyun OSS SDK (com.aliyun.mbaas.oss), which no registry serves:
// reads an object's bytes from the local store.
package com.aliyun.mbaas.oss.storage;

import com.aliyun.mbaas.oss.callback.GetBytesCallback;
import com.aliyun.mbaas.oss.model.OSSException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class OSSData {
	private final OSSBucket bucket;
	private final String key;

	public OSSData(OSSBucket bucket, String key) {
		this.bucket = bucket;
		this.key = key;
	}

	public byte[] get() throws OSSException {
		File file = bucket.objectFile(key);
		if (!file.isFile()) {
			throw new OSSException("NoSuchKey: " + key);
		}
		try {
			return Files.readAllBytes(file.toPath());
		} catch (IOException e) {
			throw new OSSException(e.toString());
		}
	}

	public TaskHandler getInBackground(final GetBytesCallback callback) {
		return new TaskHandler(() -> {
			try {
				callback.onSuccess(key, get());
			} catch (OSSException e) {
				callback.onFailure(key, e);
			}
		});
	}
}
