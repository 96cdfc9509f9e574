/*
 * Reads non-public framework fields by reflection to find the listener a view holds. Any failure,
 * such as a field missing on this platform version, is logged and gives null.
 */
package com.fentenor;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Reads listeners that views keep to themselves. For a RecyclerView the listener is the SDK's own
 * scroll listener, for any other view its click listener.
 */
public class ListenerHelper {

    public static Object getListener(View view) {
        try {
            // hasRecyclerView is checked first, so apps without the support library never reach
            // the RecyclerView type here.
            if (SupportLibraryChecker.hasRecyclerView() && view instanceof RecyclerView) {
                List<?> listeners = (List<?>) field(RecyclerView.class, "mScrollListeners").get(view);
                for (int i = 0; listeners != null && i < listeners.size(); i++) {
                    // Other scroll listeners in the list are skipped; the first
                    // RecyclerScrollListener found is returned, and null if there is none.
                    if (listeners.get(i) instanceof RecyclerScrollListener) {
                        return listeners.get(i);
                    }
                }
                return null;
            }
            Object info = field(View.class, "mListenerInfo").get(view);
            // A view with no listener info gives null.
            return info == null ? null : field(info.getClass(), "mOnClickListener").get(info);
        } catch (Throwable e) {
            SdkLogger.printException(e);
            return null;
        }
    }

    public static void setScrollListener(RecyclerView recyclerView, RecyclerScrollListener listener) {
        recyclerView.addOnScrollListener(listener);
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        // Needed because the fields read here are not public.
        field.setAccessible(true);
        return field;
    }
}
