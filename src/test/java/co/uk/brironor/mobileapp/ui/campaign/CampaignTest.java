/*
 * Walks through the campaign opened from a home cell: its carousel, its game, news, promotion and
 * prize-draw pages, and the local reminders those pages schedule with AlarmManager. openCampaign
 * brings each test to the campaign page. tap finds a view by its text and clicks it or its nearest
 * clickable ancestor, and dialogWith waits for a showing dialog that contains a text. Reminder and
 * draw tests read alarms through Robolectric's AlarmManager shadow and compare trigger times with
 * local-time instants. The draw test moves the stub server's clock forward and puts it back when
 * done.
 */
package co.uk.brironor.mobileapp.ui.campaign;

import static co.uk.brironor.mobileapp.AppTestSupport.visibleTexts;
import static co.uk.brironor.mobileapp.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.carousel.CarouselView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;

import co.uk.brironor.mobileapp.AppTestSupport;
import co.uk.brironor.mobileapp.R;
import co.uk.brironor.mobileapp.model.campaign.CampaignContentItemBase;
import co.uk.brironor.mobileapp.model.campaign.prizedraw.PrizeDraw;
import co.uk.brironor.mobileapp.ui.Home;
import co.uk.brironor.mobileapp.ui.campaign.prizedraw.PrizeDrawFragment;
import co.uk.brironor.mobileapp.ui.custom.VideoPlayer;
import co.uk.brironor.mobileapp.ui.custom.carousel.CarouselItemView;
import co.uk.brironor.mobileapp.util.GameCacheStore;
import co.uk.brironor.mobileapp.util.Util;
import stubserver.StubServer;

