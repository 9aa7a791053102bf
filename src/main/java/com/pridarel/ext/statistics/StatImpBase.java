/*
 * Gives an empty body to each IStatImp callback, so a backend overrides only the hooks it needs.
 * The constructor logs the concrete subclass name, which records each backend StatHelper creates.
 */
package com.pridarel.ext.statistics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class StatImpBase implements IStatImp{
    protected Activity context;
    public StatImpBase(){
        Log.i("StatCtor", getClass().getSimpleName());
    }

    public void attachBaseContext(Context base){}

    public void InitOnAppCreate(Application context) {

    }

    public void InitByUnity(Activity context, String fromChannel){

    }

    /**
     * Keeps the activity for subclasses; an override that does not call super leaves context null.
     */
    public void InitOnActCreate(Activity context) {
        this.context = context;
    }

    public void InitOnPrivacyAgree(Activity context, String fromChannel) {
    }

    public void Statistics(int eventType, String jsonValue) {

    }

    public void onThirdSdkInited(){

    }

    public void onLaunchCreate(Activity activity){
    }

    public void onResume(Activity activity) {

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void onPause(Activity activity) {

    }

    public void onNewIntent(Activity activity, Intent intent) {

    }

    @Override
    public void onLoginSuccess() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }
}
