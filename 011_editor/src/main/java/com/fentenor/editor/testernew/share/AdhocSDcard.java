package com.fentenor.editor.testernew.share;

import android.content.Context;

import com.fentenor.editor.testernew.AdhocConstants;
import com.fentenor.editor.testernew.AdhocT;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * 编辑模式状态保存在应用自己的存储目录中
 */
public class AdhocSDcard {
    private static AdhocSDcard sInstance;
    private Context mContext;

    private AdhocSDcard(Context context) {
        mContext = context;
    }

    public static synchronized AdhocSDcard getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AdhocSDcard(context.getApplicationContext());
        }
        return sInstance;
    }

    private File getEditFile() {
        File dir = mContext.getExternalFilesDir(null);
        if (dir == null) {
            dir = mContext.getFilesDir();
        }
        return new File(dir, AdhocConstants.FILE_EDITING);
    }

    public void writeEditString(String value) {
        try (FileOutputStream out = new FileOutputStream(getEditFile())) {
            out.write(value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            AdhocT.e(e);
        }
    }

    // 文件不存在时返回空字符串
    public String readEditString() {
        File file = getEditFile();
        if (!file.exists()) {
            return "";
        }
        try (FileInputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[256];
            int count;
            while ((count = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, count);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            AdhocT.e(e);
            return "";
        }
    }
}
