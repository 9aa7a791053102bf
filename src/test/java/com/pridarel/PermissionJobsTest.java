/*
 * Exercises PermissionHelper's request flows as the scripts start them: single permissions, the
 * one-at-a-time rule, refused-before handling with its settings dialog, batch requests, and the
 * maker-specific settings page. A test makes a request, feeds the system's answer back through
 * answer(), then checks the callback scripts and the started intents.
 */
package com.pridarel;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.pridarel.api.NativeHelper;
import com.pridarel.utils.PermissionHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Permission requests from the scripts; the system's answers come back through the game activity.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionJobsTest extends GameTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    private static final String CONTACTS = Manifest.permission.READ_CONTACTS;
    private static final String AUDIO = Manifest.permission.RECORD_AUDIO;

    /** A request left pending would turn the next test's requests away. */
    @After
    public void dropPending() {
        PermissionHelper.getInstance().cleanPermissionInterface();
    }

    /** The user's answer to the last system request, as the system hands it to the activity. */
    private void answer(int... results) {
        // Reuses the code and permissions of the last recorded request so the answer matches it.
        // The results must be in the same order as the requested permissions.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
    }

    private void allowRationale(String permission) {
        // Makes shouldShowRequestPermissionRationale return true for that permission.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
    }

    /** Clicks 设置 on the settings dialog and returns the page it opened. */
    private Intent gotoSettings(String message) {
        settle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void singleRequestAnswersGrantedDeniedAndAlreadyGranted() {
        // A granted camera request answers '0' and a denied audio request answers '1'. Once camera
        // is granted, the third request answers '0' at once without a new system request, so the
        // last request stays the audio one.
        PermissionHelper.requestCameraPermission("cam", true, "");
        answer(PERMISSION_GRANTED);
        PermissionHelper.requestRecordAudioPermission("mic", true, "");
        answer(PERMISSION_DENIED);
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        PermissionHelper.requestCameraPermission("cam", true, "");
        assertEquals(AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(Arrays.asList("cam('0')", "mic('1')", "cam('0')"), scripts());
    }

    @Test
    public void oneRequestAtATime() {
        List<Object> got = new ArrayList<>();
        PermissionHelper.PermissionInterface pending = new PermissionHelper.PermissionInterface() {
            @Override
            public void callback(int result) {
                got.add(result);
            }

            @Override
            public void callback(String result) {
                got.add(result);
            }
        };
        PermissionHelper helper = PermissionHelper.getInstance();
        // While the first request is pending, the contacts request answers '1' and the batch
        // answers '1' for each permission, without reaching the system.
        assertFalse(helper.requestPermission(activity, CAMERA, pending, false, ""));
        assertFalse(helper.requestPermission(activity, CAMERA, pending, false, ""));
        PermissionHelper.requestContactsPermission("con", false, "");
        PermissionHelper.requestPermissionForJSByBatch("all", false, "[\"" + AUDIO + "\"]", null, false);
        assertEquals(Arrays.asList("con('1')", "all('{\"" + AUDIO + "\":\"1\"}')"), scripts());
        // Only the pending request's callback gets the answer, as the integer 0, and only once.
        answer(PERMISSION_GRANTED);
        assertEquals(Arrays.asList(0), got);
    }

    @Test
    public void refusedBeforeAnswers2AndOffersSettings() {
        // With the rationale flag already set, the camera request asks the system nothing. It
        // answers '2' and shows the dialog with the given message.
        allowRationale(CAMERA);
        PermissionHelper.isPermissionView = false;
        PermissionHelper.requestCameraPermission("cam", true, "请打开相机权限");
        assertNull(shadowOf(activity).getLastRequestedPermission());
        Intent page = gotoSettings("请打开相机权限");
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, page.getAction());
        assertEquals("package:com.pridarel.jxmj", page.getDataString());
        // Opening the settings page sets isPermissionView.
        assertTrue(PermissionHelper.isPermissionView);
        assertEquals(Arrays.asList("cam('2')"), scripts());
    }

    @Test
    public void batchRewritesRefusedAndShowsItsDialog() {
        // A permission list that isn't JSON answers '1' once, with no request or dialog.
        PermissionHelper.requestPermissionForJSByBatch("all", true, "not json", null, false);
        allowRationale(CONTACTS);
        PermissionHelper.requestPermissionForJSByBatch("all", true,
                "[\"" + CAMERA + "\",\"" + CONTACTS + "\",\"" + AUDIO + "\"]", "[\"相机\",\"通讯录\",\"录音\"]", false);
        // Results follow the request order: camera granted, contacts and audio denied. Contacts
        // had the rationale flag and reports '1'; audio did not and reports '2'. The dialog lists
        // the names of both denied permissions, one per line.
        answer(PERMISSION_GRANTED, PERMISSION_DENIED, PERMISSION_DENIED);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, gotoSettings("通讯录\n录音").getAction());
        assertEquals(Arrays.asList("all('1')", "all('{\"" + CAMERA + "\":\"0\",\"" + CONTACTS + "\":\"1\",\""
                + AUDIO + "\":\"2\"}')"), scripts());
    }

    @Test
    public void settingsPageFollowsTheMaker() {
        String maker = Build.MANUFACTURER;
        try {
            // Build.MANUFACTURER is overwritten only for this step and restored in finally, so
            // later tests see the real value. For this maker, that maker's permission manager
            // activity is started.
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "HUAWEI");
            NativeHelper.gotoSettingView();
            settle();
            assertEquals(new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity"),
                    shadowOf(activity).getNextStartedActivity().getComponent());
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", maker);
        }
        // hasGotoSettingView reports true afterwards, and the next started intent carries this
        // app's package URI.
        assertTrue(NativeHelper.hasGotoSettingView());
        assertEquals("package:com.pridarel.jxmj", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
