package com.fenvato.utils;

import android.content.Context;

import com.fenvato.HBWLApplication;

/**
 * The application and its context, for code that has none at hand.
 */
public class AppUtils {

    private static HBWLApplication application;

    public static void setApplication(HBWLApplication app) {
        application = app;
    }

    public static HBWLApplication getApplication() {
        return application;
    }

    public static Context getContext() {
        return application;
    }
}
