package com.fenvato.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a message as a short toast.
 */
public class JPushUtil {

    public static void showToast(String text, Context context) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
