/*
 * Turns each PushIO broadcast into a system notification. onReceive first has the app's
 * NotificationManager build a PushNotification from the intent. showPushNotification then posts it
 * on channel channelId, with a tap action that opens PushIOActivityLauncher with the original
 * extras. Finally the broadcast result is marked as handled.
 */
package co.uk.brironor.mobileapp.push;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import co.uk.brironor.mobileapp.R;
import co.uk.brironor.mobileapp.model.notification.PushNotification;
import co.uk.brironor.mobileapp.notification.NotificationManager;
import co.uk.brironor.mobileapp.util.Util;

import com.pushio.manager.PushIOActivityLauncher;
import com.pushio.manager.PushIOManager;

public class GAMEPushIOReceiver extends BroadcastReceiver {

    /**
     * Channel id and name are also used by NotificationBroadcastReceiver.
     * LocalNotificationReceiver creates a channel with these same literal values on API 26 and
     * above, so the strings must stay in step.
     */
    public static String channelId = "game-channel-01";
    public static String channelName = "GAME";

    public GAMEPushIOReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PushNotification pushNotification = NotificationManager.sharedInstance(context).pushReceived(context, intent);
        showPushNotification(context, intent, pushNotification);
        // getResultExtras(true) creates an empty Bundle when none exists. PUSH_STATUS is then set
        // to PUSH_HANDLED_NOTIFICATION in the ordered broadcast's result, where the sender can
        // read it.
        Bundle bundle = getResultExtras(true);
        bundle.putInt(PushIOManager.PUSH_STATUS, PushIOManager.PUSH_HANDLED_NOTIFICATION);
        setResultExtras(bundle);
    }

    private void showPushNotification(Context context, Intent intent, PushNotification pushNotification) {
        android.app.NotificationManager notificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);

        // Title and text are set only when non-empty, so an empty field leaves that line out of
        // the notification rather than showing it blank.
        if (!Util.isNullOrEmpty(pushNotification.getTitle())) {
            builder.setContentTitle(pushNotification.getTitle());
        }
        if (!Util.isNullOrEmpty(pushNotification.getMessage())) {
            builder.setContentText(pushNotification.getMessage());
        }
        builder.setSmallIcon(R.drawable.icon_notification);
        builder.setColor(Util.getColor(context, R.color.colorPrimary));
        builder.setAutoCancel(true);
        // The badge count adds the static unread and freshdeskUnread counters; for example, 3 plus
        // 2 gives 5.
        builder.setNumber(NotificationManager.unread + NotificationManager.freshdeskUnread);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        Intent launchIntent = new Intent(context, PushIOActivityLauncher.class);
        launchIntent.putExtras(intent);
        // The request code is the notification id, so each push keeps a PendingIntent with its
        // own extras.
        builder.setContentIntent(PendingIntent.getActivity(context, (int) pushNotification.getId(),
                                                           launchIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        // Below Jelly Bean the older getNotification call is used instead of build.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            notification = builder.getNotification();
        } else {
            notification = builder.build();
        }

        // The id is the push id cast to int, so a later push with the same id replaces this
        // notification rather than adding another. The same int is the PendingIntent request code,
        // which keeps each notification's extras separate.
        notificationManager.notify((int) pushNotification.getId(), notification);
    }
}
