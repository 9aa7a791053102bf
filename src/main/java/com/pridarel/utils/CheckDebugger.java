/*
 * Two independent debugger checks: a native tracer seen through procfs, and a Java debugger seen
 * by the runtime. Neither caches its answer; each call checks again.
 */
package com.pridarel.utils;

import android.os.Debug;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * 调试检测
 */
public class CheckDebugger {
    private static final String TAG = "CheckDebugger";

    /**
     * True when a tracer (gdb, strace, a native debugger) is attached to this process: a non-zero
     * TracerPid in /proc/self/status. An unreadable file counts as not traced.
     */
    public static boolean isBeingDebugged() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/self/status"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("TracerPid:")) {
                    // The value follows the label and whitespace. "TracerPid:\t1234" parses to
                    // 1234, non-zero, so true; "TracerPid:\t0" gives false. The first such line
                    // decides.
                    return Integer.parseInt(line.substring("TracerPid:".length()).trim()) != 0;
                }
            }
        } catch (IOException | NumberFormatException e) {
            Log.w(TAG, "can not read TracerPid: " + e);
        }
        // Also reached when the file has no TracerPid line.
        return false;
    }

    /** A Java debugger attached over JDWP. */
    public static boolean isDebuggerConnected() {
        return Debug.isDebuggerConnected();
    }
}
