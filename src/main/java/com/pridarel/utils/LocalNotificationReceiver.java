/*
 * Receives the alarm broadcast from LocalNotificationUtil and turns its extras into a
 * notification. It checks the post permission, makes sure the channel exists on Android 8+, and
 * builds a tap intent for the game activity that carries msg. It posts under the alarm's id, so a
 * later alarm with the same id replaces a notification still shown.
 */
package com.pridarel.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.pridarel.lib.R;

/**
 * Posts a local notification when its alarm is due. Tapping it opens the game activity with the
 * notification's msg.
 */
public class LocalNotificationReceiver extends BroadcastReceiver {
    private static final String TAG = "LocalNotificationReceiver";
    /**
     * setClassName resolves this name in the receiving app's package, so renaming that activity
     * means changing this string too.
     */
    private static final String GAME_ACTIVITY = "pridarel.games.AppActivity";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!LocalNotificationUtil.canPost(context)) {
            Log.w(TAG, "no notification permission");
            return;
        }
        // 0 when the extra is absent.
        int id = intent.getIntExtra(LocalNotificationUtil.EXTRA_ID, 0);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists keeps the user's settings for it, so calling
            // this on every alarm does no harm.
            nm.createNotificationChannel(new NotificationChannel(LocalNotificationUtil.CHANNEL_ID,
                    context.getString(R.string.local_notify_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent open = new Intent().setClassName(context, GAME_ACTIVITY)
                .putExtra(LocalNotificationUtil.EXTRA_MSG, intent.getStringExtra(LocalNotificationUtil.EXTRA_MSG))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Using the id as request code keeps each notification's tap intent separate.
        // FLAG_UPDATE_CURRENT puts the new msg into an earlier one with the same id, and
        // FLAG_IMMUTABLE is required from Android 12.
        PendingIntent tap = PendingIntent.getActivity(context, id, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Auto-cancel removes the notification once it is tapped.
        nm.notify(id, new NotificationCompat.Builder(context, LocalNotificationUtil.CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_local_notify)
                .setContentTitle(intent.getStringExtra(LocalNotificationUtil.EXTRA_TITLE))
                .setContentText(intent.getStringExtra(LocalNotificationUtil.EXTRA_CONTENT))
                .setContentIntent(tap)
                .setAutoCancel(true)
                .build());
    }
}
