/*
 * Feeds push messages to the app's FCM messaging service and follows them into the notification
 * shade, the side menu's unread badges and the inbox list. receive builds a data bundle from
 * key-value pairs and calls onMessageReceived directly. Tests read notifications through
 * Robolectric's NotificationManager shadow and read badges through sideMenuRow, which scrolls the
 * side menu one position at a time until the labelled row is bound. openInbox opens the inbox from
 * the side menu and waits until every row is attached, which titles relies on because it reads
 * only attached rows.
 */
package co.uk.brironor.mobileapp.ui.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.pushio.manager.PushIOActivityLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import co.uk.brironor.mobileapp.AppTestSupport;
import co.uk.brironor.mobileapp.R;
import co.uk.brironor.mobileapp.push.GAMEMessagingService;
import co.uk.brironor.mobileapp.ui.Home;
import co.uk.brironor.mobileapp.util.GameCacheStore;

/**
 * Pushes through FCM, PushIO and the app's receiver, then the inbox they land in (J25, J27, J31).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InboxTest {

    @Test
    public void aPushShowsANotificationLandsInTheInboxUnreadAndOpens() throws Exception {
        ActivityController<Home> controller = launch();
        Home home = controller.get();
        // The inbox shows today's messages by their HH:mm time, so the expected text is taken from
        // the clock before the push.
        String time = new SimpleDateFormat("HH:mm").format(new Date());
        // The data gives the source, title, details, button label and the link that the button
        // opens.
        receive("source", "pushio", "alert", "Double points", "details", "This weekend only",
                "button", "See offers", "url", "https://offers.example/weekend");

        // One notification (NotificationBroadcastReceiver stays unregistered), on the app's channel
        android.app.NotificationManager system = (android.app.NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(system).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        // The notification must be posted on the app's own channel.
        assertEquals("game-channel-01", notification.getChannelId());
        assertEquals("Double points", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("This weekend only", notification.extras.getString(Notification.EXTRA_TEXT));

        // The inbox lists it unread, dated today by the time, and the side menu counts it
        assertEquals("1", badge(home, "Inbox"));
        ListView list = openInbox(home);
        // The fragment's visible texts, in order, are the unread header, the title, the details
        // and the time.
        assertEquals(Arrays.asList("1 Unread", "Double points", "This weekend only", time),
                AppTestSupport.visibleTexts(home.findViewById(R.id.fragmentContainer)));
        assertEquals(1, list.getCount());

        // A newer push to another page leaves the older notification's tap to its own push
        receive("source", "pushio", "alert", "New releases", "details", "Out this week", "url", "https://offers.example/new");
        // The tap goes to PushIO's launcher activity, which hands the push to Home
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        PushIOActivityLauncher launcher = Robolectric.buildActivity(PushIOActivityLauncher.class, tapped).create().get();
        // The launcher's next started activity is for Home, and delivering it through newIntent
        // reaches the Home already running.
        controller.newIntent(shadowOf(launcher).getNextStartedActivity());
        // The latest dialog is the alert for the tapped push, with its title and button shown in
        // capitals.
        Dialog alert = ShadowDialog.getLatestDialog();
        List<String> texts = AppTestSupport.visibleTexts(alert.getWindow().getDecorView());
        assertTrue(texts.containsAll(Arrays.asList("DOUBLE POINTS", "This weekend only", "SEE OFFERS")));
        // Two pushes are stored now, and opening the first through its notification marks it read,
        // leaving one unread.
        assertEquals("1", badge(home, "Inbox"));

        // Its button leads on to what the push points to
        button(alert, "SEE OFFERS").performClick();
        assertEquals("https://offers.example/weekend", AppTestSupport.waitForBrowser(home).getDataString());
    }

    @Test
    public void supportChatMessagesCountOnTheChatBadgeOnlyUntilTheChatOpens() throws Exception {
        Home home = launch().get();
        // Support chat pushes carry the freshchat source and a message only.
        receive("source", "freshchat", "message", "An agent replied");
        receive("source", "freshchat", "message", "Anything else?");

        // Both chat messages count on the chat badge, while the inbox badge stays hidden as "" and
        // nothing is posted to the shade.
        assertEquals("2", badge(home, "Chat to us"));
        assertEquals("", badge(home, "Inbox"));
        android.app.NotificationManager system = (android.app.NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(system).getAllNotifications().size());

        // Opening the chat reads them, for this launch and the next
        sideMenuRow(home, "Chat to us").performClick();
        assertEquals("", badge(home, "Chat to us"));
        assertEquals(0, GameCacheStore.getFreshdeskUnreadCount(home));
    }

    @Test
    public void deletingFromTheInboxRemovesIt() throws Exception {
        Home home = launch().get();
        receive("source", "pushio", "alert", "First", "details", "Older");
        // The pause keeps the two arrivals apart in time, so the newest-first order asserted below
        // does not rest on a tie.
        Thread.sleep(5);
        receive("source", "pushio", "alert", "Second", "details", "Newer");

        // Newest first; edit mode, check the older one and delete
        ListView list = openInbox(home);
        assertEquals(Arrays.asList("Second", "First"), titles(list));
        // In edit mode an item click selects instead of opening, so clicking position 1, the older
        // First, checks it.
        home.findViewById(R.id.inboxEdit).performClick();
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        home.getWindow().getDecorView().findViewById(R.id.deleteSelected).performClick();
        // The deletion may finish after the click, so the test waits for the list to shrink to one
        // row.
        AppTestSupport.waitFor("the delete", () -> list.getCount() == 1);
        assertEquals(Arrays.asList("Second"), titles(list));
        // The remaining push is still unread, so the badge shows one.
        assertEquals("1", badge(home, "Inbox"));

        // It stays deleted when the inbox is read again
        home.onBackPressed();
        assertEquals(Arrays.asList("Second"), titles(openInbox(home)));
    }

    @Test
    public void anEmptyInboxSaysSo() throws Exception {
        Home home = launch().get();
        openInbox(home);
        // With no messages the placeholder shows, and the edit button is not in the view hierarchy
        // at all, so findViewById returns null.
        assertEquals(View.VISIBLE, home.findViewById(R.id.lblNoMessages).getVisibility());
        assertNull(home.findViewById(R.id.inboxEdit));
    }

    @Test
    public void backFromTheInboxMarksAllRead() throws Exception {
        Home home = launch().get();
        receive("source", "pushio", "alert", "First", "details", "Older");
        Thread.sleep(5);
        receive("source", "pushio", "alert", "Second", "details", "Newer");

        // A tap opens one and marks it read
        ListView list = openInbox(home);
        // The first visible text is the unread header, 2 Unread for the two new pushes.
        assertEquals("2 Unread", AppTestSupport.visibleTexts(home.findViewById(R.id.fragmentContainer)).get(0));
        // One that arrives while the inbox is open is listed first
        Thread.sleep(5);
        receive("source", "pushio", "alert", "Third", "details", "Newest");
        // The open list picks up the new push without being reopened, and three child rows mean it
        // has been laid out.
        AppTestSupport.waitFor("the new row", () -> list.getChildCount() == 3);
        assertEquals(Arrays.asList("Third", "Second", "First"), titles(list));
        assertEquals("3 Unread", AppTestSupport.visibleTexts(home.findViewById(R.id.fragmentContainer)).get(0));
        // Position 2 is the oldest, First. Tapping it opens its alert and marks it read, so the
        // header drops from 3 Unread to 2 Unread.
        list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(AppTestSupport.visibleTexts(alert.getWindow().getDecorView()).contains("FIRST"));
        alert.findViewById(R.id.btnAlertClose).performClick();
        assertEquals("2 Unread", AppTestSupport.visibleTexts(home.findViewById(R.id.fragmentContainer)).get(0));
        assertEquals("2", badge(home, "Inbox"));

        // Back marks the rest read
        home.onBackPressed();
        // A hidden badge means nothing unread remains after back.
        assertEquals("", badge(home, "Inbox"));
        openInbox(home);
        // With nothing unread the header is gone, so the first two texts are the newest row's
        // title and details.
        assertEquals(Arrays.asList("Third", "Newest"),
                AppTestSupport.visibleTexts(home.findViewById(R.id.fragmentContainer)).subList(0, 2));
    }

    //*****************************************************
    // The user's side
    //*****************************************************

    /** Launches the app and waits until the home document has filled the side menu. */
    private static ActivityController<Home> launch() throws Exception {
        @SuppressWarnings("unchecked")
        ActivityController<Home> controller = (ActivityController<Home>) AppTestSupport.launchApp();
        Home home = controller.get();
        ((DrawerLayout) home.findViewById(R.id.drawerLayout)).openDrawer(GravityCompat.START, false);
        AppTestSupport.waitFor("the side menu", () -> AppTestSupport.visibleTexts(home.findViewById(R.id.sideMenu)).contains("Home"));
        return controller;
    }

    /** FCM hands the app's messaging service a message with this data. */
    private static void receive(String... data) throws InterruptedException {
        Bundle bundle = new Bundle();
        // Arguments are read as key, value pairs: receive("alert", "First") puts alert=First into
        // the bundle.
        for (int i = 0; i < data.length; i += 2) {
            bundle.putString(data[i], data[i + 1]);
        }
        // A new service instance is created for each message.
        Robolectric.buildService(GAMEMessagingService.class).create().get().onMessageReceived(new RemoteMessage(bundle));
        AppTestSupport.waitFor("the broadcast", () -> true);
    }

    /** The side menu row with the label, scrolled into view. */
    private static View sideMenuRow(Home home, String label) throws InterruptedException {
        ((DrawerLayout) home.findViewById(R.id.drawerLayout)).openDrawer(GravityCompat.START, false);
        RecyclerView menu = home.findViewById(R.id.sideMenu);
        // RecyclerView binds only rows near the visible range, so each position is scrolled to and
        // waited for before its holder is read.
        for (int position = 0; position < menu.getAdapter().getItemCount(); position++) {
            menu.scrollToPosition(position);
            final int at = position;
            AppTestSupport.waitFor("the side menu row", () -> menu.findViewHolderForAdapterPosition(at) != null);
            View row = menu.findViewHolderForAdapterPosition(at).itemView;
            // Labels must match exactly, unlike the text searches elsewhere in these tests.
            if (label.equals(((TextView) row.findViewById(R.id.lblLabel)).getText().toString())) {
                return row;
            }
        }
        // Reached only after every adapter position has been checked.
        throw new AssertionError("No side menu item " + label);
    }

    /** The unread badge of a side menu item, "" when hidden; the menu is closed again. */
    private static String badge(Home home, String label) throws InterruptedException {
        View row = sideMenuRow(home, label);
        // The count sits in lblNum inside layCircle, and a hidden circle reads as "" whatever
        // lblNum holds.
        String badge = row.findViewById(R.id.layCircle).getVisibility() == View.VISIBLE
                ? ((TextView) row.findViewById(R.id.lblNum)).getText().toString() : "";
        ((DrawerLayout) home.findViewById(R.id.drawerLayout)).closeDrawer(GravityCompat.START, false);
        return badge;
    }

    /** Taps Inbox in the side menu and returns the inbox list once it shows. */
    private static ListView openInbox(Home home) throws InterruptedException {
        sideMenuRow(home, "Inbox").performClick();
        ListView[] list = new ListView[1];
        AppTestSupport.waitFor("the inbox", () -> {
            // The fragment is found by its tag, and until both it and its view exist the list
            // stays null.
            InboxFragment inbox = (InboxFragment) home.getSupportFragmentManager().findFragmentByTag("InboxFragment");
            list[0] = inbox != null && inbox.getView() != null ? inbox.getView().findViewById(R.id.lstMessages) : null;
            // A child count equal to the item count means every row is attached.
            return list[0] != null && list[0].getChildCount() == list[0].getCount();
        });
        return list[0];
    }

    /**
     * Titles of the attached rows, from top to bottom, so rows that are not laid out are left out.
     */
    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.lblTitle)).getText().toString());
        }
        return titles;
    }

    /**
     * findViewsWithText matches case-insensitively by containment, so a title or label can match
     * as well, and only the first Button among the matches is returned.
     */
    private static Button button(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view instanceof Button) {
                return (Button) view;
            }
        }
        throw new AssertionError("No button " + text);
    }
}
