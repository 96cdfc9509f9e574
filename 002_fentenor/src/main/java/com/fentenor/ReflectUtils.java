/*
 * Reads and replaces listeners that framework views keep in private fields, using reflection, and
 * finds the page object a ViewPager holds for a position. There are two field lookups. read looks
 * only at the class it is given and turns any failure into a logged null. findField walks up the
 * superclass chain and throws when no class declares the name. The setters read the view's current
 * listener before installing the SDK's own, and store it inside the new listener. Click tracking
 * goes through View's mListenerInfo holder, and the swap is posted to the main looper.
 */
package com.fentenor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;

import com.fentenor.adhocsdk.AdhocTracker;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Reads and replaces the listeners that views keep in private fields, and the pages of a
 * ViewPager.
 */
public class ReflectUtils {

    /**
     * Adds clazz first, then each superclass in turn, ending with java.lang.Object; a null clazz
     * adds nothing. For a Button this gives Button, TextView, View, Object.
     */
    public static void collectClassNames(Class clazz, List<String> names) {
        for (Class c = clazz; c != null; c = c.getSuperclass()) {
            names.add(c.getName());
        }
    }

    /**
     * Throws IllegalArgumentException when no class in the pager's chain declares mItems.
     */
    public static void makeAccessible(Object pager) {
        findField(pager.getClass(), "mItems").setAccessible(true);
    }

    /**
     * The page object (a View or a Fragment) that a ViewPager holds for the given position.
     */
    public static Object getPageObject(Object pager, int position) throws IllegalAccessException {
        // findField is used instead of read, so a pager subclass still finds a field declared on
        // an ancestor; a missing field throws here rather than giving null.
        Field field = findField(pager.getClass(), "mItems");
        field.setAccessible(true);
        List items = (List) field.get(pager);
        // Entries are matched on their int "position" field, and the first match returns its
        // "object" field. With entries at positions 1, 2 and 3, asking for 2 returns the second
        // entry's object; with no match the result is null.
        for (Object info : items) {
            Field pos = findField(info.getClass(), "position");
            pos.setAccessible(true);
            if (pos.getInt(info) == position) {
                Field object = findField(info.getClass(), "object");
                object.setAccessible(true);
                return object.get(info);
            }
        }
        return null;
    }

    public static AbsListScrollListener getScrollListener(AbsListView view) {
        // The declaring class is passed explicitly, so a ListView subclass still finds the field
        // on AbsListView. The result is null when the slot holds no SDK listener or cannot be
        // read.
        Object l = read(view, AbsListView.class, "mOnScrollListener");
        return l instanceof AbsListScrollListener ? (AbsListScrollListener) l : null;
    }

    public static void setScrollListener(AbsListView view, AbsListScrollListener listener) {
        // The current listener must be read before setOnScrollListener replaces it; in the other
        // order the SDK listener would be stored as its own wrapped listener.
        listener.wrappedListener = (AbsListView.OnScrollListener) read(view, AbsListView.class, "mOnScrollListener");
        view.setOnScrollListener(listener);
    }

    public static RecyclerScrollListener getScrollListener(RecyclerView view) {
        Object l = read(view, RecyclerView.class, "mScrollListener");
        return l instanceof RecyclerScrollListener ? (RecyclerScrollListener) l : null;
    }

    public static void setScrollListener(RecyclerView view, RecyclerScrollListener listener) {
        // Same read-then-replace order as the AbsListView overload, for the same reason.
        listener.setWrappedListener((RecyclerView.OnScrollListener) read(view, RecyclerView.class, "mScrollListener"));
        view.setOnScrollListener(listener);
    }

    /**
     * Puts a listener that tracks the event before the view's own click listener runs, on the main
     * thread as the renderers change views; a view already tracked keeps its listener.
     */
    public static View.OnClickListener createClickListener(Context context, final View view, String eventName) {
        // Null when the view has no listener info yet or no click listener set.
        View.OnClickListener current = getListener(view, "mOnClickListener");
        // A view that already carries a tracker keeps it, so a second call does not wrap one
        // tracker in another and count each click twice.
        if (current instanceof TrackingClickListener) {
            return current;
        }
        final TrackingClickListener listener = new TrackingClickListener(eventName, current);
        // The swap is posted rather than done here, so the caller may be on any thread; the
        // returned listener is attached only when the main thread runs the post.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                view.setOnClickListener(listener);
            }
        });
        return listener;
    }

    /**
     * The cast is unchecked: a field of another type fails with ClassCastException only where the
     * caller assigns the result.
     */
    static <T> T getListener(View view, String name) {
        Object info = read(view, View.class, "mListenerInfo");
        return info == null ? null : (T) read(info, info.getClass(), name);
    }

    /**
     * Only fields declared by clazz itself are seen, not inherited ones. A missing field, an
     * access error or a wrong target is logged and gives null, the same result as a field that
     * holds null.
     */
    private static Object read(Object target, Class clazz, String name) {
        try {
            Field f = clazz.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (Throwable e) {
            Logger.logThrowable(e);
            return null;
        }
    }

    /**
     * Returns the first declaration found going upward, so a field redeclared in a subclass wins
     * over the parent's.
     */
    private static Field findField(Class clazz, String name) {
        for (Class c = clazz; c != null; c = c.getSuperclass()) {
            try {
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
            }
        }
        throw new IllegalArgumentException(name);
    }

    /**
     * Order on click: the superclass handler runs, then the event is tracked with value 1, then
     * the app's original listener runs if there was one.
     */
    static class TrackingClickListener extends AdhocViewClickedListener {

        private final String eventName;
        private final View.OnClickListener original;

        TrackingClickListener(String eventName, View.OnClickListener original) {
            this.eventName = eventName;
            this.original = original;
        }

        @Override
        public void onClick(View view) {
            super.onClick(view);
            AdhocTracker.track(eventName, 1);
            if (original != null) {
                original.onClick(view);
            }
        }
    }
}
