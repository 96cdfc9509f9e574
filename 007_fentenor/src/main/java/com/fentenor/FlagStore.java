/*
 * Holds the flag object from the last good answer for the whole process. Null is stored as an
 * empty object, so getFlags never returns null.
 */
package com.fentenor;

import org.json.JSONObject;

/**
 * The flags of this client, in memory.
 */
public class FlagStore {

    private static JSONObject flags = new JSONObject();

    public static synchronized JSONObject getFlags() {
        return flags;
    }

    public static synchronized void setFlags(JSONObject newFlags) {
        flags = newFlags == null ? new JSONObject() : newFlags;
    }

    public static synchronized void clear() {
        flags = new JSONObject();
    }
}
