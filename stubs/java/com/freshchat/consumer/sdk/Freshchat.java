// Stand-in for Freshworks' Freshchat support-chat SDK (com.freshchat.consumer.sdk.Freshchat), which
// no public Maven registry serves. It keeps its configuration, the push token, the events it is
// told about, the user the app names and the chat messages pushed to it, all in memory. In place of
// the chat and FAQ screens it shows a plain dialog that names the user; showing the conversations
// marks the kept messages as seen. Its own pushes are the messages whose data has "source" = "freshchat".
package com.freshchat.consumer.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Freshchat {

    public static final String MESSAGE_SOURCE_KEY = "source";
    public static final String MESSAGE_SOURCE = "freshchat";

    private static Freshchat instance;

    private FreshchatConfig config;
    private String pushRegistrationToken;
    private final List<String> events = new ArrayList<>();
    private final List<Map<String, String>> messages = new ArrayList<>();
    private int unseenMessages;
    private String externalId;
    private String restoreId;
    private String firstName;
    private String lastName;
    private String email;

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
     * Keeps the name and email that the support team sees.
     */
    public void setUserDetails(String firstName, String lastName, String email) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
    }

    /**
     * Names the chat user by the app's own id. A known restore id brings back that user's chat;
     * without one the user starts a new chat under a new restore id.
     */
    public void identifyUser(String externalId, String restoreId) {
        this.externalId = externalId;
        this.restoreId = restoreId == null || restoreId.isEmpty() ? UUID.randomUUID().toString() : restoreId;
    }

    /**
     * The restore id of the identified user, or null before identifyUser.
     */
    public String getRestoreId() {
        return restoreId;
    }

    /**
     * Forgets the user and their messages, as after a sign-out.
     */
    public void resetUser() {
        externalId = null;
        restoreId = null;
        setUserDetails(null, null, null);
        messages.clear();
        unseenMessages = 0;
    }

    /**
     * Stands for opening the support chat: every kept message counts as seen.
     */
    public static void showConversations(Context context) {
        getInstance(context).unseenMessages = 0;
        getInstance(context).show(context, "Chat to us", getInstance(context).messages.size() + " messages");
    }

    /**
     * Stands for opening the FAQ screen.
     */
    public static void showFAQs(Context context) {
        getInstance(context).show(context, "FAQs", "Frequently asked questions");
    }

    private void show(Context context, String title, String content) {
        if (!(context instanceof Activity)) {
            return;
        }
        String user = externalId == null ? "Guest" : firstName + " " + lastName + " <" + email + "> " + externalId;
        new AlertDialog.Builder(context).setTitle(title).setMessage(user + "\n" + content).setPositiveButton("Close", null).show();
    }
}
