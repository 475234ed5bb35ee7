/*
 * Null-tolerant readers for json-simple objects. A missing key, a null value or a failure yields
 * "" or 0 instead of an exception, and parseJsonObject yields null.
 */
package com.valnorix.higirl.utils;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class JsonUtil {
    public static String getStringValue(JSONObject jsonObj, String key) {
        String value = "";
        try {
            if (jsonObj != null && jsonObj.containsKey(key)) {
                Object jsonValue = jsonObj.get(key);
                if (jsonValue != null) {
                    if (jsonValue instanceof String) {
                        value = (String) jsonValue;
                    } else {
                        // Non-strings use their string form; for example, Long 5 gives "5" and
                        // Boolean true gives "true".
                        value = String.valueOf(jsonValue);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static Integer getIntegerValue(JSONObject jsonObj, String key) {
        int value = 0;
        try {
            if (jsonObj != null && jsonObj.containsKey(key)) {
                Object jsonValue = jsonObj.get(key);
                if (jsonValue != null) {
                    // json-simple parses numbers as Long or Double. Fractions truncate toward
                    // zero, so 3.9 gives 3. A Long beyond int range keeps its low 32 bits, so
                    // 4294967297 gives 1. Any other type, such as Boolean, gives 0.
                    if (jsonValue instanceof Float) {
                        value = ((Float) jsonValue).intValue();
                    } else if (jsonValue instanceof Double) {
                        value = ((Double) jsonValue).intValue();
                    } else if (jsonValue instanceof Long) {
                        value = ((Long) jsonValue).intValue();
                    } else if (jsonValue instanceof String) {
                        String temp = (String) jsonValue;
                        // Text after the last '.' is dropped, so "12.7" gives 12. Unparseable text
                        // throws NumberFormatException, which is caught, leaving 0.
                        if (temp.contains(".")) {
                            temp = temp.substring(0, temp.lastIndexOf("."));
                        }
                        value = Integer.parseInt(temp);
                    }
                }
            }
        }catch (Exception e) {
        }
        return value;
    }

    public static JSONObject parseJsonObject(String str) {
        JSONObject jsonObject = null;
        try {
            // Malformed text gives null, and so does a top-level array, through the caught
            // ClassCastException.
            jsonObject = (JSONObject) JSONValue.parse(str);
        }catch (Exception e) {
        }
        return jsonObject;
    }


}
