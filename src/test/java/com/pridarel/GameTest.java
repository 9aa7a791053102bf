/*
 * Base class for the Robolectric game tests. Before each test it empties the recorded scripts,
 * clears the engine flag, builds and resumes AppActivity, then marks the engine ready; after each
 * test it tears the activity down. settle and scripts let tests wait for work posted to the UI and
 * GL threads before checking results.
 */
package com.pridarel;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pridarel.api.NativeHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import pridarel.games.AppActivity;

/**
 * Starts the game activity as the splash does and plays the engine: the bridges answer through
 * the scripts the engine stand-in keeps.
 */
public abstract class GameTest {
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;

    @Before
    public void startGame() {
        Cocos2dxJavascriptJavaBridge.SCRIPTS.clear();
        // The flag is static and would otherwise carry over from the previous test, so it stays
        // false until setup has finished.
        NativeHelper.isEngineInit = false;
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        NativeHelper.setEngineInitSuccess();
    }

    @After
    public void endGame() {
        controller.pause().stop().destroy();
        settle();
    }

    /** Runs the UI and GL threads until both are idle. */
    public static void settle() {
        // Three rounds cover work that one thread posts to the other. Each round drains the main
        // looper, then runs a no-op on the GL thread and waits up to 5 s for it to run.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            CountDownLatch done = new CountDownLatch(1);
            Cocos2dxHelper.runOnGLThread(done::countDown);
            try {
                done.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The scripts the engine was handed so far, after the threads settle. */
    public static List<String> scripts() {
        settle();
        // A copy is returned so that scripts arriving later can't change what a test already
        // compared.
        return new ArrayList<>(Cocos2dxJavascriptJavaBridge.SCRIPTS);
    }
}
