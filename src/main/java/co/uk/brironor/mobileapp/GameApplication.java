/*
 * Sets up process-wide state when the app process starts. It stores the application context and a
 * screen-width scale factor in static fields, starts the Freshchat SDK, and obtains a Firebase
 * Analytics instance. On API 26 and later it also registers the notification channel whose id and
 * name come from GAMEPushIOReceiver. The static members stay null or zero until onCreate has run.
 */
package co.uk.brironor.mobileapp;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.multidex.MultiDexApplication;

import co.uk.brironor.mobileapp.push.GAMEPushIOReceiver;
import co.uk.brironor.mobileapp.util.Util;

import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.FreshchatConfig;
import com.google.firebase.analytics.FirebaseAnalytics;

public class GameApplication extends MultiDexApplication {
    private static Context context;

    /**
     * Ratio of a 375 dp reference width to this device's width in dp, so a 360 dp wide screen
     * gives 375 / 360 ≈ 1.042.
     */
    public static float widthRatio; // used to get scaling dimensions according to different screen dpi

    public static FirebaseAnalytics analytics;

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first so that getAppContext returns a value for the later setup steps and for the
        // rest of the app.
        context = getApplicationContext();
        widthRatio = 375.0F/Util.getScreenWidthDp(context);

        configureFreshdesk();
        analytics = FirebaseAnalytics.getInstance(this);

        // Create the NotificationChannel, but only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(GAMEPushIOReceiver.channelId, GAMEPushIOReceiver.channelName, importance);

            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Builds a Freshchat configuration with camera capture, gallery selection and response
     * expectation enabled, then initialises the SDK with the application context; it does nothing
     * if that context is null.
     */
    private void configureFreshdesk(){
        Context appContext = getApplicationContext();

        if (appContext == null) {
            return;
        }

        FreshchatConfig freshchatConfig = new FreshchatConfig("YOUR_FRESHCHAT_APP_ID", "YOUR_FRESHCHAT_APP_KEY");
        freshchatConfig.setDomain("msdk.eu.freshchat.com");
        freshchatConfig.setCameraCaptureEnabled(true);
        freshchatConfig.setGallerySelectionEnabled(true);
        freshchatConfig.setResponseExpectationEnabled(true);

        Freshchat.getInstance(appContext).init(freshchatConfig);
    }

    /**
     * Returns null if called before onCreate has stored the context.
     */
    public static Context getAppContext() {
        return context;
    }

}
