/*
 * Drives the profile screens under Robolectric: each test launches a signed-in Home, taps through
 * to ProfileActivity or a FragmentModalActivity, and reads the views, dialogs, alarms and database
 * rows that result. Service replies and fragment transactions arrive asynchronously, so the
 * helpers at the end poll with AppTestSupport.waitFor until a fragment is resumed and shown or a
 * list has enough rows. The account-details test changes the member through the service and puts
 * the original values back in a finally block, because other tests sign the same member in. The
 * dialog helpers read ShadowDialog's latest dialog, so each call must come after the click that
 * opens that dialog.
 */
package co.uk.brironor.mobileapp.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import co.uk.brironor.mobileapp.AppTestSupport;
import co.uk.brironor.mobileapp.R;
import co.uk.brironor.mobileapp.database.GameDataProvider;
import co.uk.brironor.mobileapp.model.Screen;
import co.uk.brironor.mobileapp.service.ServiceListener;
import co.uk.brironor.mobileapp.service.ServiceProvider;
import co.uk.brironor.mobileapp.service.ServiceResponse;
import co.uk.brironor.mobileapp.theatre.TheatreAsset;
import co.uk.brironor.mobileapp.theatre.TheatreAssetManager;
import co.uk.brironor.mobileapp.theatre.TheatreServiceReceiver;
import co.uk.brironor.mobileapp.ui.Home;
import co.uk.brironor.mobileapp.ui.custom.CodeImage;
import co.uk.brironor.mobileapp.ui.custom.FragmentModalActivity;
import co.uk.brironor.mobileapp.ui.profile.preorder.MyPreOrdersFragment;
import co.uk.brironor.mobileapp.ui.profile.preorder.PreOrderDetailFragment;
import co.uk.brironor.mobileapp.ui.profile.theatre.TheatreDownloadsFragment;
import co.uk.brironor.mobileapp.util.GameCacheStore;
import co.uk.brironor.mobileapp.util.Util;

