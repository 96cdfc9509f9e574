/*
 * Reads and writes small UTF-8 text files in the app's files directory, through one synchronized
 * instance, so calls do not interleave. Methods that take a Context use that context. Methods that
 * take only a name use AdhocTracker.sAdhocContext, which must be set first. Failed reads and
 * writes are logged and never thrown.
 */
package com.fentenor;

import android.content.Context;

import com.fentenor.adhocsdk.AdhocTracker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Cache files in the app's files directory. Reading never consumes a file; callers delete it.
 */
public class CacheFileManager {

	public static CacheFileManager getInstance() {
		return Holder.INSTANCE;
	}

	static class Holder {
		private static final CacheFileManager INSTANCE = new CacheFileManager();
	}

	/**
	 * Appends without adding a newline, so callers must end each record with one to keep the lines
	 * apart.
	 */
	public synchronized void appendToFile(Context context, String name, String text) {
		write(new File(context.getFilesDir(), name), text, true);
	}

	public synchronized void writeFile(String name, String text) {
		write(file(name), text, false);
	}

	public synchronized void deleteFile(String name) {
		file(name).delete();
	}

	/**
	 * Returns null for a missing, empty or unparseable file. The kept lines are joined with
	 * newlines, which JSON treats as whitespace.
	 */
	public synchronized JSONObject readJson(String name) {
		ArrayList<String> lines = read(file(name));
		if (lines.isEmpty()) {
			return null;
		}
		try {
			return new JSONObject(String.join("\n", lines));
		} catch (Throwable e) {
			AdhocLog.error(e);
			return null;
		}
	}

	public synchronized ArrayList<String> readLines(Context context, String name) {
		return read(new File(context.getFilesDir(), name));
	}

	private File file(String name) {
		return new File(AdhocTracker.sAdhocContext.getFilesDir(), name);
	}

	/**
	 * append true adds to the end of the file; false replaces its contents. On failure the text is
	 * lost after being logged.
	 */
	private void write(File file, String text, boolean append) {
		try {
			FileOutputStream out = new FileOutputStream(file, append);
			out.write(text.getBytes(StandardCharsets.UTF_8));
			out.close();
		} catch (Throwable e) {
			AdhocLog.error(e);
		}
	}

	private ArrayList<String> read(File file) {
		ArrayList<String> lines = new ArrayList<String>();
		// A missing file gives an empty list, not null.
		if (!file.exists()) {
			return lines;
		}
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
			String line;
			while ((line = reader.readLine()) != null) {
				// Blank lines are dropped, so "a\n\nb" gives two lines.
				if (line.length() > 0) {
					lines.add(line);
				}
			}
			reader.close();
		} catch (Throwable e) {
			AdhocLog.error(e);
		}
		return lines;
	}
}
