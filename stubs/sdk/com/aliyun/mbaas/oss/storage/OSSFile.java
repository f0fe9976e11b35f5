// Stand-in for the legacy Aliyun OSS SDK (com.aliyun.mbaas.oss), which no registry serves:
// uploads copy a local file into the store, deletes remove the object's file.
package com.aliyun.mbaas.oss.storage;

import com.aliyun.mbaas.oss.callback.DeleteCallback;
import com.aliyun.mbaas.oss.callback.SaveCallback;
import com.aliyun.mbaas.oss.model.OSSException;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class OSSFile {
	private final OSSBucket bucket;
	private final String key;
	private String uploadFilePath;

	public OSSFile(OSSBucket bucket, String key) {
		this.bucket = bucket;
		this.key = key;
	}

	/** The content type is not kept. */
	public void setUploadFilePath(String filePath, String contentType) {
		uploadFilePath = filePath;
	}

	public TaskHandler uploadInBackground(final SaveCallback callback) {
		return new TaskHandler(() -> {
			File file = bucket.objectFile(key);
			try {
				file.getParentFile().mkdirs();
				Files.copy(Paths.get(uploadFilePath), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} catch (Exception e) {
				callback.onFailure(key, new OSSException(e.toString()));
				return;
			}
			callback.onSuccess(key);
		});
	}

	public TaskHandler deleteInBackground(final DeleteCallback callback) {
		return new TaskHandler(() -> {
			if (bucket.objectFile(key).delete()) {
				callback.onSuccess(key);
			} else {
				callback.onFailure(key, new OSSException("NoSuchKey: " + key));
			}
		});
	}
}
