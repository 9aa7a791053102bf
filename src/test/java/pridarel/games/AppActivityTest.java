/*
 * Checks how AppActivity connects the game to SDK adapters and device events. Lifecycle calls, new
 * intents, activity and permission results are checked through the lines LogSdkAdapter logs under
 * its tag. Battery, network, phone and orientation changes are checked through the exact script
 * strings handed to the engine. Those events are dropped while NativeHelper.isEngineInit is false
 * and after the activity is destroyed. The last tests cover the URL scheme, statistics forwarding,
 * and how StatHelper and ThirdPartyHelper skip adapter classes that cannot be loaded, after their
 * static _imps lists are cleared by reflection.
 */
package pridarel.games;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.telephony.TelephonyManager;

import com.pridarel.GameTest;
import com.pridarel.api.NativeHelper;
import com.pridarel.ext.StatHelper;
import com.pridarel.ext.statistics.SdkEvent;
import com.pridarel.thirdparty.ThirdPartyHelper;
import com.pridarel.utils.PermissionHelper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest extends GameTest {
    /**
     * Returns the message text of every line logged under the tag, in logging order.
     */
    private static List<String> log(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    /**
     * The exact script a device event becomes: a guard on DeviceExCallbackManager, then the event
     * key and its integer argument.
     */
    private static String event(String key, int arg) {
        return "if(DeviceExCallbackManager)DeviceExCallbackManager.dispatchCustomEventFromNative('" + key + "'," + arg + ");";
    }

    private void battery(int level) {
        activity.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level));
    }

    private void call(String state) {
        activity.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
    }

    @Test
    public void gameStartReachesAdaptersAndPassesCallbacksOn() {
        // These lines come from the start-up that GameTest has already run: the application, then
        // the activity creation, the privacy consent and the first resume.
        assertTrue(log("LogSdkAdapter").containsAll(asList("InitOnAppCreate [GameApplication]",
                "InitOnActCreate [AppActivity]", "InitOnPrivacyAgree [AppActivity, pridarel]", "onResume [AppActivity]")));
        // The resume requests GPS; with no location permission it produces the "no permission"
        // script checked below.
        controller.pause().resume();
        NativeHelper.clickNotifyMsg = "";
        // An intent with a notify_msg extra is taken as a notification tap, so "daily" becomes the
        // local notify message.
        controller.newIntent(new Intent().putExtra("notify_msg", "daily"));
        // RESULT_OK is -1, so the adapter log line reads [7, -1, null].
        activity.onActivityResult(7, Activity.RESULT_OK, null);
        // Listeners from earlier requests are cleared, so only onCamera can be answered by the
        // result below.
        PermissionHelper.getInstance().cleanPermissionInterface();
        PermissionHelper.requestPermissionForJS("onCamera", false, Manifest.permission.CAMERA, "");
        settle();
        // The grant for request code 10906 is expected to reach script as onCamera('0').
        activity.onRequestPermissionsResult(10906, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        List<String> scripts = scripts();
        assertTrue(scripts.contains("DeviceExCallbackManager.getGPSPositionCallback('{\"error\":\"no permission\"}')"));
        assertTrue(scripts.contains("onCamera('0')"));
        assertEquals("daily", NativeHelper.getLocalNotifyMsg());
        assertTrue(log("LogSdkAdapter").containsAll(asList("onNewIntent [AppActivity, Intent { (has extras) }]",
                "onActivityResult [7, -1, null]")));
    }

    @Test
    public void deviceEventsReachScript() {
        battery(42);
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        // The network type is read before the broadcast, because the first network event carries
        // it. Once the active network is set to null, the event carries -1.
        int type = cm.getActiveNetworkInfo().getType();
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
        // A ringing phone reaches script as state 1.
        call(TelephonyManager.EXTRA_STATE_RINGING);
        settle();
        Configuration portrait = new Configuration(activity.getResources().getConfiguration());
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
        // Turning to portrait gives applicationScreenSizeChanged(0).
        controller.configurationChange(portrait);
        // The list must match exactly and in order, so any extra script from these steps fails the
        // test.
        assertEquals(asList(event("BATTERY_STATE_CHANGED_EVENT", 42), event("NETWORK_STATE_CHANGED_EVENT", type),
                event("NETWORK_STATE_CHANGED_EVENT", -1), event("PHONE_STATE_CHANGED_EVENT", 1),
                "DeviceExCallbackManager.applicationScreenSizeChanged(0);"), scripts());
        // The last battery level is kept apart from the scripts, so it can be read back.
        assertEquals(42, NativeHelper.getBatteryLevel());
    }

    @Test
    public void eventsBeforeEngineInitOrAfterDestroyAreDropped() {
        // Before the engine starts, the battery level is still recorded (30), but no script is
        // sent.
        NativeHelper.isEngineInit = false;
        battery(30);
        assertTrue(scripts().isEmpty());
        assertEquals(30, NativeHelper.getBatteryLevel());
        // The engine is marked ready again, so that after destroy only the unregistered receivers
        // can explain a missing script.
        NativeHelper.setEngineInitSuccess();
        controller.pause().stop().destroy();
        // destroy must unregister the battery receiver, and the phone event that follows must
        // produce nothing.
        assertFalse(shadowOf(activity.getApplication()).hasReceiverForIntent(new Intent(Intent.ACTION_BATTERY_CHANGED)));
        call(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertTrue(scripts().isEmpty());
        controller = Robolectric.buildActivity(AppActivity.class).setup(); // for endGame
    }

    @Test
    public void urlSchemeIsTheUriTheGameWasOpenedWith() {
        // The URL scheme is empty until a VIEW intent arrives; afterwards it is the intent's full
        // URI.
        assertEquals("", NativeHelper.getUrlScheme());
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("jxmj://room?id=7")));
        assertEquals("jxmj://room?id=7", NativeHelper.getUrlScheme());
    }

    @Test
    public void statisticsReachAdapters() {
        // LOGIN reaches the adapter as event type 3, while StatHelper logs its name.
        StatHelper.Statistics(SdkEvent.LOGIN, "{\"uid\":1}");
        StatHelper.onLoginSuccess();
        StatHelper.onThirdSdkInited();
        assertTrue(log("StatHelper").contains("LOGIN {\"uid\":1}"));
        assertTrue(log("LogSdkAdapter").containsAll(asList("Statistics [3, {\"uid\":1}]", "onLoginSuccess []", "onThirdSdkInited []")));
    }

    @Test
    public void absentAdapterClassIsSkipped() throws Exception {
        // Clearing _imps makes each helper build its adapter list again on the next call. A class
        // that cannot be loaded is then logged as skipped, and the loaded LogSdkAdapter still gets
        // the call.
        for (Class<?> helper : asList(StatHelper.class, ThirdPartyHelper.class)) {
            Field imps = helper.getDeclaredField("_imps");
            imps.setAccessible(true);
            imps.set(null, null);
        }
        // The log is cleared, so the exact-list assertions below only see lines from this rebuild.
        ShadowLog.clear();
        StatHelper.onMainCreate(activity);
        ThirdPartyHelper.onResume(activity);
        assertEquals(asList("skip com.pridarel.ext.statistics.ChannelStatImp"), log("StatHelper"));
        // Only the start is compared, because ThirdPartyHelper's skip line goes on past the class
        // name.
        assertTrue(log("ThirdPartyHelper").get(0).startsWith("skip com.pridarel.thirdparty.ChannelSdkAdapter"));
        assertEquals(asList("InitOnActCreate [AppActivity]", "onResume [AppActivity]"), log("LogSdkAdapter"));
    }
}
