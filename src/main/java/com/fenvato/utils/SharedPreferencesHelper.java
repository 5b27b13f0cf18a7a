/*
 * Reads and writes booleans through SPUtils with AppUtils.getContext(); the Boolean default makes
 * get return a Boolean, so the cast holds.
 */
package com.fenvato.utils;

/**
 * SPUtils on the application's context.
 */
public class SharedPreferencesHelper {

    public static boolean getBoolean(String key, boolean defValue) {
        return (Boolean) SPUtils.get(AppUtils.getContext(), key, defValue);
    }

    public static void commitBoolean(String key, boolean value) {
        SPUtils.put(AppUtils.getContext(), key, value);
    }
}
