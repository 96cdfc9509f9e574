package com.fentenor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's background thread: tracking, uploads and asynchronous requests run on it in order.
 */
public class TaskExecutor {

    /**
     * One thread, so tasks never overlap and run in submission order. Nothing shuts it down.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static TaskExecutor getInstance() {
        return Holder.INSTANCE;
    }

    static class Holder {
        private static final TaskExecutor INSTANCE = new TaskExecutor();
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
