package com.fentenor;

import android.content.Context;

import java.io.File;

/**
 * The SDK's storage directory: the app's external files directory, else its internal one.
 */
public class StorageHelper {

    private final Context context;

    private StorageHelper(Context context) {
        this.context = context;
    }

    public static StorageHelper getInstance(Context context) {
        // A new helper on each call; nothing is cached.
        return new StorageHelper(context);
    }

    public String getStoragePath() {
        File dir = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage is missing or unmounted.
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }
}
