package com.fentenor;

import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Reaches methods and fields that the platform or support classes do not expose, and reads a
 * support ViewPager by name, so the SDK needs no support library to compile.
 */
public class ReflectUtils {

    /**
     * The no-argument method of that name declared by the class or a superclass, up to the class
     * whose simple name is stopAt; null when none has it.
     */
    public static Method findMethod(Class<?> type, String name, String stopAt) {
        // Searches up to and including the class named stopAt; a null stopAt searches up to
        // Object.
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name);
                // Made accessible so private and protected methods can be invoked.
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
                if (c.getSimpleName().equals(stopAt)) {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * The field declared by the superclass of that name.
     */
    public static Field getField(Class<?> type, String name, String ownerClassName) throws NoSuchFieldException {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            // Matches the full class name, not the simple name as in findMethod. The starting type
            // itself also counts.
            if (c.getName().equals(ownerClassName)) {
                return c.getDeclaredField(name);
            }
        }
        // Thrown when no class in the chain has that name.
        throw new NoSuchFieldException(ownerClassName + "." + name);
    }

    public static Object getFieldValue(Field field, Object target) throws IllegalAccessException {
        field.setAccessible(true);
        return field.get(target);
    }

    /**
     * The value of the field declared by that class on the target.
     */
    public static Object readField(Class<?> type, Object target, String name) throws NoSuchFieldException, IllegalAccessException {
        // getDeclaredField does not search superclasses, so type must declare the field itself.
        return getFieldValue(type.getDeclaredField(name), target);
    }

    /**
     * Adds the names of the class and of all its superclasses.
     */
    public static void collectClassNames(Class<?> type, List<String> names) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            names.add(c.getName());
        }
    }

    public static int getCurrentItem(View pager) {
        try {
            // Any failure, such as a view without getCurrentItem, is logged and gives -1.
            return (Integer) pager.getClass().getMethod("getCurrentItem").invoke(pager);
        } catch (Exception e) {
            AdhocLog.error(e);
            return -1;
        }
    }

    /**
     * The page object (a view or a fragment) a support ViewPager holds for the position, or null.
     */
    public static Object getPagerItem(View pager, int position) {
        try {
            // A class that does not extend android.support.v4.view.ViewPager throws
            // NoSuchFieldException, which is logged and gives null.
            List<?> items = (List<?>) getFieldValue(getField(pager.getClass(), "mItems", "android.support.v4.view.ViewPager"), pager);
            for (Object item : items) {
                // Each item's "position" and "object" are read by field name from the item's own
                // class.
                if ((Integer) readField(item.getClass(), item, "position") == position) {
                    return readField(item.getClass(), item, "object");
                }
            }
        } catch (ReflectiveOperationException e) {
            AdhocLog.warn(e);
        }
        return null;
    }
}
