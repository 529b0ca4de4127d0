/*
 * Launches the app and reads the home row list and side menu by their visible texts. A fresh
 * launch must leave an anonymous reward number and the banner above the CMS rows. A launch from a
 * cached home document that has an XML comment among a row's items must still show the rows. Each
 * check first waits on visible text rather than on a fixed delay.
 */
package co.uk.brironor.mobileapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import co.uk.brironor.mobileapp.AppTestSupport;
import co.uk.brironor.mobileapp.R;
import co.uk.brironor.mobileapp.service.CMSMethod;
import co.uk.brironor.mobileapp.util.GameCacheStore;
import co.uk.brironor.mobileapp.util.Util;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTest {

    @Test
    public void launchRegistersTheDeviceAndShowsTheServedHomeScreen() throws Exception {
        Home home = (Home) AppTestSupport.launchApp().get();
        RecyclerView rows = home.findViewById(R.id.rowRecycler);
        AppTestSupport.waitFor("the home rows", () -> AppTestSupport.visibleTexts(rows).contains("FEATURED"));

        // The stand-in registered an anonymous device
        assertTrue(home.initialised);
        // The number must be A plus exactly twelve digits, for example A123456789012; an empty or
        // shorter value fails.
        assertTrue(GameCacheStore.getRewardNumber(home).matches("A\\d{12}"));
        assertTrue(GameCacheStore.isUserAnon(home));

        // The anonymous banner sits above the rows that the CMS serves
        List<String> texts = AppTestSupport.visibleTexts(rows);
        assertEquals("Join the Rewards club", texts.get(0));
        // indexOf gives -1 for a missing text, so this order check relies on FEATURED being
        // present, which the wait above ensured.
        assertTrue(texts.indexOf("SIGN IN OR JOIN") < texts.indexOf("FEATURED"));
        assertTrue(texts.contains("Shop"));

        // The side menu is filled from the same document
        ((DrawerLayout) home.findViewById(R.id.drawerLayout)).openDrawer(GravityCompat.START, false);
        RecyclerView sideMenu = home.findViewById(R.id.sideMenu);
        // The drawer was opened without animation, so its list can be read by this wait straight
        // away.
        AppTestSupport.waitFor("the side menu", () -> AppTestSupport.visibleTexts(sideMenu).contains("Trade in"));
    }

    @Test
    public void aNoteAmongTheCachedCellsLeavesTheHomeScreenShowing() throws Exception {
        // The home document kept from the last visit has an editor's comment among a row's cells
        GameCacheStore.cacheCmsResult(RuntimeEnvironment.getApplication(), CMSMethod.GET_HOME_SCREEN.toString(),
                new String(Files.readAllBytes(Paths.get("stubs/server/data/cms/gethomescreen.xml")), StandardCharsets.UTF_8)
                        .replace("<Items>", "<Items><!-- cells -->"));
        // The cached document is written before the launch, so it is already in place when the app
        // starts.
        Home home = (Home) AppTestSupport.launchApp().get();
        RecyclerView rows = home.findViewById(R.id.rowRecycler);
        AppTestSupport.waitFor("the home rows", () -> AppTestSupport.visibleTexts(rows).containsAll(List.of("FEATURED", "Shop")));
    }
}
