// Replacement of json-simple's JSONObject (scrambled as org.json.a.c) doing real work: hands on to json-simple 1.1.1.
package org.json.a;

import org.json.simple.JSONObject;

/**
 * A JSON object: a HashMap whose values are Strings, Numbers, Booleans, null, {@link c} or
 * {@link a_2}. toString() and {@link #a()} both give its JSON text.
 */
public class c extends JSONObject {

    public c() {
        super();
    }

    /** The JSON text of this object. */
    public String a() {
        return toJSONString();
    }
}
