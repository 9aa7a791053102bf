package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the engine's script bridge. There is no JS engine: every script handed to
 * evalString is kept in SCRIPTS, in order, where a run reads what the game's script received.
 */
public class Cocos2dxJavascriptJavaBridge {
    private static final String TAG = "Cocos2dxJavascriptJavaBridge";
    public static final List<String> SCRIPTS = Collections.synchronizedList(new ArrayList<>());

    /**
     * Returns 1, the engine's answer for a script that ran.
     */
    public static int evalString(String script) {
        // Never runs the script; in Cocos2d-x this native call evaluates it.
        SCRIPTS.add(script);
        Log.i(TAG, script);
        return 1;
    }
}
