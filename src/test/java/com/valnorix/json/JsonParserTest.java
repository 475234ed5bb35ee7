/*
 * Runs one reply text through three JSON entry points. The core JsonParser is expected to read
 * every field, including one with no annotation, and to write the fields back under the same keys.
 * The parser that GsonConfig.getGson() returns is expected to read only annotated fields and to
 * pretty-print a JsonTreeParser tree. Each entry point is expected to return null rather than
 * throw when the input is cut off, not JSON, empty or wrongly shaped.
 */
package com.valnorix.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valnorix.json.annotation.JsonField;
import com.valnorix.json.annotation.JsonKey;
import com.valnorix.util.GsonConfig;

import org.junit.Test;

import java.util.List;

/** The app's JSON layer: key naming, the parser HttpApi uses, bad input. */
public class JsonParserTest {

	/** Shaped as the app's replies: an inner data class, the key under each of its names. */
	public static class ShopReply {
		@JsonField(name = "code")
		public String code;
		@JsonKey
		@JsonField(value = "data")
		public Data data;

		/**
		 * Data is not static, yet the assertions on reply.data require the parsers to create it.
		 */
		public class Data {
			@JsonField(key = "shop_name")
			public String shopName;
			@JsonField(name = "goods_list")
			public List<Goods> goods;
			@com.valnorix.a.a.b(a = "life_text_max_length")
			public int lifeTextMax;
			/**
			 * note has no annotation: the core parser is expected to fill it from "note", the
			 * GsonConfig parser to leave it null.
			 */
			public String note;
		}
	}

	public static class Goods {
		@com.valnorix.json.annotations.JsonField(value = "goodsId")
		public String id;
		@JsonField(name = "final_price")
		public double price;
	}

	/**
	 * Every value is different, so each assertion shows which key was read; goods_list holds one
	 * item, read as goods.get(0).
	 */
	private static final String REPLY = "{\"code\":\"0\",\"data\":{\"shop_name\":\"小店\",\"note\":\"n\","
			+ "\"life_text_max_length\":140,\"goods_list\":[{\"goodsId\":\"g1\",\"final_price\":9.5}]}}";

	@Test
	public void keysComeFromEveryNameAnnotation() {
		com.valnorix.core.JsonParser helper = new com.valnorix.core.JsonParser();
		ShopReply reply = helper.parseJson(REPLY, ShopReply.class);
		assertEquals("0", reply.code);
		assertEquals("小店", reply.data.shopName);
		assertEquals(140, reply.data.lifeTextMax);
		assertEquals("n", reply.data.note);
		assertEquals("g1", reply.data.goods.get(0).id);
		// 9.5 is exact as a double, so a delta of 0 is enough.
		assertEquals(9.5, reply.data.goods.get(0).price, 0);

		// Written back under the same keys, so the text parses to the same values.
		String json = helper.serialize(reply);
		// Passing json as the message prints the whole serialized text when either key is missing.
		assertTrue(json, json.contains("\"shop_name\":\"小店\"") && json.contains("\"goodsId\":\"g1\""));
		assertEquals("g1", helper.fromJson(json, ShopReply.class).data.goods.get(0).id);
	}

	@Test
	public void httpParserReadsOnlyNamedFields() {
		JsonParser formatter = GsonConfig.getGson();
		ShopReply reply = formatter.fromJson(REPLY, ShopReply.class);
		assertEquals("小店", reply.data.shopName);
		assertEquals(140, reply.data.lifeTextMax);
		assertEquals(9.5, reply.data.goods.get(0).price, 0);
		assertNull("a field with no name annotation is left out", reply.data.note);

		// HttpApi logs a reply by parsing it to a tree and printing that.
		String printed = formatter.toJson(new JsonTreeParser().parse("{\"a\":[1,2]}"));
		// This expected text fixes the format: a line break after each opening bracket, two spaces
		// per level, one array item per line.
		assertEquals("{\n  \"a\": [\n    1,\n    2\n  ]\n}", printed);
	}

	@Test
	public void badDocumentGivesNull() {
		// The four inputs are a document cut off inside an object, an HTML page, an empty string,
		// and an array where Data needs an object.
		assertNull(new JsonParser().fromJson("{\"code\":", ShopReply.class));
		assertNull(new JsonConverter().parse("<html>502</html>", ShopReply.class));
		assertNull(GsonConfig.getGson().fromJson("", ShopReply.class));
		assertNull(new com.valnorix.core.JsonParser().parseJson("{\"code\":\"0\",\"data\":[1]}", ShopReply.class));
	}
}
