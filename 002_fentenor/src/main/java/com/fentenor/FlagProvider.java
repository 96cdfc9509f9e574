/*
 * Singleton entry point for reading experiment flags. getFlags returns flags built from the
 * Preferences cache at once, then starts a refresh, so fresh values only show up on a later call.
 * A refresh goes through FlagFetcher.refreshFlags once SessionState reports the cache ready.
 * Otherwise it goes through SessionState.startRefresh, gated by network permission and
 * needsRefresh.
 */
package com.fentenor;

import com.fentenor.adhocsdk.AdhocTracker;
import com.fentenor.adhocsdk.ExperimentFlags;

import org.json.JSONObject;

public class FlagProvider {

    private FlagProvider() {
    }

    public static FlagProvider getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public ExperimentFlags getFlags() {
        // Read before the refresh is started, so the caller gets the state from before this call.
        ExperimentFlags cachedFlags = getCachedFlags();
        tryRefreshFlags();
        return cachedFlags;
    }

    public void updateFlagsIfNeeded() {
        // Tester devices go through tryRefreshFlags, which skips the needsRefresh check once the
        // cache is ready.
        if(AdhocTracker.isTesterDevices) {
            tryRefreshFlags();
        } else if(SessionState.needsRefresh()) {
            SessionState.startRefresh();
        }
    }

    private ExperimentFlags getCachedFlags() {
        JSONObject flagsFromCache = FlagFetcher.getSavedFlags();
        if(flagsFromCache != null) {
            ExperimentFlags experimentFlags = new ExperimentFlags(flagsFromCache);
            experimentFlags.setFlagState("EXPERIMENT_OK");
            return experimentFlags;
        } else {
            // With nothing cached, or unparsable cache, a placeholder object is returned instead
            // of null.
            return ExperimentFlags.getNullExperimentflag();
        }
    }

    public void tryRefreshFlags() {
        // Once the cache is ready, refreshing goes through FlagFetcher, which allows one refresh
        // in flight at a time.
        if(SessionState.isCacheReady()) {
            FlagFetcher.refreshFlags();
        } else {
            if(!SessionState.isNetworkAllowed()) {
                return;
            }

            if(!SessionState.needsRefresh()) {
                return;
            }

            SessionState.startRefresh();
        }

    }

    /**
     * Holder idiom: INSTANCE is created on first getInstance call, and class initialization makes
     * that thread-safe.
     */
    static class SingletonHolder {
        private static final FlagProvider INSTANCE = new FlagProvider();
    }
}
