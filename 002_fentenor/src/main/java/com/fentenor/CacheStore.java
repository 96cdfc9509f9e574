/*
 * Reads and writes small text files in the app's files directory through a single shared instance.
 * Every method is synchronized on that instance, so an append, a read, a rewrite and a delete do
 * not interleave. appendLine and readLines take a Context. readJson, write and delete resolve the
 * file through AdhocTracker.sAdhocContext, so that field must be set first. Failures are logged
 * and swallowed: a read then gives an empty list or null, and a write does nothing.
 */
package com.fentenor;

import android.content.Context;

import com.fentenor.adhocsdk.AdhocTracker;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Cache files in the app's files directory.
 */
public class CacheStore {

    public static CacheStore getInstance() {
        return Holder.INSTANCE;
    }

    static class Holder {
        private static final CacheStore INSTANCE = new CacheStore();
    }

    public synchronized void appendLine(Context context, String name, String line) {
        // The stream opens in append mode and writes the text as given with no separator added, so
        // the caller must end each line itself for readLines to split it.
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), name), true)) {
            out.write(line.getBytes(StandardCharsets.UTF_8));
        } catch (Throwable e) {
            Logger.logThrowable(e);
        }
    }

    /**
     * The non-empty lines of the file; empty when there is no file.
     */
    public synchronized ArrayList<String> readLines(Context context, String name) {
        ArrayList<String> lines = new ArrayList<>();
        File file = new File(context.getFilesDir(), name);
        try {
            if (file.exists()) {
                for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                    // Blank lines are dropped, so "a", "", "b" gives two entries.
                    if (!line.isEmpty()) {
                        lines.add(line);
                    }
                }
            }
        } catch (Throwable e) {
            Logger.logThrowable(e);
        }
        return lines;
    }

    /**
     * Null when there is no file or it holds no JSON object.
     */
    public synchronized JSONObject readJson(String name) {
        File file = file(name);
        try {
            // Text that is not a JSON object throws, is caught below and gives null, the same as a
            // missing file.
            return file.exists() ? new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)) : null;
        } catch (Throwable e) {
            Logger.logThrowable(e);
            return null;
        }
    }

    public synchronized void write(String name, String text) {
        try {
            // Files.write with no options truncates, so the whole file is replaced by the text.
            Files.write(file(name).toPath(), text.getBytes(StandardCharsets.UTF_8));
        } catch (Throwable e) {
            Logger.logThrowable(e);
        }
    }

    public synchronized void delete(String name) {
        // The result of delete is ignored; a missing file is not an error.
        file(name).delete();
    }

    private static File file(String name) {
        return new File(AdhocTracker.sAdhocContext.getFilesDir(), name);
    }
}
