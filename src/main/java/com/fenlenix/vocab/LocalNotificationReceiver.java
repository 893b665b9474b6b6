/*
 * Broadcast receiver for the practice-reminder alarm. It posts a notification that reopens
 * MainActivity and, for the main alarm id, schedules itself again through
 * MainActivity.scheduleNotification until the count of remaining exposures carried in the intent
 * runs out. MainActivity.buildAlarmIntent writes the two extras it reads.
 */
package com.fenlenix.vocab;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

import app.vocab.ui.VocabApplication;

public class LocalNotificationReceiver extends BroadcastReceiver {

    public static String TAG = LocalNotificationReceiver.class.getSimpleName();

    public static String EXTRA_NOTIFICATION_ID = "ia_notif_id";
    public static String EXTRA_EXPOSURES = "ia_exposures";
    public static int ALARM_ID = 1;


    /**
     * Seconds until the next repeat: 7 in offline mode, otherwise 86400 (one day).
     * MainActivity.onStop also adds this value when it works out the first alarm time.
     */
    public static int getAlarmInterval() {
        return VocabApplication.offlineMode ? 7 : 24 * 60 * 60;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        int id = intent.getIntExtra(EXTRA_NOTIFICATION_ID, 0);
        // A missing exposures extra defaults to 1, so after the decrement it is 0 and nothing is
        // rescheduled. Example: onStop schedules with 7. Each delivery posts once and passes on
        // one less (6, 5 … 1), and the delivery that reaches 0 stops the chain, giving seven
        // notifications in all.
        int exposures = intent.getIntExtra(EXTRA_EXPOSURES, 1);
        exposures -= 1;

        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        final Resources res = context.getResources();
        Bitmap icon = BitmapFactory.decodeResource(res, R.mipmap.ic_launcher);

        // A SecurityException only skips posting this notification; the reschedule below still
        // runs.
        try {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

            String message = "Time to practice!";

            builder.setContentTitle(context.getString(R.string.app_name));
            builder.setContentText(message);
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setLargeIcon(icon);
            builder.setTicker(message);
            builder.setAutoCancel(true);
            Notification notification = builder.mNotification;
            // all default sound, vibration and lights, with lights shown
            notification.defaults = Notification.DEFAULT_ALL;
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            builder.setContentIntent(pendingIntent);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(id, builder.build());
        } catch (SecurityException e) {
        }

        // Only the main alarm id repeats. Other ids post once and stop.
        if (id == ALARM_ID && exposures > 0) {
            // reschedule
            MainActivity.scheduleNotification(context, id, getAlarmInterval(), exposures);
        }
    }

}
