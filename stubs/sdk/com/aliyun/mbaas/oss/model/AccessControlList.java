// Stand-in for the legacy Aliyun OSS SDK (com.aliyun.mbaas.oss), which no registry serves:
// the bucket ACL the app sets. The local store keeps no ACL.
package com.aliyun.mbaas.oss.model;

public enum AccessControlList {
	PRIVATE
}
