/*
 * Caches drawables keyed by a rule's view position plus an image id. The map is created lazily on
 * the first save. Position JSON is normalized by re-serializing it, so texts that differ only in
 * formatting map to the same entry.
 */
package com.fentenor;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 缓存drawable
 */
public class CacheDrawable {
    private HashMap<String, Drawable> drawableCache = null;


    public void saveDrawable(ChangeRule rule, String imageId, Drawable drawable) {
        if (drawableCache == null) {
            drawableCache = new HashMap<>();
        }

        //规范化rule.getPositionJson()返回的json数组后再作为key
        String key = normalizeJson(rule.getPositionJson()) + imageId;
        // The first drawable saved under a key wins; later saves are ignored. A null drawable can
        // be stored and then reads back as a miss.
        if (drawableCache.containsKey(key)) return;

        Logger.debug("CacheDrawable", (drawable == null) + "saveDrawable -------- " + key);

        drawableCache.put(key, drawable);
    }

    public Drawable getDrawable(ChangeRule rule, String imageId) {
        String key = normalizeJson(rule.getPositionJson()) + imageId;
        Logger.debug("CacheDrawable", "getDrawable -------- " + key);
        if (this.drawableCache == null) {
            return null;
        }

        Drawable drawable = this.drawableCache.get(key);
        if (drawable != null) {
            Logger.debug("CacheDrawable", "getDrawable -------- drawable is not null = ");
        } else {
            Logger.debug("CacheDrawable", "getDrawable -------- drawable is null");
        }
        return drawable;
    }

    public void clear() {
        if (drawableCache != null) {
            drawableCache.clear();
        }
    }

    private String normalizeJson(String json) {
        // Empty or null input is returned as is. Text that does not parse as a JSON array is
        // logged and used raw, so it only matches byte-identical text.
        if (TextUtils.isEmpty(json)) {
            return json;
        }

        try {
            return new JSONArray(json).toString();
        } catch (JSONException e) {
            Logger.logException(e);
            return json;
        }
    }
}
