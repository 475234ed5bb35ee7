/*
 * Declares a key-naming annotation that FieldKeys.keyOf reads at runtime, checking name, then
 * value, then key.
 */
package com.valnorix.json.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 字段对应的Json键名. The models give the key as name, value or key; the first one that is not
 * empty is used. With none given, the key is the field's own name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JsonField {
	/**
	 * The empty defaults mean unset, because FieldKeys skips empty strings.
	 */
	String name() default "";

	String value() default "";

	String key() default "";
}
