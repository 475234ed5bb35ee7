/*
 * Finds declared methods and fields by name, searching from a class up its superclass chain. Each
 * found member is made accessible and cached in a static map keyed by class name, member name and,
 * for methods, parameter type names. The get, set and invoke helpers resolve through these lookups
 * on an object's runtime class or a given class. clearCache empties both maps, so later lookups
 * search again.
 */
package com.valnorix.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

public class Reflect {
	private static HashMap<String, Method> methodCache = new HashMap<String, Method>();
	private static HashMap<String, Field> fieldCache = new HashMap<String, Field>();
	
	public static Method findMethod(Class<?> clazz, String methodName, Class<?>... paramTypes) throws NoSuchMethodException {
		if(clazz!=null) {
			StringBuffer sb = new StringBuffer();
			sb.append(clazz.getName());
			sb.append(methodName);
			for(Class<?> type : paramTypes) {
				if(type!=null) sb.append(type.getName());
				else sb.append("null");
			}
			// The key is plain concatenation: class a.Foo, "run" and String.class give
			// "a.Foorunjava.lang.String".
			String key = sb.toString();
			
			if(methodCache.containsKey(key)) {
				return methodCache.get(key);
			}
			
			// The walk stops before Object, so members declared only there are not found. When no
			// class below Object declares the name, the method returns null. Misses are not
			// cached.
			while(clazz!=Object.class) {
				try {
					Method m = clazz.getDeclaredMethod(methodName, paramTypes);
					m.setAccessible(true);
					methodCache.put(key, m);
					return m;
				}catch(NoSuchMethodException e) {
					if(clazz==Object.class) {
						throw e;
					}else {
						clazz = clazz.getSuperclass();
					}
				}
			}
		}
		return null;
	}
	
	private static Field findField(Class<?> clazz, String fieldName) throws NoSuchFieldException {
		if(clazz!=null) {
			StringBuffer sb = new StringBuffer();
			sb.append(clazz.getName());
			sb.append(fieldName);
			String key = sb.toString();
			if(fieldCache.containsKey(key)) {
				return fieldCache.get(key);
			}
			while(clazz!=Object.class) {
				try {
					Field f = clazz.getDeclaredField(fieldName);
					f.setAccessible(true);
					fieldCache.put(key, f);
					return f;
				}catch(NoSuchFieldException e) {
					if(clazz==Object.class) {
						throw e;
					}else {
						clazz = clazz.getSuperclass();
					}
				}
			}
		}
		return null;
	}
	
	// 类加载时依次调用各方法一次，异常忽略
	static {
		// All calls share one try, so the first one to throw skips the rest.
		try {
			findField(Object.class, null);
			getFieldValue("", null);
			getStaticFieldValue(Object.class, null);
			setStaticFieldValue(Object.class, null, null);
			setFieldValue("",null,null);
			findMethod(Object.class, null);
			invokeStaticMethod(Object.class, null, null, null);
			invokeMethod("",null,null,null);
		}catch(Exception e) {}
	}
	
	/**
	 * Does nothing when no field is found.
	 */
	public static void setFieldValue(Object obj, String fieldName, Object value) throws Exception {
		Field f = findField(obj.getClass(), fieldName);
		if(f!=null) f.set(obj, value);
	}
	
	public static Object getFieldValue(Object obj, String fieldName) throws Exception {
		Field f = findField(obj.getClass(), fieldName);
		if(f==null) return null;
		return f.get(obj);
	}
	
	public static void setStaticFieldValue(Class<?> clazz, String fieldName, Object value) throws Exception{
		Field f = findField(clazz, fieldName);
		if(f!=null) f.set(null, value);
	}
	
	/**
	 * Unlike getFieldValue, which returns null, this throws when no field is found.
	 */
	public static Object getStaticFieldValue(Class<?> clazz, String fieldName) throws Exception{
		Field f = findField(clazz, fieldName);
		if(f==null) throw new Exception("getFieldValue fail");
		return f.get(null);
	}
	
	/**
	 * A null return means either that no method was found or that the method returned null.
	 */
	public static Object invokeMethod(Object obj, String methodName, Class<?>[] paramTypes, Object[] args) throws Exception {
		Method m = findMethod(obj.getClass(), methodName, paramTypes);
		if(m==null) return null;
		return m.invoke(obj, args);
	}
	
	public static Object invokeStaticMethod(Class<?> clazz, String methodName, Class<?>[] paramTypes, Object[] args) throws Exception {
		Method m = findMethod(clazz, methodName, paramTypes);
		if(m==null) return null;
		return m.invoke(null, args);
	}
	
	public static void clearCache() {
		methodCache.clear();
		fieldCache.clear();
	}
}
