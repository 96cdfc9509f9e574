/*
 * Lazily created singleton holding a main-thread Handler; its constructor resolves a storage path
 * through StorageHelper, using the SDK context, and logs it.
 */
package com.fentenor;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fentenor.adhocsdk.AdhocTracker;

import java.io.File;

public class ImageUtils {
    private Handler handler = new Handler(Looper.getMainLooper());
    private ImageUtils() {
        // The context is read on the first getInstance call, so AdhocTracker.sAdhocContext should
        // be set before then.
        Context context = AdhocTracker.sAdhocContext;

        String sdPath = StorageHelper.getInstance(context).getStoragePath();
        SdkLogger.verbose("ImageUtils", "LoadImage -------- sdpath = " + sdPath);
        File imgFileDir = new File(sdPath, "Adhoc_image");

    }

    public static ImageUtils getInstance() {
        return ImageUtilsHolder.instance;
    }

    public void ensureActivity(Activity activity) {
        if (activity == null) {
            return;
        }

        int activityHashcode = activity.hashCode();


    }

    /**
     * Holder idiom: instance is created when this class first loads on getInstance, and JVM class
     * initialization makes that thread-safe.
     */
    static class ImageUtilsHolder {
        private final static ImageUtils instance = new ImageUtils();
    }
}
