/*
 * Thin wrapper over the SharedPreferences file "game". Each getInstance builds a new wrapper from
 * Utils' context, so it fails with a NullPointerException if Utils.init has not run. Writes use
 * apply: they land in memory at once and reach disk in the background.
 */
package com.pridarel.api;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in the app's SharedPreferences. Utils.init must have run first.
 */
public class SPUtils {
    private static final String SP_NAME = "game";
    private final SharedPreferences sp;

    private SPUtils(SharedPreferences sp) {
        this.sp = sp;
    }

    public static SPUtils getInstance() {
        return new SPUtils(Utils.getApp().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE));
    }

    /** false when unset */
    public boolean getBoolean(String key) {
        return sp.getBoolean(key, false);
    }

    /** -1 when unset */
    public int getInt(String key) {
        return sp.getInt(key, -1);
    }

    public void put(String key, boolean value) {
        // apply returns before the disk write, yet a read right after already sees the new value.
        sp.edit().putBoolean(key, value).apply();
    }

    public void put(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }
}
