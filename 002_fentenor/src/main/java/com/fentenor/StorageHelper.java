package com.fentenor;

import android.content.Context;

import java.io.File;

/**
 * Where the SDK keeps files: the app's external files directory, or its internal one when there
 * is no external storage.
 */
public class StorageHelper {

    private final Context context;

    private StorageHelper(Context context) {
        this.context = context;
    }

    public static StorageHelper from(Context context) {
        return new StorageHelper(context);
    }

    public String getSdPath() {
        File dir = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when external storage is unavailable.
        return (dir != null ? dir : context.getFilesDir()).getAbsolutePath();
    }
}
