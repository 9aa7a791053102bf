package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

/**
 * Stand-in for the Cocos2d-x engine's activity: the engine is a host and is not rebuilt here.
 * onCreate does the engine's start: it keeps the activity for Cocos2dxHelper, loads the engine's
 * native library (stubs/native/cocos2djs.c) and shows a plain view where the game would draw.
 */
public class Cocos2dxActivity extends Activity {
    private static Context sContext = null;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        Cocos2dxHelper.init(this);
        System.loadLibrary("cocos2djs");
        // Shows a plain colored view, unlike Cocos2d-x, which draws the game on a GL surface view.
        View gameView = new View(this);
        gameView.setBackgroundColor(Color.rgb(0, 96, 48));
        setContentView(gameView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sContext == this) {
            sContext = null;
        }
    }
}
