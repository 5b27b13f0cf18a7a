/*
 * Turns each group code into its platform permission names, gathers the ones not yet granted
 * without repeats, and makes one request for all of them, so the result arrives once under
 * requestCode. The grant check uses context, while the request goes through activity.
 */
package com.fenvato.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks Android for the permission groups named by code (1 camera and storage, 8 location, 17 phone)
 * that are not granted yet, with the given request code.
 */
public class AndPermissionUtils {

    /**
     * Codes other than these three map to no permissions and are skipped silently.
     */
    public static final int GROUP_CAMERA_STORAGE = 1;
    public static final int GROUP_LOCATION = 8;
    public static final int GROUP_PHONE = 17;

    public static void requestAndPermissions(Activity context, Activity activity, int requestCode, int... groups) {
        List<String> missing = new ArrayList<>();
        for (int group : groups) {
            for (String permission : permissionsOf(group)) {
                // For example, groups 1 and 8 with only CAMERA granted collect READ and
                // WRITE_EXTERNAL_STORAGE and both location permissions, four in all.
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED
                        && !missing.contains(permission)) {
                    missing.add(permission);
                }
            }
        }
        // When everything is already granted no request is made, so no permission result comes
        // back to the activity.
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        }
    }

    private static String[] permissionsOf(int group) {
        switch (group) {
            case GROUP_CAMERA_STORAGE:
                return new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE};
            case GROUP_LOCATION:
                return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            case GROUP_PHONE:
                return new String[]{Manifest.permission.CALL_PHONE};
            default:
                return new String[0];
        }
    }
}
