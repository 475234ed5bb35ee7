// stubs/: replacement for the scrambled Gson com.valnorix.a.*, handing on to gson 2.8.9.
package com.valnorix.a;

import com.google.gson.FieldAttributes;
import com.valnorix.json.internal.FieldKeys;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Replacement for the scrambled Gson (com.valnorix.a.*): c_2 = FieldAttributes over gson's.
 * a(Class) = getAnnotation. Asked for the name annotation {@link com.valnorix.a.a.b}, a field
 * named by one of the app's other name annotations (@JsonField ...) answers with an equal b, as
 * all of them are the one "serialized name" annotation.
 */
public final class c_2 {
	private final FieldAttributes attributes;

	c_2(FieldAttributes attributes) {
		this.attributes = attributes;
	}

	public <T extends Annotation> T a(Class<T> annotation) {
		T found = attributes.getAnnotation(annotation);
		if (found == null && annotation == com.valnorix.a.a.b.class) {
			String key = keyOfField();
			if (key != null)
				return annotation.cast(named(key));
		}
		return found;
	}

	private String keyOfField() {
		try {
			return FieldKeys.keyOf(attributes.getDeclaringClass().getDeclaredField(attributes.getName()));
		} catch (NoSuchFieldException e) {
			// No declared field of that name: gson's answer stands.
			return null;
		}
	}

	/** A b(a = key) made at run time. */
	private static com.valnorix.a.a.b named(final String key) {
		final Class<com.valnorix.a.a.b> type = com.valnorix.a.a.b.class;
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) {
				String name = method.getName();
				if ("a".equals(name))
					return key;
				if ("annotationType".equals(name))
					return type;
				if ("equals".equals(name))
					return args[0] instanceof com.valnorix.a.a.b && key.equals(((com.valnorix.a.a.b) args[0]).a());
				if ("hashCode".equals(name))
					return (127 * "a".hashCode()) ^ key.hashCode();
				return "@" + type.getName() + "(a=" + key + ")";
			}
		}));
	}
}
