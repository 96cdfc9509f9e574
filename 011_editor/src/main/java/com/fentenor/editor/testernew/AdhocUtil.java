/*
 * Runtime-permission helpers that branch on the API level. Below M (23), check reports granted,
 * the rationale query reports false and a request does nothing, because permissions there are
 * granted at install. From M on, each call goes to the Activity's own permission methods.
 */
package com.fentenor.editor.testernew;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 运行时权限；API 23 以下安装时即已授予
 */

public class AdhocUtil {

    public static boolean check(Activity activity, String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    // 结果回到 activity 的 onRequestPermissionsResult
    public static void requestPermission(Activity activity, String permission, int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below M no request is made, so no onRequestPermissionsResult follows this call, and
            // callers should rely on check instead.
            return;
        }
        activity.requestPermissions(new String[]{permission}, requestCode);
    }
}
