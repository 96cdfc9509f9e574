package com.fentenor;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

/**
 * Creates instances through sun.misc.Unsafe.allocateInstance, without running any constructor, so
 * classes without a no-argument constructor can be copied too.
 */
public class InstanceFactory {

	/**
	 * Holder creates the single instance on first call, and class initialisation makes that happen
	 * once.
	 */
	public static InstanceFactory getInstance() {
		return Holder.INSTANCE;
	}

	static class Holder {
		private static final InstanceFactory INSTANCE = new InstanceFactory();
	}

	public Object newInstance(Class type) throws ClassNotFoundException, NoSuchFieldException, NoSuchMethodException,
			IllegalAccessException, InvocationTargetException {
		Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
		Field field = unsafeClass.getDeclaredField("theUnsafe");
		field.setAccessible(true);
		// field.get(null) reads the static theUnsafe. Reflection failures are thrown to the
		// caller.
		return unsafeClass.getMethod("allocateInstance", Class.class).invoke(field.get(null), type);
	}
}