/**
 * The campaign that the home cell "Summer of Play" opens, its pages, and the local reminders set on them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CampaignTest {

    @Test
    public void campaignCarouselOpensAGamePage() throws Exception {
        // The controller is kept so the test can pause and resume the activity later.
        ActivityController<? extends Activity> controller = AppTestSupport.launchApp();
        Home home = openCampaign(controller);
        View screen = home.getWindow().getDecorView();
        // Four components scroll in the carousel; the two "you might like" items are static cells
        CarouselView carousel = screen.findViewById(R.id.carouselView);
        assertEquals(4, carousel.getCount());
        // Each tile holds its image and, below it, its whole title
        ViewGroup strip = (ViewGroup) carousel.getChildAt(0);
        // The strip is the carousel's first child, and each of its children is cast to
        // CarouselItemView.
        for (int i = 0; i < strip.getChildCount(); i++) {
            CarouselItemView tile = (CarouselItemView) strip.getChildAt(i);
            // The title's top equals the image container's height, so the title starts exactly
            // where the image ends, with no gap or overlap.
            assertEquals(tile.layImageContainer.getHeight(), tile.layTitleLayout.getTop());
            // A positive height, and a bottom within both the tile and its main container, mean
            // the title is neither collapsed nor cut off.
            assertTrue(tile.layTitleLayout.getHeight() > 0
                    && tile.layTitleLayout.getBottom() <= Math.min(tile.getHeight(), tile.layMainContainer.getHeight()));
        }
        assertTrue(visibleTexts(screen).containsAll(Arrays.asList("Summer of Play", "Retro week")));
        // Each pause stops the auto-scroll and each resume starts it again: the stopped timers' threads end
        long timers = timerThreads();
        for (int i = 0; i < 3; i++) {
            controller.pause().resume();
        }
        waitFor("the stopped timers' threads to end", () -> timerThreads() <= timers);

        // Star Racer is one of the carousel tiles, and its game page is recognised by its price
        // range.
        tap(screen, "Star Racer");
        waitFor("the game page", () -> visibleTexts(screen).contains("£49.99 - £59.99"));
        // The points range and one entry per platform must all be on the page.
        assertTrue(visibleTexts(screen).containsAll(Arrays.asList("500 - 600", "PS5", "Xbox Series X", "Nintendo Switch")));

        // Buy: choose the platform, whose page opens in the browser
        tap(screen, "BUY NOW");
        // Picking a platform in the dialog opens that platform's retailer page in the browser.
        tap(dialogWith("Xbox Series X"), "Xbox Series X");
        assertEquals("https://www.retailer.example/star-racer/xbox-series-x", AppTestSupport.waitForBrowser(home).getDataString());

        // The trailer plays; the page shares a screenshot with its share text
        page(home).findViewById(R.id.imgPlay).performClick();
        // getNextStartedActivity removes the intent it returns, so the share intent read next is
        // not this one.
        Intent video = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), video.getComponent().getClassName());
        assertEquals("https://video.retailer.example/star-racer/trailer.mp4", video.getStringExtra("VIDEO_URL"));
        home.findViewById(R.id.btnShare).performClick();
        // The share goes through a chooser, whose EXTRA_INTENT holds the actual send intent with
        // its text.
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("I'm racing in Star Racer!"));
    }

    @Test
    public void reminderSetOnAGamePageFiresAndItsTapOpensTheContent() throws Exception {
        ActivityController<? extends Activity> controller = AppTestSupport.launchApp();
        Home home = openCampaign(controller);
        View screen = home.getWindow().getDecorView();
        tap(screen, "Void Frontier");
        // The button's text joins the COMING SOON label and the reminder action, and it switches
        // between Set and Clear as the reminder is toggled.
        waitFor("the game page", () -> visibleTexts(screen).contains("COMING SOON Set reminder"));

        // Set: an alarm at the sociable hour of the pre-order day; clear: no alarm
        ShadowAlarmManager alarms = shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE));
        tap(screen, "COMING SOON Set reminder");
        // SimpleDateFormat parses in the default time zone, so the expected trigger is ten o'clock
        // local time on that day.
        long tenOClock = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2035-09-01 10:00").getTime();
        assertEquals(tenOClock, alarms.peekNextScheduledAlarm().triggerAtTime);
        tap(screen, "COMING SOON Clear reminder");
        // With nothing scheduled, peekNextScheduledAlarm returns null, so clearing must cancel the
        // alarm, not only change the label.
        assertNull(alarms.peekNextScheduledAlarm());
        // Set again so there is an alarm for the reboot step to lose.
        tap(screen, "COMING SOON Set reminder");

        // A reboot loses the alarm; the boot broadcast sets it again
        ShadowAlarmManager.ScheduledAlarm lost = alarms.getNextScheduledAlarm();
        home.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        waitFor("the alarm set again", () -> alarms.peekNextScheduledAlarm() != null);
        // The alarm restored by the boot broadcast must fire at the same instant as the one
        // removed.
        assertEquals(lost.triggerAtTime, alarms.peekNextScheduledAlarm().triggerAtTime);

        // The alarm posts the notification; its tap brings Home, which shows the game
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        android.app.NotificationManager system = (android.app.NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        // The wait accepts only exactly one posted notification.
        waitFor("the notification", () -> shadowOf(system).size() == 1);
        Notification notification = shadowOf(system).getAllNotifications().get(0);
        assertEquals("Void Frontier is available to Pre-Order", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Sending the content PendingIntent records an activity start, and handing that intent to
        // the running Home through newIntent is how the tap reaches the open screen.
        notification.contentIntent.send();
        controller.newIntent(shadowOf(home).getNextStartedActivity());
        tap(dialogWith("VOID FRONTIER"), "VIEW");
        Intent[] modal = new Intent[1];
        // The assignment sits inside the condition because getNextStartedActivity removes what it
        // returns, so the first non-null intent is kept in modal[0].
        waitFor("the content", () -> (modal[0] = shadowOf(home).getNextStartedActivity()) != null);
        // The modal is built here from the captured intent, because Robolectric records started
        // activities without running them.
        CampaignModalActivity content = Robolectric.buildActivity(CampaignModalActivity.class, modal[0]).setup().get();
        // The reminder set earlier is still in place, so the modal offers the Clear action.
        assertTrue(visibleTexts(content.getWindow().getDecorView()).contains("COMING SOON Clear reminder"));
    }

    @Test
    public void prizeDrawIsEnteredAndItsResultShown() throws Exception {
        ActivityController<? extends Activity> controller = AppTestSupport.launchApp();
        Home home = openCampaign(controller);
        View screen = home.getWindow().getDecorView();
        tap(screen, "Win a console");
        waitFor("the prize draw", () -> visibleTexts(screen).contains("Enter draw"));

        // An anonymous user is asked to sign in first
        tap(screen, "Enter draw");
        // An anonymous user gets a sign-in dialog instead of an entry.
        tap(dialogWith("SIGN IN TO ENTER"), "SIGN IN");
        // The browser's redirect is fed back as a VIEW intent, which completes sign-in inside the
        // test.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(AppTestSupport.browse(AppTestSupport.waitForBrowser(home)))));
        waitFor("the sign-in", () -> !GameCacheStore.isUserAnon(home));

        // Entered, with a reminder at the sociable hour of the day after the close
        tap(screen, "Enter draw");
        tap(dialogWith("YOU ARE ENTERED"), "REMIND ME");
        assertTrue(visibleTexts(screen).contains("Entered - reminder set"));
        // The reminder falls on the day after the draw closes, at ten o'clock local time.
        long reminder = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2036-01-01 10:00").getTime();
        assertEquals(reminder, shadowOf((AlarmManager) home.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm().triggerAtTime);

        // After the close the only entrant has won
        StubServer.start().setClockOffset(Duration.ofDays(20 * 366));
        try {
            // Back leaves the draw page for the campaign, so the draw's cell can be tapped again
            // and its page reloaded.
            home.onBackPressed();
            tap(screen, "Win a console");
            waitFor("the closed draw", () -> visibleTexts(screen).contains("Check if you have won"));
            tap(screen, "Check if you have won");
            assertNotNull(dialogWith("You have won a console! We will email you to arrange delivery."));
            // The win is counted once in GameCacheStore.
            assertEquals(1, GameCacheStore.getPrizeWinCount(home));
        } finally {
            // Restored in finally, so a failing assertion does not leave the shifted clock in
            // place.
            StubServer.start().setClockOffset(Duration.ZERO);
        }
    }

    @Test
    public void aPrizeDrawWithoutAStatusIsKeptWithItsPage() throws Exception {
        // The node has an id, a live flag, a type and a title but no status element, so the draw
        // built from it has a null status.
        CampaignContentItemBase draw = Util.createCampaignContentItem(Util.getDocument("<Node>\n    <Id>5103</Id>\n    <IsLive>true</IsLive>\n"
                + "    <Type>PRIZEDRAW</Type>\n    <MainTitle>Win a console</MainTitle>\n</Node>").getDocumentElement());
        // The page's arguments are parcelled when the system keeps the screen's state
        Parcel parcel = Parcel.obtain();
        Util.createCampaignFragment(draw).getArguments().writeToParcel(parcel, 0);
        // Reading must start from the parcel's beginning, after the writes moved the position to
        // the end.
        parcel.setDataPosition(0);
        // PrizeDraw's class loader is passed so the bundle can recreate the parcelable it holds.
        PrizeDraw kept = parcel.readBundle(PrizeDraw.class.getClassLoader()).getParcelable(PrizeDrawFragment.ARG_KEY_PRIZE_DRAW);
        assertEquals("Win a console", kept.getMainTitle());
        // A null status must survive the round trip as null.
        assertNull(kept.getStatus());
    }

    @Test
    public void newsPageOpensItsLink() throws Exception {
        Home home = openCampaign(AppTestSupport.launchApp());
        View screen = home.getWindow().getDecorView();
        tap(screen, "Retro week");
        // The headline confirms the news page is showing before its link is tapped.
        waitFor("the news page", () -> visibleTexts(screen).contains("Retro week is back"));
        tap(screen, "READ THE STORY");
        // The story's link opens in the browser.
        assertEquals("https://blog.retailer.example/retro-week", AppTestSupport.waitForBrowser(home).getDataString());
    }

    @Test
    public void promotionRedeemsItsCode() throws Exception {
        Home home = openCampaign(AppTestSupport.launchApp());
        View screen = home.getWindow().getDecorView();
        tap(screen, "10% off accessories");
        // The redeem-by date is shown as day/month/year.
        waitFor("the promotion", () -> visibleTexts(screen).contains("Redeem by 31/08/2035"));
        tap(screen, "Redeem");
        // The code dialog shows the promotion's code, and the redemption is counted once.
        assertTrue(visibleTexts(dialogWith("YOUR CODE")).contains("SUMMER10"));
        assertEquals(1, GameCacheStore.getPromoRedeemCount(home));
    }

    /** Taps the home cell of the campaign and waits for its page. */
    private static Home openCampaign(ActivityController<? extends Activity> controller) throws Exception {
        Home home = (Home) controller.get();
        RecyclerView rows = home.findViewById(R.id.rowRecycler);
        // More than three rows means the home document has loaded past its first rows. Scrolling
        // to the end then brings the lower rows into view so findText can reach the campaign cell.
        waitFor("the home rows", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 3);
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        waitFor("the campaign cell", () -> AppTestSupport.findText(rows, "Summer of Play") != null);
        tap(rows, "Summer of Play");
        // YOU MIGHT ALSO LIKE heads the campaign page's static cells, so its presence marks that
        // page as showing.
        waitFor("the campaign", () -> visibleTexts(home.getWindow().getDecorView()).contains("YOU MIGHT ALSO LIKE"));
        return home;
    }

    /** Live threads of scheduled executors, such as the carousel's auto-scroll timer. */
    private static long timerThreads() {
        // A thread counts when any frame of its stack belongs to ScheduledThreadPoolExecutor or
        // its inner classes, so idle pool threads waiting for work count too, whatever executor
        // owns them.
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
                .anyMatch(frame -> frame.getClassName().startsWith("java.util.concurrent.ScheduledThreadPoolExecutor"))).count();
    }

    /** The view of the fragment on top in Home. */
    private static View page(Home home) {
        View top = null;
        // When several fragments are visible, the last in the manager's list wins. When none is,
        // null is returned.
        for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
            if (fragment.isVisible()) {
                top = fragment.getView();
            }
        }
        return top;
    }

    /** Clicks the visible view that shows the text, or the nearest clickable view holding it, and runs what follows. */
    private static void tap(View root, String text) throws InterruptedException {
        View view = AppTestSupport.findText(root, text);
        assertNotNull("No " + text, view);
        // Climbs parents until it reaches a clickable view, so the text must sit inside one.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        waitFor("the tap on " + text, () -> true);
    }

    /** Waits for a showing dialog with the text and returns its window's view. */
    private static View dialogWith(String text) throws InterruptedException {
        View[] found = new View[1];
        // If several showing dialogs contain the text, the last one in the list is returned.
        waitFor("a dialog with " + text, () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && AppTestSupport.findText(dialog.getWindow().getDecorView(), text) != null) {
                    found[0] = dialog.getWindow().getDecorView();
                }
            }
            return found[0] != null;
        });
        return found[0];
    }
}
