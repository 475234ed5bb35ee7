package com.valnorix.json.reflect;

import com.valnorix.json.internal.Preconditions;
import com.valnorix.json.internal.Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 *
 * 表示一个具体类型，它的泛型可以被保留.例如TypeToken<List<String>>，于是 getType 返回的类型是List<String>
 * 在运行时，类型擦除，不能逆转一个类型的具体相关类型的对象。例如， List<Foo>的实例在运行时仅仅是一个List的实例，没办法回到原本的类型。因此，,
 * TypeTokens 就是用来解决这个问题
 *
 */
public class TypeToken<T> {

	/** <i>Preserved</i> type for this token. */
	final Type type;

	/** Cached raw type for {@link #type}. */
	final Class<? super T> rawType;

	/** Cached hash code for {@link #type}. */
	final int hashCode;

	/**
	 * Constructs a new type literal. Derives represented class from type parameter.
	 * 
	 * <p>
	 * Clients create an empty anonymous subclass. Doing so embeds the type parameter in the anonymous class's type
	 * hierarchy so we can reconstitute it at runtime despite erasure.
	 */
	@SuppressWarnings("unchecked")
	protected TypeToken() {
		// The anonymous subclass keeps its type argument in its generic superclass, so the full
		// generic type survives erasure and can be read here.
		this.type = getSuperclassTypeParameter(getClass());
		this.rawType = (Class<? super T>) Types.getRawType(type);
		// Computed once. The type is final, so the cached hash always matches it.
		this.hashCode = type.hashCode();
	}

	/**
	 * Constructs a type literal manually.
	 */
	@SuppressWarnings("unchecked")
	TypeToken(Type type) {
		this.type = Types.canonicalize(Preconditions.checkNotNull(type));
		this.rawType = (Class<? super T>) Types.getRawType(this.type);
		this.hashCode = this.type.hashCode();
	}

	/**
	 * Returns the type from super class's type parameter in {@link Types#canonicalize(Type) canonical form}.
	 */
	static Type getSuperclassTypeParameter(Class<?> subclass) {
		Type superclass = subclass.getGenericSuperclass();
		// A plain Class here means the subclass gave no type argument. This fails with a clear
		// message instead of a ClassCastException on the next line.
		if (superclass instanceof Class) {
			throw new RuntimeException("Missing type parameter.");
		}
		ParameterizedType parameterized = (ParameterizedType) superclass;
		// Only the first type argument is used.
		return Types.canonicalize(parameterized.getActualTypeArguments()[0]);
	}

	/**
	 * Returns the raw (non-generic) type for this type.
	 */
	public final Class<? super T> getRawType() {
		return rawType;
	}

	/**
	 * Gets underlying {@code Type} instance.
	 */
	public final Type getType() {
		return type;
	}

	@Override
	public final int hashCode() {
		return this.hashCode;
	}

	@Override
	public final boolean equals(Object o) {
		// Equality depends only on the kept type, not the token's class. So an anonymous subclass
		// and a token from fromType can be equal.
		return o instanceof TypeToken && Types.typesEqual(type, ((TypeToken<?>) o).type);
	}

	@Override
	public final String toString() {
		return Types.typeToString(type);
	}

	/**
	 * Gets type literal for the given {@code Type} instance.
	 */
	public static TypeToken<?> fromType(Type type) {
		return new TypeToken<Object>(type);
	}

	/**
	 * Gets type literal for the given {@code Class} instance.
	 */
	public static <T> TypeToken<T> fromClass(Class<T> type) {
		return new TypeToken<T>(type);
	}

}
