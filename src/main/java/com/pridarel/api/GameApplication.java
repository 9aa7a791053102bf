/*
 * Passes the application's two earliest callbacks on to StatHelper, each after the framework's own
 * step, so the statistics code has the base context before onCreate runs.
 */
package com.pridarel.api;

import android.app.Application;
import android.content.Context;

import com.pridarel.ext.StatHelper;

/**
 * 应用入口：通知统计SDK
 */
public class GameApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        StatHelper.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        StatHelper.InitOnAppCreate(this);
    }
}
