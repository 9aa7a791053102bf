/*
 * Exercises NativeHelper's device queries on the running game. It covers identity with and without
 * the phone-state permission; the emulator, debug and root checks; package and process lookups;
 * and reflective reads of BuildConfig and resources. It also covers network state with HTTP DNS
 * and the external directory. Each test changes Robolectric shadows and reads the answer back
 * through NativeHelper.
 */
package com.pridarel.utils;

import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.pridarel.GameTest;
import com.pridarel.api.NativeHelper;

import java.io.File;
import java.net.InetAddress;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** J14, J15, J30, J32, J36 through NativeHelper on the running game. */
@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest extends GameTest {

    @Test
    public void identityWithAndWithoutPhoneState() {
        // Taken without the phone-state permission, so the IMEI reads give empty strings and this
        // code is the fallback one.
        String code = NativeHelper.getDeviceCode();
        assertEquals("", NativeHelper.getIMEI());
        assertEquals("", NativeHelper.getIMEIBySlotId(0));
        // 无电话权限：本次安装生成的id，重新启动后不变
        endGame();
        startGame();
        assertEquals(code, NativeHelper.getDeviceCode());
        // The fallback id has a fixed length of 32 characters.
        assertEquals(32, DeviceCodeHelper.getDeviceId(activity).length());

        shadowOf(activity.getApplication()).grantPermissions(READ_PHONE_STATE);
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Slot 1 gets a different value, which shows that getIMEIBySlotId reads the slot it was
        // given.
        shadowOf(tm).setDeviceId("860000000000001");
        shadowOf(tm).setImei(1, "860000000000002");
        shadowOf(tm).setLine1Number("10086");
        // With the permission granted, the device code starts with the device id.
        assertTrue(NativeHelper.getDeviceCode().startsWith("860000000000001"));
        assertEquals("860000000000001", NativeHelper.getIMEI());
        assertEquals("860000000000002", NativeHelper.getIMEIBySlotId(1));
        // Android 10+ refuses the device id to ordinary apps even with the permission
        shadowOf(tm).setReadPhoneStatePermission(false);
        assertEquals("", NativeHelper.getIMEI());
        // Once the id is refused, the device code no longer starts with it.
        assertFalse(NativeHelper.getDeviceCode().startsWith("860000000000001"));
        // Restored so the phone-number read below is allowed.
        shadowOf(tm).setReadPhoneStatePermission(true);
        assertEquals(Build.MODEL, NativeHelper.getDeviceName());
        NativeHelper.getPhoneNumber("onPhone");
        // The phone number comes back as a script to the named callback, not as a return value.
        assertTrue(scripts().contains("onPhone('10086')"));
    }

    @Test
    public void securityChecks() {
        // Cleared first so this test does not see a flag that another test left set.
        VerifyDeviceUtil.isChecked = false;
        assertTrue(NativeHelper.checkEmulator()); // Robolectric's device has no sensors
        assertFalse(NativeHelper.checkDebug());
        assertFalse(NativeHelper.checkIsRoot());
        // A tags value containing test-keys is enough to flip the root check.
        ShadowBuild.setTags("release-keys,test-keys");
        assertTrue(NativeHelper.checkIsRoot());
    }

    @Test
    public void queries() {
        String pkg = activity.getPackageName();
        // The game's own package counts as installed; both lookups answer false for a name with no
        // package.
        assertTrue(NativeHelper.checkAppInstalled(pkg));
        assertFalse(NativeHelper.checkAppInstalled("no.such.app"));
        assertTrue(NativeHelper.checkAppInstalledByPackageInfo(pkg));
        assertFalse(NativeHelper.checkAppInstalledByPackageInfo("no.such.app"));
        ActivityManager.RunningAppProcessInfo game = new ActivityManager.RunningAppProcessInfo(pkg, 1, null);
        ActivityManager.RunningAppProcessInfo push = new ActivityManager.RunningAppProcessInfo(pkg + ":push", 2, null);
        // Two processes of the same package, one with a suffix, show that getRunningProcesses
        // returns every name in order as a JSON array.
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(game, push));
        assertEquals("[\"" + pkg + "\",\"" + pkg + ":push\"]", NativeHelper.getRunningProcesses());
        // A missing entry yields an empty string, not an exception.
        assertEquals("", NativeHelper.getFileEncryptCode("no/such/entry"));
        // Reads public static fields of a class loaded by name: a String field here and an int
        // field below.
        assertEquals(pkg, NativeHelper.getPublicStringParamByClass("com.pridarel.jxmj.BuildConfig", "APPLICATION_ID", true));
        assertEquals(22, NativeHelper.getPublicIntParmByClass("com.pridarel.jxmj.BuildConfig", "VERSION_CODE", false));
        // Looks the string resource up by its name rather than by its id.
        assertEquals("福运游戏", NativeHelper.getResStringByParam("app_name"));
        assertNull(NativeHelper.getSystemProp("ro.build.tags")); // no getprop off a device
    }

    @Test
    public void networkAndHttpDns() throws Exception {
        assertTrue(NativeHelper.isNetworkConnected());
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        // A disconnected active network makes the check false.
        assertFalse(NativeHelper.isNetworkConnected());

        // Cleared so that the lookup without init answers null instead of reusing a resolver from
        // an earlier test.
        NativeHelper.httpdns = null;
        assertNull(NativeHelper.getIpByHost("localhost"));
        NativeHelper.initHTTPDNS("dns" + System.nanoTime(), false, false);
        // Right after init there is no answer yet; the loop below polls up to 100 times, 50 ms
        // apart, about five seconds in all.
        assertNull(NativeHelper.getIpByHost("localhost"));
        String ip = null;
        for (int i = 0; i < 100 && ip == null; i++) {
            Thread.sleep(50);
            ip = NativeHelper.getIpByHost("localhost");
        }
        // Any loopback address passes, since localhost may resolve to IPv4 or IPv6.
        assertTrue(InetAddress.getByName(ip).isLoopbackAddress());
        // the JVM's InetAddress has no libcore cache: logged, nothing thrown
        assertFalse(ShadowLog.getLogsForTag("NetworkUtil").isEmpty());
    }

    @Test
    public void externalDirectory() {
        // getExternalDirectory returns an Object, cast to String here; the directory must exist,
        // not merely be named.
        File dir = new File((String) NativeHelper.getExternalDirectory());
        assertTrue(dir.isDirectory());
    }
}
