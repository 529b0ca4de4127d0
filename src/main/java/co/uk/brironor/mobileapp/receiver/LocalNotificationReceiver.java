/*
 * Shows locally scheduled notifications when their AlarmManager alarm fires, and keeps those
 * alarms set. scheduleLocalNotification sets an RTC alarm whose broadcast carries the notification
 * id. onReceive looks the id up through the app's NotificationManager, posts it if it is within
 * the tolerance of its fire date, and then reports it fired. On a boot broadcast,
 * resetNotifications reschedules every stored notification from GameDataProvider.
 * clearLocalNotification cancels an alarm, and the remove methods take posted notifications off
 * screen.
 */
package co.uk.brironor.mobileapp.receiver;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import co.uk.brironor.mobileapp.R;
import co.uk.brironor.mobileapp.database.GameDataProvider;
import co.uk.brironor.mobileapp.model.notification.LocalNotification;
import co.uk.brironor.mobileapp.notification.NotificationManager;
import co.uk.brironor.mobileapp.ui.Home;
import co.uk.brironor.mobileapp.util.Constants;
import co.uk.brironor.mobileapp.util.Logger;
import co.uk.brironor.mobileapp.util.Util;

import java.util.List;

public class LocalNotificationReceiver extends BroadcastReceiver {
    private static final String logTag = LocalNotificationReceiver.class.getSimpleName();

