package com.fentenor;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Reaches methods and fields that the platform or support classes do not expose.
 */
public class ReflectUtils {

    /**
     * The no-argument method of that name declared by the class or a superclass, up to the class
     * whose simple name is stopAt; null when none has it.
     */
    public static Method findMethod(Class<?> type, String name, String stopAt) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(name);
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
            if (c.getName().equals(ownerClassName)) {
                return c.getDeclaredField(name);
            }
        }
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
        return getFieldValue(type.getDeclaredField(name), target);
    }
}
