/*
 * Hooks the app's lists and windows. Scroll wrappers replace a list's listener but keep the app's
 * own listener as original, and are never stacked on each other. A window's callback is swapped
 * for a proxy that forwards every call. On each touch release, the proxy logs the deepest visible
 * view under the finger with its collected info.
 */
package com.fentenor;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Installs what the renderers bind on the app's views: click tracking, the list wrapper and, in
 * edit mode, the window hook through which the editor picks views.
 */
public class ListViewBinder {

    public static View.OnClickListener createClickListener(Context context, View view,
            String eventName) {
        return TrackingClickListener.wrap(view, eventName);
    }

    /**
     * Null when the list has no listener, has a listener of its own, or the field could not be
     * read.
     */
    public static ScrollListenerWrapper getScrollListenerWrapper(AbsListView listView) {
        AbsListView.OnScrollListener listener = getScrollListener(listView);
        return listener instanceof ScrollListenerWrapper ? (ScrollListenerWrapper) listener : null;
    }

    /**
     * Binding the wrapper a list has already does nothing.
     */
    public static void bind(AbsListView listView, ScrollListenerWrapper wrapper) {
        AbsListView.OnScrollListener current = getScrollListener(listView);
        if (current == wrapper) {
            return;
        }
        // Unwrapping a previous wrapper keeps original pointing at the app's listener, so wrappers
        // never chain.
        wrapper.original = current instanceof ScrollListenerWrapper ? ((ScrollListenerWrapper) current).original : current;
        listView.setOnScrollListener(wrapper);
    }

    private static AbsListView.OnScrollListener getScrollListener(AbsListView listView) {
        try {
            // The listener is read from the private field by reflection; any failure is logged and
            // treated as no listener.
            Field field = AbsListView.class.getDeclaredField("mOnScrollListener");
            field.setAccessible(true);
            return (AbsListView.OnScrollListener) field.get(listView);
        } catch (Exception e) {
            AdhocLog.error(e);
            return null;
        }
    }

    /**
     * Wraps the window callback once: each touch still reaches the activity, and the view it ends
     * on is logged with its properties.
     */
    public static void hookWindow(Window window, Activity activity) {
        Window.Callback callback = window.getCallback();
        // With no callback there is nothing to forward to; a proxy already holding a WindowHook is
        // left as is, so repeated calls add no layers.
        if (callback == null || (Proxy.isProxyClass(callback.getClass())
                && Proxy.getInvocationHandler(callback) instanceof WindowHook)) {
            return;
        }
        window.setCallback((Window.Callback) Proxy.newProxyInstance(
                Window.Callback.class.getClassLoader(), new Class<?>[] {Window.Callback.class},
                new WindowHook(callback, window, activity)));
    }

    static class WindowHook implements InvocationHandler {
        private final Window.Callback callback;
        private final Window window;
        private final Activity activity;

        WindowHook(Window.Callback callback, Window window, Activity activity) {
            this.callback = callback;
            this.window = window;
            this.activity = activity;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Only ACTION_UP is inspected, and only for logging; the event itself is not changed.
            if ("dispatchTouchEvent".equals(method.getName())
                    && ((MotionEvent) args[0]).getAction() == MotionEvent.ACTION_UP) {
                MotionEvent event = (MotionEvent) args[0];
                // Raw coordinates are screen coordinates, matching getLocationOnScreen in
                // findViewAt.
                View picked = findViewAt(window.getDecorView(), (int) event.getRawX(), (int) event.getRawY());
                if (picked != null) {
                    AdhocLog.info("ListViewBinder", "picked view " + ViewInfoCollector.getInstance()
                            .collectViewInfo(picked, activity, null));
                }
            }
            // Every call, the inspected touch included, goes on to the original callback, and its
            // result is returned.
            return method.invoke(callback, args);
        }
    }

    /**
     * The deepest visible view under the point, or null.
     */
    static View findViewAt(View view, int x, int y) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Bounds are half-open: a view at x 100 with width 50 covers x 100 to 149, so x 150 misses
        // it. Invisible or gone views and their children are skipped.
        if (view.getVisibility() != View.VISIBLE || x < location[0] || y < location[1]
                || x >= location[0] + view.getWidth() || y >= location[1] + view.getHeight()) {
            return null;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are tried from last to first, so where siblings overlap the later one,
            // drawn on top, is picked.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = findViewAt(group.getChildAt(i), x, y);
                if (found != null) {
                    return found;
                }
            }
        }
        // A group with no hit child is itself the deepest view under the point.
        return view;
    }
}
