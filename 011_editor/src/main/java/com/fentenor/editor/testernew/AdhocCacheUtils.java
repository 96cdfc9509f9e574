/*
 * Stores string values in one private SharedPreferences file that init() opens once. Every read
 * and write goes through the static sPreferences, so init must run before them or they throw a
 * NullPointerException.
 */
package com.fentenor.editor.testernew;

import android.content.Context;
import android.content.SharedPreferences;

/**
 *
 * 测试，将数据保存在本地
 */

public class AdhocCacheUtils {
    private static final String TAG = "AdhocCacheUtils";
    private static SharedPreferences sPreferences = null;

    public static void init(Context context){
        if(sPreferences != null) return;
        sPreferences = context.getApplicationContext().getSharedPreferences(AdhocConstants.SHARED_PREFERENCE, Context.MODE_PRIVATE);
    }

    public static boolean saveStringShareData(String key, String val) {
        SharedPreferences.Editor editor = sPreferences.edit();
        editor.putString(key, val);
        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }

    public static String getStringShareData(String key) {
        return getStringShareData(key, "");
    }

    public static String getStringShareData(String key, String defaultValue) {
        return sPreferences.getString(key, defaultValue);
    }
}
