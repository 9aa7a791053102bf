/*
 * Extends the engine activity so that battery, connectivity and call-state broadcasts and
 * orientation changes reach NativeHelper's notify methods. One receiver is registered in onCreate
 * and unregistered in onDestroy. The latest battery percentage is also kept in a static field for
 * getBatteryValue, and getScheme hands back the launch intent's data URI.
 */
package com.pridarel.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The engine's activity plus the device events the script listens to: battery, connectivity,
 * call state and orientation, watched from onCreate to onDestroy.
 */
public class GameBaseActivity extends Cocos2dxActivity {
    /** 最近一次收到的电量百分比，未收到时为 -1 */
    private static int sBatteryValue = -1;

    private final BroadcastReceiver deviceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                // Turns level into a percentage: level 37 with scale 50 gives 37*100/50 = 74, and
                // integer division drops any fraction. The field is static, so the value outlives
                // this activity instance.
                sBatteryValue = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / scale;
                NativeHelper.handleOnBatteryChangeNotify(sBatteryValue);
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // 当前网络类型，无网络时为 -1
                NetworkInfo info = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                // Only the null case is replaced by -1; any other type value from getType is
                // passed on unchanged.
                NativeHelper.handleOnNetworkChangeNotify(info == null ? -1 : info.getType());
            } else {
                // 通话状态：TelephonyManager.CALL_STATE_IDLE / RINGING / OFFHOOK（需 READ_PHONE_STATE 才会收到）
                String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                // Only three actions are registered, so anything not matched above is the
                // phone-state broadcast. Its string extra is mapped to the TelephonyManager
                // CALL_STATE ints, and a missing or unknown state counts as idle.
                NativeHelper.handleOnPhoneStateChangeNotify(
                        TelephonyManager.EXTRA_STATE_RINGING.equals(state) ? TelephonyManager.CALL_STATE_RINGING
                        : TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state) ? TelephonyManager.CALL_STATE_OFFHOOK
                        : TelephonyManager.CALL_STATE_IDLE);
            }
        }
    };

    public static int getBatteryValue() {
        return sBatteryValue;
    }

    /**
     * The data URI the game was opened with, "" when none.
     */
    public String getScheme() {
        // getIntent is the intent that started the activity unless setIntent has replaced it.
        Uri data = getIntent().getData();
        return data == null ? "" : data.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The battery broadcast is sticky, so registering delivers the current value right away
        // and sBatteryValue is filled soon after onCreate.
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        registerReceiver(deviceReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate. Unregistering a receiver that is not registered
        // throws, so the two calls must stay matched.
        unregisterReceiver(deviceReceiver);
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only landscape sends true; portrait and undefined orientations both send false.
        NativeHelper.nativeOnScreenSizeChangeNotify(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }
}
