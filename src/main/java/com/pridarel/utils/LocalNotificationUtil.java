/*
 * Schedules, cancels and checks local notifications for the script. registLocalNotification sets a
 * one-shot RTC_WAKEUP alarm whose broadcast PendingIntent targets LocalNotificationReceiver, keyed
 * by the notification id as request code. cancelLocalNotification rebuilds the same PendingIntent
 * to find and cancel it. A tap on a posted notification starts the game activity with EXTRA_MSG,
 * which readClickMsg copies into NativeHelper.clickNotifyMsg. The constants are package-visible so
 * that receiver and scheduler agree on action, channel and extra names.
 */
package com.pridarel.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.pridarel.api.NativeHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地通知：AlarmManager 定时，到时由 LocalNotificationReceiver 发出
 */
public class LocalNotificationUtil {
    private static final String TAG = "LocalNotificationUtil";
    /**
     * The receiver creates this channel when it posts its first notification; until then
     * checkCanNotification treats the missing channel as allowed.
     */
    static final String CHANNEL_ID = "local_notification";
    static final String ACTION_NOTIFY = "com.pridarel.jxmj.LOCAL_NOTIFICATION";
    static final String EXTRA_ID = "notify_id";
    static final String EXTRA_TITLE = "notify_title";
    static final String EXTRA_CONTENT = "notify_content";
    /** The notification's msg, carried by the alarm and by the tap's intent to the game activity. */
    static final String EXTRA_MSG = "notify_msg";

    /**
     * True when our notifications would be shown: the permission (Android 13+), the app's
     * notification switch and, once made, our channel not blocked.
     */
    public static boolean checkCanNotification(Activity activity) {
        // canPost covers the Android 13 permission, and areNotificationsEnabled covers the
        // app-wide switch.
        if (!canPost(activity) || !NotificationManagerCompat.from(activity).areNotificationsEnabled()) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel channel = nm.getNotificationChannel(CHANNEL_ID);
            // IMPORTANCE_NONE means the user turned the channel off. Null means it does not exist
            // yet; the receiver will create it at default importance.
            return channel == null || channel.getImportance() != NotificationManager.IMPORTANCE_NONE;
        }
        return true;
    }

    static boolean canPost(Context context) {
        // Below API 33 there is no such permission, so posting counts as allowed.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU
                || ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
    }

    /** Opens this app's notification settings (the app details page before Android 8). */
    public static void gotoNotificationSetting(Activity activity) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
        }
        // Any failure to open the screen, such as a device without it, is only logged.
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "gotoNotificationSetting: " + e);
        }
    }

    /**
     * paramJsonStr: {"id":1,"title":"..","content":"..","delay":60,"msg":".."}, delay in
     * seconds. A later registration with the same id replaces the earlier one. Bad JSON is logged
     * and nothing is scheduled.
     */
    public static void registLocalNotification(Activity activity, String paramJsonStr) {
        try {
            JSONObject json = new JSONObject(paramJsonStr);
            // A missing or non-numeric id throws and lands in the catch. The other fields are
            // optional: optString gives "" and optLong 0, so a missing delay fires at once.
            int id = json.getInt("id");
            Intent intent = alarmIntent(activity, id)
                    .putExtra(EXTRA_TITLE, json.optString("title"))
                    .putExtra(EXTRA_CONTENT, json.optString("content"))
                    .putExtra(EXTRA_MSG, json.optString("msg"));
            // The same id gives an equal PendingIntent (same action, class and request code), and
            // FLAG_UPDATE_CURRENT puts in the new extras. am.set with an equal PendingIntent
            // replaces the earlier alarm.
            PendingIntent operation = PendingIntent.getBroadcast(activity, id, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            // Example: delay 60 sets the alarm for now + 60000 ms. set is inexact from API 19 and
            // may fire later, and AlarmManager alarms do not survive a reboot.
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + json.optLong("delay") * 1000, operation);
        } catch (JSONException e) {
            Log.e(TAG, "registLocalNotification bad param: " + paramJsonStr);
        }
    }

    /** Cancels the alarm with this id and removes its notification if it is shown. */
    public static void cancelLocalNotification(Activity activity, int id) {
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so none is created
        // just to cancel it.
        PendingIntent operation = PendingIntent.getBroadcast(activity, id, alarmIntent(activity, id),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (operation != null) {
            ((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).cancel(operation);
            // The PendingIntent itself is cancelled too, so a later FLAG_NO_CREATE lookup no
            // longer finds it.
            operation.cancel();
        }
        // Removes a shown notification even when its alarm has already fired.
        NotificationManagerCompat.from(activity).cancel(id);
    }

    /**
     * Called by the game activity with the intent it was started or resumed with: a tap on one of
     * our notifications carries its msg, which then reaches the script through getLocalNotifyMsg.
     */
    public static void readClickMsg(Intent intent) {
        // hasExtra separates a notification tap from other launches. A tap whose msg was "" still
        // sets clickNotifyMsg to "".
        if (intent != null && intent.hasExtra(EXTRA_MSG)) {
            NativeHelper.clickNotifyMsg = intent.getStringExtra(EXTRA_MSG);
        }
    }

    /** Alarms are told apart by request code (the id); extras do not count. */
    private static Intent alarmIntent(Context context, int id) {
        // EXTRA_ID is read by the receiver to post under that id. Cancel must rebuild this exact
        // action and class, or its lookup misses the alarm.
        return new Intent(ACTION_NOTIFY).setClass(context, LocalNotificationReceiver.class).putExtra(EXTRA_ID, id);
    }
}
