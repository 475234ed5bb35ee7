// Replacement of json-simple's JSONArray (scrambled as org.json.a.a_2) doing real work: hands on to json-simple 1.1.1.
package org.json.a;

import org.json.simple.JSONArray;

/**
 * A JSON array: an ArrayList whose elements are JSON values ({@link c} for objects, a_2 for
 * arrays). toString() gives its JSON text.
 */
public class a_2 extends JSONArray {

    public a_2() {
        super();
    }
}
