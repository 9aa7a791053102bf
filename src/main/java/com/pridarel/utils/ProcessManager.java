/*
 * Collects the names of the processes that the ActivityManager reports as running and returns them
 * as a JSON array string, for callers that need text rather than objects.
 */
package com.pridarel.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import org.json.JSONArray;

import java.util.List;

/**
 * 运行中的进程
 */
public class ProcessManager {
    /**
     * The names of the running processes as a JSON array string, e.g. ["com.pridarel.jxmj"].
     * Since Android 5.1 the system lists only this app's own processes. "[]" when none are known.
     */
    public static String getProcessesStr(Activity activity) {
        JSONArray names = new JSONArray();
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing service and a null process list both fall through to the empty array.
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                names.put(info.processName);
            }
        }
        return names.toString();
    }
}
