// Stand-in for the legacy Aliyun OSS SDK (com.aliyun.mbaas.oss), which no registry serves:
// a bucket is the folder <melnodex.oss.dir>/<bucket name> (default java.io.tmpdir/melnodex-oss),
// shared with the v2 OSSClient. Host id and ACL are accepted and not used.
package com.aliyun.mbaas.oss.storage;

import com.aliyun.mbaas.oss.model.AccessControlList;

import java.io.File;

public class OSSBucket {
	private final String name;

	public OSSBucket(String name) {
		this.name = name;
	}

	public void setBucketHostId(String hostId) {
	}

	public void setBucketACL(AccessControlList acl) {
	}

	File objectFile(String key) {
		String root = System.getProperty("melnodex.oss.dir", System.getProperty("java.io.tmpdir") + "/melnodex-oss");
		return new File(new File(root, name), key);
	}
}
