/*
 * Posts a simple notification straight from a PushIO broadcast intent. The alert extra is used as
 * ticker and title, and the details extra as text. Every extra of the incoming intent, and of the
 * launch intent copied from it, is logged first. Tapping opens PushIOActivityLauncher with those
 * extras, and the broadcast result is marked handled as in GAMEPushIOReceiver.
 */
package co.uk.brironor.mobileapp.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import co.uk.brironor.mobileapp.R;

import com.pushio.manager.PushIOActivityLauncher;
import com.pushio.manager.PushIOManager;

public class NotificationBroadcastReceiver extends BroadcastReceiver {

    private NotificationManager mNotificationManager;
    /**
     * This field is never assigned, so it keeps the int default of 0. Every notification from this
     * receiver is posted under id 0 and replaces the previous one.
     */
    private int SIMPLE_NOTIFICATION_ID;

    public NotificationBroadcastReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            for (String key : intent.getExtras().keySet()) {
                // Each extra is read as a String only for logging. Any exception is logged for
                // that key and the loop goes on to the next key.
                try {
                    Log.d("class", "extra key: " + key + " value: " + intent.getStringExtra(key));
                } catch (Exception e) {
                    Log.d("class", "Not a string", e);
                }
            }
        }

        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(context, PushIOActivityLauncher.class);
        notificationIntent.putExtras(intent);
        for (String key : notificationIntent.getExtras().keySet()) {
            try {
                Log.d("class", "newIntent extra key: " + key + " value: " + notificationIntent.getStringExtra(key));
            } catch (Exception e) {
                Log.d("class", "Not a string", e);
            }
        }


        // Request code 0 gives every notification from this receiver the same PendingIntent.
        // FLAG_UPDATE_CURRENT rewrites that PendingIntent's extras with the newest intent's, so a
        // tap always carries the latest extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, GAMEPushIOReceiver.channelId);
        builder.setSmallIcon(R.drawable.icon_notification_large).setWhen(System.currentTimeMillis())
                .setTicker(intent.getStringExtra("alert")).setContentIntent(contentIntent).setContentTitle(intent.getStringExtra("alert"))
                .setContentText(intent.getStringExtra("details")).setAutoCancel(true);

        mNotificationManager.notify(SIMPLE_NOTIFICATION_ID, builder.build());

        Bundle bundle = getResultExtras(true);
        bundle.putInt(PushIOManager.PUSH_STATUS, PushIOManager.PUSH_HANDLED_NOTIFICATION);
        setResultExtras(bundle);
    }
}
