package com.obvato.utils;

import android.content.Context;

/**
 * Holds the application context for the library's controls and converts dp to pixels with its
 * screen density.
 */
public class AppUtils {
    private static Context context;

    public static void setContext(Context c) {
        context = c.getApplicationContext();
    }

    /** dp to pixels, rounded to the nearest pixel. */
    public static int dip2px(float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
