/*
 * Keeps files under the app's files directory in two shapes. Line logs are appended one line at a
 * time and read back as a list. JSON documents are overwritten whole. All public methods
 * synchronize on the one instance, so an append cannot interleave with a consuming read. Read and
 * write errors are logged and swallowed: a failed write is dropped, and a failed read returns the
 * lines read before the error.
 */
package com.fentenor;

import android.content.Context;
import android.text.TextUtils;

import com.fentenor.adhocsdk.AdhocTracker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 缓存文件管理: event caches in the app's files directory. Reading with consume removes the file,
 * so what was read is not read again.
 */
public class CacheStore {

    private CacheStore() {
    }

    public static CacheStore getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The line is written exactly as given, so the caller must supply any trailing newline or the
     * next append continues the same line.
     */
    public synchronized void appendLine(Context context, String file, String line) {
        write(new File(context.getFilesDir(), file), line, true);
    }

    /**
     * Replaces the whole file, so only the last document written is kept.
     */
    public synchronized void writeJson(String file, String json) {
        write(new File(AdhocTracker.sAdhocContext.getFilesDir(), file), json, false);
    }

    /**
     * Null when the file is missing or holds no JSON object.
     */
    public synchronized JSONObject readJson(String file, boolean consume) {
        File f = new File(AdhocTracker.sAdhocContext.getFilesDir(), file);
        List<String> lines = read(f, consume);
        if (lines.isEmpty()) {
            return null;
        }
        try {
            // Lines are joined again with newlines; dropping blank lines does not change what the
            // JSON parses to.
            return new JSONObject(TextUtils.join("\n", lines));
        } catch (Throwable e) {
            SdkLogger.error(e);
            return null;
        }
    }

    public synchronized int countLines(Context context, String file) {
        return read(new File(context.getFilesDir(), file), false).size();
    }

    /**
     * Consumes the file.
     */
    public synchronized List<String> readLines(Context context, String file) {
        return read(new File(context.getFilesDir(), file), true);
    }

    private static void write(File file, String text, boolean append) {
        try (FileOutputStream out = new FileOutputStream(file, append)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (Throwable e) {
            SdkLogger.error(e);
        }
    }

    private static List<String> read(File file, boolean consume) {
        List<String> lines = new ArrayList<>();
        if (!file.exists()) {
            return lines;
        }
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Empty lines are skipped, so "a\n\nb\n" reads as two lines and countLines returns
                // 2.
                if (line.length() > 0) {
                    lines.add(line);
                }
            }
        } catch (Throwable e) {
            SdkLogger.error(e);
        }
        // Deletion follows the read whether or not it finished, so the file is gone after any
        // consuming read.
        if (consume) {
            file.delete();
        }
        return lines;
    }

    static class Holder {
        private static final CacheStore INSTANCE = new CacheStore();
    }
}
