package com.fentenor;

import com.fentenor.adhocsdk.AdhocTracker;

import org.json.JSONArray;

/**
 * When crash reporting is on, an uncaught exception is saved as the event "Event-crash" in the
 * tracking cache, which the next upload sends; the exception then goes to the previous handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler previous;

    private boolean enabled;

    public static CrashHandler getInstance() {
        return Holder.INSTANCE;
    }

    static class Holder {
        private static final CrashHandler INSTANCE = new CrashHandler();
    }

    public synchronized void setCrashReport(boolean enable) {
        // Repeated enabling keeps the handler captured the first time, so this handler never
        // becomes its own previous handler.
        if (enable && !enabled) {
            previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        } else if (!enable && enabled) {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        enabled = enable;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            // The event is saved before the exception is handed on, since the previous handler
            // usually ends the process.
            TrackerUtils.saveCache(new JSONArray().put(PayloadBuilder.getInstance(AdhocTracker.sAdhocContext)
                    .buildTrackData("Event-crash", 1, ExperimentManager.getInstance().getExperiments())), null);
        } catch (Throwable e) {
            Logger.logThrowable(e);
        }
        // Without a previous handler, the exception stops here after being saved.
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
