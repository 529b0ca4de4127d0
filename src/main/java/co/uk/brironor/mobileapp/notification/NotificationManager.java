package co.uk.brironor.mobileapp.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import co.uk.brironor.mobileapp.database.GameDataProvider;
import co.uk.brironor.mobileapp.model.notification.LocalNotification;
import co.uk.brironor.mobileapp.model.notification.PopupModel;
import co.uk.brironor.mobileapp.model.notification.PopupStatus;
import co.uk.brironor.mobileapp.model.notification.PushNotification;
import co.uk.brironor.mobileapp.receiver.LocalNotificationReceiver;
import co.uk.brironor.mobileapp.service.CMSMethod;
import co.uk.brironor.mobileapp.util.Constants;
import co.uk.brironor.mobileapp.util.GameCacheStore;
import co.uk.brironor.mobileapp.util.Logger;
import co.uk.brironor.mobileapp.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The app's messages: CMS popups, local reminder notifications and push notifications, kept in
 * the database, and the inbox list built from them. This is not android.app.NotificationManager.
 */
public class NotificationManager {
    private static final String logTag = NotificationManager.class.getSimpleName();

    // Push extras, as the PushIO broadcast carries the message data
    private static final String PUSH_ID = "id";
    private static final String PUSH_TITLE = "alert";
    private static final String PUSH_MESSAGE = "details";
    private static final String PUSH_CONTENT_ID = "content_id";
    private static final String PUSH_SCREEN = "screen";
    private static final String PUSH_URL = "url";
    private static final String PUSH_CHART = "chart";
    private static final String PUSH_PLATFORM = "platform";
    private static final String PUSH_BUTTON = "button";

    private static final long DAY_MILLIS = 1000L * 60 * 60 * 24;

    /**
     * Unread entries of the display list.
     */
    public static int unread;

    /**
     * Support chat messages not yet read, kept in GameCacheStore across launches.
     */
    public static int freshdeskUnread;

    private static NotificationManager instance;

    /**
     * The CMS popups of the last home screen document, earliest start first.
     */
    private final List<PopupModel> popups = new ArrayList<>();

    /**
     * Newest first. Always the same instance, refilled in place, because the inbox adapter holds
     * it; the open inbox redraws on INTENT_UNREAD_MESSAGES_COUNT_UPDATED, which every refill sends.
     */
    private final List<Object> displayList = new ArrayList<>();

    private NotificationManager() {
    }

    public static synchronized NotificationManager sharedInstance(Context context) {
        if (instance == null) {
            instance = new NotificationManager();
            instance.refresh(context);
        }
        return instance;
    }

    /**
     * Reloads the popups from the cached home screen, the stored messages and the counts.
     */
    public void refresh(Context context) {
        freshdeskUnread = GameCacheStore.getFreshdeskUnreadCount(context);
        Document doc = GameCacheStore.getCachedCmsResult(context, CMSMethod.GET_HOME_SCREEN.toString());
        if (doc != null) {
            refreshPopups(context, doc.getDocumentElement());
        }
        refreshDisplayList(context);
    }

    /**
     * Reads every Popup element of a home screen document, in any namespace. A popup seen for the
     * first time gets a stored status (unread). Popups without a start date are skipped. A null
     * root keeps the current popups.
     */
    public void refreshPopups(Context context, Element cmsRoot) {
        if (cmsRoot == null) {
            return;
        }

        List<PopupModel> newPopups = new ArrayList<>();
        GameDataProvider provider = new GameDataProvider(context);
        try {
            provider.open();
            NodeList nodes = cmsRoot.getElementsByTagNameNS("*", "Popup");
            for (int i = 0; i < nodes.getLength(); i++) {
                PopupModel popup = new PopupModel((Element) nodes.item(i));
                if (popup.getStartDate() == null) {
                    continue;
                }
                PopupStatus status = provider.getPopupStatus(popup.getId());
                if (status == null) {
                    status = new PopupStatus(popup.getId(), false, false);
                    provider.savePopupStatus(status);
                }
                popup.setStatus(status);
                newPopups.add(popup);
            }
        } catch (Exception e) {
            Logger.e(logTag, "Error refreshing popups", e);
            return;
        } finally {
            provider.close();
        }

        Collections.sort(newPopups);
        popups.clear();
        popups.addAll(newPopups);
    }

