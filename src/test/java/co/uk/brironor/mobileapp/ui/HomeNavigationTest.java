package co.uk.brironor.mobileapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import co.uk.brironor.mobileapp.AppTestSupport;
import co.uk.brironor.mobileapp.R;
import co.uk.brironor.mobileapp.model.BuyGamesCategory;
import co.uk.brironor.mobileapp.ui.campaign.CampaignFragment;
import co.uk.brironor.mobileapp.ui.custom.FragmentModalActivity;
import co.uk.brironor.mobileapp.ui.homescreen.HomeFragment;
import co.uk.brironor.mobileapp.ui.inbox.InboxFragment;
import stubserver.StubServer;

/**
 * Home's destinations: the home cells and the banner, the side menu, and the fragment stack that back
 * walks down.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeNavigationTest {

    /** Two CMS popups: the first shows at once, the second waits, unread, for the next minute. */
    static final String POPUPS = "<Popups>"
            + "<Popup><Id>101</Id><Title>Double points weekend</Title><Message>Double points on every trade-in.</Message>"
            + "<StartDate>2020-01-01T00:00:00</StartDate><Label>Find out more</Label><Link>https://www.retailer.example/double-points</Link></Popup>"
            + "<Popup><Id>102</Id><FullScreenImagePath>/images/popup_full.png</FullScreenImagePath>"
            + "<StartDate>2020-01-02T00:00:00</StartDate><Label>See the sale</Label><ContentId>summer-sale</ContentId></Popup>"
            + "</Popups>";

    @After
    public void publishTheDataFileAgain() throws Exception {
        StubServer.start().cms().reset();
    }

    @Test
    public void homeCellsAndTheBannerOpenTheirDestinationsAndBackReturnsHome() throws Exception {
        Home home = (Home) AppTestSupport.launchApp().get();
        RecyclerView rows = home.findViewById(R.id.rowRecycler);
        AppTestSupport.waitFor("the home rows", () -> AppTestSupport.visibleTexts(rows).contains("FEATURED"));

        // A campaign is fetched and stacked over the home screen; back returns home
        tap(rows, "Summer sale");
        AppTestSupport.waitFor("the campaign", () -> top(home) instanceof CampaignFragment
                && AppTestSupport.visibleTexts(top(home).getView()).contains("Summer sale"));
        HomeFragment homeFragment = (HomeFragment) home.getSupportFragmentManager().findFragmentByTag("HomeFragment");
        assertTrue(homeFragment.isHidden());
        home.onBackPressed();
        AppTestSupport.waitFor("home again", () -> top(home) == homeFragment && homeFragment.isVisible());
        assertEquals(0, home.getSupportFragmentManager().getBackStackEntryCount());

        // A chart opens the modal with its category, a screen the modal with that screen, a link the browser
        tap(rows, "Top sellers");
        Intent chart = waitForStarted(home);
        assertEquals(FragmentModalActivity.class.getName(), chart.getComponent().getClassName());
        assertEquals("Top sellers", ((BuyGamesCategory) chart.getParcelableExtra(FragmentModalActivity.ARG_CHART_CATEGORY)).getTitle());
        tap(rows, "Trade in");
        assertEquals("TRADE_IN_MENU", waitForStarted(home).getStringExtra(FragmentModalActivity.ARG_SCREEN));
        tap(rows, "Find a store");
        assertEquals("https://www.retailer.example/stores", waitForStarted(home).getDataString());

        // An anonymous user's wallet cell, like the banner, starts the sign-in in the browser
        tap(rows, "Wallet");
        assertTrue(AppTestSupport.waitForBrowser(home).getDataString().contains("/oidc/authorize"));
        tap(rows, "SIGN IN OR JOIN");
        assertTrue(AppTestSupport.waitForBrowser(home).getDataString().contains("/oidc/authorize"));
        assertEquals(homeFragment, top(home));
    }

    @Test
    public void sideMenuItemsOpenTheirScreensWithTheInboxBadge() throws Exception {
        StubServer.start().cms().add(POPUPS);
        Home home = (Home) AppTestSupport.launchApp().get();
        AppTestSupport.waitFor("the first popup", () -> dialogTexts(home).contains("DOUBLE POINTS WEEKEND"));
        closeDialogs(home);

        // The second popup is an unread message: the inbox row shows its badge
        DrawerLayout drawer = home.findViewById(R.id.drawerLayout);
        RecyclerView sideMenu = home.findViewById(R.id.sideMenu);
        drawer.openDrawer(GravityCompat.START, false);
        assertEquals("1", badge(sideMenu, "Inbox"));

        // The inbox opens over the home screen without the profile status; back marks all read
        tap(sideMenu, "Inbox");
        AppTestSupport.waitFor("the inbox", () -> top(home) instanceof InboxFragment);
        animate(home);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals("MESSAGES", ((TextView) home.findViewById(R.id.lblTitle)).getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.profileStatusView).getVisibility());
        home.onBackPressed();
        AppTestSupport.waitFor("home again", () -> top(home) instanceof HomeFragment);
        assertEquals(View.VISIBLE, home.findViewById(R.id.profileStatusView).getVisibility());
        drawer.openDrawer(GravityCompat.START, false);
        assertEquals("", badge(sideMenu, "Inbox"));

        // Home pops back to the root
        tap(sideMenu, "Inbox");
        AppTestSupport.waitFor("the inbox", () -> top(home) instanceof InboxFragment);
        animate(home);
        drawer.openDrawer(GravityCompat.START, false);
        tap(sideMenu, "Home");
        AppTestSupport.waitFor("home again", () -> top(home) instanceof HomeFragment);
        assertEquals(0, home.getSupportFragmentManager().getBackStackEntryCount());
    }

    //*****************************************************
    // Helpers
    //*****************************************************

    /** The fragment on top of Home's stack. */
    static Fragment top(Home home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /** Lets the window's animations run, as the screen would: the clock moves on a frame at a time and the window is drawn. */
    static void animate(Activity activity) {
        View window = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            window.draw(canvas);
        }
    }

    /** The next activity the app starts. */
    static Intent waitForStarted(Activity activity) throws InterruptedException {
        Intent[] started = new Intent[1];
        AppTestSupport.waitFor("an activity to start", () -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Scrolls the list until the text shows, then taps the view that takes its clicks. */
    static void tap(RecyclerView list, String text) throws InterruptedException {
        View view = show(list, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Scrolls the list, and the lists in it, until a TextView with this text shows, and returns it. */
    static TextView show(RecyclerView list, String text) throws InterruptedException {
        TextView[] found = new TextView[1];
        int[] next = {0};
        AppTestSupport.waitFor(text, () -> {
            found[0] = AppTestSupport.findText(list, text);
            if (found[0] == null) {
                scroll(list, next[0]++);
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static void scroll(View view, int position) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter().getItemCount() > 0) {
            ((RecyclerView) view).scrollToPosition(position % ((RecyclerView) view).getAdapter().getItemCount());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                scroll(((ViewGroup) view).getChildAt(i), position);
            }
        }
    }

    /** The badge of the side-menu row with this label: its count, or "" when hidden. */
    static String badge(RecyclerView sideMenu, String label) throws InterruptedException {
        View cell = show(sideMenu, label);
        while (cell.getParent() != sideMenu) {
            cell = (View) cell.getParent();
        }
        return cell.findViewById(R.id.layCircle).getVisibility() == View.VISIBLE
                ? ((TextView) cell.findViewById(R.id.lblNum)).getText().toString() : "";
    }

    /** The dialogs showing over the activity. */
    static List<Dialog> dialogs(Activity activity) {
        List<Dialog> dialogs = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context context = dialog.getContext();
            while (context instanceof ContextWrapper && context != activity) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (dialog.isShowing() && context == activity) {
                dialogs.add(dialog);
            }
        }
        return dialogs;
    }

    /** The texts of the dialogs showing over the activity. */
    static List<String> dialogTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        for (Dialog dialog : dialogs(activity)) {
            texts.addAll(AppTestSupport.visibleTexts(dialog.getWindow().getDecorView()));
        }
        return texts;
    }

    /** Taps the button with this label in a dialog over the activity. */
    static void tapDialog(Activity activity, String label) {
        for (Dialog dialog : dialogs(activity)) {
            TextView button = AppTestSupport.findText(dialog.getWindow().getDecorView(), label);
            if (button != null) {
                button.performClick();
                return;
            }
        }
        throw new AssertionError("No dialog button " + label + " in " + dialogTexts(activity));
    }

    /** Closes the alerts over the activity with their close buttons. */
    static void closeDialogs(Activity activity) {
        for (Dialog dialog : dialogs(activity)) {
            View close = dialog.findViewById(R.id.btnAlertClose);
            if (close != null) {
                close.performClick();
            }
        }
    }

    /** True while the progress spinner of a request shows. */
    static boolean busy() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && hasProgressBar(dialog.getWindow().getDecorView())) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasProgressBar(View view) {
        if (view instanceof android.widget.ProgressBar) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasProgressBar(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
