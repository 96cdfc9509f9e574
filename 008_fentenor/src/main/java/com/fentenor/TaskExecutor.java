package com.fentenor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * One background thread for tracking, uploads and requests, so cache files are never written by
 * two tasks at once.
 */
public class TaskExecutor {

	/**
	 * Tasks run one at a time, in the order they were submitted.
	 */
	private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "adhoc-task");
			// A daemon thread does not keep the process alive, so queued tasks can be dropped at
			// exit.
			thread.setDaemon(true);
			return thread;
		}
	});

	public static TaskExecutor getInstance() {
		return Holder.INSTANCE;
	}

	static class Holder {
		private static final TaskExecutor INSTANCE = new TaskExecutor();
	}

	public void execute(Runnable runnable) {
		executor.execute(runnable);
	}
}