    /**
     * Rebuilds the inbox: live popups, local notifications that have fired and push
     * notifications, leaving out those the user deleted. Messages past their end date are removed
     * from the database.
     */
    public void refreshDisplayList(Context context) {
        long now = System.currentTimeMillis();
        List<Object> items = new ArrayList<>();

        for (PopupModel popup : popups) {
            if (isLive(popup, now) && !popup.getStatus().isUserDeleted()) {
                items.add(popup);
            }
        }

        GameDataProvider provider = new GameDataProvider(context);
        try {
            provider.open();
            for (LocalNotification notification : provider.getLocalNotifications()) {
                if (notification.getEndDate() != null && notification.getEndDate().getTime() < now) {
                    provider.removeLocalNotification(notification);
                } else if (!notification.isUserDeleted() && notification.getFireDate() != null
                        && notification.getFireDate().getTime() <= now) {
                    items.add(notification);
                }
            }
            for (PushNotification push : provider.getPushNotifications()) {
                if (push.getEndDate() != null && push.getEndDate().getTime() < now) {
                    provider.removePushNotification(push);
                } else if (!push.isUserDeleted() && push.getFireDate() != null) {
                    items.add(push);
                }
            }
        } catch (Exception e) {
            Logger.e(logTag, "Error refreshing messages", e);
        } finally {
            provider.close();
        }

        Collections.sort(items, new Comparator<Object>() {
            @Override
            public int compare(Object first, Object second) {
                return Long.compare(getDate(second).getTime(), getDate(first).getTime());
            }
        });

        displayList.clear();
        displayList.addAll(items);
        updateUnread(context, true);
    }

    public List<Object> getDisplayList() {
        return displayList;
    }

    /**
     * The earliest live popup that is neither read nor deleted, or null.
     */
    public PopupModel getNextPopup() {
        long now = System.currentTimeMillis();
        for (PopupModel popup : popups) {
            if (isLive(popup, now) && !popup.getStatus().isRead() && !popup.getStatus().isUserDeleted()) {
                return popup;
            }
        }
        return null;
    }

    public void setPopupRead(Context context, PopupModel popup) {
        popup.getStatus().setRead(true);
        GameDataProvider provider = new GameDataProvider(context);
        try {
            provider.open();
            provider.savePopupStatus(popup.getStatus());
        } catch (Exception e) {
            Logger.e(logTag, "Error saving popup status", e);
        } finally {
            provider.close();
        }
        updateUnread(context, false);
    }

    public void setLocalNotificationRead(Context context, LocalNotification notification) {
        notification.setRead(true);
        GameDataProvider provider = new GameDataProvider(context);
        try {
            provider.open();
            provider.updateLocalNotification(notification);
        } catch (Exception e) {
            Logger.e(logTag, "Error saving local notification", e);
        } finally {
            provider.close();
        }
        // The notification may be a copy (from an intent), so the list is read again.
        refreshDisplayList(context);
    }

    public void setPushRead(Context context, PushNotification push) {
        push.setRead(true);
        GameDataProvider provider = new GameDataProvider(context);
        try {
            provider.open();
            provider.updatePushNotification(push);
        } catch (Exception e) {
            Logger.e(logTag, "Error saving push notification", e);
        } finally {
            provider.close();
        }
        // The push may be a copy (from an intent), so the list is read again.
        refreshDisplayList(context);
    }

    public void setAllToRead(Context context) {
        GameDataProvider provider = new GameDataProvider(context);
        try {
            provider.open();
            for (Object item : displayList) {
                if (item instanceof PopupModel && !((PopupModel) item).getStatus().isRead()) {
                    ((PopupModel) item).getStatus().setRead(true);
                    provider.savePopupStatus(((PopupModel) item).getStatus());
                } else if (item instanceof LocalNotification && !((LocalNotification) item).isRead()) {
                    ((LocalNotification) item).setRead(true);
                    provider.updateLocalNotification((LocalNotification) item);
                } else if (item instanceof PushNotification && !((PushNotification) item).isRead()) {
                    ((PushNotification) item).setRead(true);
                    provider.updatePushNotification((PushNotification) item);
                }
            }
        } catch (Exception e) {
            Logger.e(logTag, "Error marking messages read", e);
        } finally {
            provider.close();
        }
        updateUnread(context, false);
    }

