/*
 * Exercises the trade-in flows under Robolectric: the menu's totals and banner, barcode and
 * keyword lookups, camera scanning, saved trade-ins and the top trade-ins list. Each test launches
 * Home and waits for device registration. It then opens the trade-in screens either inside Home or
 * in a FragmentModalActivity built from Home's next started intent. State is shared through the
 * service's basket for this install, filled by addToBasket, and through the local table that
 * GameDataProvider reads and savedSkus checks. The helpers poll with waitFor, scroll RecyclerView
 * rows into view before reading them, and spot the progress HUD as a ProgressBar inside a showing
 * dialog.
 */
package co.uk.brironor.mobileapp.ui.scan.tradein;

import static co.uk.brironor.mobileapp.AppTestSupport.launchApp;
import static co.uk.brironor.mobileapp.AppTestSupport.visibleTexts;
import static co.uk.brironor.mobileapp.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import co.uk.brironor.mobileapp.AppTestSupport;
import co.uk.brironor.mobileapp.R;
import co.uk.brironor.mobileapp.database.GameDataProvider;
import co.uk.brironor.mobileapp.model.Screen;
import co.uk.brironor.mobileapp.model.TradeInItem;
import co.uk.brironor.mobileapp.service.ServiceListener;
import co.uk.brironor.mobileapp.service.ServiceProvider;
import co.uk.brironor.mobileapp.service.ServiceResponse;
import co.uk.brironor.mobileapp.ui.Home;
import co.uk.brironor.mobileapp.ui.custom.FragmentModalActivity;
import co.uk.brironor.mobileapp.ui.custom.asyncimage.AsyncImage;
import co.uk.brironor.mobileapp.ui.scan.tradein.toptradeins.TopTradeInsFragment;
import co.uk.brironor.mobileapp.util.GameCacheStore;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TradeInTest {

    @Test
    public void menuShowsTheBannerAndTheTotalsOfTheTradeInsSyncedOncePerDay() throws Exception {
        Home home = launchHome();
        // Puts one item in the service's basket before the menu opens, so the first sync reports 1
        // ITEMS.
        addToBasket(home, "TI100006");

        ActivityController<FragmentModalActivity> controller = openModal(home, "Trade in");
        TextView totals = controller.get().findViewById(R.id.lblSavedTradeIns);
        // The wait checks only the first line. The full text then checks the points, trade-in
        // value and cash of that one item.
        waitFor("the synced trade-in", () -> totals.getText().toString().startsWith("1 ITEMS"));
        assertEquals("1 ITEMS\nTRADE-IN (250 PTS) £25.00\nCASH £20.00", totals.getText().toString());

        // The CMS banner in the height that suits this screen
        AsyncImage banner = controller.get().findViewById(R.id.imgBanner);
        // The banner URL ends with the small image, the height chosen for this screen.
        assertTrue(banner.getImageUrl().endsWith("/images/tradein_banner_small.png"));
        // AsyncImage keeps its ImageView as its first child, and that view's drawable is set once
        // the download arrives.
        waitFor("the banner image", () -> ((ImageView) banner.getChildAt(0)).getDrawable() != null);
        // A load given a listener tells it when the image is shown
        boolean[] loaded = new boolean[1];
        // Loads the same URL again with a callback. The boolean array lets the lambda record that
        // it was called.
        banner.loadImage(banner.getImageUrl(), () -> loaded[0] = true);
        waitFor("the listener", () -> loaded[0]);

        // Within the day the basket is not asked for again
        addToBasket(home, "TI100004");
        controller.pause().resume();
        // Sleeping and then idling the main looper gives any background fetch time to post its
        // result. The unchanged 1 ITEMS then means no sync ran, not that one is still pending.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(totals.getText().toString().startsWith("1 ITEMS"));
        // A day later: the last sync is more than 24 hours old
        long lastSync = GameCacheStore.getLastTradeInRefresh(home);
        // Moves the stored last-sync time back by one day and one minute, 86460000 ms, so on the
        // next resume its age is past the 24-hour limit.
        GameCacheStore.storeSharedPref(home, GameCacheStore.LAST_TRADE_IN_REFRESH, lastSync - Duration.ofDays(1).plusMinutes(1).toMillis());
        controller.pause().resume();
        // The resumed menu now syncs and counts both basket items.
        waitFor("the next day's sync", () -> totals.getText().toString().startsWith("2 ITEMS"));
    }

    @Test
    public void openingTheMenuOfflineLeavesNoSpinner() throws Exception {
        Home home = launchHome();
        // Clearing the active network means the menu opens with no connection.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        openModal(home, "Trade in");
        // The assertion runs straight after opening, so any HUD the offline attempt showed must
        // already be gone.
        assertFalse(hudShowing());
    }

    @Test
    public void typedBarcodeOpensItsDetailAndKeywordsTheList() throws Exception {
        FragmentModalActivity modal = openModal(launchHome(), "Trade in").get();
        // layEnterBarcode opens the typed search screen on top of the menu.
        modal.findViewById(R.id.layEnterBarcode).performClick();
        EnterBarcodeFragment search = waitForTop(modal, EnterBarcodeFragment.class);

        ((EditText) search.getView().findViewById(R.id.txtBarcode)).setText("5012345000060");
        // A value in txtBarcode is looked up directly and opens that single result's detail.
        search.getView().findViewById(R.id.btnSearch).performClick();
        TradeInResultDetailFragment detail = waitForTop(modal, TradeInResultDetailFragment.class);
        assertTrue(visibleTexts(detail.getView()).containsAll(Arrays.asList("Dungeon Quest", "Switch", "5012345000060", "Cash: £20.00")));

        // Back returns to the search screen, whose views are kept, so the same search reference
        // still works below.
        modal.onBackPressed();
        waitForTop(modal, EnterBarcodeFragment.class);
        ((EditText) search.getView().findViewById(R.id.txtKeyword)).setText("pitch MASTERS");
        search.getView().findViewById(R.id.btnSearch).performClick();
        TradeInResultsFragment results = waitForTop(modal, TradeInResultsFragment.class);
        ListView list = results.getView().findViewById(R.id.lstResults);
        // Waits for exactly four row views, three of which show the matching title.
        waitFor("the result rows", () -> list.getChildCount() == 4);
        List<String> texts = visibleTexts(list);
        assertEquals(3, texts.stream().filter("Pitch Masters 24"::equals).count());

        // A result opens its detail
        list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
        detail = waitForTop(modal, TradeInResultDetailFragment.class);
        assertTrue(visibleTexts(detail.getView()).contains("5012345000022"));
    }

    @Test
    public void emptySearchNoResultAndTheAnonymousDailyLimit() throws Exception {
        Home home = launchHome();
        // "Scan it" opens the trade-in menu inside Home, which answers the limit with its sign-up alert
        tapCell(home, "Scan it");
        waitForTop(home, TradeInMenuFragment.class).getView().findViewById(R.id.layEnterBarcode).performClick();
        EnterBarcodeFragment search = waitForTop(home, EnterBarcodeFragment.class);
        Button btnSearch = search.getView().findViewById(R.id.btnSearch);
        EditText txtKeyword = search.getView().findViewById(R.id.txtKeyword);

        // A keyword of spaces counts as empty and raises the NO BARCODE ENTERED alert.
        txtKeyword.setText("   ");
        btnSearch.performClick();
        assertTrue(dialogTexts().contains("NO BARCODE ENTERED"));
        ShadowDialog.getLatestDialog().dismiss();

        // Three free lookups a day: the third leaves none, so the alert replaces its results
        for (int lookup = 1; lookup <= 3; lookup++) {
            txtKeyword.setText("unicorn");
            btnSearch.performClick();
            // Lookups 1 and 2 expect NO RESULTS, and lookup 3 expects the TRADE IN alert.
            String expected = lookup < 3 ? "NO RESULTS" : "TRADE IN";
            waitFor("the reply to lookup " + lookup, () -> dialogTexts().contains(expected));
            // Dismissing each reply stops dialogTexts from seeing it again on the next pass.
            ShadowDialog.getLatestDialog().dismiss();
        }
        txtKeyword.setText("dungeon");
        btnSearch.performClick();
        // A fourth search, even for a title that exists, gets the limit alert.
        waitFor("the limit alert", () -> dialogTexts().contains("TRADE IN"));
        // The search screen stays on show behind the alert.
        assertTrue(search.isVisible());
    }

    @Test
    public void scannedBarcodeFromTheCameraOpensItsValue() throws Exception {
        Home home = launchHome();
        ActivityController<FragmentModalActivity> controller = openModal(home, "Trade in");
        FragmentModalActivity modal = controller.get();
        View scan = modal.findViewById(R.id.layScanBarcode);

        // Without the camera permission the tap only asks for it
        scan.performClick();
        // Robolectric records the permission request. Without a grant the tap must not open the
        // scanner.
        assertTrue(Arrays.asList(shadowOf(modal).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.CAMERA));
        shadowOf(Looper.getMainLooper()).idle();
        // Once the looper has run, the menu is still the top visible fragment.
        assertTrue(top(modal) instanceof TradeInMenuFragment);

        // Granting at application level makes the next permission check pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        scan.performClick();
        BarcodeScannerFragment scanner = waitForTop(modal, BarcodeScannerFragment.class);
        // The scanner's private camera field is read by reflection, so preview frames can be
        // pushed through Robolectric's camera shadow.
        Field cameraField = BarcodeScannerFragment.class.getDeclaredField("camera");
        cameraField.setAccessible(true);
        Camera camera = (Camera) cameraField.get(scanner);
        assertNotNull(camera);

        // An upright EAN-13 seen by the landscape sensor: its bars run along the frame's y axis
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Encodes the EAN-13 as a single row size.height modules wide. Each module becomes one
        // frame row below.
        BitMatrix bars = new EAN13Writer().encode("5012345000046", BarcodeFormat.EAN_13, size.height, 1);
        // A YUV 4:2:0 frame: width × height luma bytes followed by half as many chroma bytes,
        // width × height × 3 / 2 bytes in all.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // Luma is set to white everywhere, then the chroma bytes are set to 128, their neutral
        // value, so the frame has no colour.
        Arrays.fill(frame, (byte) 255);
        Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
        // Frame row y takes barcode module height - 1 - y, so the code runs reversed down the y
        // axis. A dark module blackens the middle half of that row, from width / 4 to 3 × width /
        // 4.
        for (int y = 0; y < size.height; y++) {
            if (bars.get(size.height - 1 - y, 0)) {
                Arrays.fill(frame, y * size.width + size.width / 4, y * size.width + size.width * 3 / 4, (byte) 0);
            }
        }
        // Offline the lookup can't be made. The test plays the window manager, which moves the
        // focus to the alert: the code still in view raises no second alert
        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current network so it can be restored later.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Window focus is given to the activity before the first frame, as when the scanner is on
        // screen.
        controller.windowFocusChanged(true);
        shadowOf(camera).invokePreviewCallback(frame);
        // With no network, the code found in the frame produces the NO NETWORK alert.
        assertTrue(dialogTexts().contains("NO NETWORK"));
        controller.windowFocusChanged(false);
        // Counts the shown dialogs after focus has left, so a second identical frame must add
        // none.
        int alerts = ShadowDialog.getShownDialogs().size();
        shadowOf(camera).invokePreviewCallback(frame);
        assertEquals(alerts, ShadowDialog.getShownDialogs().size());

        // Back online, once the alert is closed, the same code is looked up at once
        ShadowDialog.getLatestDialog().dismiss();
        // Focus returns to the activity after the dismiss, and the network is restored before the
        // same frame is sent.
        controller.windowFocusChanged(true);
        shadowOf(connectivity).setActiveNetworkInfo(online);
        shadowOf(camera).invokePreviewCallback(frame);

        // The same frame now looks up 5012345000046 and opens its detail.
        TradeInResultDetailFragment detail = waitForTop(modal, TradeInResultDetailFragment.class);
        assertTrue(visibleTexts(detail.getView()).containsAll(Arrays.asList("Star Racer Turbo", "5012345000046")));
    }

    @Test
    public void savedResultIsListedAndATapCountsItInOrOut() throws Exception {
        Home home = launchHome();
        FragmentModalActivity modal = openModal(home, "Trade in").get();
        modal.findViewById(R.id.layEnterBarcode).performClick();
        EnterBarcodeFragment search = waitForTop(modal, EnterBarcodeFragment.class);
        ((EditText) search.getView().findViewById(R.id.txtBarcode)).setText("5012345000053");
        search.getView().findViewById(R.id.btnSearch).performClick();
        Button save = waitForTop(modal, TradeInResultDetailFragment.class).getView().findViewById(R.id.btnSave);

        save.performClick();
        // Once the save's reply arrives, the button is disabled and reads Saved.
        waitFor("the save", () -> !save.isEnabled());
        assertEquals("Saved", save.getText().toString());

        // Two backs: detail to search, then search to menu.
        modal.onBackPressed();
        modal.onBackPressed();
        TextView totals = waitForTop(modal, TradeInMenuFragment.class).getView().findViewById(R.id.lblSavedTradeIns);
        // The menu totals now count the saved item: 55 points, £5.50 trade-in and £4.00 cash.
        assertEquals("1 ITEMS\nTRADE-IN (55 PTS) £5.50\nCASH £4.00", totals.getText().toString());

        // The saved list syncs with the stand-in's basket, which holds the saved item
        modal.findViewById(R.id.laySavedTradeIns).performClick();
        SavedTradeInsFragment saved = waitForTop(modal, SavedTradeInsFragment.class);
        ListView list = saved.getView().findViewById(R.id.lstTradeIns);
        // Waits until the HUD is gone and the list shows the saved item's title.
        waitFor("the synced list", () -> !hudShowing() && visibleTexts(list).contains("Galaxy Siege"));
        TextView totalTradeIn = list.findViewById(R.id.lblTradeInTotalValue);
        // The totals row in the list starts with the item counted in.
        assertEquals("(55 pts) £5.50", totalTradeIn.getText().toString());

        // Tapping the item row, at position 1, counts it out, so both totals fall to zero.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        assertEquals("(0 pts) £0.00", totalTradeIn.getText().toString());
        assertEquals("£0.00", ((TextView) list.findViewById(R.id.lblTradeInTotalCash)).getText().toString());
        modal.onBackPressed();
        // Back on the menu, the totals reflect the item that was counted out.
        waitFor("the menu totals", () -> totals.getText().toString().startsWith("0 ITEMS"));
    }

    @Test
    public void savingASkuAgainWritesItsNewValues() throws Exception {
        // Works on the app's database directly, with no screens involved.
        GameDataProvider provider = new GameDataProvider(RuntimeEnvironment.getApplication()).open();
        try {
            provider.saveTradeIn(tradeIn("5012345000053", 4.00f));
            // The same product again, found by its SKU without the barcode it was saved with
            provider.saveTradeIn(tradeIn(null, 4.50f));
            // getTradeIn by SKU returns 4.50, so the second save's cash is the value stored for
            // that SKU.
            assertEquals(4.50f, provider.getTradeIn("TI100005").getCash(), 0f);
        } finally {
            provider.close();
        }
    }

    @Test
    public void saveAnsweredAfterTheDetailIsRecreatedLeavesNoCrash() throws Exception {
        ActivityController<FragmentModalActivity> controller = openModal(launchHome(), "Trade in");
        FragmentModalActivity modal = controller.get();
        modal.findViewById(R.id.layEnterBarcode).performClick();
        EnterBarcodeFragment search = waitForTop(modal, EnterBarcodeFragment.class);
        ((EditText) search.getView().findViewById(R.id.txtBarcode)).setText("5012345000053");
        search.getView().findViewById(R.id.btnSearch).performClick();
        // Save is tapped and the reply is not waited for.
        waitForTop(modal, TradeInResultDetailFragment.class).getView().findViewById(R.id.btnSave).performClick();

        // The phone is turned while the save is on its way: the reply reaches the detached screen
        controller.recreate();
        // recreate destroys and rebuilds the activity. The test passes if the reply arrives and
        // the HUD goes away with no exception.
        waitFor("the reply", () -> !hudShowing());
    }

    @Test
    public void savedTradeInsAreDeletedByLongPressOrTheEditMenu() throws Exception {
        Home home = launchHome();
        addToBasket(home, "TI100006");
        addToBasket(home, "TI100004");
        addToBasket(home, "TI100005");
        // navigateTo with SAVED_SCANS starts the modal activity, which is built from the recorded
        // intent.
        home.navigateTo(null, null, Screen.SAVED_SCANS, null, null);
        ActivityController<FragmentModalActivity> controller = Robolectric.buildActivity(FragmentModalActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        FragmentModalActivity modal = controller.get();
        SavedTradeInsFragment saved = waitForTop(modal, SavedTradeInsFragment.class);
        ListView list = saved.getView().findViewById(R.id.lstTradeIns);
        // Waits for the HUD to close and for five row views, the three basket items among them.
        waitFor("the synced list", () -> !hudShowing() && list.getChildCount() == 5);

        // A long press starts delete mode with that row checked; a tap checks another
        list.getChildAt(1).performLongClick();
        waitFor("delete mode", () -> visibleTexts(modal.getWindow().getDecorView()).contains("1 selected"));
        list.performItemClick(list.getChildAt(3), 3, list.getItemIdAtPosition(3));
        assertTrue(visibleTexts(modal.getWindow().getDecorView()).contains("2 selected"));
        clickText(modal, "Delete");
        // Rows 1 and 3 are removed, which leaves three views and only TI100004 in the local table.
        waitFor("the deletion", () -> !hudShowing() && list.getChildCount() == 3);
        assertEquals(Arrays.asList("TI100004"), savedSkus(home));

        // The stand-in removed them too: the next sync keeps the one left
        controller.pause().resume();
        waitFor("the sync", () -> !hudShowing());
        assertEquals(Arrays.asList("TI100004"), savedSkus(home));

        // The edit menu starts delete mode with nothing checked
        shadowOf(modal).clickMenuItem(R.id.savedTradeInsEdit);
        waitFor("delete mode", () -> visibleTexts(modal.getWindow().getDecorView()).contains("0 selected"));
        // Row 1 is now the only item left.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        clickText(modal, "Delete");
        // Once the list is empty, layNoTradeIns is shown.
        waitFor("the empty list", () -> saved.getView().findViewById(R.id.layNoTradeIns).getVisibility() == View.VISIBLE);
        assertTrue(savedSkus(home).isEmpty());
    }

    @Test
    public void bannerOpensTopTradeInsToFilterSortAddAndRemove() throws Exception {
        Home home = launchHome();
        FragmentModalActivity modal = openModal(home, "Trade in").get();
        AsyncImage banner = modal.findViewById(R.id.imgBanner);
        // The banner's URL is set once the menu content has loaded, so the click below has a
        // target.
        waitFor("the trade-in screen", () -> banner.getImageUrl() != null);
        banner.performClick();
        TopTradeInsFragment top = waitForTop(modal, TopTradeInsFragment.class);
        RecyclerView rows = top.getView().findViewById(R.id.recyclerView);
        // rowTitles skips position 0, the header row, and the five titles are in the order first
        // shown.
        assertEquals(Arrays.asList("Dungeon Quest", "Pitch Masters 24", "Pitch Masters 24", "Nova Wireless Controller", "Puzzle Pals"), rowTitles(rows));

        // Filter by platform, then sort by title
        View header = row(rows, 0);
        // btnFilter shows the platform buttons. btnXbox keeps only Xbox rows, and its second tap
        // below clears the filter.
        header.findViewById(R.id.btnFilter).performClick();
        header.findViewById(R.id.btnXbox).performClick();
        assertEquals(Arrays.asList("Pitch Masters 24"), rowTitles(rows));
        header.findViewById(R.id.btnXbox).performClick();
        ((Spinner) header.findViewById(R.id.spnSortBy)).setSelection(2);
        waitFor("the title order", () -> rowTitles(rows).equals(Arrays.asList("Dungeon Quest", "Nova Wireless Controller", "Pitch Masters 24", "Pitch Masters 24", "Puzzle Pals")));

        // A tap saves the trade-in, a second tap removes it
        tapRow(rows, 5);
        waitFor("the save", () -> !hudShowing() && savedSkus(home).contains("TI100007"));
        tapRow(rows, 5);
        waitFor("the removal", () -> !hudShowing() && savedSkus(home).isEmpty());
    }

    //*****************************************************
    // Helpers
    //*****************************************************

    private static Home launchHome() throws Exception {
        // The launched activity is cast to Home. Its initialised flag must be true before any
        // service call is made here.
        Home home = (Home) launchApp().get();
        waitFor("the device registration", () -> home.initialised);
        return home;
    }

    /** Puts the SKU in the stand-in's basket of this install, as a save made earlier does. */
    private static void addToBasket(Context context, String sku) throws InterruptedException {
        TradeInItem item = new TradeInItem();
        item.setSku(sku);
        item.setBarcode("");
        item.setPlatform("");
        boolean[] done = new boolean[1];
        // Adds the item straight through ServiceProvider. An error throws an AssertionError from
        // the callback.
        ServiceProvider.addTradeInItem(context, item, new ServiceListener() {
            @Override
            public void serviceResponseSuccess(ServiceResponse response) {
                done[0] = true;
            }

            @Override
            public void serviceResponseError(ServiceResponse response) {
                throw new AssertionError("AddItem failed: " + response.getError());
            }
        });
        waitFor("the basket", () -> done[0]);
    }

    private static TradeInItem tradeIn(String barcode, float cash) {
        TradeInItem item = new TradeInItem();
        // The SKU and title are fixed, so only the barcode and cash vary between calls.
        item.setSku("TI100005");
        item.setBarcode(barcode);
        item.setTitle("Galaxy Siege");
        item.setPlatform("Xbox One");
        item.setPackshotUrl("/images/packshot.png");
        item.setCash(cash);
        return item;
    }

    /** Taps the home cell with this label; the modal screens open in a new activity. */
    private static ActivityController<FragmentModalActivity> openModal(Home home, String label) throws InterruptedException {
        tapCell(home, label);
        // The cell starts FragmentModalActivity by intent, which Robolectric records but does not
        // launch. setup takes the built activity through create, start and resume.
        return Robolectric.buildActivity(FragmentModalActivity.class, shadowOf(home).getNextStartedActivity()).setup();
    }

    private static void tapCell(Home home, String label) throws InterruptedException {
        RecyclerView rows = home.findViewById(R.id.rowRecycler);
        // Polls until the adapter is set and one of the rows holds the label.
        waitFor("the home cell " + label, () -> rows.getAdapter() != null && findCell(rows, label) != null);
        View view = findCell(rows, label);
        // Climbs to the nearest parent with a click listener, since the label view may not be the
        // clickable one.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** The text view with this text in the list or the lists in its rows, each row scrolled into view. */
    private static View findCell(RecyclerView list, String text) {
        // Visits each adapter position, scrolled into view by row(). A row without the text is
        // searched through its first nested RecyclerView.
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            View row = row(list, position);
            View found = AppTestSupport.findText(row, text);
            RecyclerView inner = found == null ? findList(row) : null;
            if (inner != null) {
                found = findCell(inner, text);
            }
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static RecyclerView findList(View view) {
        // Depth-first search that returns the first RecyclerView it meets, the view itself
        // included.
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void clickText(Activity activity, String text) {
        // findText returning null makes this throw a NullPointerException when the text is absent.
        AppTestSupport.findText(activity.getWindow().getDecorView(), text).performClick();
    }

    private static Fragment top(FragmentActivity activity) {
        // Walks the fragment list from the end and returns the last visible one, taken as the
        // screen on top.
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            if (fragments.get(i).isVisible()) {
                return fragments.get(i);
            }
        }
        return null;
    }

    private static <T extends Fragment> T waitForTop(FragmentActivity activity, Class<T> type) throws InterruptedException {
        // Waits until the top fragment is of the type and has a view. top is called again on
        // return, so that fragment must still be on top.
        waitFor(type.getSimpleName(), () -> type.isInstance(top(activity)) && top(activity).getView() != null);
        return type.cast(top(activity));
    }

    /** The titles the top trade-ins list shows, each row scrolled into view. */
    private static List<String> rowTitles(RecyclerView rows) {
        List<String> titles = new ArrayList<>();
        // Starts at 1 to skip the header row at position 0.
        for (int position = 1; position < rows.getAdapter().getItemCount(); position++) {
            titles.add(((TextView) row(rows, position).findViewById(R.id.lblTitle)).getText().toString());
        }
        return titles;
    }

    private static void tapRow(RecyclerView rows, int position) {
        row(rows, position).performClick();
    }

    private static View row(RecyclerView rows, int position) {
        // Scrolls first so the row gets a bound view holder, then idles the main looper so the
        // layout pass runs. Without that, findViewHolderForAdapterPosition can return null.
        rows.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> savedSkus(Context context) {
        // Opens a provider for each call, reads every saved row's SKU and closes the provider in
        // finally.
        GameDataProvider provider = new GameDataProvider(context);
        provider.open();
        try {
            List<String> skus = new ArrayList<>();
            for (TradeInItem item : provider.getAllTradeInItems()) {
                skus.add(item.getSku());
            }
            return skus;
        } finally {
            provider.close();
        }
    }

    private static List<String> dialogTexts() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns an empty list rather than null when nothing is showing, so contains checks
        // inside waits just return false.
        return dialog == null || !dialog.isShowing() ? new ArrayList<>() : visibleTexts(dialog.getWindow().getDecorView());
    }

    /** Whether the app's progress HUD (a dialog holding a spinner) is up. */
    private static boolean hudShowing() {
        // Any showing dialog with a ProgressBar anywhere in its view tree counts as the HUD.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && hasSpinner(dialog.getWindow().getDecorView())) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasSpinner(View view) {
        if (view instanceof ProgressBar) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasSpinner(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
