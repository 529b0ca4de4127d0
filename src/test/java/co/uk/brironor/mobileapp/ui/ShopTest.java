/*
 * Drives the shop, the pre-order chart and the coming soon list, each reached by launching the app
 * and tapping a home cell through openFromHome. The chart runs in a modal that the tests build
 * themselves: openPreOrders takes the intent Home asked to start from the shadow's queue and hands
 * it to FragmentModalActivity. The private tap finds a view by its text and climbs to a clickable
 * ancestor, or to a row of an AbsListView, which it clicks as an item. pick selects a spinner
 * entry by its label, and the last test parses category and game XML straight into model objects.
 */
package co.uk.brironor.mobileapp.ui;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import co.uk.brironor.mobileapp.AppTestSupport;
import co.uk.brironor.mobileapp.R;
import co.uk.brironor.mobileapp.model.BuyGamesCategory;
import co.uk.brironor.mobileapp.model.campaign.game.Platform;
import co.uk.brironor.mobileapp.model.comingsoon.ComingSoonGame;
import co.uk.brironor.mobileapp.service.CMSMethod;
import co.uk.brironor.mobileapp.ui.custom.FragmentModalActivity;
import co.uk.brironor.mobileapp.util.GameCacheStore;
import co.uk.brironor.mobileapp.util.Util;