    /**
     * Marks the entry as deleted by the user, so it stays out of the inbox, and drops it from the
     * display list.
     */
    public void deleteNotificationFromDisplayList(Context context, Object item) {
        GameDataProvider provider = new GameDataProvider(context);
        try {
            provider.open();
            if (item instanceof PopupModel) {
                ((PopupModel) item).getStatus().setUserDeleted(true);
                provider.savePopupStatus(((PopupModel) item).getStatus());
            } else if (item instanceof LocalNotification) {
                ((LocalNotification) item).setUserDeleted(true);
                provider.updateLocalNotification((LocalNotification) item);
            } else if (item instanceof PushNotification) {
                ((PushNotification) item).setUserDeleted(true);
                provider.updatePushNotification((PushNotification) item);
            }
        } catch (Exception e) {
            Logger.e(logTag, "Error deleting message", e);
        } finally {
            provider.close();
        }
        displayList.remove(item);
        updateUnread(context, false);
    }

    /**
     * Local notifications
     */

    public LocalNotification getLocalNotificationById(Context context, long id) {
        LocalNotification notification = null;
        GameDataProvider provider = new GameDataProvider(context);
        try {
            provider.open();
            notification = provider.getLocalNotificationById(id);
        } catch (Exception e) {
            Logger.e(logTag, "Error reading local notification " + id, e);
        } finally {
            provider.close();
        }
        return notification;
    }

    /**
     * A fired notification joins the inbox as unread.
     */
    public void localNotificationFired(Context context, LocalNotification notification) {
        Logger.d(logTag, "Local notification fired " + notification.getId());
        refreshDisplayList(context);
    }

    /**
     * True while a notification for this content waits to fire.
     */
    public boolean isNotificationScheduledForContent(Context context, String contentId) {
        boolean scheduled = false;
        GameDataProvider provider = new GameDataProvider(context);
        try {
            provider.open();
            LocalNotification notification = provider.getLocalNotificationForContent(contentId);
            scheduled = notification != null && notification.getFireDate() != null
                    && notification.getFireDate().getTime() > System.currentTimeMillis();
        } catch (Exception e) {
            Logger.e(logTag, "Error reading local notification for " + contentId, e);
        } finally {
            provider.close();
        }
        return scheduled;
    }

    /**
     * Cancels the alarm of the content's notification and removes it.
     */
    public void clearLocalNotificationForContent(Context context, String contentId) {
        GameDataProvider provider = new GameDataProvider(context);
        try {
            provider.open();
            LocalNotification notification = provider.getLocalNotificationForContent(contentId);
            if (notification != null) {
                LocalNotificationReceiver.clearLocalNotification(context, notification);
                provider.removeLocalNotification(notification);
            }
        } catch (Exception e) {
            Logger.e(logTag, "Error clearing local notification for " + contentId, e);
        } finally {
            provider.close();
        }
        refreshDisplayList(context);
    }

    /**
     * Stores a notification keyed by the content id, replacing any earlier one for that content,
     * and sets its alarm. It stays in the inbox for DEFAULT_MESSAGE_KEEP_DAYS after it fires.
     */
    public void createLocalNotification(Context context, String contentId, int type, Date fireDate, String title, String message) {
        Date endDate = new Date(fireDate.getTime() + Constants.DEFAULT_MESSAGE_KEEP_DAYS * DAY_MILLIS);
        LocalNotification notification = new LocalNotification(contentId, type, title, message, fireDate, endDate);
        notification.setIdentifier(contentId);

        GameDataProvider provider = new GameDataProvider(context);
        try {
            provider.open();
            provider.saveLocalNotification(notification);
        } catch (Exception e) {
            Logger.e(logTag, "Error saving local notification for " + contentId, e);
            return;
        } finally {
            provider.close();
        }
        LocalNotificationReceiver.scheduleLocalNotification(context, notification);
    }

