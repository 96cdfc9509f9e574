/*
 * Serves preference reads and writes through the provider's call channel; the cursor methods are
 * not used and return null or 0. Each call names an operation in method and carries the key, the
 * value or a default in extras. Writes return an empty bundle, and reads return the stored value
 * under "value". The store is set up in onCreate, so later calls can use it.
 */
package com.fentenor;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

/**
 * The preferences of all the app's processes, in its main process: the app declares it with the
 * authority "<package>.adhoc_provider", and PrefsHelper reaches it with ContentResolver.call.
 * The client id is kept under "client_id", where get_string finds it too.
 */
public class AdhocProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        // PrefsStore needs the context before any call reaches it, and the platform runs onCreate
        // before serving calls.
        PrefsStore.init(getContext());
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        // A null extras gives a null key; get_clientID ignores the key and reads "client_id"
        // instead.
        String key = extras == null ? null : extras.getString("key");
        switch (method) {
            case "put_boolean":
                PrefsStore.putBoolean(key, extras.getBoolean("value"));
                break;
            case "put_string":
            // Both names fall through to the same write, so save_clientID stores under whatever
            // key the caller passes in extras.
            case "save_clientID":
                PrefsStore.putString(key, extras.getString("value"));
                break;
            case "put_long":
                PrefsStore.putLong(key, extras.getLong("value"));
                break;
            case "get_string":
                // A missing default_value falls back to Bundle's own defaults: null for strings,
                // false for booleans, 0 for longs.
                result.putString("value", PrefsStore.getString(key, extras.getString("default_value")));
                break;
            case "get_boolean":
                result.putBoolean("value", PrefsStore.getBoolean(key, extras.getBoolean("default_value")));
                break;
            case "get_long":
                result.putLong("value", PrefsStore.getLong(key, extras.getLong("default_value")));
                break;
            case "get_clientID":
                result.putString("value", PrefsStore.getString("client_id", ""));
                break;
            default:
                // An unknown method gets null rather than an empty bundle, so the caller can tell
                // it apart from a write that succeeded.
                return null;
        }
        return result;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
