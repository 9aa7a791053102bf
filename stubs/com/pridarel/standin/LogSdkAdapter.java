/*
 * Every hook only logs and returns, so none of an adapter's SDK work happens; InitOnActCreate
 * alone also runs StatImpBase's code.
 */
package com.pridarel.standin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pridarel.ext.statistics.StatImpBase;

import java.util.Arrays;

/**
 * Stand-in for the analytics, channel sign-in and share SDK adapters: those SDKs are services and
 * are not rebuilt here. Named in both R.array.stat_imps and R.array.third_party_imps, it logs each
 * hook it receives with its arguments.
 */
public class LogSdkAdapter extends StatImpBase {
    private static final String TAG = "LogSdkAdapter";

    private static void log(String hook, Object... args) {
        Log.i(TAG, hook + " " + Arrays.deepToString(args));
    }

    private static String name(Object o) {
        return o == null ? "null" : o.getClass().getSimpleName();
    }

    @Override
    public void attachBaseContext(Context base) {
        log("attachBaseContext", name(base));
    }

    @Override
    public void InitOnAppCreate(Application context) {
        log("InitOnAppCreate", name(context));
    }

    @Override
    public void InitByUnity(Activity context, String fromChannel) {
        log("InitByUnity", name(context), fromChannel);
    }

    @Override
    public void InitOnActCreate(Activity context) {
        super.InitOnActCreate(context);
        log("InitOnActCreate", name(context));
    }

    @Override
    public void InitOnPrivacyAgree(Activity context, String fromChannel) {
        log("InitOnPrivacyAgree", name(context), fromChannel);
    }

    @Override
    public void Statistics(int eventType, String jsonValue) {
        log("Statistics", eventType, jsonValue);
    }

    @Override
    public void onThirdSdkInited() {
        log("onThirdSdkInited");
    }

    @Override
    public void onLaunchCreate(Activity activity) {
        log("onLaunchCreate", name(activity));
    }

    @Override
    public void onResume(Activity activity) {
        log("onResume", name(activity));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        log("onActivityResult", requestCode, resultCode, data);
    }

    @Override
    public void onPause(Activity activity) {
        log("onPause", name(activity));
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        log("onNewIntent", name(activity), intent);
    }

    @Override
    public void onLoginSuccess() {
        log("onLoginSuccess");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        log("onRequestPermissionsResult", requestCode, permissions, grantResults);
    }
}
