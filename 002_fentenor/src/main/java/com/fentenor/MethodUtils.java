package com.fentenor;

import java.lang.reflect.Method;

public class MethodUtils {

    /**
     * Looks for a no-argument method up the class chain, ending with the class of the given simple
     * name; null when there is none.
     */
    public static Method findMethod(Class clazz, String name, String lastClassName) {
        // Only declared methods are looked up, private ones included, one class at a time. For
        // Button with last name "View", it checks Button, TextView and View, then stops.
        for (Class c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod(name);
                m.setAccessible(true);
                return m;
            } catch (NoSuchMethodException e) {
                // Matching is by simple name, so any class with that simple name ends the search.
                if (c.getSimpleName().equals(lastClassName)) {
                    return null;
                }
            }
        }
        return null;
    }
}
