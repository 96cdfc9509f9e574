/*
 * Builds an object of a given class and copies each declared field value from a source object into
 * it. It walks up the source's class chain, so inherited private fields are copied as well. Values
 * are assigned with Field.set, so reference-typed fields end up pointing at the same objects in
 * both instances.
 */
package com.fentenor;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Copies the field values of one object onto another by reflection.
 */
public class FieldCopier {

	public Object createInstance(Class targetClass)  {

		try {
			return InstanceFactory.getInstance().newInstance(targetClass);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			AdhocLog.error(e);
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null when construction fails for any reason; createCopy then skips copying and returns
		// that null.
		return null;
	}

	public Object createCopy(Class targetClass, Object source) {
		Object target = createInstance(targetClass);
		if (target != null) {
			copyFields(source, target);
		}
		return target;
	}

	public void copyFields(Object source, Object target) {
		// Fields come from the source's class, so the target must be that class or a subclass;
		// otherwise Field.set throws IllegalArgumentException, which is not caught here.
		for (Field field : getAllFields(source.getClass())) {
			AdhocLog.debug("copy field: " + field.getName());

			field.setAccessible(true);
			try {
				field.set(target, field.get(source));
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				AdhocLog.error(e);
			}
		}
	}

	private List<Field> getAllFields(Class classType) {

		List<Field> result = new ArrayList<Field>();
		Class currentClass = classType;
		while(! currentClass.equals(Object.class)) {
			result.addAll(Arrays.asList(currentClass.getDeclaredFields()));
			currentClass = currentClass.getSuperclass();
		}
		return result;
	}
}
