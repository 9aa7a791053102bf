/*
 * Downloads one URL on a background thread and reports progress and the result to a script
 * callback as JSON through NativeHelper.callback2JS. The callback is whichever name
 * registerListener set last. startDownload captures it at start, so registering another one later
 * does not redirect a running download. Any failure (status, directory, I/O, rename) ends in one
 * "failed" report and removes the temporary file.
 */
package com.pridarel.utils;

import android.util.Log;

import com.pridarel.api.NativeHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/** Reports as JSON: {"state":"progress","progress":0-100}, then {"state":"done","path":...} or {"state":"failed","reason":...}. */
public class DownloadHelper {
    private static final String TAG = "DownloadHelper";
    private static final int TIMEOUT_MS = 15000;

    /**
     * Script callback name; null until registerListener is called.
     */
    private static String listener;

    public static void registerListener(String callback) {
        listener = callback;
    }

    /** Downloads url on a background thread into CacheDirUtil's directory under saveName. */
    public static void startDownload(final String url, final String saveName) {
        // Read on the caller's thread before the worker starts.
        final String callback = listener;
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(url, saveName, callback);
            }
        }, TAG).start();
    }

    /**
     * Writes into saveName + ".tmp" and renames it when complete, so a failed download leaves no
     * partial file under saveName. Progress goes out each time the whole percent changes; none
     * when the server sends no length.
     */
    private static void download(String url, String saveName, String callback) {
        File file = new File(CacheDirUtil.getExternalDirectory(), saveName);
        File tmp = new File(file.getPath() + ".tmp");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            int code = conn.getResponseCode();
            // Only 200 is accepted; any other status, for example 404, becomes "HTTP 404" in the
            // failure reason.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            // -1 when the server sends no length, which turns percent reporting off below.
            long total = conn.getContentLengthLong();
            File dir = file.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("can not create " + dir);
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[8192];
                long done = 0;
                int lastPercent = -1;
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    done += n;
                    // Worked example: total 2000000, done 8192 gives 819200/2000000 = 0%; done
                    // 30000 gives 1%. The multiply is done in long, so large files do not overflow
                    // int.
                    int percent = total > 0 ? (int) (done * 100 / total) : -1;
                    // A single read can cross several percents, so some values are never reported.
                    // An unknown length gives -1 and no progress at all.
                    if (percent != lastPercent && percent >= 0) {
                        lastPercent = percent;
                        report(callback, "progress", "progress", percent);
                    }
                }
            }
            // An existing file is deleted first, because renameTo's handling of an existing target
            // depends on the platform.
            if ((file.exists() && !file.delete()) || !tmp.renameTo(file)) {
                throw new IOException("can not rename to " + file);
            }
            // "done" is sent only after the rename, carrying the final path.
            report(callback, "done", "path", file.getPath());
        } catch (Exception e) {
            Log.e(TAG, "download failed: " + url, e);
            // The delete result is ignored; the temporary file may not exist if the failure came
            // before writing.
            tmp.delete();
            report(callback, "failed", "reason", e.toString());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void report(String callback, String state, String key, Object value) {
        try {
            // For example {"state":"progress","progress":42} or {"state":"done","path":"…/name"}.
            NativeHelper.callback2JS(callback, new JSONObject().put("state", state).put(key, value).toString());
        } catch (JSONException e) {
            Log.e(TAG, "report failed", e);
        }
    }
}
