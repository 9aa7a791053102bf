/*
 * Root heuristic: build tags first, then a fixed list of su and superuser paths, returning true on
 * the first hit. False means only that neither sign was found.
 */
package com.pridarel.utils;

import android.os.Build;

import java.io.File;

/**
 * Root检测
 */
public class CheckRoot {
    /** Where su binaries and the superuser app are usually found on rooted devices. */
    private static final String[] SU_PATHS = {
            "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su",
            "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"
    };

    /** True for a build signed with test keys or when a su binary is present. */
    public static boolean isDeviceRooted() {
        String tags = Build.TAGS;
        // Build.TAGS is checked for null before contains is called on it.
        if (tags != null && tags.contains("test-keys")) {
            return true;
        }
        for (String path : SU_PATHS) {
            // exists() is also false for paths the app is not allowed to look at.
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
