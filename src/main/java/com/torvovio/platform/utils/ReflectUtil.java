package com.torvovio.platform.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads a bean into a map.
 */
public class ReflectUtil {

	private ReflectUtil() {
	}

	/**
	 * Maps each instance field name of obj (its class and superclasses) to the value of its getter,
	 * as text. The getter is get + the capitalised field name, or else the public no-argument
	 * getter whose name matches ignoring case and underscores (recruitment_id → getRecruitmentId);
	 * a field without a getter gives its own value. Fields whose value is null, or whose getter
	 * throws, are left out.
	 */
	public static Map<String, String> getFieldByObj(Object obj) {
		Map<String, String> map = new HashMap<String, String>();
		if (obj == null) {
			return map;
		}
		Class<?> clazz = obj.getClass();
		while (clazz != null && clazz != Object.class) {
			for (Field field : clazz.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
					continue;
				}
				String name = field.getName();
				if (map.containsKey(name)) {
					continue;
				}
				try {
					Object value;
					Method getter = findGetter(obj.getClass(), name);
					if (getter != null) {
						getter.setAccessible(true);
						value = getter.invoke(obj);
					} else {
						field.setAccessible(true);
						value = field.get(obj);
					}
					if (value != null) {
						map.put(name, String.valueOf(value));
					}
				} catch (Exception e) {
					// e.g. a getter that throws on missing data: the field is left out
				}
			}
			clazz = clazz.getSuperclass();
		}
		return map;
	}

	private static Method findGetter(Class<?> clazz, String fieldName) {
		String cap = Character.toUpperCase(fieldName.charAt(0)) + fieldName.substring(1);
		try {
			return clazz.getMethod("get" + cap);
		} catch (NoSuchMethodException e) {
			// look further below
		}
		try {
			Method m = clazz.getMethod("is" + cap);
			if (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class) {
				return m;
			}
		} catch (NoSuchMethodException e) {
			// look further below
		}
		String wanted = ("get" + fieldName).replace("_", "").toLowerCase();
		for (Method m : clazz.getMethods()) {
			if (m.getParameterTypes().length == 0 && m.getDeclaringClass() != Object.class
					&& m.getName().replace("_", "").toLowerCase().equals(wanted)) {
				return m;
			}
		}
		return null;
	}
}
