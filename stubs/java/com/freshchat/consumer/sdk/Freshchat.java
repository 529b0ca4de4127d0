// Stand-in for Freshworks' Freshchat support-chat SDK (com.freshchat.consumer.sdk.Freshchat), which
// no public Maven registry serves. It keeps its configuration, the push token, the events it is
// told about and the chat messages pushed to it, all in memory. It opens no chat screen: showing
// the conversations only marks the kept messages as seen. Its own pushes are the messages whose
// data has "source" = "freshchat".
package com.freshchat.consumer.sdk;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Freshchat {

    public static final String MESSAGE_SOURCE_KEY = "source";
    public static final String MESSAGE_SOURCE = "freshchat";

    private static Freshchat instance;

    private FreshchatConfig config;
    private String pushRegistrationToken;
    private final List<String> events = new ArrayList<>();
    private final List<Map<String, String>> messages = new ArrayList<>();
    private int unseenMessages;

    private Freshchat() {
    }

    public static synchronized Freshchat getInstance(Context context) {
        if (instance == null) {
            instance = new Freshchat();
        }
        return instance;
    }

    public void init(FreshchatConfig config) {
        this.config = config;
    }

    public void setPushRegistrationToken(String token) {
        this.pushRegistrationToken = token;
    }

    /**
     * Records a named event; the properties are not kept.
     */
    public static void trackEvent(Context context, String eventName, Map<String, Object> properties) {
        if (eventName != null) {
            getInstance(context).events.add(eventName);
        }
    }

    public static boolean isFreshchatNotification(RemoteMessage remoteMessage) {
        return remoteMessage != null && MESSAGE_SOURCE.equals(remoteMessage.getData().get(MESSAGE_SOURCE_KEY));
    }

    /**
     * Keeps a chat message pushed to this device. Messages that are not Freshchat's are ignored.
     */
    public static void handleFcmMessage(Context context, RemoteMessage remoteMessage) {
        if (isFreshchatNotification(remoteMessage)) {
            getInstance(context).messages.add(remoteMessage.getData());
            getInstance(context).unseenMessages++;
        }
    }

    /**
     * Stands for opening the support chat: every kept message counts as seen.
     */
    public static void showConversations(Context context) {
        getInstance(context).unseenMessages = 0;
    }
}
