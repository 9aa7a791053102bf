/*
 * Holds one application context, set by init and read by the package's helpers through getApp.
 * Calling init again replaces it.
 */
package com.pridarel.api;

import android.content.Context;

/**
 * Keeps the application context for the helpers that have none of their own (SPUtils).
 */
public class Utils {
    private static Context sApp;

    public static void init(Context context) {
        // Keeps the application context, so no activity is held in the static field.
        sApp = context.getApplicationContext();
    }

    /**
     * The context given to init; null before it.
     */
    static Context getApp() {
        return sApp;
    }
}
