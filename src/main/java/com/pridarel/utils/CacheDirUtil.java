/*
 * Gives the directory the game writes downloads and other files to, using the engine activity's
 * context.
 */
package com.pridarel.utils;

import android.content.Context;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;

import java.io.File;

/**
 * 游戏在外部存储上的文件目录
 */
public class CacheDirUtil {
    private static final String TAG = "CacheDirUtil";

    /**
     * The app's own directory on external storage, made when absent. When external storage is
     * not mounted, the internal files directory stands in, so callers always get a usable path.
     */
    public static String getExternalDirectory() {
        Context context = Cocos2dxActivity.getContext();
        // getExternalFilesDir(null) is app-specific: it needs no storage permission and is removed
        // on uninstall.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            Log.w(TAG, "external storage unavailable, using internal files dir");
            dir = context.getFilesDir();
        }
        // A failed mkdirs is only logged. The path is returned anyway, so callers see the failure
        // when they write.
        if (!dir.exists() && !dir.mkdirs()) {
            Log.e(TAG, "can not make " + dir);
        }
        return dir.getAbsolutePath();
    }
}
