/*
 * Sends tracker data synchronously on the IntentService worker thread, using the context the
 * receiver stored on AdhocTracker.
 */
package com.fentenor.service;

import android.app.IntentService;
import android.content.Intent;

import com.fentenor.adhocsdk.AdhocTracker;
import com.fentenor.Logger;
import com.fentenor.TrackerUtils;

public class BackHomeTrackService extends IntentService {
    public BackHomeTrackService(String name) {
        super(name);
    }

    /**
     * The system creates the service through this no-argument constructor; the name labels the
     * worker thread.
     */
    public BackHomeTrackService() {
        super("back_home_track");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Without a stored context nothing is sent, and the intent is dropped after logging.
        if (AdhocTracker.sAdhocContext == null) {
            Logger.logErrorLong("BackHomeTrackService", "AdhocTracker context is null when send app data in background");
            return;
        }

        // Throwable is caught, so any failure, Errors included, is logged and not propagated.
        try {
            Logger.logInfo("start intent service track data");
            TrackerUtils.sendRequestSync();

        } catch (Throwable e) {
            Logger.logThrowable(e);
        }
    }
}
