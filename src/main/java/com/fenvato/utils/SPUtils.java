/*
 * Saves and reads single values in the private preferences file share_data. put picks the typed
 * setter from the value's runtime type, and get picks the typed getter from the default's type. A
 * value must therefore be read with a default of the same type it was stored with.
 */
package com.fenvato.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Strings, ints and booleans kept in the app's shared preferences; the default's type picks the getter.
 */
public class SPUtils {

    private static final String FILE_NAME = "share_data";

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // Any value that is not an Integer or a Boolean, such as a Long, is stored as its
            // toString text, and null is stored as an empty string.
            editor.putString(key, value == null ? "" : value.toString());
        }
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        }
        return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
    }
}
