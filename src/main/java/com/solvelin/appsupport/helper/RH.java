/*
 * Reflection helpers that read a declared field or invoke a declared method even when it is not
 * public. Any failure is wrapped in a RuntimeException.
 */
package com.solvelin.appsupport.helper;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class RH {
	public static Object getField(@NonNull Object instance, @NonNull String fieldName) {
		// Uses the instance's runtime class, and getDeclaredField searches only that class. A
		// field declared in a superclass therefore needs the Class overload.
		return getField(instance.getClass(), instance, fieldName);
	}

	public static <T> T getField(@NonNull Class clazz, @Nullable Object instance, @NonNull String fieldName) {
		try {
			Field field = clazz.getDeclaredField(fieldName);
			boolean oldAccessibility = field.isAccessible();
			field.setAccessible(true);
			// For a static field, pass a null instance.
			Object result = field.get(instance);
			field.setAccessible(oldAccessibility);

			return (T)result;
		} catch(Throwable e) {
			throw new RuntimeException(e);
		}
	}

	public static Object callMethod(Object instance, String methodName) {
		return callMethod(instance.getClass(), instance, methodName, new Class[0], new Object[0]);
	}

	public static Object callMethod(Object instance, String methodName, Class<?> arg0Class, Object arg0) {
		return callMethod(instance.getClass(), instance, methodName, new Class[] { arg0Class }, new Object[] { arg0 });
	}

	public static Object callMethod(Object instance, String methodName, Class<?>[] args, Object[] argValues) {
		return callMethod(instance.getClass(), instance, methodName, args, argValues);
	}

	public static Object callMethod(Class<?> clazz, Object instance, String methodName, Class<?>[] args, Object[] argValues) {
		try {
			// Parameter types must match the declaration exactly, for example int.class rather
			// than Integer.class. Only methods declared on clazz itself are found.
			Method method = clazz.getDeclaredMethod(methodName, args);
			method.setAccessible(true);
			// An exception thrown by the invoked method arrives wrapped in
			// InvocationTargetException, and is then wrapped again in the RuntimeException below.
			return method.invoke(instance, argValues);
		} catch(Throwable e) {
			throw new RuntimeException(e);
		}
	}
}
