package com.fentenor;

import android.view.View;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Reads a support ViewPager by reflection, so the SDK needs no support library to compile.
 */
public class ViewPagerUtils {

	public static void collectSuperClasses(Class<?> clazz, List<String> names) {
		for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
			names.add(c.getName());
		}
	}

	public static int getCurrentItem(View pager) {
		try {
			return (Integer) pager.getClass().getMethod("getCurrentItem").invoke(pager);
		} catch (Exception e) {
			AdhocLog.logThrowable(e);
			return -1;
		}
	}

	/**
	 * The object the pager's adapter made for that page (a View or a Fragment); null when the page
	 * is not loaded.
	 */
	public static Object getItem(View pager, int index) throws IllegalAccessException {
		for (Object item : (List<?>) field(pager, "mItems")) {
			if ((Integer) field(item, "position") == index) {
				return field(item, "object");
			}
		}
		return null;
	}

	private static Object field(Object owner, String name) throws IllegalAccessException {
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(owner);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new IllegalAccessException("no field " + name);
	}
}
