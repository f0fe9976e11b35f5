// Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss), which no registry serves:
// objects are files <melnodex.oss.dir>/<bucket>/<key> (default java.io.tmpdir/melnodex-oss), the
// same store as the legacy SDK's OSSBucket. Async calls run on a new thread.
package com.alibaba.sdk.android.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.model.DeleteObjectRequest;
import com.alibaba.sdk.android.oss.model.DeleteObjectResult;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.UUID;

public class OSSClient implements OSS {
	/** The context is not needed by the local store. */
	public OSSClient(Context context) {
	}

	private static File objectFile(String bucket, String key) {
		String root = System.getProperty("melnodex.oss.dir", System.getProperty("java.io.tmpdir") + "/melnodex-oss");
		return new File(new File(root, bucket), key);
	}

	private static ServiceException noSuchKey(String key) {
		return new ServiceException(404, "NoSuchKey", "The specified key does not exist: " + key);
	}

	@Override
	public PutObjectResult putObject(PutObjectRequest request) throws ClientException, ServiceException {
		File file = objectFile(request.getBucketName(), request.getObjectKey());
		try {
			file.getParentFile().mkdirs();
			Files.copy(Paths.get(request.getUploadFilePath()), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			byte[] md5 = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
			// The request id is a random UUID made on the spot here, whereas OSS gives the id that
			// the server assigned to the request in its x-oss-request-id response header.
			return new PutObjectResult(String.format("%032X", new BigInteger(1, md5)), UUID.randomUUID().toString());
		} catch (Exception e) {
			throw new ClientException(e);
		}
	}

	/** The content is read whole, so callers need not close the stream. */
	@Override
	public GetObjectResult getObject(GetObjectRequest request) throws ClientException, ServiceException {
		File file = objectFile(request.getBucketName(), request.getObjectKey());
		if (!file.isFile()) {
			throw noSuchKey(request.getObjectKey());
		}
		try {
			return new GetObjectResult(new ByteArrayInputStream(Files.readAllBytes(file.toPath())));
		} catch (IOException e) {
			throw new ClientException(e);
		}
	}

	@Override
	public void asyncGetObject(final GetObjectRequest request,
			final OSSCompletedCallback<GetObjectRequest, GetObjectResult> callback) {
		new Thread(() -> {
			GetObjectResult result;
			try {
				result = getObject(request);
			} catch (ClientException e) {
				callback.onFailure(request, e, null);
				return;
			} catch (ServiceException e) {
				callback.onFailure(request, null, e);
				return;
			}
			callback.onSuccess(request, result);
		}).start();
	}

	@Override
	public void asyncDeleteObject(final DeleteObjectRequest request,
			final OSSCompletedCallback<DeleteObjectRequest, DeleteObjectResult> callback) {
		new Thread(() -> {
			// A key with no file gives a 404 NoSuchKey failure here, unlike OSS, whose
			// DeleteObject answers with success (204) even when the object does not exist.
			if (objectFile(request.getBucketName(), request.getObjectKey()).delete()) {
				callback.onSuccess(request, new DeleteObjectResult());
			} else {
				callback.onFailure(request, null, noSuchKey(request.getObjectKey()));
			}
		}).start();
	}
}
