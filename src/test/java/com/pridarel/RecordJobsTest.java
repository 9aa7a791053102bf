/*
 * Drives screen recording end to end under Robolectric. The setup binds a real RecordService to
 * the game activity and calls RecordHelper.init. Each test then calls startRecord, answers the
 * capture request with grant(), and steps through pause, resume and end. Every result comes back
 * as a rec(...) script, which rec() rebuilds for comparison. DeviceRecorder makes the shadow
 * recorder fail the way devices do, and projectionCalls collects what the recording code asks of
 * the granted projection. The setup must finish before any startRecord, because the service
 * binding and the capture screen have to resolve first.
 */
package com.pridarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.media.MediaRecorder;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Environment;
import android.os.IInterface;
import android.os.Looper;

import com.pridarel.utils.record.RecordHelper;
import com.pridarel.utils.record.RecordService;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/**
 * Screen recording: RecordHelper binds the real RecordService, asks for the capture grant and gets
 * it back through the game activity's onActivityResult.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordJobsTest.DeviceRecorder.class)
public class RecordJobsTest extends GameTest {
    /**
     * The system's capture intent, kept so grant() can check that startRecord asked for exactly
     * that screen.
     */
    private Intent captureScreen;
    /**
     * The service whose binder the activity receives when RecordHelper binds, so tests can read
     * its recorder and its running state.
     */
    private RecordService service;
    /** The calls the system's projection got. */
    private final List<String> projectionCalls = new ArrayList<>();

    /** A recorder as devices have it: prepare fails without the output folder, stop may fail. */
    @Implements(MediaRecorder.class)
    public static class DeviceRecorder extends ShadowMediaRecorder {
        /**
         * Static so a test can switch it on before endRecord; the setup resets it to false so one
         * test's failing stop does not carry over to the next.
         */
        static boolean stopFails;

        @Implementation
        @Override
        protected void prepare() {
            // An output such as none/e.mp4 names a folder no test creates, so prepare throws
            // before the shadow reaches its prepared state.
            if (!new File(getOutputPath()).getParentFile().isDirectory()) {
                // prepare is declared here without a throws clause, so sneaky is how the checked
                // IOException still reaches the caller.
                RecordJobsTest.<RuntimeException>sneaky(new IOException("no folder"));
            }
            super.prepare();
        }

        @Implementation
        @Override
        protected void stop() {
            // Throws before super.stop, so the shadow never records the stop; the failed-stop test
            // then checks that the display and the projection are let go anyway.
            if (stopFails) {
                throw new RuntimeException("stop failed");
            }
            super.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void sneaky(Throwable t) throws T {
        // The cast to T is erased at run time, so t is thrown as it is, while the compiler treats
        // the call as throwing only T, here RuntimeException.
        throw (T) t;
    }

    @Before
    public void bindRecordService() {
        // RecordHelper binds once per process: bind this test's service afresh
        ReflectionHelpers.setStaticField(RecordHelper.class, "isInit", false);
        DeviceRecorder.stopFails = false;
        // Creating this folder lets plain names like a.mp4 pass DeviceRecorder's folder check in
        // prepare.
        new File(Environment.getExternalStorageDirectory(), "wlgamecache").mkdirs();
        service = Robolectric.setupService(RecordService.class);
        // Any bindService for RecordService now connects to this service's binder, so RecordHelper
        // and the test share one service instance.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, RecordService.class), service.onBind(null));
        // the system's capture screen, there to resolve
        captureScreen = activity.getSystemService(MediaProjectionManager.class).createScreenCaptureIntent();
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(captureScreen.getComponent());
        // The argument names the script callback that every result goes to, which is why each
        // expected script starts with rec(.
        RecordHelper.init("rec");
        // Called after init so the binding it starts can complete before the tests begin.
        settle();
    }

    /** The user allows capture: the system hands back a projection token. */
    private void grant() throws ClassNotFoundException {
        // If startRecord asked for nothing, asked is null and the next line fails, so the grant
        // step also checks that the request was made.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(captureScreen.getComponent(), asked.intent.getComponent());
        // The projection interface is hidden from the public SDK, so it is loaded by name and
        // implemented with a dynamic proxy.
        Class<?> type = Class.forName("android.media.projection.IMediaProjection");
        Binder token = new Binder();
        // The proxy records every method name, since ArrayList.add returns true. It then answers
        // asBinder with the token, boolean methods with true, int methods with 0 and all others
        // with null. attachInterface makes a local query on the token hand back this proxy.
        token.attachInterface((IInterface) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (p, m, a) -> projectionCalls.add(m.getName()) && m.getName().equals("asBinder") ? token
                        : m.getReturnType() == boolean.class ? (Object) true
                        : m.getReturnType() == int.class ? (Object) 0 : null), type.getName());
        Bundle extras = new Bundle();
        // The token travels under the extra key that carries the projection binder in the capture
        // result.
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        // Recording starts from here, so callers check the recorder, the displays and the scripts
        // right after grant().
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtras(extras));
    }

    private static String rec(int result, String msg) {
        // Example: rec(2, "x") gives rec('{"result":2,"msg":"x"}'), the exact text the callback
        // script must match.
        return "rec('{\"result\":" + result + ",\"msg\":\"" + msg + "\"}')";
    }

    private int displays() {
        // A recording adds one virtual display, so comparing against an earlier count shows
        // whether that display is still held.
        return activity.getSystemService(DisplayManager.class).getDisplays().length;
    }

    @Test
    public void recordsPausesResumesAndEnds() throws Exception {
        // minRecordTime 0 lets endRecord succeed at once; without it, an immediate end is reported
        // as too short.
        RecordHelper.startRecord("{\"filename\":\"a.mp4\",\"minRecordTime\":0}");
        grant();
        // Read before endRecord so its shadow can still be checked after recording has ended.
        MediaRecorder recorder = ReflectionHelpers.getField(service, "mMediaRecorder");
        RecordHelper.pauseRecord();
        RecordHelper.resumeRecord();
        RecordHelper.endRecord();
        // Result codes run 1, 2 and 3 for start, pause and resume, and a normal end gives 0 with
        // an empty message.
        assertEquals(Arrays.asList(rec(1, "开始录屏"), rec(2, "暂停录屏"), rec(3, "恢复录屏"), rec(0, "")), scripts());
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
    }

    @Test
    public void aFailedStopStillReleasesTheDisplayAndStopsTheProjection() throws Exception {
        // Counted first so the check does not depend on how many displays exist before recording.
        int before = displays();
        RecordHelper.startRecord("{\"filename\":\"a.mp4\",\"minRecordTime\":0}");
        grant();
        assertEquals(before + 1, displays());
        // Set only after the start, so prepare and start run normally and only the stop fails.
        DeviceRecorder.stopFails = true;
        RecordHelper.endRecord();
        assertEquals(before, displays());
        // The proxy saw a stop call, so the projection was ended even though the recorder's stop
        // threw.
        assertTrue(projectionCalls.contains("stop"));
    }

    @Test
    public void pausingAndResumingWithinASecondKeepsOneTick() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        RecordHelper.startRecord("{\"filename\":\"a.mp4\"}");
        grant();
        RecordHelper.pauseRecord();
        RecordHelper.resumeRecord();
        // One second of main-looper time yields exactly one rec(5, "1") tick, even with a pause
        // and a resume in between.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Arrays.asList(rec(1, "开始录屏"), rec(2, "暂停录屏"), rec(3, "恢复录屏"), rec(5, "1")), scripts());
    }

    @Test
    public void aMissingOutputFolderIsAnErrorAndNothingRecords() throws Exception {
        // The folder check in prepare fails, so this first try reports its error as soon as the
        // grant arrives.
        RecordHelper.startRecord("{\"filename\":\"none/e.mp4\"}");
        grant();
        // the grant is kept, so this try starts at once
        RecordHelper.startRecord("{\"filename\":\"none/e.mp4\"}");
        assertEquals(Arrays.asList(rec(-1, "设置录屏参数失败！"), rec(-1, "设置录屏参数失败！")), scripts());
        // After both failures the service reports that it is not running, so no half-started
        // recording is left.
        assertFalse(service.isRunning());
    }

    @Test
    public void tooShortRecordingIsAnError() throws Exception {
        RecordHelper.startRecord("{\"filename\":\"b.mp4\"}");
        grant();
        // With no minRecordTime given, ending straight after the start is refused with an error
        // that follows the start message.
        RecordHelper.endRecord();
        assertEquals(Arrays.asList(rec(1, "开始录屏"), rec(-1, "录像时长过短")), scripts());
    }

    @Test
    public void missingFilenameOrDeniedCaptureIsAnError() {
        // Without a filename the call fails before asking for capture, so no activity is started.
        RecordHelper.startRecord("{\"minRecordTime\":0}");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        RecordHelper.startRecord("{\"filename\":\"d.mp4\"}");
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        // A cancelled result with no data ends this request with the second error.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList(rec(-1, "传入参数异常"), rec(-1, "授权失败，无法录屏")), scripts());
    }
}
