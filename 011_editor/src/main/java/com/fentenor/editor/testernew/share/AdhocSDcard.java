/*
 * Stores the editing-mode state as a string in CacheFileManager's file named by
 * AdhocConstants.FILE_EDITING. Each getInstance call builds a new holder.
 */
package com.fentenor.editor.testernew.share;

import android.content.Context;
import android.text.TextUtils;

import com.fentenor.CacheFileManager;
import com.fentenor.editor.testernew.AdhocConstants;

/**
 * 编辑模式状态保存在 SDK 的缓存文件中
 */
public class AdhocSDcard {
    private final Context mContext;

    private AdhocSDcard(Context context) {
        mContext = context;
    }

    public static AdhocSDcard getInstance(Context context) {
        // Keeping the application context means a holder that outlives an Activity does not keep
        // that Activity alive.
        return new AdhocSDcard(context.getApplicationContext());
    }

    public void writeEditString(String value) {
        CacheFileManager.getInstance().writeFile(AdhocConstants.FILE_EDITING, value);
    }

    // 文件不存在时返回空字符串
    public String readEditString() {
        // The stored lines are rejoined with "\n", so a value that spans several lines comes back
        // as one string.
        return TextUtils.join("\n", CacheFileManager.getInstance().readLines(mContext, AdhocConstants.FILE_EDITING));
    }
}
