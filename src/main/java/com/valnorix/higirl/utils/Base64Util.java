/*
 * Converts strings to and from Base64 text using UTF-8 bytes and NO_WRAP, so encoded output has no
 * line breaks. Both methods return null for null or empty input.
 */
package com.valnorix.higirl.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class Base64Util {
    public static String encodeBase64(String input) {
        if (input == null || input.length() == 0) {
            return null;
        }
        String output = null;
        try {
            byte[] sourceBytes = input.getBytes("UTF-8");
            output = new String(Base64.encode(sourceBytes, 0, sourceBytes.length, Base64.NO_WRAP), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return output;
    }
    public static String decodeBase64(String input) {
        if (input == null || input.length() == 0) {
            return null;
        }
        String output = null;
        try {
            byte[] sourceBytes = input.getBytes("UTF-8");
            // Decoded bytes are read as UTF-8. Base64.decode throws IllegalArgumentException for
            // malformed input, and that propagates to the caller.
            output = new String(Base64.decode(sourceBytes, 0, sourceBytes.length, Base64.NO_WRAP), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return output;
    }
}
