package com.valnorix.json.stream;

/**
 * 语法标记,代表一些特别的Json格式
 * 
 */
public enum JsonToken {

	/**
	 * 数组起始标记
	 */
	BEGIN_ARRAY,
	/**
	 * 数组结束标记
	 */
	END_ARRAY,
	/**
	 * 对象起始标记
	 */
	BEGIN_OBJECT,
	/**
	 * 对象结束标记
	 */
	END_OBJECT,
	/**
	 * 名称标记
	 */
	NAME,
	/**
	 * 元素标记,它有多种格式,例如字符串,数字,布尔值和空.
	 */
	STRING, NUMBER, BOOLEAN, NULL,
	/**
	 * 文档结束标记
	 */
	END_DOCUMENT
}
