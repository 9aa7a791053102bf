/*
 * Checks and opens location settings, and gets one position for the script. requestPosition first
 * answers with the newest cached fix among enabled providers. Otherwise it registers a one-shot
 * listener on the main looper, kept in two static fields, and the first update removes it and
 * answers. Every outcome (position, missing permission, no provider) goes to
 * NativeHelper.getGPSPositionCallback as a JSON string, and only one request waits at a time.
 */
package com.pridarel.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.pridarel.api.NativeHelper;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 定位开关与位置获取
 */
public class GpsUtil {
    private static final String TAG = "GpsUtil";
    /**
     * Set and cleared together with waitingListener, so stopWaiting removes the listener from the
     * manager it was registered with.
     */
    private static LocationManager waitingManager;
    private static LocationListener waitingListener;

    /** True when GPS or network location is switched on. */
    public static boolean isOpen(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Says nothing about permission; only whether a provider is switched on.
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /** Opens the system location settings from the game activity. */
    public static void openGPSSetting() {
        Activity activity = Cocos2dxHelper.getActivity();
        try {
            activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        } catch (ActivityNotFoundException e) {
            // Falls back to the general settings screen. If that is missing too, the exception
            // propagates.
            activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }

    /**
     * Hands the newest last known location, or else the next one from GPS (network when GPS is
     * off), to NativeHelper.getGPSPositionCallback as {"latitude":..,"longitude":..}. It answers
     * {"error":"no permission"} without a location permission, {"error":"no location"} when no
     * provider is on. A new request replaces one still waiting. Call on the UI thread.
     */
    public static void requestPosition(Activity activity) {
        // Drops an earlier wait first, so its listener can never answer after this request starts.
        stopWaiting();
        // Either permission is enough; only when both are missing does the script get "no
        // permission".
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            answerError("no permission");
            return;
        }
        try {
            LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
            // Only enabled providers are listed, possibly including the passive one.
            List<String> providers = lm.getProviders(true);
            Location best = null;
            for (String provider : providers) {
                Location location = lm.getLastKnownLocation(provider);
                // The newest fix wins regardless of accuracy: a network fix at time 1000 beats a
                // GPS fix at time 900.
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
            if (best != null) {
                // A cached fix can be of any age; there is no limit.
                answer(best);
                return;
            }
            // GPS is preferred over network. If only the passive provider is enabled, provider is
            // null and the answer is "no location".
            String provider = providers.contains(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER
                    : providers.contains(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER : null;
            if (provider == null) {
                answerError("no location");
                return;
            }
            waitingManager = lm;
            waitingListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // The listener is removed before answering, so each request gets one answer
                    // even if more updates are queued.
                    stopWaiting();
                    answer(location);
                }

                // 低版本上这三个方法不是默认方法
                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            // minTime 0 and minDistance 0 ask for the first fix as soon as possible, delivered on
            // the UI thread. There is no timeout: if no fix arrives, the script hears nothing
            // until the next requestPosition.
            lm.requestLocationUpdates(provider, 0, 0, waitingListener, Looper.getMainLooper());
        } catch (SecurityException e) {
            Log.e(TAG, "requestPosition: " + e);
            // A SecurityException can come after requestLocationUpdates ran partway, so the fields
            // are cleared before answering.
            stopWaiting();
            answerError("no permission");
        }
    }

    private static void stopWaiting() {
        if (waitingListener != null) {
            waitingManager.removeUpdates(waitingListener);
            waitingListener = null;
            waitingManager = null;
        }
    }

    private static void answer(Location location) {
        try {
            JSONObject json = new JSONObject();
            // Degrees as JSON numbers, for example {"latitude":31.2,"longitude":121.5}.
            json.put("latitude", location.getLatitude());
            json.put("longitude", location.getLongitude());
            NativeHelper.getGPSPositionCallback(json.toString());
        } catch (JSONException e) {
            // JSONObject.put(double) throws only for NaN or infinite values; the message goes to
            // the script as the error.
            answerError(e.toString());
        }
    }

    private static void answerError(String error) {
        try {
            NativeHelper.getGPSPositionCallback(new JSONObject().put("error", error).toString());
        } catch (JSONException e) {
            Log.e(TAG, "answerError: " + e);
        }
    }
}