    /**
     * Extra key for the notification's long id. That id cast to int is the alarm request code, the
     * tap request code and the system notification id.
     */
    public static final String LOCAL_NOTIFICATION_ID = "local_notification_id";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // After a reboot the alarms are gone, so they are set again.
            if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
                resetNotifications(context);
            }

            // The id is -1 when the extra is missing, as on the boot broadcast. Whether anything
            // is then shown depends on the lookup for that id.
            long localNotificationId = intent.getLongExtra(LOCAL_NOTIFICATION_ID, -1);

            NotificationManager manager = NotificationManager.sharedInstance(context);
            LocalNotification notification = manager.getLocalNotificationById(context,
                                                                              localNotificationId);
            // NOTIFICATION_TOLERANCE is 300000 ms. For example, an alarm set for 12:00:00 still shows
            // if it arrives before 12:05:00. A null lookup shows nothing.
            if (notification != null && notification.getFireDate().getTime() +
                Constants.NOTIFICATION_TOLERANCE > System.currentTimeMillis()) {  //if the notification is only 5 mins old (delays etc) then display it
                android.app.NotificationManager systemNotificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                Notification systemNotification;
                // for API 26 We need to add the notification Channel so the notifications can be displayed.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    // Creating a channel whose id already exists does not add a second one, so
                    // this can run for every shown notification.
                    NotificationChannel notificationChannel = new NotificationChannel("game-channel-01", "GAME", android.app.NotificationManager.IMPORTANCE_HIGH);
                    systemNotificationManager.createNotificationChannel(notificationChannel);
                }
                NotificationCompat.Builder builder = new NotificationCompat.Builder(
                        context, "game-channel-01");
                // The badge number is the static unread count plus one.
                builder.setNumber(NotificationManager.unread + 1);
                builder.setContentTitle(notification.getTitle());
                builder.setContentText(notification.getMessage());
                builder.setSmallIcon(R.drawable.icon_notification);
                builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                builder.setColor(Util.getColor(context, R.color.colorPrimary));
                builder.setAutoCancel(true);

                // A tap opens Home with the custom action and the LocalNotification object under
                // INTENT_LOCAL_NOTIFICATION. The id is used as the request code so each
                // notification keeps its own PendingIntent; a shared code with FLAG_UPDATE_CURRENT
                // would overwrite earlier extras.
                Intent clickIntent = new Intent(context, Home.class);
                clickIntent.setAction("co.uk.brironor.mobileapp.INTENT_HANDLE_NOTIFICATION_ACTION");
                clickIntent.putExtra("INTENT_LOCAL_NOTIFICATION", notification);
                PendingIntent resultPendingIntent = PendingIntent.getActivity(context,
                                                                       (int) localNotificationId, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                builder.setContentIntent(resultPendingIntent);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    systemNotification = builder.getNotification();
                } else {
                    systemNotification = builder.build();
                }
                // For example, id 42 is posted as notification 42, and removeNotification(context,
                // 42) takes it down later.
                systemNotificationManager.notify((int) localNotificationId, systemNotification);

                // The manager is told the notification fired only after it has been posted.
                manager.localNotificationFired(context, notification);
            }

            // disable the Broadcast Receiver if there are no notification for the future
            Util.manageBootBroadcastReceiver(context);
        } catch (Exception ex) {
            // Any exception from the lookup, the posting or the receiver management is logged here
            // instead of escaping onReceive.
            Logger.e(logTag, "Error Handling Notifications in Broadcast Receiver", ex);
        }
    }

    /**
     * Cancels an alarm set by scheduleLocalNotification. It rebuilds an intent for the same
     * receiver with the same int request code. AlarmManager matches PendingIntents by request code
     * and intent data, not by extras, so this finds the scheduled alarm. Returns false only for a
     * null notification, and leaves any notification already on screen in place.
     */
    public static boolean clearLocalNotification(Context context, LocalNotification notification) {
        if (notification != null) {
            Intent intent = new Intent(context, LocalNotificationReceiver.class);
            intent.putExtra(LOCAL_NOTIFICATION_ID, notification.getId());

            PendingIntent pending = PendingIntent.getBroadcast(context,
                                                               (int) notification.getId(),
                                                               intent,
                                                               PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pending);

            return true;
        }
        return false;
    }

    /**
     * Cancels the posted notification with this id, which for local notifications is their long id
     * cast to int.
     */
    public static void removeNotification(Context context, int intId) {
        android.app.NotificationManager systemNotificationManager = (android.app.NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        systemNotificationManager.cancel(intId);
    }

    /**
     * Cancels every notification this app has posted, but leaves scheduled alarms set.
     */
    public static void removeAllNotifications(Context context) {
        android.app.NotificationManager systemNotificationManager = (android.app.NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        systemNotificationManager.cancelAll();

    }


    /**
     * Reads every stored local notification and passes each one to scheduleLocalNotification,
     * which drops those too far in the past. The provider is closed in finally, even if opening it
     * or the query throws. Errors are logged, not rethrown.
     */
    public static void resetNotifications(Context context) {
        GameDataProvider provider = new GameDataProvider(context);
        try {
            provider.open();

            List<LocalNotification> notifications = provider.getLocalNotifications();
            for (LocalNotification notification : notifications) {
                LocalNotificationReceiver.scheduleLocalNotification(context, notification);
            }
        } catch (Exception e) {
            Logger.e(logTag, "Error Restarting Notifications", e);
        } finally {
            provider.close();
        }
    }


    /**
     * Schedules only a notification whose fire date is later than now minus
     * NOTIFICATION_TOLERANCE. For example, at 12:10:00 a date of 12:06:00 is kept because it is
     * after 12:05:00, and 12:04:00 is dropped. A kept date in the past makes the alarm fire at
     * once, and onReceive then applies the same tolerance again.
     */
    public static void scheduleLocalNotification(Context context, LocalNotification notification) {
        //if notification is more than 5 mins old, then discard it
        if (notification.getFireDate().getTime() > System.currentTimeMillis() - Constants.NOTIFICATION_TOLERANCE) {
            //enable the boot broadcast receiver just in case it has been disabled
            Util.manageBootBroadcastReceiver(context);

            Intent intent = new Intent(context, LocalNotificationReceiver.class);

            intent.putExtra(LOCAL_NOTIFICATION_ID, notification.getId());

            // Scheduling the same id again replaces the earlier alarm: the matching PendingIntent
            // is updated rather than duplicated, and set replaces an alarm with an equal
            // PendingIntent.
            PendingIntent pending = PendingIntent.getBroadcast(context,
                                                               (int) (notification.getId()),
                                                               intent,
                                                               PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // RTC uses wall-clock time and does not wake the device, so a sleeping device delivers
            // the alarm when it next wakes.
            alarmManager.set(AlarmManager.RTC, notification.getFireDate().getTime(), pending);
        }
    }

}
