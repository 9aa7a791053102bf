/*
 * Runs the game's voice, sharing, image, QR, picker, web view and download calls through
 * NativeHelper on the running game and checks the scripts each one sends back. The setup installs
 * FakeMediaStore for the media authority and registers output streams for the first three image
 * ids it will hand out. It also writes a real 64 by 48 PNG and a file that is not an image. Calls
 * that answer later are awaited with waitFor, which polls the collected scripts; calls that post
 * to the main thread get settle() first.
 */
package com.pridarel.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaRecorder;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pridarel.GameTest;
import com.pridarel.api.NativeHelper;
import com.pridarel.api.PortraitGameWebView;
import com.pridarel.lib.R;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.cocos2dx.lib.Cocos2dxWebView;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowMediaRecorder;

/** Voice, sharing, images, QR codes, the image picker, web views and downloads, as the game calls them. */
@RunWith(RobolectricTestRunner.class)
public class MediaFilesWebTest extends GameTest {
    /**
     * A real, decodable PNG, used wherever an image must load.
     */
    private File png;
    /**
     * Bytes that are not an image; with invalid image data disallowed, decoding this file gives
     * null.
     */
    private File junk;

    /** Stands for the system's media store: image N lives at /sdcard/DCIM/N.jpg. */
    public static class FakeMediaStore extends ContentProvider {
        /**
         * Counts inserts so each new row gets the next id, starting at 1.
         */
        private int lastId;

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        /**
         * Example: the first insert returns the given URI with /1 appended and the second with /2;
         * the setup prepares streams for ids 1 to 3 only.
         */
        @Override public Uri insert(Uri uri, ContentValues v) { return ContentUris.withAppendedId(uri, ++lastId); }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 1; }
        @Override public int delete(Uri uri, String s, String[] a) { return 1; }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"_data"});
            // Example: a query on .../images/media/7 returns one row whose _data is
            // /sdcard/DCIM/7.jpg, which is exactly the path the picker test expects.
            c.addRow(new Object[]{"/sdcard/DCIM/" + uri.getLastPathSegment() + ".jpg"});
            return c;
        }
    }

    @Before
    public void images() throws Exception {
        // 像真机一样：解不开的图片得到 null
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // Installs the fake under the media authority, so MediaStore URIs reach it.
        Robolectric.setupContentProvider(FakeMediaStore.class, "media");
        // insertImage writes each picture through openOutputStream
        for (int id = 1; id <= 3; id++) {
            Uri image = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
            // Ids 1 to 3 cover the inserts a single test makes; a fourth insert would find no
            // registered stream.
            shadowOf(activity.getContentResolver()).registerOutputStreamSupplier(image, ByteArrayOutputStream::new);
        }
        png = new File(activity.getCacheDir(), "shot.png");
        // A black 64 by 48 image written with ImageIO, so the file holds genuine PNG data.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", png);
        junk = new File(activity.getCacheDir(), "junk.png");
        Files.write(junk.toPath(), "not an image".getBytes());
    }

    /** Waits for a script containing needle, then returns all scripts. */
    private static List<String> waitFor(String needle) throws InterruptedException {
        // Up to 100 tries 100 ms apart, about ten seconds in all.
        for (int i = 0; i < 100; i++) {
            List<String> s = scripts();
            if (s.stream().anyMatch(x -> x.contains(needle))) {
                // Returns the whole list, not just the match, so callers can also check other
                // callbacks that had arrived by then.
                return s;
            }
            Thread.sleep(100);
        }
        // The message carries the scripts seen at the end, to show what did arrive.
        throw new AssertionError("no script with " + needle + " in " + scripts());
    }

    @Test
    public void voiceRecordsTheMicrophoneIntoTheFileUntilStopped() {
        String file = new File(activity.getCacheDir(), "voice.amr").getPath();
        NativeHelper.startRecord(file);
        settle();
        // Read after settle() so the start has taken effect on the recorder that AudioHelper
        // holds.
        ShadowMediaRecorder rec = shadowOf(AudioHelper.recorder);
        assertEquals(MediaRecorder.AudioSource.MIC, rec.getAudioSource());
        assertEquals(file, rec.getOutputPath());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, rec.getState());
        NativeHelper.stopRecord();
        // Stopping releases the recorder and clears the field, as the assert after the second stop
        // shows.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, rec.getState());
        NativeHelper.stopRecord(); // nothing recording: nothing happens
        assertNull(AudioHelper.recorder);
    }

    @Test
    public void shareSendsTextOrImagesAndReportsTheStatusLater() throws Exception {
        ShadowActivity game = shadowOf(activity);
        // Platform 0 with text sends the text straight to one fixed component rather than through
        // a chooser.
        NativeHelper.shareBySystemPlatform(0, "来打牌", "", "friendCb");
        Intent friend = game.getNextStartedActivity();
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", friend.getComponent().getClassName());
        assertEquals("来打牌", friend.getStringExtra(Intent.EXTRA_TEXT));

        String two = new org.json.JSONArray(Arrays.asList(png.getPath(), png.getPath())).toString();
        // Platform 1 with two image paths, here the same file twice, becomes one multi-item send
        // with two streams.
        NativeHelper.shareBySystemPlatform(1, "", two, "lineCb");
        Intent line = game.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, line.getAction());
        assertEquals(2, line.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());

        // nothing to share: no text, and the only image won't decode
        NativeHelper.shareBySystemPlatform(0, "", "[\"" + junk.getPath() + "\"]", "noneCb");
        // With no text and no decodable image, no intent is started and the failure is reported at
        // once.
        assertNull(game.getNextStartedActivity());
        assertTrue(scripts().contains("noneCb('{\"status\":-1 }')"));
        // Success for a started share is not reported at once; it arrives later, and waitFor below
        // waits for it.
        assertFalse(scripts().contains("friendCb('{\"status\":0}')"));

        // Waiting for the later callback also gives the earlier one time to arrive.
        List<String> s = waitFor("lineCb(");
        assertTrue(s.contains("friendCb('{\"status\":0}')"));
        assertTrue(s.contains("lineCb('{\"status\":0}')"));
    }

    @Test
    public void savingImagesFromBase64AndToTheAlbum() throws Exception {
        byte[] data = Files.readAllBytes(png.toPath());
        File out = new File(activity.getCacheDir(), "out.png");
        // The data URL prefix is dropped and the rest decoded; the output must equal the PNG byte
        // for byte.
        NativeHelper.saveBase64ImageDataToFile("data:image/png;base64," + Base64.getEncoder().encodeToString(data), out.getPath());
        assertArrayEquals(data, Files.readAllBytes(out.toPath()));

        // state 0 needs ImageDecoder on a file, which only the NATIVE graphics mode runs
        NativeHelper.saveImageToPhotosAlbum(new File(activity.getCacheDir(), "gone.png").getPath(), "saveCb");
        // The file does not exist, and state 1 is the failed save.
        assertEquals(Arrays.asList("saveCb('{ \"state\":1 }')"), scripts());
    }

    /** Stands for a device whose media store refuses the image: insertImage answers null. */
    @Implements(MediaStore.Images.Media.class)
    public static class RefusingImages {
        @Implementation
        protected static String insertImage(ContentResolver cr, String path, String name, String description) {
            // Answering null makes the album save report state 1, even though the PNG itself is
            // valid.
            return null;
        }
    }

    @Test
    @Config(shadows = RefusingImages.class)
    public void aRefusedImageIsAFailedSave() {
        NativeHelper.saveImageToPhotosAlbum(png.getPath(), "saveCb");
        assertEquals(Arrays.asList("saveCb('{ \"state\":1 }')"), scripts());
    }

    @Test
    public void qrCodeIsWrittenAsAPngThatScansBackOrFails() throws Exception {
        File out = new File(activity.getCacheDir(), "qr.png");
        // The JSON carries the text to encode, the pixel size and the output path.
        String json = new JSONObject().put("text", "jxmj://room/8848").put("size", 240).put("path", out.getPath()).toString();
        NativeHelper.saveQRCodeFile(json, "qrCb");
        assertTrue(scripts().contains("qrCb('success')"));
        BufferedImage img = ImageIO.read(out);
        assertEquals(240, img.getWidth());
        // Reads all 240 by 240 pixels as packed RGB so ZXing can decode the image the code wrote.
        int[] px = img.getRGB(0, 0, 240, 240, null, 0, 240);
        BinaryBitmap bits = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(240, 240, px)));
        // Scanning the image back checks its content, not only that a file appeared.
        assertEquals("jxmj://room/8848", new QRCodeReader().decode(bits).getText());

        // Drops the earlier success so the next assert sees only the failure.
        clearScripts();
        // Same size and path but empty text, which cannot be encoded, so the callback gets fail.
        NativeHelper.saveQRCodeFile(new JSONObject(json).put("text", "").toString(), "qrCb");
        assertEquals(Arrays.asList("qrCb('fail')"), scripts());
    }

    private static void clearScripts() {
        settle();
        // settle() runs first so scripts still on their way land before the list is emptied rather
        // than after.
        Cocos2dxJavascriptJavaBridge.SCRIPTS.clear();
    }

    @Test
    public void imagePickerSendsThePickedPathOrNothingWhenCancelled() {
        ShadowActivity game = shadowOf(activity);
        NativeHelper.callImagePicker("选择头像", "pickCb");
        // settle() runs first so the picker launch has happened before the test looks for it.
        settle();
        ShadowActivity.IntentForResult pick = game.getNextStartedActivityForResult();
        // The title passed in becomes the request's EXTRA_TITLE.
        assertEquals("选择头像", pick.intent.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // The picked content URI is resolved through FakeMediaStore to /sdcard/DCIM/7.jpg.
        game.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));

        NativeHelper.callImagePicker("选择头像", "pickCb");
        settle();
        // Cancelling with no data answers the callback with an empty string.
        game.receiveResult(game.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("pickCb('/sdcard/DCIM/7.jpg')", "pickCb('')"), scripts());
    }

    @Test
    public void portraitWebViewShowsThePageAndPassesItsMessages() {
        NativeHelper.openPortraitWebView("http://localhost/notice.html", "公告");
        Intent open = shadowOf(activity).getNextStartedActivity();
        // The started intent is replayed into a real activity so its views and its web view can be
        // inspected.
        PortraitGameWebView page = Robolectric.buildActivity(PortraitGameWebView.class, open).setup().get();
        // Creating the page registers it as NativeHelper.curWebView, which the close call below
        // relies on.
        assertSame(page, NativeHelper.curWebView);
        assertEquals("公告", ((TextView) page.findViewById(R.id.web_view_title)).getText().toString());
        WebView web = page.findViewById(R.id.web_view);
        assertEquals("http://localhost/notice.html", shadowOf(web).getLastLoadedUrl());

        NativeHelper.setWebViewJSCallback("webCb");
        ((PortraitGameWebView.PageBridge) shadowOf(web).getJavascriptInterface("GameNative")).postMessage("claimed");
        assertTrue(scripts().contains("webCb('claimed')"));

        NativeHelper.closePortraitWebView();
        // Closing takes effect only after settle(), so settle() runs before the checks.
        settle();
        assertTrue(page.isFinishing());
        assertNull(NativeHelper.curWebView);

        // A second page built from the same intent checks that its own close button finishes it
        // too.
        PortraitGameWebView again = Robolectric.buildActivity(PortraitGameWebView.class, open).setup().get();
        again.findViewById(R.id.web_view_close).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void engineWebViewCacheIsClearedOnTheUiThread() throws Exception {
        // the engine makes its web view on the script's request
        Cocos2dxWebView engineWeb = new Cocos2dxWebView(activity);
        CountDownLatch called = new CountDownLatch(1);
        // Makes the call from the GL thread, off the main thread, as a script would.
        Cocos2dxHelper.runOnGLThread(() -> {
            NativeHelper.clearWebViewCache();
            called.countDown();
        });
        // Waits up to five seconds for the call itself to return.
        assertTrue(called.await(5, TimeUnit.SECONDS));
        // The clear has only been posted to the UI thread, so nothing is cleared until the main
        // looper runs.
        assertFalse(shadowOf(engineWeb).wasClearCacheCalled());
        settle();
        // Both the cache clear and the flag to include disk files must have been used.
        assertTrue(shadowOf(engineWeb).wasClearCacheCalled() && shadowOf(engineWeb).didClearCacheIncludeDiskFiles());
    }

    @Test
    public void downloadReportsProgressThenThePathOrTheFailure() throws Exception {
        // A 50000-byte body filled with 7, so the saved file can be compared byte for byte.
        byte[] body = new byte[50000];
        Arrays.fill(body, (byte) 7);
        // Port 0 lets the system pick a free port, which is read back below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pack.zip", ex -> {
            // The length is sent up front, so the client knows the total size while progress is
            // reported.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            NativeHelper.setDownloadStateCallback("dlCb");
            NativeHelper.downloadFile(base + "/pack.zip", "pack.zip");
            // No context serves gone.zip, so the server answers 404.
            NativeHelper.downloadFile(base + "/gone.zip", "gone.zip");
            // The failure and the completion may arrive in either order; each wait stops once its
            // word appears.
            waitFor("failed");
            List<String> s = waitFor("done");
            File saved = new File(CacheDirUtil.getExternalDirectory(), "pack.zip");
            assertArrayEquals(body, Files.readAllBytes(saved.toPath()));
            JSONObject last = null;
            int percent = -1;
            for (String script : s) {
                // Strips dlCb(' and ') and parses the JSON between them.
                JSONObject m = new JSONObject(script.substring("dlCb('".length(), script.length() - 2));
                if ("progress".equals(m.getString("state"))) {
                    // Progress must rise strictly from one report to the next.
                    assertTrue(m.getInt("progress") > percent);
                    percent = m.getInt("progress");
                } else if ("failed".equals(m.getString("state"))) {
                    assertEquals("java.io.IOException: HTTP 404", m.getString("reason"));
                } else {
                    // A report that is neither progress nor a failure is the done report, which
                    // carries the path.
                    last = m;
                }
            }
            // The last progress report is 100.
            assertEquals(100, percent);
            assertEquals(saved.getPath(), last.getString("path"));
            // The failed download leaves neither the target file nor its .tmp file behind.
            assertFalse(new File(saved.getParent(), "gone.zip").exists() || new File(saved.getParent(), "gone.zip.tmp").exists());
        } finally {
            // Stops the server even if an assert failed, so its thread does not outlive the test.
            server.stop(0);
        }
    }
}
