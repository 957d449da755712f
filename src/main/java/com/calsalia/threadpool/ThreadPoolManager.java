/*
 * A lazily created, process-wide thread pool that runs background Runnables.
 */
package com.calsalia.threadpool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 后台任务线程池
 */
public class ThreadPoolManager {

	private static ThreadPoolManager instance;
	private final ExecutorService executor;

	private ThreadPoolManager() {
		// The pool has a fixed size of twice the processor count, at least 2, so 4 cores give 8
		// threads. Because core equals max and the queue is unbounded, extra tasks wait in the
		// queue rather than adding threads or being rejected.
		int size = Math.max(2, Runtime.getRuntime().availableProcessors() * 2);
		ThreadPoolExecutor pool = new ThreadPoolExecutor(size, size, 60L, TimeUnit.SECONDS,
				new LinkedBlockingQueue<Runnable>());
		// Core threads also time out, so after 60 idle seconds the pool can shrink to no threads.
		pool.allowCoreThreadTimeOut(true);
		executor = pool;
	}

	public static synchronized ThreadPoolManager getInstance() {
		if (instance == null) {
			instance = new ThreadPoolManager();
		}
		return instance;
	}

	public void execute(Runnable runnable) {
		executor.execute(runnable);
	}
}
