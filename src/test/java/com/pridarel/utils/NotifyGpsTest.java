/*
 * Tests NativeHelper's local notifications and GPS as the running game activity handles them. A
 * registered notification becomes an AlarmManager alarm; when fired it posts a notification, and
 * tapping it reopens AppActivity, which hands the stored message to getLocalNotifyMsg. The GPS
 * position is requested on each resume, and the outcome (coordinates, "no permission" or "no
 * location") reaches script as a getGPSPositionCallback call. The small helpers wrap Robolectric
 * shadows so each test can grant or deny permissions, fire alarms and read what is shown.
 * NativeHelper keeps static state, so tests reset what they read.
 */
package com.pridarel.utils;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.POST_NOTIFICATIONS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.pridarel.GameTest;
import com.pridarel.api.NativeHelper;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNotificationManager;

/** J25 local notifications and J34 GPS, as the game activity joins them. */
@RunWith(RobolectricTestRunner.class)
public class NotifyGpsTest extends GameTest {

    /**
     * The application shadow grants and denies permissions and records the activities started from
     * the app.
     */
    private ShadowApplication app() {
        return shadowOf(activity.getApplication());
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Shadow of the notification manager; getNotification(id) and size() report what is currently
     * posted.
     */
    private ShadowNotificationManager shown() {
        return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Registers a notification and lets its alarm go off. */
    private void registerAndFire(int id, String msg) {
        // The JSON is built by concatenation, so msg must not contain a double quote. Only the
        // earliest scheduled alarm is fired, so the caller must have no other alarm pending.
        NativeHelper.registLocalNotification("{\"id\":" + id + ",\"title\":\"T\",\"content\":\"C\",\"delay\":60,\"msg\":\"" + msg + "\"}");
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        settle();
    }

    /**
     * The exact script text the activity is expected to pass on, with the JSON between single
     * quotes.
     */
    private String gps(String json) {
        return "DeviceExCallbackManager.getGPSPositionCallback('" + json + "')";
    }

    @Test
    public void notificationTapReachesScript() throws Exception {
        // clickNotifyMsg is static and may hold a value from an earlier test. With it empty,
        // getLocalNotifyMsg answers "error", as the assertion below checks.
        NativeHelper.clickNotifyMsg = "";
        app().grantPermissions(POST_NOTIFICATIONS);
        assertTrue(NativeHelper.checkCanNotification());
        assertTrue(NativeHelper.checkNotifyOpen());
        assertEquals("error", NativeHelper.getLocalNotifyMsg());

        // now is read before registering, so the trigger time minus now is at least the 60 s
        // delay. The integer division absorbs the few milliseconds spent in between: a trigger 60
        // 004 ms later gives 60.
        long now = System.currentTimeMillis();
        NativeHelper.registLocalNotification("{\"id\":7,\"title\":\"开局\",\"content\":\"好友等你\",\"delay\":60,\"msg\":\"room=9\"}");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(60, (alarm.getTriggerAtMs() - now) / 1000);
        alarms().fireAlarm(alarm);
        settle();
        Notification n = shown().getNotification(7);
        assertEquals("开局", shadowOf(n).getContentTitle());
        assertEquals("好友等你", shadowOf(n).getContentText());

        // Sending the content intent stands for the user's tap. It starts AppActivity, and
        // newIntent hands that intent to the running activity, which stores the notification's
        // msg.
        n.contentIntent.send();
        settle();
        Intent tap = app().getNextStartedActivity();
        assertEquals("pridarel.games.AppActivity", tap.getComponent().getClassName());
        controller.newIntent(tap);
        assertEquals("room=9", NativeHelper.getLocalNotifyMsg());

        NativeHelper.gotoNotificationSetting();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, app().getNextStartedActivity().getAction());
    }

    @Test
    public void cancelledOrForbiddenNotificationsStayHidden() {
        app().grantPermissions(POST_NOTIFICATIONS);
        // Title, content and msg may be left out. Cancelling before the alarm fires must remove
        // the alarm itself.
        NativeHelper.registLocalNotification("{\"id\":8,\"delay\":60}");
        NativeHelper.cancelLocalNotification(8);
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        registerAndFire(9, "a");
        assertEquals(1, shown().size());
        // Cancelling after the alarm has fired must also remove the posted notification.
        NativeHelper.cancelLocalNotification(9);
        assertEquals(0, shown().size());

        // With the permission withdrawn, the alarm still fires, but nothing may be posted.
        app().denyPermissions(POST_NOTIFICATIONS);
        assertFalse(NativeHelper.checkCanNotification());
        registerAndFire(10, "b");
        assertEquals(0, shown().size());
    }

    @Test
    public void gpsPositionReachesScript() {
        // This returns 1 while location is enabled, and 0 once it is disabled (see the end of the
        // next test).
        assertEquals(1, NativeHelper.getDeviceGpsEnable());
        NativeHelper.openGpsSetting();
        settle();
        // settle() runs first so the settings activity has been started before it is read.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, app().getNextStartedActivity().getAction());

        app().grantPermissions(ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.5);
        here.setLongitude(120.25);
        here.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // The position is only requested on resume, so every GPS case runs a pause/resume cycle.
        // The last known position is reported with latitude and longitude alone.
        controller.pause().resume();
        assertTrue(scripts().contains(gps("{\"latitude\":31.5,\"longitude\":120.25}")));
    }

    @Test
    public void gpsWithoutPermissionOrLocation() {
        // With neither location permission, the resume must answer "no permission" without looking
        // up a position.
        app().denyPermissions(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        controller.pause().resume();
        assertTrue(scripts().contains(gps("{\"error\":\"no permission\"}")));

        // 没有已知位置：等下一个位置
        app().grantPermissions(ACCESS_COARSE_LOCATION);
        // With coarse permission but no last known position, the resume waits. The position
        // simulated afterwards is what reaches script.
        ShadowLocationManager slm = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
        controller.pause().resume();
        Location next = new Location(LocationManager.GPS_PROVIDER);
        next.setLatitude(1.5);
        next.setLongitude(2.5);
        slm.simulateLocation(next);
        assertTrue(scripts().contains(gps("{\"latitude\":1.5,\"longitude\":2.5}")));

        // With location disabled, getDeviceGpsEnable drops to 0 and the next resume answers "no
        // location".
        slm.setLocationEnabled(false);
        assertEquals(0, NativeHelper.getDeviceGpsEnable());
        controller.pause().resume();
        assertTrue(scripts().contains(gps("{\"error\":\"no location\"}")));
    }
}
