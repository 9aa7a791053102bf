package com.pridarel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IInterface;

import com.pridarel.utils.record.RecordHelper;
import com.pridarel.utils.record.RecordService;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/**
 * Screen recording: RecordHelper binds the real RecordService, asks for the capture grant and gets
 * it back through the game activity's onActivityResult.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordJobsTest extends GameTest {
    private Intent captureScreen;

    @Before
    public void bindRecordService() {
        // RecordHelper binds once per process: bind this test's service afresh
        ReflectionHelpers.setStaticField(RecordHelper.class, "isInit", false);
        RecordService service = Robolectric.setupService(RecordService.class);
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, RecordService.class), service.onBind(null));
        // the system's capture screen, there to resolve
        captureScreen = activity.getSystemService(MediaProjectionManager.class).createScreenCaptureIntent();
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(captureScreen.getComponent());
        RecordHelper.init("rec");
        settle();
    }

    /** The user allows capture: the system hands back a projection token. */
    private void grant() throws ClassNotFoundException {
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(captureScreen.getComponent(), asked.intent.getComponent());
        Class<?> type = Class.forName("android.media.projection.IMediaProjection");
        Binder token = new Binder();
        token.attachInterface((IInterface) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                (p, m, a) -> m.getName().equals("asBinder") ? token
                        : m.getReturnType() == boolean.class ? (Object) true
                        : m.getReturnType() == int.class ? (Object) 0 : null), type.getName());
        Bundle extras = new Bundle();
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", token);
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtras(extras));
    }

    private static String rec(int result, String msg) {
        return "rec('{\"result\":" + result + ",\"msg\":\"" + msg + "\"}')";
    }

    @Test
    public void recordsPausesResumesAndEnds() throws Exception {
        RecordHelper.startRecord("{\"filename\":\"a.mp4\",\"minRecordTime\":0}");
        grant();
        RecordHelper.pauseRecord();
        RecordHelper.resumeRecord();
        RecordHelper.endRecord();
        assertEquals(Arrays.asList(rec(1, "开始录屏"), rec(2, "暂停录屏"), rec(3, "恢复录屏"), rec(0, "")), scripts());
    }

    @Test
    public void tooShortRecordingIsAnError() throws Exception {
        RecordHelper.startRecord("{\"filename\":\"b.mp4\"}");
        grant();
        RecordHelper.endRecord();
        assertEquals(Arrays.asList(rec(1, "开始录屏"), rec(-1, "录像时长过短")), scripts());
    }

    @Test
    public void missingFilenameIsAnError() {
        RecordHelper.startRecord("{\"minRecordTime\":0}");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(Arrays.asList(rec(-1, "传入参数异常")), scripts());
    }
}
