/*
 * A second key annotation with a single required value; FieldKeys consults it only when the other
 * JsonField gives no key.
 */
package com.valnorix.json.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 字段对应的Json键名, the same as {@link com.valnorix.json.annotation.JsonField#value()}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JsonField {
	/**
	 * An empty value is ignored, and the next annotation or the field name is used.
	 */
	String value();
}
