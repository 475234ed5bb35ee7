// stubs/: replacement for the scrambled Gson com.valnorix.a.*, handing on to gson 2.8.9.
package com.valnorix.a.a;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Replacement for the scrambled Gson (com.valnorix.a.*): b = @SerializedName, a() the field's
 * JSON key. The app's own name annotations (@JsonField ...) count as it too (see
 * com.valnorix.json.internal.FieldKeys and c_2).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface b {
	String a();
}
