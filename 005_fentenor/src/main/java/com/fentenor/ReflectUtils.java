package com.fentenor;

import java.lang.reflect.Method;

public class ReflectUtils {

	/**
	 * The no-argument method of that name, looked up from the class to the first superclass whose
	 * simple name is stopAtSimpleName; null when none has it.
	 */
	public static Method findMethod(Class<?> clazz, String name, String stopAtSimpleName) {
		for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
			try {
				Method method = c.getDeclaredMethod(name);
				method.setAccessible(true);
				return method;
			} catch (NoSuchMethodException e) {
				if (c.getSimpleName().equals(stopAtSimpleName)) {
					return null;
				}
			}
		}
		return null;
	}
}
