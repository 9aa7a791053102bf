/*
 * Defines the callbacks a statistics backend receives: init stages for app creation, Unity start
 * and privacy consent, activity lifecycle hooks, numbered events with a JSON payload, login
 * success and permission results. StatHelper creates each implementation through its public no-arg
 * constructor and forwards its calls to every one.
 */
package com.pridarel.ext.statistics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

public interface IStatImp {
    void attachBaseContext(Context base);

    void InitOnAppCreate(Application context);

    void InitByUnity(Activity context, String fromChannel);

    void InitOnActCreate(Activity context);

    void InitOnPrivacyAgree(Activity context, String fromChannel);

    /**
     * eventType is normally an SdkEvent code, but StatHelper forwards any value; the name lookup
     * is used only for its log line.
     */
    void Statistics(int eventType, String jsonValue);

    void onThirdSdkInited();
    void onLaunchCreate(Activity activity);
    
    void onResume(Activity activity);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onPause(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onLoginSuccess();

    /**
     * From requestPermissions
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