/**
 * The shop, its charts and coming soon, each opened from a home cell. A tall xxhdpi screen shows
 * whole lists and tells dp from px.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1400dp-xxhdpi")
public class ShopTest {

    @Test
    public void shopShowsItsTilesAndOpensTheDigitalCreditChart() throws Exception {
        Home home = openFromHome("Shop");
        View shop = home.findViewById(R.id.fragmentContainer);
        AppTestSupport.waitFor("the shop", () -> AppTestSupport.visibleTexts(shop).contains("VIEW MORE ONLINE"));
        // assertEquals on lists compares order as well as content, so a tile that is moved or
        // added fails here.
        assertEquals(asList("DIGITAL CREDIT", "PLAYSTATION", "XBOX", "NINTENDO", "STEAM", "ALL DIGITAL CREDIT", "VIEW MORE ONLINE"),
                AppTestSupport.visibleTexts(shop));

        // The advert keeps 16dp from each side
        LinearLayout.LayoutParams advert = (LinearLayout.LayoutParams) home.findViewById(R.id.imgAdvert).getLayoutParams();
        // At xxhdpi one dp is three pixels, so 16dp comes out as 48 px in the layout params.
        assertEquals(48, advert.leftMargin);
        assertEquals(48, advert.rightMargin);

        // Each tap is checked before the next one is made, so each URL is matched to its own tap.
        tap(shop, "XBOX");
        assertEquals("https://www.retailer.example/digital/xbox", AppTestSupport.waitForBrowser(home).getDataString());
        tap(shop, "VIEW MORE ONLINE");
        assertEquals("https://www.retailer.example/shop", AppTestSupport.waitForBrowser(home).getDataString());

        // The digital credit button opens its chart, ranked, for the first platform
        tap(shop, "ALL DIGITAL CREDIT");
        // The chart is shown in the same fragment container, so shop, which is that container
        // view, now lists the chart's texts.
        AppTestSupport.waitFor("the chart", () -> AppTestSupport.visibleTexts(shop).contains("All digital codes"));
        String code = "Wallet top-up, code sent by email";
        // Each ranked entry adds three texts: its rank, its title and the code line, for example
        // 1, PlayStation Store £20, code; the ranks run from 1 to 3.
        assertEquals(asList("DIGITAL CREDIT", "PlayStation", "1", "PlayStation Store £20", code, "2", "PlayStation Store £10", code,
                "3", "PlayStation Store £50", code, "All digital codes"), AppTestSupport.visibleTexts(shop));
        tap(shop, "PlayStation Store £10");
        assertEquals("https://www.retailer.example/digital/psn-10", AppTestSupport.waitForBrowser(home).getDataString());
    }

    @Test
    public void aCategorySwitchesPlatformAndPreOrdersAGame() throws Exception {
        // The modal opens on the first platform, PS5, with games grouped under release month
        // headings and the undated game under TBC.
        Activity modal = openPreOrders();
        View games = modal.findViewById(R.id.lstGames);
        assertEquals(asList("PRE-ORDERS", "PS5", "March 2027", "Starfall Odyssey", "Explore a galaxy in ruins",
                "Neon Drift Racing", "Street racing after dark", "May 2027", "Kingdoms of Ash", "Rebuild a fallen realm",
                "TBC", "Project Halcyon", "Release date to be announced", "All pre-orders"), AppTestSupport.visibleTexts(games));

        pick(modal, "Xbox Series X");
        // The disappearance of Neon Drift Racing marks the reload for the new platform; only then
        // is the full list compared.
        AppTestSupport.waitFor("the Xbox games", () -> !AppTestSupport.visibleTexts(games).contains("Neon Drift Racing"));
        assertEquals(asList("PRE-ORDERS", "Xbox Series X", "March 2027", "Starfall Odyssey", "Explore a galaxy in ruins",
                "May 2027", "Kingdoms of Ash", "Rebuild a fallen realm", "All pre-orders"), AppTestSupport.visibleTexts(games));

        tap(games, "Kingdoms of Ash");
        assertEquals("https://www.retailer.example/preorder/kingdoms-of-ash-xbox-series-x",
                AppTestSupport.waitForBrowser(modal).getDataString());
        // The pre-order link counts as a purchase, so the buy count reads one after the tap.
        assertEquals(1, GameCacheStore.getBuyCount(modal));
    }

    @Test
    public void aPlatformWithNoGamesShowsItsErrorAndTheChoiceGoesBack() throws Exception {
        Activity modal = openPreOrders();
        View games = modal.findViewById(R.id.lstGames);
        // The list from before the pick is kept so it can be compared after the failed switch.
        List<String> shown = AppTestSupport.visibleTexts(games);

        pick(modal, "PC");
        // The alert is looked for among every showing dialog, not only the modal's, and the
        // message must match exactly, double space included.
        AppTestSupport.waitFor("the error", () -> alertShows("This platform is unavailable.  Please try again later"));
        AppTestSupport.waitFor("the layout", () -> !AppTestSupport.visibleTexts(games).isEmpty());
        // Once the error shows, the spinner is back on PS5 and the list equals the one read before
        // the pick.
        assertEquals("PS5", ((Spinner) modal.findViewById(R.id.spnPlatforms)).getSelectedItem());
        assertEquals(shown, AppTestSupport.visibleTexts(games));
    }

    @Test
    public void comingSoonFiltersByPlatformRatingAndTitleAndSorts() throws Exception {
        Home home = openFromHome("Coming soon");
        // The recycler is looked up only after it exists, because the coming soon screen is added
        // after the tap.
        AppTestSupport.waitFor("coming soon", () -> home.findViewById(R.id.recyclerView) != null);
        RecyclerView list = home.findViewById(R.id.recyclerView);
        // Project Halcyon has no release date yet, so it is left out
        AppTestSupport.waitFor("the games", () -> titles(list).equals(asList("Starfall Odyssey", "Pocket Critters Island",
                "Kingdoms of Ash", "Neon Drift Racing", "Tiny Tactics", "Shadow Protocol")));

        // PlayStation takes in PS5 games
        home.findViewById(R.id.btnFilter).performClick();
        home.findViewById(R.id.btnPS4).performClick();
        AppTestSupport.waitFor("the PlayStation games", () -> titles(list).equals(asList("Starfall Odyssey", "Kingdoms of Ash", "Neon Drift Racing")));
        home.findViewById(R.id.btnPegi18).performClick();
        // The filters combine, so PEGI 18 narrows the three PlayStation games to one.
        AppTestSupport.waitFor("PEGI 18 on PlayStation", () -> titles(list).equals(asList("Kingdoms of Ash")));

        // Clicking both buttons again clears the two filters before the search is tried on its
        // own.
        home.findViewById(R.id.btnPS4).performClick();
        home.findViewById(R.id.btnPegi18).performClick();
        ((TextView) home.findViewById(R.id.txtSearch)).setText("sh");
        AppTestSupport.waitFor("the search", () -> titles(list).equals(asList("Shadow Protocol")));

        ((TextView) home.findViewById(R.id.txtSearch)).setText("");
        ((Spinner) home.findViewById(R.id.spnSortBy)).setSelection(2);
        // Sort choice 2 gives titles A to Z and choice 1 gives release order, earliest first, as
        // the expected lists show; the search was cleared first so all six games are sorted.
        AppTestSupport.waitFor("the titles in order", () -> titles(list).equals(asList("Kingdoms of Ash", "Neon Drift Racing",
                "Pocket Critters Island", "Shadow Protocol", "Starfall Odyssey", "Tiny Tactics")));
        ((Spinner) home.findViewById(R.id.spnSortBy)).setSelection(1);
        AppTestSupport.waitFor("the months in order", () -> titles(list).equals(asList("Tiny Tactics", "Starfall Odyssey",
                "Neon Drift Racing", "Pocket Critters Island", "Kingdoms of Ash", "Shadow Protocol")));

        // A tap opens the game's campaign through Home; its carousel item opens the game page
        tap(list, "Tiny Tactics");
        // The carousel is looked up inside the condition because it is null until the campaign
        // arrives.
        AppTestSupport.waitFor("the campaign", () -> home.findViewById(R.id.carouselSingleItem) != null
                && AppTestSupport.visibleTexts(home.findViewById(R.id.carouselSingleItem)).contains("Tiny Tactics"));
        tap(home.findViewById(R.id.carouselSingleItem), "Tiny Tactics");
        View screen = home.getWindow().getDecorView();
        // The price is the sign that the game page has loaded; the full list then checks every
        // text on the window, in order.
        AppTestSupport.waitFor("the game page", () -> AppTestSupport.visibleTexts(screen).contains("£34.99"));
        assertEquals(asList("Tiny Tactics", "£34.99", "Nintendo 3DS", "Nintendo Switch", "COMING SOON Set reminder",
                "Coming soon 19/02/2027", "Turn-based battles in a pocket-sized world."), AppTestSupport.visibleTexts(screen));
    }

    @Test
    public void aNoteInTheFeedIsNeitherATilePlatformNorGame() throws Exception {
        // An editor's comment sits among the shop's tiles kept from the last visit
        GameCacheStore.cacheCmsResult(RuntimeEnvironment.getApplication(), CMSMethod.GET_SHOP_SCREEN.toString(),
                new String(Files.readAllBytes(Paths.get("stubs/server/data/cms/getshopscreen.xml")), StandardCharsets.UTF_8)
                        .replace("<DigitalCreditItems>", "<DigitalCreditItems><!-- tiles -->"));
        // The cached shop document is written before the launch that happens inside openFromHome.
        View shop = openFromHome("Shop").findViewById(R.id.fragmentContainer);
        AppTestSupport.waitFor("the shop", () -> AppTestSupport.visibleTexts(shop).containsAll(asList("PLAYSTATION", "STEAM")));

        // and among the entries of a chart and of a coming soon game
        BuyGamesCategory chart = new BuyGamesCategory(Util.getDocument("<Category>\n"
                + "    <Id>1001</Id>\n"
                + "    <Platforms>\n        <!-- consoles first -->\n        <Platform>PlayStation</Platform>\n    </Platforms>\n"
                + "    <Games>\n        <!-- best sellers -->\n        <Game><Id>1101</Id><MainTitle>PlayStation Store £20</MainTitle></Game>\n    </Games>\n"
                + "</Category>").getDocumentElement());
        // The comment nodes in Platforms and Games are skipped, so exactly one platform and one
        // game are read.
        assertEquals(asList("PlayStation"), chart.getPlatforms());
        assertEquals("PlayStation Store £20", chart.getGames().get(0).getTitle());

        ComingSoonGame game = new ComingSoonGame(Util.getDocument("<Game>\n"
                + "    <PegiRating>PEGI_7</PegiRating>\n"
                + "    <Title>Tiny Tactics</Title>\n"
                + "    <Platforms>\n        <Platform>Nintendo3DS</Platform>\n        <!-- more to come -->\n    </Platforms>\n"
                + "</Game>").getDocumentElement());
        // Nintendo3DS becomes the enum constant of that name, and the comment after it adds no
        // entry.
        assertEquals(asList(Platform.Nintendo3DS), game.getPlatforms());
    }

    /** Launches the app and taps the home cell with this label once the device is registered. */
    private static Home openFromHome(String cell) throws Exception {
        Home home = (Home) AppTestSupport.launchApp().get();
        RecyclerView rows = home.findViewById(R.id.rowRecycler);
        // The cell is tapped only when initialised is set as well as its text showing.
        AppTestSupport.waitFor("the home cells", () -> home.initialised && AppTestSupport.visibleTexts(rows).contains(cell));
        tap(rows, cell);
        return home;
    }

    /** Opens the shop, taps its advert and starts the modal that Home asks for with the pre-order chart. */
    private static Activity openPreOrders() throws Exception {
        Home home = openFromHome("Shop");
        View shop = home.findViewById(R.id.fragmentContainer);
        AppTestSupport.waitFor("the shop", () -> AppTestSupport.visibleTexts(shop).contains("ALL DIGITAL CREDIT"));
        home.findViewById(R.id.imgAdvert).performClick();

        Intent[] started = new Intent[1];
        // Each poll takes one intent off the shadow's queue; any intent without the chart-category
        // extra is dropped, and the first one with it is kept.
        AppTestSupport.waitFor("the chart", () -> {
            Intent next = shadowOf(home).getNextStartedActivity();
            if (next != null && next.hasExtra(FragmentModalActivity.ARG_CHART_CATEGORY)) {
                started[0] = next;
            }
            return started[0] != null;
        });
        // setup takes the activity through create, start and resume, so its list is laid out for
        // the wait below.
        Activity modal = Robolectric.buildActivity(FragmentModalActivity.class, started[0]).setup().get();
        // TBC is awaited because it comes near the end of the pre-order list.
        AppTestSupport.waitFor("the pre-orders", () -> AppTestSupport.visibleTexts(modal.findViewById(R.id.lstGames)).contains("TBC"));
        return modal;
    }

    /** Picks the platform in the category's spinner, as its drop-down does. */
    private static void pick(Activity activity, String platform) {
        Spinner spinner = activity.findViewById(R.id.spnPlatforms);
        // There is no break, so with a repeated label the last match is selected; no match leaves
        // the spinner as it was.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (platform.equals(spinner.getItemAtPosition(i).toString())) {
                spinner.setSelection(i);
            }
        }
    }

    /** Taps the visible text: on its row of a list, else on the nearest view holding it that takes clicks. */
    private static void tap(View root, String text) {
        View view = AppTestSupport.findText(root, text);
        // A missing text fails here with its name, rather than later on a null view.
        assertNotNull("No " + text + " on screen", view);
        // The climb stops at a view with a click listener or at a direct row of an AbsListView,
        // whose rows take item clicks instead.
        while (!view.hasOnClickListeners() && !(view.getParent() instanceof AbsListView)) {
            view = (View) view.getParent();
        }
        if (view.hasOnClickListeners()) {
            view.performClick();
        } else {
            // The position and id come from the list as a real item tap would pass them, so the
            // item click listener sees the same values.
            AbsListView list = (AbsListView) view.getParent();
            int position = list.getPositionForView(view);
            list.performItemClick(view, position, list.getItemIdAtPosition(position));
        }
    }

    private static boolean alertShows(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Any showing dialog counts, whichever activity owns it.
            if (dialog.isShowing() && AppTestSupport.visibleTexts(dialog.getWindow().getDecorView()).contains(message)) {
                return true;
            }
        }
        return false;
    }

    /** The titles of the coming soon rows on screen, top to bottom. */
    private static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        // Only attached children are read, so rows scrolled off screen are missing; children
        // without lblTitle are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.lblTitle);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }
}
