/*
 * Drives NativeHelper's bridge calls against the running game activity and checks what each call
 * produces: scripts sent back to the engine, started intents, dialogs, toasts, vibration,
 * orientation, scheduled alarms and content-provider queries. Each test calls the bridge and
 * settles the UI and GL threads. It then reads the result from the Robolectric shadows or from
 * scripts().
 */
package com.pridarel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Insets;
import android.net.Uri;
import android.os.Process;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.DisplayCutout;
import android.view.InsetsState;
import android.view.ViewRootImpl;

import com.pridarel.api.NativeHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/**
 * The bridges whose code the first commit holds, called as the game's scripts call them.
 */
@RunWith(RobolectricTestRunner.class)
public class BridgeJobsTest extends GameTest {

    /**
     * Settles first so that intents started from posted UI work are recorded. Returns null when
     * nothing was started, which tests use to prove a call was refused.
     */
    private Intent started() {
        settle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Clicks a button of the latest dialog, then settles so the script triggered by the click
     * reaches the engine.
     */
    private static void click(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        settle();
    }

    @Test
    public void clipboardCopiesPastesAndClears() {
        NativeHelper.clearClipboard(); // an empty clipboard has no clip to put back
        NativeHelper.copyToClipboard("ab");
        // The copied text comes back to the script encoded rather than raw, and after clearing,
        // the paste yields an empty argument.
        NativeHelper.getPasteboardString("paste");
        NativeHelper.clearClipboard();
        NativeHelper.getPasteboardString("paste");
        assertEquals(Arrays.asList("paste('YWI=')", "paste('')"), scripts());
    }

    @Test
    public void callbacksDroppedBeforeEngineInitAndWithoutName() {
        // With the engine not ready, the callback is dropped rather than queued. After
        // isEngineInit turns true, only the third call, which names a callback, produces a script.
        NativeHelper.isEngineInit = false;
        NativeHelper.getPasteboardString("paste");
        settle();
        NativeHelper.isEngineInit = true;
        // An empty callback name produces no script at all.
        NativeHelper.getPasteboardString("");
        NativeHelper.getPasteboardString("paste");
        assertEquals(Arrays.asList("paste('')"), scripts());
    }

    @Test
    public void showToast() throws InterruptedException {
        NativeHelper.showToast("你好");
        // The toast is posted asynchronously, so this polls up to 100 times at 10 ms each, about
        // one second, until one shows.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(10);
            settle();
        }
        assertEquals("你好", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void vibrates() {
        Vibrator vibrator = activity.getSystemService(Vibrator.class);
        NativeHelper.vibrate(300);
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
        NativeHelper.vibrate(new long[]{0, 200, 100, 200}, -1);
        assertArrayEquals(new long[]{0, 200, 100, 200}, shadowOf(vibrator).getPattern());
        // doVibrator(0) still vibrates for 1000 ms, so zero does not switch vibration off.
        NativeHelper.doVibrator(0);
        assertEquals(1000, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void errorDialogClicksReachNative() {
        NativeHelper.showSystemErrorDialog("出错", "请修复");
        settle();
        assertEquals("请修复", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Negative is clicked first and reports 2, then positive reports 1, matching the order of
        // the expected scripts.
        click(DialogInterface.BUTTON_NEGATIVE);
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("DeviceExCallbackManager.onSystemErrorDialogClickEvent(2)",
                "DeviceExCallbackManager.onSystemErrorDialogClickEvent(1)"), scripts());
    }

    @Test
    public void systemDialogAnswersEachButtonAndNeedsEveryKey() {
        // With channelBtnText and middleBtnText missing, no dialog appears, so every key is
        // required.
        NativeHelper.showSystemDialog("{\"title\":\"t\",\"msg\":\"m\",\"okBtnText\":\"好\",\"callback\":\"d\"}", true);
        settle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        NativeHelper.showSystemDialog("{\"title\":\"t\",\"msg\":\"m\",\"okBtnText\":\"好\",\"channelBtnText\":\"渠道\","
                + "\"middleBtnText\":\"中\",\"callback\":\"d\"}", false);
        settle();
        // The buttons map as negative to ok, positive to channel and neutral to middle.
        click(DialogInterface.BUTTON_NEGATIVE);
        click(DialogInterface.BUTTON_POSITIVE);
        click(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(Arrays.asList("d('ok')", "d('channel')", "d('middle')"), scripts());
    }

    @Test
    public void orientationSwitches() {
        // the game activity's manifest orientation
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        // Turning auto-rotation off pins sensor landscape to fixed landscape, and turning it on
        // restores the sensor variant. setIsLandscape(true) also yields the sensor variant, and
        // false gives portrait.
        NativeHelper.setIsAutoRotation(false);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        NativeHelper.setIsAutoRotation(true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        NativeHelper.setIsLandscape(false);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        NativeHelper.setIsLandscape(true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void opensSettingsAndMarket() {
        NativeHelper.openSettingActivity();
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, started().getAction());
        // The market intent is bound to the store package passed in and points at this app's id.
        // openAppDetail leaves the package unset.
        NativeHelper.openAppDetailByMarket("com.android.vending");
        Intent market = started();
        assertEquals("market://details?id=com.pridarel.jxmj", market.getDataString());
        assertEquals("com.android.vending", market.getPackage());
        NativeHelper.openAppDetail();
        assertNull(started().getPackage());
        // openSystemIntent attaches this app's package URI to the given action.
        NativeHelper.openSystemIntent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        assertEquals("package:com.pridarel.jxmj", started().getDataString());
    }

    @Test
    public void opensActivities() {
        ComponentName other = new ComponentName("org.example.other", "org.example.other.Main");
        // Registers another app with a MAIN/LAUNCHER activity so that openActivity has a launch
        // target to resolve.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(other);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(other, launcher);
        NativeHelper.openActivity("org.example.other", false);
        assertEquals(other, started().getComponent());
        NativeHelper.gotoActivity("com.pridarel.api.PortraitGameWebView", "go");
        assertEquals("com.pridarel.api.PortraitGameWebView", started().getComponent().getClassName());
        // An unknown class starts nothing and reports 'class name not found' to the callback,
        // while the earlier success reported '0'.
        NativeHelper.gotoActivity("no.such.Activity", "go");
        assertNull(started());
        assertEquals(Arrays.asList("go('0')", "go('class name not found')"), scripts());
    }

    @Test
    public void restartAppSchedulesLaunchAndKills() {
        NativeHelper.restartApp(500);
        // restartApp schedules a launch through an AlarmManager PendingIntent tagged with the
        // REBOOT extra, then kills its own process.
        Intent launch = shadowOf(shadowOf(activity.getSystemService(android.app.AlarmManager.class))
                .getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals("reboot", launch.getStringExtra("REBOOT"));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void installApkVerifiesTheArchiveFirst() throws Exception {
        File junk = new File(activity.getFilesDir(), "junk.apk");
        // Three bytes are not a valid archive, so no install screen opens.
        Files.write(junk.toPath(), new byte[]{1, 2, 3});
        NativeHelper.installApk(junk.getPath());
        assertNull(started());
        Properties config = new Properties();
        // The Robolectric test config gives the path of a built APK, which is copied in as a real
        // archive.
        config.load(getClass().getResourceAsStream("/com/android/tools/test_config.properties"));
        File apk = new File(activity.getFilesDir(), "game.apk");
        Files.copy(new File(config.getProperty("android_resource_apk")).toPath(), apk.toPath());
        NativeHelper.installApk(apk.getPath());
        Intent install = started();
        // The APK is shared through the app's FileProvider content URI with read permission
        // granted, not as a file path.
        assertEquals("content://com.pridarel.jxmj.fileprovider/files/game.apk", install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void getContactsJoinsNumbersAndClosesItsCursors() {
        List<Cursor> opened = new ArrayList<>();
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
            @Override
            public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(columns);
                opened.add(cursor);
                // A null selection is the contact-list query. "contact_id=7" is the phone query
                // for that one contact, which returns two numbers.
                if (selection == null) {
                    cursor.addRow(new Object[]{7L, "Li Lei"});
                } else if (selection.equals("contact_id=7")) {
                    cursor.addRow(new Object[]{"138 0000"});
                    cursor.addRow(new Object[]{"139"});
                }
                return cursor;
            }

            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public String getType(Uri uri) {
                return null;
            }

            @Override
            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            @Override
            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
        // Spaces are stripped from the name and numbers, and a contact's numbers are joined with
        // '|', so "138 0000" and "139" become "1380000|139".
        assertEquals("[{\"name\":\"LiLei\",\"num\":\"1380000|139\"}]", NativeHelper.getContacts());
        // Both the contact cursor and the phone cursor must end up closed.
        assertEquals(2, opened.size());
        assertTrue(opened.stream().allMatch(Cursor::isClosed));
    }

    @Test
    public void notchFollowsTheDisplayCutout() {
        // With no cutout reported, the screen has no notch and a height of 0.
        assertFalse(NativeHelper.hasNotchScreen());
        assertEquals(0, NativeHelper.getNotchHeight());
        ViewRootImpl root = activity.getWindow().getDecorView().getViewRootImpl();
        InsetsState state = new InsetsState(root.getInsetsController().getState(), true);
        // A cutout with 90 px insets on the left and top is pushed through the insets controller,
        // after which getNotchHeight reports 90.
        state.setDisplayCutout(new DisplayCutout(Insets.of(90, 90, 0, 0), null, null, null, null));
        root.getInsetsController().onStateChanged(state);
        settle();
        assertTrue(NativeHelper.hasNotchScreen());
        assertEquals(90, NativeHelper.getNotchHeight());
    }
}
