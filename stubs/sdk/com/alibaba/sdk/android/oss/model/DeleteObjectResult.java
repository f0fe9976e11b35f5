// Stand-in for the Aliyun OSS Android SDK (com.alibaba.sdk.android.oss), which no registry serves:
// a delete that succeeded; it carries nothing.
package com.alibaba.sdk.android.oss.model;

public class DeleteObjectResult {
}