/**
 * Native graphics make the QR bitmap hold real drawn pixels, which the ZXing reader in the
 * pre-order test decodes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest {

    @Test
    public void profileShowsTheCachedMemberAndOpensTermsAndHelp() throws Exception {
        ProfileActivity profile = openProfile(AppTestSupport.launchSignedIn().get());
        View page = waitForFragment(profile, ProfileFragment.class).getView();

        // The first four visible texts are the name, balance, email and mobile in screen order.
        // subList(0, 4) ignores whatever the page shows below them.
        assertEquals(Arrays.asList("Sam Tester", "£19.75", "sam.tester@example.com", "07700900123"),
                AppTestSupport.visibleTexts(page).subList(0, 4));

        page.findViewById(R.id.btnTerms).performClick();
        // Each button starts a browser intent. waitForBrowser returns that intent, so only its
        // data URI is compared.
        assertEquals("https://www.retailer.example/terms", AppTestSupport.waitForBrowser(profile).getDataString());
        page.findViewById(R.id.btnHelp).performClick();
        assertEquals("https://help.store.example/", AppTestSupport.waitForBrowser(profile).getDataString());
    }

    @Test
    public void editDetailsFillsTheFormFromTheMemberAndUpdatesIt() throws Exception {
        ProfileActivity profile = openProfile(AppTestSupport.launchSignedIn().get());
        profile.findViewById(R.id.btnEdit).performClick();
        AccountDetailsFragment form = waitForFragment(profile, AccountDetailsFragment.class);
        // The fields come back in the order that fields() reads them: first name, surname, email,
        // mobile, then the date of birth as dd/MM/yyyy.
        assertEquals(Arrays.asList("Sam", "Tester", "sam.tester@example.com", "07700900123", "17/05/1990"), fields(form));

        try {
            ((EditText) form.getView().findViewById(R.id.txtFirstName)).setText("Samuel");
            ((EditText) form.getView().findViewById(R.id.txtMobile)).setText("07700900456");
            // Focus on the date of birth opens the picker
            form.getView().findViewById(R.id.txtDOB).requestFocus();
            // The picker is taken as the newest ShadowDialog, so nothing else may open a dialog
            // between the focus change and this cast.
            DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            // Calendar months count from zero, so FEBRUARY with day 3 and year 1985 shows as
            // 03/02/1985 in the dd/MM/yyyy field.
            picker.getDatePicker().updateDate(1985, Calendar.FEBRUARY, 3);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            TextView dob = form.getView().findViewById(R.id.txtDOB);
            AppTestSupport.waitFor("the picked date", () -> dob.getText().toString().equals("03/02/1985"));

            form.getView().findViewById(R.id.btnUpdate).performClick();
            // The update goes to the service asynchronously. The success alert must be up before
            // OK can be tapped to return to the profile page.
            AppTestSupport.waitFor("the updated alert", () -> AppTestSupport.findText(latestDialog(), "DETAILS UPDATED") != null);
            tap(latestDialog(), "OK");
            TextView name = profile.findViewById(R.id.lblName);
            // The name label joins the first name and the surname with a space, so the edited
            // first name only shows once the profile page is back on screen.
            AppTestSupport.waitFor("the profile", () -> name.isShown() && name.getText().toString().equals("Samuel Tester"));
            assertEquals("07700900456", ((TextView) profile.findViewById(R.id.lblMobile)).getText().toString());

            // The stand-in kept them: the next Edit fetches them over a stale cache
            GameCacheStore.storeFirstName(profile, "Stale");
            // If the form read the cache it would show the stale first name. The assertion below
            // expects the edited name, which shows the values came from the service.
            profile.findViewById(R.id.btnEdit).performClick();
            AccountDetailsFragment again = waitForFragment(profile, AccountDetailsFragment.class);
            assertEquals(Arrays.asList("Samuel", "Tester", "sam.tester@example.com", "07700900456", "03/02/1985"), fields(again));

            // A date of birth before 1970 is kept by the update and by the next fetch, and shows unchanged
            TextView olderDob = again.getView().findViewById(R.id.txtDOB);
            // Focus moves to another field first, so the following requestFocus on the date is a
            // real focus change and opens the picker again.
            again.getView().findViewById(R.id.txtFirstName).requestFocus();
            olderDob.requestFocus();
            DatePickerDialog older = (DatePickerDialog) ShadowDialog.getLatestDialog();
            older.getDatePicker().updateDate(1965, Calendar.FEBRUARY, 3);
            older.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppTestSupport.waitFor("the older date", () -> olderDob.getText().toString().equals("03/02/1965"));
            again.getView().findViewById(R.id.btnUpdate).performClick();
            AppTestSupport.waitFor("the updated alert", () -> AppTestSupport.findText(latestDialog(), "DETAILS UPDATED") != null);
            tap(latestDialog(), "OK");
            profile.findViewById(R.id.btnEdit).performClick();
            assertEquals("03/02/1965", fields(waitForFragment(profile, AccountDetailsFragment.class)).get(4));
            // A 1965 date is negative epoch milliseconds. Formatting the cached Date back to
            // 03/02/1965 checks that the cache kept that value.
            assertEquals("03/02/1965", new SimpleDateFormat("dd/MM/yyyy").format(GameCacheStore.getUserDOB(profile)));
            // Back pops the form, and the wait confirms the profile page is shown again before the
            // finally block runs.
            profile.onBackPressed();
            waitForFragment(profile, ProfileFragment.class);
        } finally {
            // Other tests sign the same member in
            boolean[] restored = new boolean[1];
            // Writes the original details straight through ServiceProvider. The error callback
            // leaves restored false, so a failed restore leaves the wait below without the flag it
            // needs.
            ServiceProvider.updateAccountDetails(profile, new ServiceListener() {
                @Override
                public void serviceResponseSuccess(ServiceResponse response) {
                    restored[0] = true;
                }

                @Override
                public void serviceResponseError(ServiceResponse response) {
                }
            }, "Sam", "Tester", "07700900123", "sam.tester@example.com", new SimpleDateFormat("dd/MM/yyyy").parse("17/05/1990"));
            AppTestSupport.waitFor("the restored details", () -> restored[0]);
        }
    }

    @Test
    public void accountFormChecksItsFieldsAndAsksBeforeDiscardingChanges() throws Exception {
        Home home = AppTestSupport.launchSignedIn().get();
        // navigateTo with ACCOUNT_DETAILS starts FragmentModalActivity by intent. Robolectric only
        // records that intent, so the activity is built from it by hand.
        home.navigateTo(null, null, Screen.ACCOUNT_DETAILS, null, null);
        FragmentModalActivity modal = Robolectric.buildActivity(FragmentModalActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        AccountDetailsFragment form = waitForFragment(modal, AccountDetailsFragment.class);

        // Tomorrow is now plus 86400000 ms, one day, formatted as dd/MM/yyyy. It is always a
        // future date, which the form must reject.
        String tomorrow = new SimpleDateFormat("dd/MM/yyyy").format(new Date(System.currentTimeMillis() + 86400000L));
        // Each row holds the first name, surname, email, date of birth and the message expected.
        // The single-space first name shows that whitespace alone counts as empty.
        String[][] cases = {
                {" ", "Tester", "sam.tester@example.com", "17/05/1990", "Please enter your first name."},
                {"Sam", "", "sam.tester@example.com", "17/05/1990", "Please enter your surname."},
                {"Sam", "Tester", "sam.tester@", "17/05/1990", "Please enter a valid email address."},
                {"Sam", "Tester", "sam.tester@example.com", "", "Please enter your date of birth."},
                {"Sam", "Tester", "sam.tester@example.com", "31/12/1879", "Please enter a valid date of birth (dd/mm/yyyy)."},
                {"Sam", "Tester", "sam.tester@example.com", tomorrow, "Please enter a valid date of birth (dd/mm/yyyy)."},
        };
        // These ids match the first four columns of each case. The mobile field keeps its loaded
        // value.
        int[] ids = {R.id.txtFirstName, R.id.txtSurname, R.id.txtEmail, R.id.txtDOB};
        for (String[] values : cases) {
            for (int i = 0; i < ids.length; i++) {
                ((EditText) form.getView().findViewById(ids[i])).setText(values[i]);
            }
            form.getView().findViewById(R.id.btnUpdate).performClick();
            // The alert is read straight after the click with no wait, so validation must show it
            // synchronously.
            View alert = latestDialog();
            assertNotNull(values[4], AppTestSupport.findText(alert, "PLEASE CHECK YOUR DETAILS"));
            assertNotNull(values[4], AppTestSupport.findText(alert, values[4]));
            // Dismissing the alert stops the next case's latestDialog from finding this one.
            ShadowDialog.getLatestDialog().dismiss();
        }

        // The date of birth differs from the cache: back asks first, and only "YES" leaves
        modal.onBackPressed();
        // NO closes the prompt and leaves the modal open. Only the later YES finishes it.
        tap(latestDialog(), "NO");
        assertFalse(modal.isFinishing());
        modal.onBackPressed();
        tap(latestDialog(), "YES");
        assertTrue(modal.isFinishing());
    }

    @Test
    public void preOrdersListTheMembersOrdersAndShowTheirDetails() throws Exception {
        Home home = AppTestSupport.launchSignedIn().get();
        ProfileActivity profile = openProfile(home);
        profile.findViewById(R.id.btnPreOrders).performClick();
        // Waits for two row views before reading them. The second order has no price and shows £
        // TBC.
        ListView rows = shownRows(waitForFragment(profile, MyPreOrdersFragment.class), R.id.lstPreOrders, 2);
        assertTrue(AppTestSupport.visibleTexts(rows).containsAll(Arrays.asList("Starfall Legends", "£49.99", "Kart Rally Champions", "£ TBC")));

        // Clicking position 0 opens the first order's detail in the same activity.
        rows.performItemClick(rows.getChildAt(0), 0, rows.getItemIdAtPosition(0));
        View detail = waitForFragment(profile, PreOrderDetailFragment.class).getView();
        // The expected countdown is the whole days from now to the release, found by integer
        // division of the milliseconds by 86400000. It is computed when the assertion runs, so it
        // matches what the screen worked out moments before.
        long days = (Util.parseWSDate("2031-11-14T00:00:00").getTime() - System.currentTimeMillis()) / 86400000L;
        // Labels are listed in id order. The address joins its lines with a comma and a newline,
        // and the deposit plus the balance make the price: 5.00 + 44.99 = 49.99.
        assertEquals(Arrays.asList("Starfall Legends", "Release date: 14/11/2031", "Delivered in: " + days + " Days", "Delivery address",
                        "12 Station Road,\nBasingstoke,\nHampshire,\nUnited Kingdom,\nRG21 7AB", "Deposit paid: £5.00", "Balance owed: £44.99", "REF: 7001002345"),
                texts(detail, R.id.lblTitle, R.id.lblReleaseDate, R.id.lblDeliveredIn, R.id.lblDeliveryType, R.id.lblAddress,
                        R.id.lblDepositAmount, R.id.lblBalanceOwed, R.id.btnViewPreOrder));

        // The reference button shows the pre-order number as a QR code
        detail.findViewById(R.id.btnViewPreOrder).performClick();
        // The array lets the polling lambda keep the view it found. The wait also needs a
        // BitmapDrawable, because the image may be set after the dialog appears.
        CodeImage[] code = new CodeImage[1];
        AppTestSupport.waitFor("the QR code", () -> (code[0] = findCode(latestDialog())) != null && code[0].getDrawable() instanceof BitmapDrawable);
        Bitmap qr = ((BitmapDrawable) code[0].getDrawable()).getBitmap();
        // Copies the ARGB pixels row by row, with the stride equal to the width, into the array
        // that RGBLuminanceSource reads.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // Decoding must give back the pre-order reference, so the image encodes the same number
        // the button shows after REF:.
        assertEquals("7001002345", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText());

        // Home's PREORDERS opens the same list in a modal; an order without date or price shows TBC
        home.navigateTo(null, null, Screen.PREORDERS, null, null);
        Intent[] started = new Intent[1];
        // The modal may be started after navigateTo returns, so the next started intent is polled
        // until one appears.
        AppTestSupport.waitFor("the pre-orders modal", () -> (started[0] = shadowOf(home).getNextStartedActivity()) != null);
        FragmentModalActivity modal = Robolectric.buildActivity(FragmentModalActivity.class, started[0]).setup().get();
        ListView modalRows = shownRows(waitForFragment(modal, MyPreOrdersFragment.class), R.id.lstPreOrders, 2);
        // Position 1 is the second order, the one with no release date or price, which is
        // collected from a store.
        modalRows.performItemClick(modalRows.getChildAt(1), 1, modalRows.getItemIdAtPosition(1));
        assertEquals(Arrays.asList("Release date: TBC", "Delivered in: TBC", "Collect from store", "Reading Broad Street", "Balance owed: TBC"),
                texts(waitForFragment(modal, PreOrderDetailFragment.class).getView(), R.id.lblReleaseDate, R.id.lblDeliveredIn,
                        R.id.lblDeliveryType, R.id.lblAddress, R.id.lblBalanceOwed));
    }

    @Test
    public void aPreOrderReleasedHoursAgoShowsNoCountdown() throws Exception {
        ProfileActivity profile = openProfile(AppTestSupport.launchSignedIn().get());
        profile.findViewById(R.id.btnPreOrders).performClick();
        // Waits for at least three row views before any keys are sent.
        ListView rows = shownRows(waitForFragment(profile, MyPreOrdersFragment.class), R.id.lstPreOrders, 3);
        // Down from the first order stops at the last one, not at the footer, and Enter opens it
        rows.requestFocusFromTouch();
        // Sends four DOWN presses, more than the orders below the first, then ENTER. Each key goes
        // as a down event and then an up event, so the list sees a complete press.
        for (int key : new int[] {KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_ENTER}) {
            rows.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            rows.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        View detail = waitForFragment(profile, PreOrderDetailFragment.class).getView();
        assertEquals("Retro Arcade Collection", ((TextView) detail.findViewById(R.id.lblTitle)).getText().toString());
        // The countdown label is hidden for an order whose release time has already passed.
        assertFalse(detail.findViewById(R.id.lblDeliveredIn).isShown());
    }

    @Test
    public void theatreDownloadsListTheAssetsToggleTheBackgroundAlarmAndDelete() throws Exception {
        Home home = AppTestSupport.launchSignedIn().get();
        // Nothing in the app downloads theatre assets yet, so the test puts them in the app's table
        GameDataProvider provider = new GameDataProvider(home).open();
        // Sizes are in bytes: 104857600 is 100 × 1024 × 1024 and shows as 100.00 MB, and 52428800
        // shows as 50.00 MB, for a total of 150.00 MB.
        TheatreAsset trailer = asset(home, "trailer-1", "Launch trailer", 104857600);
        provider.saveTheatreAsset(trailer);
        provider.saveTheatreAsset(asset(home, "scenes-2", "Behind the scenes", 52428800));
        provider.close();

        ProfileActivity profile = openProfile(home);
        profile.findViewById(R.id.btnTheatre).performClick();
        // Three children: the header row with the checkbox and the total, then the two asset rows.
        ListView list = shownRows(waitForFragment(profile, TheatreDownloadsFragment.class), R.id.lstDownloads, 3);
        // The header texts come first, then each asset's title, description and size, in the order
        // they were saved.
        assertEquals(Arrays.asList("Download videos in the background", "Total size: 150.00 MB",
                "Launch trailer", "Launch trailer video", "100.00 MB", "Behind the scenes", "Behind the scenes video", "50.00 MB"),
                AppTestSupport.visibleTexts(list));

        // The checkbox switches the daily download alarm on TheatreServiceReceiver on and off
        CheckBox background = list.findViewById(R.id.chkDownload);
        // The shadow records alarms set through the real AlarmManager, so the scheduled
        // PendingIntent and its interval can be inspected.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) profile.getSystemService(AlarmManager.class));
        background.performClick();
        // The alarm's PendingIntent targets TheatreServiceReceiver and repeats every INTERVAL_DAY.
        assertEquals(TheatreServiceReceiver.class.getName(),
                shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.peekNextScheduledAlarm().getIntervalMs());
        // Reopened, the box shows the stored setting, so one tap turns it off
        profile.onBackPressed();
        profile.findViewById(R.id.btnTheatre).performClick();
        ListView reopened = shownRows(waitForFragment(profile, TheatreDownloadsFragment.class), R.id.lstDownloads, 3);
        CheckBox stored = reopened.findViewById(R.id.chkDownload);
        // This is a new fragment, so its checked state comes from storage and not from the old
        // list view.
        assertTrue(stored.isChecked());
        stored.performClick();
        // Unchecking cancels the alarm and leaves none scheduled.
        assertNull(alarms.peekNextScheduledAlarm());

        // A long press selects a row and Delete removes it from the list and the table
        reopened.getOnItemLongClickListener().onItemLongClick(reopened, reopened.getChildAt(1), 1, reopened.getItemIdAtPosition(1));
        View decor = profile.getWindow().getDecorView();
        // Delete is searched for in the whole window because it appears in the action bar, outside
        // the list.
        AppTestSupport.waitFor("the delete mode", () -> AppTestSupport.findText(decor, "Delete") != null);
        tap(decor, "Delete");
        AppTestSupport.waitFor("the deletion", () -> !AppTestSupport.visibleTexts(reopened).contains("Launch trailer"));
        // The header total falls to the remaining asset's 50.00 MB.
        assertTrue(AppTestSupport.visibleTexts(reopened).contains("Total size: 50.00 MB"));
        List<TheatreAsset> kept = TheatreAssetManager.getInstance().getAllDownloadedTheatreAssets(profile);
        assertEquals(1, kept.size());
        assertEquals("scenes-2", kept.get(0).getAssetId());
        // Deleting the asset also removes the local file that asset() created.
        assertFalse(new File(trailer.getFile()).exists());
    }

    /** Taps the profile icon on Home and starts the activity it asks for. */
    private static ProfileActivity openProfile(Home home) {
        // getNextStartedActivity pops the recorded intent. The class check makes a wrong
        // destination fail here with a plain message.
        home.findViewById(R.id.profileStatusView).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
    }

    /** The newest fragment of the type on show, once its view is up. */
    private static <T extends Fragment> T waitForFragment(AppCompatActivity activity, Class<T> type) throws InterruptedException {
        // The one-element array lets the polling lambda hand the last fragment it found back out.
        Fragment[] shown = new Fragment[1];
        AppTestSupport.waitFor(type.getSimpleName(), () -> {
            // Fragments are looked up with their simple class name as the tag, so only fragments
            // added under that tag are found.
            shown[0] = activity.getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
            // Requiring resumed, not hidden and shown rules out a fragment that sits in the back
            // stack behind the one on top.
            return shown[0] != null && shown[0].isResumed() && !shown[0].isHidden() && shown[0].getView() != null && shown[0].getView().isShown();
        });
        return type.cast(shown[0]);
    }

    private static ListView shownRows(Fragment fragment, int listId, int count) throws InterruptedException {
        ListView list = fragment.getView().findViewById(listId);
        // Uses >= because the list may lay out more rows than the caller reads.
        AppTestSupport.waitFor("the rows", () -> list.getChildCount() >= count);
        return list;
    }

    private static List<String> fields(AccountDetailsFragment form) {
        return texts(form.getView(), R.id.txtFirstName, R.id.txtSurname, R.id.txtEmail, R.id.txtMobile, R.id.txtDOB);
    }

    private static List<String> texts(View root, int... ids) {
        String[] texts = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            // Each id must name a TextView (an EditText counts) under root, or the lookup or the
            // cast throws.
            texts[i] = ((TextView) root.findViewById(ids[i])).getText().toString();
        }
        return Arrays.asList(texts);
    }

    /** An asset as a download leaves it: a local file and its row. */
    private static TheatreAsset asset(Context context, String id, String name, int size) throws IOException {
        // The file goes in the app's files directory, named after the asset id. The assertion
        // fails if a file with that id already exists.
        File file = new File(context.getFilesDir(), id + ".mp4");
        assertTrue(file.createNewFile());
        TheatreAsset asset = new TheatreAsset();
        asset.setFile(file.getPath());
        asset.setAssetId(id);
        asset.setName(name);
        asset.setDescription(name + " video");
        // The size is the figure the list shows, not the file's length, which stays zero.
        asset.setSize(size);
        return asset;
    }

    private static View latestDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null when no dialog has been shown or the latest one is no longer showing.
        return dialog == null || !dialog.isShowing() ? null : dialog.getWindow().getDecorView();
    }

    /** Clicks the view showing the text, or the nearest clickable view around it. */
    private static void tap(View root, String text) {
        View view = AppTestSupport.findText(root, text);
        assertNotNull("Nothing shows " + text, view);
        // Climbs the parents until one has a click listener, since the view holding the text may
        // sit inside the clickable one.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static CodeImage findCode(View view) {
        // Depth-first search that returns the first CodeImage it meets, including the view itself.
        if (view instanceof CodeImage) {
            return (CodeImage) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                CodeImage found = findCode(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
