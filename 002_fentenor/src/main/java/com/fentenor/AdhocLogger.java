/*
 * Logging contract that takes variable argument lists: five severity levels from verbose to error,
 * plus ten numbered event methods. Only signatures are declared here, so how the arguments are
 * joined, filtered or written is decided by each implementation.
 */
package com.fentenor;

public interface AdhocLogger {

    public void logVerbose(Object... message);

    public void logDebug(Object... message);

    public void logInfo(Object... message);

    public void logWarn(Object... message);

    public void logError(Object... message);

    public void logEvent1(Object... message);

    public void logEvent2(Object... message);

    public void logEvent3(Object... message);

    public void logEvent4(Object... message);

    public void logEvent5(Object... message);

    public void logEvent6(Object... message);

    public void logEvent7(Object... message);

    public void logEvent8(Object... message);

    public void logEvent9(Object... message);

    public void logEvent10(Object... message);
}
