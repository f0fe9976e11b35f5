// Stand-in for the legacy Aliyun OSS SDK (com.aliyun.mbaas.oss), which no registry serves:
// a background operation, run on its own new thread.
package com.aliyun.mbaas.oss.storage;

public class TaskHandler {
	TaskHandler(Runnable task) {
		new Thread(task).start();
	}
}
