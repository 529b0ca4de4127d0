/*
 * Robolectric tests that sign in against StubServer, open the wallet by tapping the home screen's
 * first row, and check what the wallet and the screens it leads to display. Each step after a
 * click goes through AppTestSupport.waitFor, because fragments and images appear asynchronously.
 * openWallet and fragmentView find fragments by tag and wait until they have a view. decode reads
 * QR codes and barcodes back out of ImageView bitmaps with ZXing. memberParts reaches the server's
 * member record by reflection so that one test can remove parts of it and put them back.
 */
package co.uk.brironor.mobileapp.ui.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import co.uk.brironor.mobileapp.AppTestSupport;
import co.uk.brironor.mobileapp.R;
import co.uk.brironor.mobileapp.model.airtime.AirTime;
import co.uk.brironor.mobileapp.service.CMSMethod;
import co.uk.brironor.mobileapp.ui.Home;
import co.uk.brironor.mobileapp.util.GameCacheStore;
import co.uk.brironor.mobileapp.util.Util;
import co.uk.brironor.mobileapp.util.error.GameError;
import stubserver.StubServer;

/**
 * Native graphics mode makes the bitmaps hold drawn pixels, which is what decode reads through
 * getPixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WalletFragmentTest {

    @Test
    public void bannerOpensTheWalletWithBalanceAndAQrCodeThatChangesOnTap() throws Exception {
        Home home = AppTestSupport.launchSignedIn().get();
        View wallet = openWallet(home, "Tap to show your Elite Card");

        List<String> texts = AppTestSupport.visibleTexts(wallet);
        assertTrue(texts.toString(), texts.containsAll(List.of("Sam Tester", "Balance £19.75*", "6350001234567",
                "ARENA TIME BALANCE 500 CREDITS (£5.00)")));
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.startsWith("300 CREDITS (£3.00) EXPIRE ON ")));

        // The reward card shows one of the stand-in's tokens; a tap uses it up and shows the next
        ImageView qr = wallet.findViewById(R.id.qrImage);
        // The cast in decode would throw until the image holds a BitmapDrawable, so the test waits
        // for that first.
        AppTestSupport.waitFor("the reward card", () -> qr.getDrawable() instanceof BitmapDrawable);
        String first = decode(qr);
        // The count is taken after the first card is drawn, so the single tap must remove exactly
        // one token, giving left - 1 below.
        int left = GameCacheStore.getRedemptionTokens(home).size();
        // Sixteen characters, each a digit or an uppercase letter A to F.
        assertTrue(first.matches("[0-9A-F]{16}"));
        qr.performClick();
        AppTestSupport.waitFor("the next reward card", () -> qr.getDrawable() instanceof BitmapDrawable && !first.equals(decode(qr)));
        String second = decode(qr);
        List<String> tokens = GameCacheStore.getRedemptionTokens(home);
        assertEquals(left - 1, tokens.size());
        // Neither the used token nor the newly shown one may still be cached, so a token must
        // leave the cache once it is shown.
        assertFalse(tokens.contains(first) || tokens.contains(second));

        wallet.findViewById(R.id.btnManageFunds).performClick();
        // Manage funds opens an outside browser whose intent data ends with this path.
        assertTrue(AppTestSupport.waitForBrowser(home).getDataString().endsWith("/web/managefunds"));
    }

    @Test
    public void arenaTimeListsTheCreditsAndARowShowsItsDebits() throws Exception {
        Home home = AppTestSupport.launchSignedIn().get();
        openWallet(home, "Tap to show your Elite Card").findViewById(R.id.btnAirTime).performClick();

        View overview = fragmentView(home, "AirTimeOverviewFragment");
        ListView credits = overview.findViewById(R.id.lstTransactions);
        // Three rows must be laid out before the texts are read and a row is clicked.
        AppTestSupport.waitFor("the credits", () -> credits.getChildCount() == 3);
        List<String> texts = AppTestSupport.visibleTexts(overview);
        assertTrue(texts.toString(), texts.containsAll(List.of("500 Credits (£5.00)", "Arena Time top-up", "Arena Time bonus")));

        overview.findViewById(R.id.btnViewAirTime).performClick();
        assertTrue(AppTestSupport.waitForBrowser(home).getDataString().endsWith("/web/airtime"));

        // Clicks the second row (position 1) with its item id, driving the list's item listener as
        // a user tap would.
        credits.performItemClick(credits.getChildAt(1), 1, credits.getItemIdAtPosition(1));
        View breakdown = fragmentView(home, "AirTimeBreakdownFragment");
        ListView debits = breakdown.findViewById(R.id.lstDebits);
        AppTestSupport.waitFor("the debits", () -> debits.getChildCount() == 3);
        texts = AppTestSupport.visibleTexts(breakdown);
        // visibleTexts returns each TextView's whole text, so the credited line keeps its embedded
        // newline.
        assertTrue(texts.toString(), texts.containsAll(List.of("Credited:\n500 credits", "Racing pod: 120 credits", "VR arena: 80 credits")));
    }

    @Test
    public void subscriberCardShowsTheTierBenefitsAndTheDiscountBarcode() throws Exception {
        Home home = AppTestSupport.launchSignedIn().get();
        TextView membership = openWallet(home, "Tap to show your Elite Card").findViewById(R.id.btnSubscriber);
        // With a subscription the button reads MEMBERSHIP; the member without one sees JOIN ELITE
        // instead.
        assertEquals("MEMBERSHIP", membership.getText().toString());
        membership.performClick();

        View card = fragmentView(home, "SubscriberFragment");
        List<String> texts = AppTestSupport.visibleTexts(card);
        assertTrue(texts.toString(), texts.containsAll(List.of("Elite Gold", "Our best membership", "Your benefits",
                "10% off pre-owned games", "Double points on trade-ins", "2001234567893")));
        ImageView barcode = card.findViewById(R.id.imgBarcode);
        AppTestSupport.waitFor("the barcode", () -> barcode.getDrawable() instanceof BitmapDrawable);
        // The barcode must decode to the same number the card shows as text.
        assertEquals("2001234567893", decode(barcode));
    }

    @Test
    public void memberWithoutArenaTimeOrSubscriptionGetsTheErrorAndTheMembershipOffer() throws Exception {
        Map<String, Object> parts = memberParts();
        // A copy taken before the removals, so the original entries can be restored.
        Map<String, Object> saved = new HashMap<>(parts);
        parts.remove("Airtime");
        parts.remove("Subscription");
        try {
            Home home = AppTestSupport.launchSignedIn().get();
            View wallet = openWallet(home, "Tap to show your Reward Card");
            // With no arena time the wallet shows a zero balance, and the banner text differs from
            // the other tests.
            assertTrue(AppTestSupport.visibleTexts(wallet).contains("ARENA TIME BALANCE 0 CREDITS (£0.00)"));

            // Reused for both taps; it passes only while the latest dialog is showing and contains
            // the no-airtime message.
            BooleanSupplier noArenaTime = () -> {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing() && AppTestSupport.visibleTexts(dialog.getWindow().getDecorView())
                        .contains(GameError.ERR_SERVICE_NO_AIRTIME.getMessage());
            };
            wallet.findViewById(R.id.btnAirTime).performClick();
            AppTestSupport.waitFor("the error", noArenaTime);
            // Dismissing means the second wait cannot pass on this same dialog still showing.
            ShadowDialog.getLatestDialog().dismiss();
            // Arena time bought since: its credits come, but the balance shown (and kept) has none
            parts.putAll(saved);
            wallet.findViewById(R.id.btnAirTime).performClick();
            AppTestSupport.waitFor("the error again", noArenaTime);
            ShadowDialog.getLatestDialog().dismiss();

            TextView membership = wallet.findViewById(R.id.btnSubscriber);
            assertEquals("JOIN ELITE", membership.getText().toString());
            membership.performClick();
            assertEquals("https://www.retailer.example/membership", AppTestSupport.waitForBrowser(home).getDataString());
        } finally {
            // Restores the removed entries into the same map even when an assertion fails.
            parts.putAll(saved);
        }
    }

    @Test
    public void notesInTheCachedHomeDocumentLeaveTheTierBenefitsShowing() throws Exception {
        Home home = AppTestSupport.launchSignedIn().get();
        // An editor's comment among the schemes and among the benefits of the cached home document
        String homeScreen = CMSMethod.GET_HOME_SCREEN.toString();
        // Puts XML comments right after the opening tags and caches the result under the same key,
        // so the comments become the first children the wallet meets when it reads the document.
        GameCacheStore.cacheCmsResult(home, homeScreen, GameCacheStore.getCachedCmsRawResult(home, homeScreen)
                .replace("<Subscriptions>", "<Subscriptions><!-- schemes -->").replace("<Benefits>", "<Benefits><!-- benefits -->"));
        TextView membership = openWallet(home, "Tap to show your Elite Card").findViewById(R.id.btnSubscriber);
        assertEquals("MEMBERSHIP", membership.getText().toString());
        membership.performClick();
        List<String> texts = AppTestSupport.visibleTexts(fragmentView(home, "SubscriberFragment"));
        assertTrue(texts.toString(), texts.containsAll(List.of("Elite Gold", "10% off pre-owned games", "Double points on trade-ins")));
    }

    @Test
    public void arenaTimeWithNoCreditsHasNothingToExpire() throws Exception {
        // Built straight from an XML element, without the server: zero balance, zero tokens and
        // zero tokens to expire.
        AirTime empty = new AirTime(Util.getDocument("<Airtime>\n    <Balance>0.00</Balance>\n    <Tokens>0</Tokens>\n"
                + "    <TokensToExpire>0</TokensToExpire>\n</Airtime>").getDocumentElement());
        // A delta of 0 means the amount to expire must be exactly zero.
        assertEquals(0f, empty.getBalanceToExpire(), 0f);
    }

    /** Taps the member banner on the home screen and returns the wallet once it shows the balance. */
    static View openWallet(Home home, String bannerText) throws InterruptedException {
        RecyclerView rows = home.findViewById(R.id.rowRecycler);
        // Waits until the banner text is shown; the tap then goes to child 0, so the banner must
        // be the first row.
        AppTestSupport.waitFor("the member banner", () -> AppTestSupport.visibleTexts(rows).contains(bannerText));
        rows.getChildAt(0).performClick();
        View wallet = fragmentView(home, "WalletFragment");
        // A non-empty balance label is the sign that the wallet's data has loaded.
        AppTestSupport.waitFor("the balance", () -> ((TextView) wallet.findViewById(R.id.lblBalance)).length() > 0);
        return wallet;
    }

    private static View fragmentView(Home home, String tag) throws InterruptedException {
        // Both checks are needed: a fragment can be found by its tag before its view is created.
        AppTestSupport.waitFor(tag, () -> home.getSupportFragmentManager().findFragmentByTag(tag) != null
                && home.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return home.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** The text of the QR code or barcode the image shows, or null. */
    private static String decode(ImageView image) {
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // One ARGB int per pixel; the row stride passed to getPixels equals the width, so rows are
        // packed with no gaps.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        try {
            // MultiFormatReader tries several formats, so the same helper reads both the QR code
            // and the numeric barcode.
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        } catch (Exception ex) {
            // Any failure, such as no code found in the image, gives null instead of an exception.
            return null;
        }
    }

    /** The stand-in's in-memory record parts (Airtime, Subscription) of the test member, changed in place. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> memberParts() throws Exception {
        // member is a private method of StubServer, so it is looked up by reflection and called
        // with the card number the wallet shows.
        Method member = StubServer.class.getDeclaredMethod("member", String.class);
        member.setAccessible(true);
        Object account = member.invoke(StubServer.start(), "6350001234567");
        // parts is read from the runtime class of the returned account, and that live map is
        // returned, so changes to it reach the server's record.
        Field parts = account.getClass().getDeclaredField("parts");
        parts.setAccessible(true);
        return (Map<String, Object>) parts.get(account);
    }
}
