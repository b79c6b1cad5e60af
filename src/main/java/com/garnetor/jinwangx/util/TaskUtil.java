/*
 * Uses one shared cached pool that reuses idle threads. The returned Future lets callers wait or
 * cancel.
 */
package com.garnetor.jinwangx.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

// 在后台线程执行任务
public class TaskUtil {
	private static ExecutorService executor = Executors.newCachedThreadPool();

	public static Future<?> submit(Runnable task) {
		return executor.submit(task);
	}
}
