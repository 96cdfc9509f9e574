package com.fentenor;

import java.lang.reflect.Method;

public class ReflectUtils {

    /**
     * The no-argument method on the class or a superclass, or null; hint names what is looked for,
     * for the log.
     */
    public static Method findMethod(Class<?> clazz, String name, String hint) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name);
                method.setAccessible(true);
                return method;
            } catch (NoSuchMethodException e) {
                AdhocLog.verbose("ReflectUtils", hint + " " + c.getName() + " has no " + name);
            }
        }
        return null;
    }
}
