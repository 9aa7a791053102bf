/*
 * Image helpers: find the file path behind a content Uri, and compress a bitmap to JPEG under a
 * byte limit by first lowering quality and then halving its size.
 */
package com.pridarel.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;

public class ImageUtil {
    private static final String TAG = "ImageUtil";

    /** The file path behind a media content Uri (its _data column), null when there is none. */
    public static String getFilePathByContentResolver(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String path = null;
        // Only the _data column is asked for, so getString(0) reads it.
        Cursor c = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    path = c.getString(0);
                }
            } finally {
                // The cursor is closed even if moveToFirst or getString throws.
                c.close();
            }
        }
        return path;
    }

    /**
     * The bitmap as JPEG bytes of at most maxBytes: quality starts at 100 and drops by 10 down to
     * 10, then the picture is halved until it fits (or is one pixel thin). With recycle the
     * bitmap is recycled afterwards.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, int maxBytes, boolean recycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap cur = bmp;
        // Trace: qualities 100, 90 … 10 give ten tries at full size. After that, quality stays at
        // 10 and a 1000×800 bitmap shrinks to 500×400, then 250×200, each compressed again.
        int quality = 100;
        while (true) {
            out.reset();
            cur.compress(Bitmap.CompressFormat.JPEG, quality, out);
            // The second test stops the loop with the result still over maxBytes once the shortest
            // side is under 2 pixels. A maxBytes of 0 or less always ends that way.
            if (out.size() <= maxBytes || (quality <= 10 && Math.min(cur.getWidth(), cur.getHeight()) < 2)) {
                break;
            }
            if (quality > 10) {
                quality -= 10;
            } else {
                // Math.max keeps a one-pixel side from becoming 0, which createScaledBitmap
                // rejects.
                Bitmap half = Bitmap.createScaledBitmap(cur, Math.max(1, cur.getWidth() / 2), Math.max(1, cur.getHeight() / 2), true);
                // Only intermediate copies are recycled here; the caller's bitmap is recycled only
                // on request.
                if (cur != bmp) {
                    cur.recycle();
                }
                cur = half;
            }
        }
        // The last scaled copy is freed; its bytes are already in out.
        if (cur != bmp) {
            cur.recycle();
        }
        if (recycle) {
            bmp.recycle();
        }
        return out.toByteArray();
    }
}
