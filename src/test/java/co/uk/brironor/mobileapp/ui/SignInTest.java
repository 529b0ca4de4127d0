/*
 * Drives sign-in and sign-out through Robolectric, feeding each browser redirect back into Home as
 * a VIEW intent, as the system would return it from the browser. Each test launches through
 * AppTestSupport and acts on the home rows or the side menu. It then checks what GameCacheStore
 * holds and what the screen shows. The two private helpers click a side menu row by its label and
 * collect the texts of dialogs still showing, so that assertions can read error, chat and FAQ
 * dialogs.
 */
package co.uk.brironor.mobileapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import co.uk.brironor.mobileapp.AppTestSupport;
import co.uk.brironor.mobileapp.R;
import co.uk.brironor.mobileapp.notification.NotificationManager;
import co.uk.brironor.mobileapp.util.GameCacheStore;
import co.uk.brironor.mobileapp.util.error.GameError;

import com.freshchat.consumer.sdk.Freshchat;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignInTest {

    /**
     * The reward number the signed-in account must end up with. The banner test expects it in the
     * cache, and the chat test expects it in the chat dialog.
     */
    private static final String MEMBER = "6350001234567";

    @Test
    public void signingInFromTheBannerWelcomesTheMember() throws Exception {
        @SuppressWarnings("unchecked")
        ActivityController<Home> controller = (ActivityController<Home>) AppTestSupport.launchApp();
        Home home = controller.get();
        RecyclerView rows = home.findViewById(R.id.rowRecycler);
        AppTestSupport.waitFor("the anonymous banner", () -> AppTestSupport.visibleTexts(rows).contains("Join the Rewards club"));
        // Captured before signing in, so the test can show that the number is replaced rather than
        // merely set.
        String anonymous = GameCacheStore.getRewardNumber(home);

        // Adapter position 0 holds the banner, so clicking that row starts sign-in and opens the
        // browser.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        String redirect = AppTestSupport.browse(AppTestSupport.waitForBrowser(home));
        // The redirect must be the app's authentication callback and must carry an authorisation
        // code.
        assertTrue(redirect.startsWith("exampleapp://auth.example/authentication?code="));
        // Delivering the redirect through newIntent exercises the path by which the running Home
        // receives the callback.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(redirect)));

        // The regex allows any greeting text between Welcome and the first name.
        AppTestSupport.waitFor("the member's banner", () -> AppTestSupport.visibleTexts(rows).get(0).matches("Welcome.* Sam"));
        assertEquals(MEMBER, GameCacheStore.getRewardNumber(home));
        assertNotEquals(anonymous, GameCacheStore.getRewardNumber(home));
        assertFalse(GameCacheStore.isUserAnon(home));
        assertEquals("sam.tester@example.com", GameCacheStore.getEmail(home));
        // split takes a regex, so the dot is escaped. Three parts matches the
        // header.payload.signature shape of a JSON Web Token.
        assertTrue(GameCacheStore.getIdToken(home).split("\\.").length == 3);
        TextView balance = home.findViewById(R.id.lblBalance);
        assertEquals(View.VISIBLE, balance.getVisibility());
        assertEquals("£19.75", balance.getText().toString());
    }

    @Test
    public void signingOutReturnsToANewAnonymousNumber() throws Exception {
        // Starts already signed in, so only the logout path is under test.
        ActivityController<Home> controller = AppTestSupport.launchSignedIn();
        Home home = controller.get();
        RecyclerView rows = home.findViewById(R.id.rowRecycler);
        // A support chat reply that the member left unread
        NotificationManager.sharedInstance(home).freshchatMessageRecieved(home);

        // Sign-out also leaves through the browser, but its redirect is the logout callback rather
        // than the authentication one.
        tapSideMenu(home, "Sign out");
        String redirect = AppTestSupport.browse(AppTestSupport.waitForBrowser(home));
        assertTrue(redirect.startsWith("exampleapp://auth.example/logout"));
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(redirect)));

        // The wait ends only when the cache reports anonymous and the first row shows the join
        // banner, so the assertions below read a settled state.
        AppTestSupport.waitFor("the anonymous banner", () -> GameCacheStore.isUserAnon(home)
                && AppTestSupport.visibleTexts(rows).get(0).equals("Join the Rewards club"));
        // A fresh anonymous number is A followed by twelve digits, for example A123456789012,
        // unlike the thirteen-digit member number.
        assertTrue(GameCacheStore.getRewardNumber(home).matches("A\\d{12}"));
        assertNull(GameCacheStore.getIdToken(home));
        assertNull(GameCacheStore.getFirstName(home));
        assertNull(GameCacheStore.getEmail(home));
        assertEquals(View.GONE, home.findViewById(R.id.lblBalance).getVisibility());
        // Both the static counter and the persisted count must be zero, so the unread reply left
        // before sign-out does not carry over.
        assertEquals(0, NotificationManager.freshdeskUnread);
        assertEquals(0, GameCacheStore.getFreshdeskUnreadCount(home));
    }

    @Test
    public void aRedirectWithAWrongStateOrCodeIsRefused() throws Exception {
        @SuppressWarnings("unchecked")
        ActivityController<Home> controller = (ActivityController<Home>) AppTestSupport.launchApp();
        Home home = controller.get();
        // startSignInProcess is called directly rather than through the banner, so the test first
        // waits for Home to report itself initialised.
        AppTestSupport.waitFor("the device registration", () -> home.initialised);
        home.startSignInProcess();
        Uri redirect = Uri.parse(AppTestSupport.browse(AppTestSupport.waitForBrowser(home)));
        // The state issued for this attempt. Each forged redirect below changes exactly one of
        // state and code.
        String state = redirect.getQueryParameter("state");

        // clearQuery keeps the scheme, host and path and drops every parameter. The rebuilt URI
        // therefore differs only where chosen: a state s becomes s1, while the code stays genuine.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, redirect.buildUpon().clearQuery()
                .appendQueryParameter("code", redirect.getQueryParameter("code")).appendQueryParameter("state", state + "1").build()));
        AppTestSupport.waitFor("the state error", () -> dialogTexts().contains(
                GameError.ERR_SERVICE_REGISTRATION_FAILED_TO_VALIDATE_AUTHENTICATION_STATE.getMessage()));

        // The token endpoint refuses a code it never issued
        controller.newIntent(new Intent(Intent.ACTION_VIEW, redirect.buildUpon().clearQuery()
                .appendQueryParameter("code", "forged").appendQueryParameter("state", state).build()));
        // With the genuine state the state check passes, so this dialog can only come from the
        // refused code.
        AppTestSupport.waitFor("the sign-in error", () -> dialogTexts().contains(GameError.ERR_SERVICE_REGISTRATION_LOGIN_FAILED.getMessage()));

        // Neither refused redirect may leave a signed-in flag or a token behind.
        assertTrue(GameCacheStore.isUserAnon(home));
        assertNull(GameCacheStore.getIdToken(home));
    }

    @Test
    public void supportChatAndFaqsOpenWithTheMembersDetails() throws Exception {
        // Chat is opened as a signed-in member so the dialog can carry the member's name, email
        // and number.
        Home home = AppTestSupport.launchSignedIn().get();

        tapSideMenu(home, "Chat to us");
        AppTestSupport.waitFor("the chat", () -> dialogTexts().contains("Chat to us"));
        assertTrue(String.join("\n", dialogTexts()).contains("Sam Tester <sam.tester@example.com> " + MEMBER));
        // Freshchat's new restore id is kept by the backend, then cached
        String restoreId = Freshchat.getInstance(home).getRestoreId();
        // restoreId is read once, before the wait, and each check compares it with the cached
        // value.
        AppTestSupport.waitFor("the restore id", () -> restoreId.equals(GameCacheStore.getFreshdeskRestoreId(home)));

        // Without a cached id, as on another device, the backend's id restores the same chat
        GameCacheStore.clearSharedPref(home, GameCacheStore.FRESHDESK_RESTORE_ID);
        // Resetting the SDK user drops its own copy of the restore id, so only the backend can
        // supply it when Help opens.
        Freshchat.getInstance(home).resetUser();
        // The chat dialog is dismissed so that the texts read below come from the FAQs alone.
        ShadowDialog.getLatestDialog().dismiss();
        tapSideMenu(home, "Help");
        AppTestSupport.waitFor("the FAQs", () -> dialogTexts().contains("FAQs"));
        // Equal ids show that the earlier conversation was restored rather than a new one created.
        assertEquals(restoreId, Freshchat.getInstance(home).getRestoreId());
        assertTrue(String.join("\n", dialogTexts()).contains("Sam Tester <sam.tester@example.com>"));
    }

    /**
     * Opens the drawer without animation, waits until a row showing the label is found, and clicks
     * that row.
     */
    private static void tapSideMenu(Home home, String label) throws InterruptedException {
        ((DrawerLayout) home.findViewById(R.id.drawerLayout)).openDrawer(GravityCompat.START, false);
        RecyclerView sideMenu = home.findViewById(R.id.sideMenu);
        // A one-element array lets the lambda record the row, since captured locals must be
        // effectively final.
        View[] row = new View[1];
        AppTestSupport.waitFor(label + " in the side menu", () -> {
            // Only attached children are scanned. If several show the label, the last one found is
            // kept.
            for (int i = 0; i < sideMenu.getChildCount(); i++) {
                if (AppTestSupport.visibleTexts(sideMenu.getChildAt(i)).contains(label)) {
                    row[0] = sideMenu.getChildAt(i);
                }
            }
            // The support and sign-out rows sit at the end of the menu
            sideMenu.scrollToPosition(sideMenu.getAdapter().getItemCount() - 1);
            return row[0] != null;
        });
        row[0].performClick();
    }

    /** The texts of the dialogs on screen. */
    private static List<String> dialogTexts() {
        List<String> texts = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // getShownDialogs also lists dialogs shown earlier and since dismissed, so isShowing
            // filters them out.
            if (dialog.isShowing()) {
                texts.addAll(AppTestSupport.visibleTexts(dialog.getWindow().getDecorView()));
            }
        }
        return texts;
    }
}
