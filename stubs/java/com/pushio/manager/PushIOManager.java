// Stand-in for Oracle Responsys PushIO's PushIOManager (com.pushio.manager), which no public Maven
// registry serves. It keeps the push token and its own device id in its own preferences file,
// claims the messages whose data has "source" = "pushio", and hands each one to the app as the
// ordered broadcast <package>.PUSHIOPUSH with the message data as string extras.
package com.pushio.manager;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.UUID;

public class PushIOManager {

    /**
     * Result-extras key under which a receiver reports what it did with a push.
     */
    public static final String PUSH_STATUS = "PUSH_STATUS";
    public static final int PUSH_HANDLED_NOTIFICATION = 1;

    public static final String MESSAGE_SOURCE_KEY = "source";
    public static final String MESSAGE_SOURCE = "pushio";

    private static final String PREFS = "pushio_manager";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_DEVICE_TOKEN = "device_token";

    private static PushIOManager instance;

    private final Context context;

    private PushIOManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * One instance per application; a new application in the same JVM (as between tests) gets a
     * new one.
     */
    public static synchronized PushIOManager getInstance(Context context) {
        Context application = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != application) {
            instance = new PushIOManager(application);
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * This installation's id, made on first use and kept.
     */
    public String getDeviceId() {
        String deviceId = prefs().getString(KEY_DEVICE_ID, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            prefs().edit().putString(KEY_DEVICE_ID, deviceId).apply();
        }
        return deviceId;
    }

    public void setDeviceToken(String token) {
        prefs().edit().putString(KEY_DEVICE_TOKEN, token).apply();
    }

    public boolean isResponsysPush(RemoteMessage remoteMessage) {
        return remoteMessage != null && MESSAGE_SOURCE.equals(remoteMessage.getData().get(MESSAGE_SOURCE_KEY));
    }

    /**
     * Sends the message to the app's PUSHIOPUSH receivers, one after another.
     */
    public void handleMessage(RemoteMessage remoteMessage) {
        Intent intent = new Intent(context.getPackageName() + ".PUSHIOPUSH");
        intent.setPackage(context.getPackageName());
        for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        context.sendOrderedBroadcast(intent, null);
    }
}