    /**
     * Push and support chat messages
     */

    /**
     * Stores the push carried by the PushIO broadcast's extras and returns it with its row id. A
     * push without an id extra gets one, which is also put on the intent, so reading the same push
     * again (as when its notification is tapped) returns the stored one instead of adding another.
     */
    public PushNotification pushReceived(Context context, Intent intent) {
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        String identifier = getExtra(extras, PUSH_ID);
        if (Util.isNullOrEmpty(identifier)) {
            identifier = UUID.randomUUID().toString();
            intent.putExtra(PUSH_ID, identifier);
        }

        PushNotification push = new PushNotification();
        push.setIdentifier(identifier);
        push.setTitle(getExtra(extras, PUSH_TITLE));
        push.setMessage(getExtra(extras, PUSH_MESSAGE));
        push.setContentId(getExtra(extras, PUSH_CONTENT_ID));
        push.setScreen(getExtra(extras, PUSH_SCREEN));
        push.setUrl(getExtra(extras, PUSH_URL));
        push.setChart(getExtra(extras, PUSH_CHART));
        push.setPlatform(getExtra(extras, PUSH_PLATFORM));
        push.setButton(getExtra(extras, PUSH_BUTTON));
        long now = System.currentTimeMillis();
        push.setFireDate(new Date(now));
        push.setEndDate(new Date(now + Constants.DEFAULT_MESSAGE_KEEP_DAYS * DAY_MILLIS));

        GameDataProvider provider = new GameDataProvider(context);
        try {
            provider.open();
            PushNotification stored = provider.getPushNotification(identifier);
            if (stored != null) {
                return stored;
            }
            provider.savePushNotification(push);
        } catch (Exception e) {
            Logger.e(logTag, "Error saving push notification", e);
        } finally {
            provider.close();
        }
        refreshDisplayList(context);
        return push;
    }

    public void freshchatMessageRecieved(Context context) {
        freshdeskUnread = GameCacheStore.getFreshdeskUnreadCount(context) + 1;
        GameCacheStore.setFreshdeskUnreadCount(context, freshdeskUnread);
        countsUpdated(context);
    }

    /**
     * The support chat was opened, or its user signed out: no chat message is left unread.
     */
    public void freshchatMessagesRead(Context context) {
        freshdeskUnread = 0;
        GameCacheStore.setFreshdeskUnreadCount(context, 0);
        countsUpdated(context);
    }

    /**
     * Helpers
     */

    /**
     * Counts the unread entries, and tells the screens when the count or the list changed.
     */
    private void updateUnread(Context context, boolean listChanged) {
        int count = 0;
        for (Object item : displayList) {
            if ((item instanceof PopupModel && !((PopupModel) item).getStatus().isRead())
                    || (item instanceof LocalNotification && !((LocalNotification) item).isRead())
                    || (item instanceof PushNotification && !((PushNotification) item).isRead())) {
                count++;
            }
        }
        if (listChanged || count != unread) {
            unread = count;
            countsUpdated(context);
        }
    }

    /**
     * Tells the app's screens that a badge count changed.
     */
    private void countsUpdated(Context context) {
        context.sendBroadcast(new Intent(Constants.INTENT_UNREAD_MESSAGES_COUNT_UPDATED).setPackage(context.getPackageName()));
    }

    private static boolean isLive(PopupModel popup, long now) {
        return popup.getStartDate().getTime() <= now
                && (popup.getEndDate() == null || popup.getEndDate().getTime() >= now);
    }

    private static Date getDate(Object item) {
        if (item instanceof PopupModel) {
            return ((PopupModel) item).getStartDate();
        } else if (item instanceof LocalNotification) {
            return ((LocalNotification) item).getFireDate();
        }
        return ((PushNotification) item).getFireDate();
    }

    private static String getExtra(Bundle extras, String key) {
        Object value = extras.get(key);
        return value != null ? value.toString() : null;
    }
}
