package com.fenvato.utils;

import android.util.Log;

/**
 * Short logging calls under the app's tag.
 */
public class L {

    private static final String TAG = "jhm";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
