/*
 * Receives Firebase Cloud Messaging events and forwards them to two push SDKs. A new device token
 * goes to both PushIOManager and Freshchat, and an incoming message goes to whichever of the two
 * claims it.
 */
package co.uk.brironor.mobileapp.push;

import android.content.Context;

import co.uk.brironor.mobileapp.notification.NotificationManager;

import com.freshchat.consumer.sdk.Freshchat;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pushio.manager.PushIOManager;

public class GAMEMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Context context = getApplicationContext();
        // Both handlers stop without forwarding anything if no application context is available.
        if (context == null) {
            return;
        }
        PushIOManager pushIOManager = PushIOManager.getInstance(context);
        pushIOManager.setDeviceToken(s);
        Freshchat.getInstance(GAMEMessagingService.this).setPushRegistrationToken(s);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Context context = getApplicationContext();
        if(context == null){
            return;
        }
        PushIOManager pushIOManager = PushIOManager.getInstance(context);
        // Responsys pushes are checked first. A message that is neither a Responsys push nor a
        // Freshchat notification is dropped with no handling.
        if (pushIOManager.isResponsysPush(remoteMessage)) {
            pushIOManager.handleMessage(remoteMessage);
        } else if(Freshchat.isFreshchatNotification(remoteMessage)) {
            // The app's NotificationManager is told about the chat message before the Freshchat
            // SDK handles it.
            NotificationManager.sharedInstance(context).freshchatMessageRecieved(context);
            Freshchat.handleFcmMessage(getApplicationContext() , remoteMessage);
        }
    }
}
