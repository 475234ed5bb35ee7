// Replacement of json-simple's JSONValue (scrambled as org.json.a.d) doing real work: parses with json-simple 1.1.1.
package org.json.a;

import org.json.simple.parser.ContainerFactory;
import org.json.simple.parser.JSONParser;

import java.util.List;
import java.util.Map;

public class d {

    /** Builds objects as {@link c} and arrays as {@link a_2}, so callers may cast to them. */
    private static final ContainerFactory CONTAINERS = new ContainerFactory() {
        @Override
        public Map createObjectContainer() {
            return new c();
        }

        @Override
        public List creatArrayContainer() {
            return new a_2();
        }
    };

    /**
     * Parses JSON text. Objects come back as {@link c}, arrays as {@link a_2}, numbers as Long or
     * Double. Returns null when the text is null or not valid JSON (as JSONValue.parse does).
     */
    public static Object a(String text) {
        if (text == null) {
            return null;
        }
        try {
            return new JSONParser().parse(text, CONTAINERS);
        } catch (Exception e) {
            return null;
        }
    }
}
