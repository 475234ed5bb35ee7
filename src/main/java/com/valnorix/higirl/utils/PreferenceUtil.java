package com.valnorix.higirl.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.valnorix.higirl.background.HiGirl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

public class PreferenceUtil {
    /**
     * Throws IllegalArgumentException for null preferences or a null or empty key, instead of
     * returning false.
     */
    private static void checkArguments(SharedPreferences sp, String key) {
        if (sp == null) {
            throw new IllegalArgumentException();
        }
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException();
        }
    }
    public static boolean putObject(SharedPreferences sp, String key,
                                    Object object) {
        checkArguments(sp, key);
        // A null object writes nothing and returns false, leaving any earlier value in place.
        if (object != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                ObjectOutputStream oos = new ObjectOutputStream(baos);
                oos.writeObject(object);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            String objectVal = new String(Base64.encode(baos.toByteArray(),
                    Base64.DEFAULT));
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, objectVal);
              // commit writes synchronously and returns whether it succeeded.
              return editor.commit();
        }
        return false;
    }
    public static Object getObject(SharedPreferences sp, String key, Object defaultObject) {
        checkArguments(sp, key);
        // A missing key or an empty string returns defaultObject without decoding.
        String objectVal = sp.getString(key, "");
        Object object = defaultObject;
        if (!TextUtils.isEmpty(objectVal)) {
            byte[] buffer = Base64.decode(objectVal.getBytes(), Base64.DEFAULT);
            ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
            try {
                ObjectInputStream ois = new ObjectInputStream(bais);
                // Any caught read failure, including a stored class that no longer deserializes,
                // leaves defaultObject as the result.
                object = ois.readObject();
            } catch (StreamCorruptedException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return object;
    }
    public static boolean isObjectEqual(SharedPreferences sp, String key, Object potentialNewVal) {
        checkArguments(sp, key);
        if (potentialNewVal != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                ObjectOutputStream oos = new ObjectOutputStream(baos);
                oos.writeObject(potentialNewVal);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            String newValObj = new String(Base64.encode(baos.toByteArray(),
                    Base64.DEFAULT));
            String oldVal = sp.getString(key, "");
            // True only if the serialized encoding matches the stored string exactly; a null value
            // returns false even when nothing is stored.
            return newValObj.equals(oldVal);
        }
        return false;
    }
    public static void putBoolean2(String key, boolean value) {
        // commit runs on the calling thread and blocks until the write finishes.
        HiGirl.getInstance().getSharedPreferences("higirl_table", Context.MODE_PRIVATE)
                .edit().putBoolean(key, value).commit();
    }
    public static boolean getBoolean2(String key, boolean defaultValue) {
        return HiGirl.getInstance().getSharedPreferences("higirl_table", Context.MODE_PRIVATE)
                .getBoolean(key, defaultValue);
    }
    public static void putString2(String key, String value) {
        HiGirl.getInstance().getSharedPreferences("higirl_table", Context.MODE_PRIVATE)
                .edit().putString(key, value).commit();
    }
    public static String getString3(String key, String defaultValue) {
        return HiGirl.getInstance().getSharedPreferences("higirl_table", Context.MODE_PRIVATE)
                .getString(key, defaultValue);
    }

}
