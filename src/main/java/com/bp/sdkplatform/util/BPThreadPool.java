/*
 * Runs background tasks on one shared executor that is never shut down.
 */
package com.bp.sdkplatform.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台任务线程池。
 */
public class BPThreadPool {

	/**
	 * A cached pool starts a new thread whenever none is idle and ends threads left idle for 60
	 * seconds, so the number of concurrent tasks is unbounded.
	 */
	private static final ExecutorService pool = Executors.newCachedThreadPool();

	public static void add(Runnable task) {
		// A task that throws ends its worker thread, and the exception is not reported back to the
		// caller.
		pool.execute(task);
	}
}
