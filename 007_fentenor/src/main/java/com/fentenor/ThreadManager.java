package com.fentenor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The SDK's background thread. Work runs in the order it was handed in.
 */
public class ThreadManager {

    /**
     * One daemon thread: tasks run one at a time in submit order, and the thread doesn't keep the
     * process alive.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "adhoc-sdk");
            thread.setDaemon(true);
            return thread;
        }
    });

    private ThreadManager() {
    }

    public static ThreadManager getInstance() {
        return Holder.INSTANCE;
    }

    public void submit(Runnable runnable) {
        // A slow task, such as a request waiting out its timeout, holds up every task behind it.
        executor.execute(runnable);
    }

    /**
     * Runs after the work already handed in; the caller does not wait for it.
     */
    public void executeDelayed(Runnable runnable) {
        // Same queue as submit. Nothing is delayed by time, only ordered behind earlier work.
        executor.execute(runnable);
    }

    static class Holder {
        private static final ThreadManager INSTANCE = new ThreadManager();
    }
}
