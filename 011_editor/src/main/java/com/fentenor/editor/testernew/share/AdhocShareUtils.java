/*
 * Stores editor settings through one shared instance. The edit-mode code goes through AdhocSDcard
 * as text, while other strings and flags live in the private "setting" preferences file. Readers
 * return "" or false when a key is missing.
 */
package com.fentenor.editor.testernew.share;

import android.content.Context;
import android.content.SharedPreferences;

public class AdhocShareUtils {
    /**
     * Created eagerly and holds no state, so every method takes its own Context.
     */
    private static AdhocShareUtils ourInstance = new AdhocShareUtils();

    private AdhocShareUtils() {
    }

    public static AdhocShareUtils getInstance() {
        return ourInstance;
    }

    public void setEditMode(Context context, int code) {
        // The int is written as decimal text, e.g. 3 becomes "3", so showEditMode returns a
        // String, not a number.
        AdhocSDcard
                .getInstance(context)
                .writeEditString(
                        code
                                + ""

                );
    }

    //读取编辑模式状态
    public String showEditMode(Context context) {
        return AdhocSDcard
                .getInstance(context)
                .readEditString();
    }


    public SharedPreferences getShare(Context context) {
        return context.getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    public void saveString(Context context, String key, String value) {
        SharedPreferences share = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        edit.putString(key, value);
        // commit writes synchronously and blocks the caller until the value is stored.
        edit.commit();
    }

    public String getString(Context context, String key) {
        SharedPreferences share = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        // A missing key yields "", so a stored empty string looks the same as an absent one.
        return share.getString(key, "");
    }

    //保存 Boolean
    public void saveBoolean(Context context, String key, boolean result) {
        SharedPreferences share = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = share.edit();
        edit.putBoolean(key, result);
        edit.commit();
    }


    public boolean getBoolean(Context context, String key) {
        SharedPreferences share = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        return share.getBoolean(key, false);
    }

    public boolean isSetuped(Context context) {
        SharedPreferences share = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
        // Equals getBoolean(context, "tester"), so saveBoolean with key "tester" and true marks
        // setup.
        return share.getBoolean("tester", false);
    }


}
