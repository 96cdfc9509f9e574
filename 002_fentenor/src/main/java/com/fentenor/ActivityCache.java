/*
 * Lazily creates one process-wide instance through a holder class, so construction waits until
 * getInstance is first called. The constructor passes AdhocTracker.sAdhocContext to StorageHelper,
 * so that field is read at that first call. checkActivity returns at once for a null activity.
 */
package com.fentenor;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.fentenor.adhocsdk.AdhocTracker;

import java.io.File;

public class ActivityCache {

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private ActivityCache() {

        StorageHelper storageHelper = StorageHelper.from(AdhocTracker.sAdhocContext);

        String path = storageHelper.getSdPath();

        Logger.logErrorLong("ImageUtils", "LoadImage -------- sdpath = " + path);

        File dir = new File(path, "Adhoc_image");

    }


    public static ActivityCache getInstance() {

        return InstanceHolder.INSTANCE;
    }

    public void checkActivity(Activity activity) {

        if (activity == null) {
            return;
        }

        activity.hashCode();

    }


    /**
     * The JVM runs this holder's static initialiser once, on first access, so concurrent first
     * calls to getInstance still build a single instance.
     */
    static class InstanceHolder {

        private static final ActivityCache INSTANCE = new ActivityCache();

    }

}
