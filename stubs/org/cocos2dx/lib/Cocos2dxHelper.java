package org.cocos2dx.lib;

import android.app.Activity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the engine's helper: the UI thread is the activity's, and one thread of its own
 * stands for the GL thread, running its tasks in order.
 */
public class Cocos2dxHelper {
    private static Activity sActivity = null;
    private static final ExecutorService sGLThread = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "GLThread");
        thread.setDaemon(true);
        return thread;
    });

    static void init(Activity activity) {
        sActivity = activity;
    }

    public static Activity getActivity() {
        return sActivity;
    }

    public static String getCocos2dxPackageName() {
        return sActivity.getPackageName();
    }

    public static void runOnUiThread(Runnable r) {
        sActivity.runOnUiThread(r);
    }

    /**
     * Runs tasks on its own thread; Cocos2d-x queues them on the GL render thread.
     */
    public static void runOnGLThread(Runnable r) {
        sGLThread.execute(r);
    }
}
