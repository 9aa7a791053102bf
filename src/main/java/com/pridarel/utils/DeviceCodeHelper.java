/*
 * Supplies a device identifier that needs no phone permission: a random UUID kept in its own
 * preferences file.
 */
package com.pridarel.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 无电话权限时使用的设备标识
 */
public class DeviceCodeHelper {
    private static final String PREFS = "device_code";
    private static final String KEY_ID = "device_id";

    /**
     * A random id made on first use and kept in shared preferences, so it stays the same from
     * launch to launch until the app's data is cleared or it is reinstalled.
     */
    public static synchronized String getDeviceId(Activity activity) {
        SharedPreferences prefs = activity.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            // Removing the hyphens leaves 32 hex characters.
            id = UUID.randomUUID().toString().replace("-", "");
            // apply updates memory at once, so later calls in this process read the same id even
            // before the disk write ends.
            prefs.edit().putString(KEY_ID, id).apply();
        }
        return id;
    }
}
