/*
 * Renders a QR code from a JSON request straight into a PNG file. The request is parsed, ZXing
 * encodes the text into a bit matrix, and the matrix is painted pixel by pixel into a bitmap. The
 * bitmap is then compressed to disk.
 */
package com.pridarel.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

import org.json.JSONObject;

public class QRCodeUtil {
    private static final String TAG = "QRCodeUtil";

    /**
     * json is {"text":"...","size":300,"path":"/.../qr.png"}: writes the QR code of text, size
     * pixels square, as a PNG at path. A missing key, empty text, a size below 1 or a file that
     * can't be written throws.
     */
    public static void createQRCode(String json) throws Exception {
        JSONObject obj = new JSONObject(json);
        String text = obj.getString("text");
        int size = obj.getInt("size");
        String path = obj.getString("path");

        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // A margin of 1 keeps the quiet zone at one module instead of the writer's wider default,
        // so more of size goes to the code itself.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Pixels are row-major, so module (x, y) lands at y * w + x. For w = 300, the
                // pixel at x = 2, y = 1 is index 302.
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bmp = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(path)) {
            if (!bmp.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("PNG compress failed: " + path);
            }
        } finally {
            // The bitmap is recycled whether or not the write succeeded, which frees its pixel
            // memory at once.
            bmp.recycle();
        }
    }
}
