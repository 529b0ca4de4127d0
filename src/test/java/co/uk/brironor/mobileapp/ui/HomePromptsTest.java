package co.uk.brironor.mobileapp.ui;

import static co.uk.brironor.mobileapp.ui.HomeNavigationTest.busy;
import static co.uk.brironor.mobileapp.ui.HomeNavigationTest.closeDialogs;
import static co.uk.brironor.mobileapp.ui.HomeNavigationTest.dialogTexts;
import static co.uk.brironor.mobileapp.ui.HomeNavigationTest.tapDialog;
import static co.uk.brironor.mobileapp.ui.HomeNavigationTest.top;
import static co.uk.brironor.mobileapp.ui.HomeNavigationTest.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import co.uk.brironor.mobileapp.AppTestSupport;
import co.uk.brironor.mobileapp.ui.campaign.CampaignFragment;
import co.uk.brironor.mobileapp.util.GameCacheStore;
import stubserver.CmsService;
import stubserver.StubServer;

/**
 * What follows a home fetch (the update, terms and CMS popup prompts), and the rate-the-app prompt.
 * The CMS changes are published on the stand-in as an editor would; each launch is the user opening the
 * app again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomePromptsTest {

    private static final String UPDATE = "APP UPDATE AVAILABLE";
    private static final String TERMS = "OUR TERMS HAVE CHANGED";

    private final CmsService cms = StubServer.start().cms();

    @After
    public void publishTheDataFileAgain() throws Exception {
        cms.reset();
    }

    /** Opens the app and waits until its home fetch has been answered. */
    private static Home open() throws Exception {
        Home home = (Home) AppTestSupport.launchApp().get();
        AppTestSupport.waitFor("the home fetch", () -> home.initialised && !busy());
        return home;
    }

    @Test
    public void aNewerBuildThenNewerTermsArePromptedOneAtATime() throws Exception {
        Home home = open();
        assertTrue(dialogTexts(home).isEmpty());
        // The first terms version seen is taken as agreed
        assertEquals(1f, GameCacheStore.getTermsVersion(home), 0f);

        cms.set("BuildNumber", "1103");
        cms.set("VersionNumber", "2.0");
        Home second = open();
        List<String> prompt = dialogTexts(second);
        assertTrue(prompt.toString(), prompt.contains(UPDATE) && prompt.contains("DOWNLOAD") && prompt.contains("CANCEL"));
        // The terms wait while the update prompt shows
        assertFalse(prompt.contains(TERMS));
        tapDialog(second, "CANCEL");

        cms.set("BuildNumber", "1102");
        Home third = open();
        prompt = dialogTexts(third);
        assertTrue(prompt.toString(), prompt.contains(TERMS) && prompt.contains("AGREE") && prompt.contains("VIEW"));
        tapDialog(third, "VIEW");
        assertEquals("https://www.retailer.example/terms", waitForStarted(third).getDataString());
        assertEquals(1f, GameCacheStore.getTermsVersion(third), 0f);

        Home fourth = open();
        assertTrue(dialogTexts(fourth).contains(TERMS));
        tapDialog(fourth, "AGREE");
        assertEquals(2f, GameCacheStore.getTermsVersion(fourth), 0f);
        assertTrue(dialogTexts(open()).isEmpty());
    }

    @Test
    public void aForcedUpdateCanOnlyBeDownloaded() throws Exception {
        cms.set("BuildNumber", "1103");
        cms.set("ForceUpgrade", "true");
        Home home = open();
        assertTrue(dialogTexts(home).contains(UPDATE));
        assertFalse(dialogTexts(home).contains("CANCEL"));

        closeDialogs(home);
        AppTestSupport.waitFor("the prompt again", () -> dialogTexts(home).contains(UPDATE));
        tapDialog(home, "DOWNLOAD");
        assertEquals("market://details?id=co.uk.brironor.mobileapp", waitForStarted(home).getDataString());
    }

    @Test
    public void aCmsPopupShowsOnceAndAtMostOneAMinute() throws Exception {
        cms.add(HomeNavigationTest.POPUPS);
        Home home = open();
        assertTrue(dialogTexts(home).contains("DOUBLE POINTS WEEKEND"));
        assertFalse(dialogTexts(home).contains("SEE THE SALE"));
        tapDialog(home, "FIND OUT MORE");
        assertEquals("https://www.retailer.example/double-points", waitForStarted(home).getDataString());

        // Within the minute neither shows: the first was read, the second waits
        Home second = open();
        assertTrue(dialogTexts(second).isEmpty());

        // A minute later the second, with its full-screen image, shows and leads to its campaign
        GameCacheStore.setLastCmsPopupTime(second, GameCacheStore.getLastCmsPopupTime(second) - 61000);
        Home third = open();
        assertEquals(List.of("SEE THE SALE"), dialogTexts(third));
        tapDialog(third, "SEE THE SALE");
        AppTestSupport.waitFor("the campaign", () -> top(third) instanceof CampaignFragment);

        GameCacheStore.setLastCmsPopupTime(third, GameCacheStore.getLastCmsPopupTime(third) - 61000);
        assertTrue(dialogTexts(open()).isEmpty());
    }

    @Test
    public void theRatePromptShowsOnceARuleIsMetUntilRatedOrDeclined() throws Exception {
        ActivityController<? extends Activity> controller = AppTestSupport.launchApp();
        Home home = (Home) controller.get();
        AppTestSupport.waitFor("the home fetch", () -> home.initialised && !busy());
        assertTrue(dialogTexts(home).isEmpty());

        // Two purchases meet a rule; the prompt shows on the next screen
        GameCacheStore.incrementBuyCount(home);
        GameCacheStore.incrementBuyCount(home);
        controller.pause().resume();
        List<String> prompt = dialogTexts(home);
        assertTrue(prompt.toString(), prompt.contains("RATE THIS APP") && prompt.contains("RATE")
                && prompt.contains("LATER") && prompt.contains("NO THANKS"));

        // Later starts the counts again
        tapDialog(home, "LATER");
        controller.pause().resume();
        assertTrue(dialogTexts(home).isEmpty());

        // A redeemed promotion meets another rule; rating opens the store and ends the prompts
        GameCacheStore.incrementPromoRedeemCount(home);
        controller.pause().resume();
        tapDialog(home, "RATE");
        assertEquals("market://details?id=co.uk.brironor.mobileapp", waitForStarted(home).getDataString());
        GameCacheStore.incrementPrizeWinCount(home);
        controller.pause().resume();
        assertTrue(dialogTexts(home).isEmpty());
    }
}
