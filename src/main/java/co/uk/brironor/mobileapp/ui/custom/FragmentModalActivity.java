/*
 * An activity that shows one root fragment as a modal, with a close button that finishes it. The
 * launching intent decides which fragment is embedded. ARG_SCREEN picks one of five screens, and
 * otherwise ARG_CHART_CATEGORY embeds a category listing built from the parcelled category. Custom
 * slide and hold animations run on both entry and exit. The FragmentListener overrides defined
 * here do nothing, so the matching requests from the embedded fragment have no effect inside the
 * modal.
 */
package co.uk.brironor.mobileapp.ui.custom;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import co.uk.brironor.mobileapp.R;
import co.uk.brironor.mobileapp.model.BuyGamesCategory;
import co.uk.brironor.mobileapp.model.NavigationItem;
import co.uk.brironor.mobileapp.model.Screen;
import co.uk.brironor.mobileapp.model.WalletBalance;
import co.uk.brironor.mobileapp.model.notification.LocalNotification;
import co.uk.brironor.mobileapp.model.notification.PopupModel;
import co.uk.brironor.mobileapp.model.notification.PushNotification;
import co.uk.brironor.mobileapp.ui.buygames.BuyGamesCategoryFragment;
import co.uk.brironor.mobileapp.ui.profile.AccountDetailsFragment;
import co.uk.brironor.mobileapp.ui.profile.preorder.MyPreOrdersFragment;
import co.uk.brironor.mobileapp.ui.scan.tradein.BarcodeScannerFragment;
import co.uk.brironor.mobileapp.ui.scan.tradein.SavedTradeInsFragment;
import co.uk.brironor.mobileapp.ui.scan.tradein.TradeInMenuFragment;

public class FragmentModalActivity extends BaseNavigationActivity {

    /**
     * Extra key for data handed on to the embedded fragment. Only the pre-orders screen reads it,
     * as a parcelable array list.
     */
    public static final String ARG_FRAGMENT_DATA = "ARG_FRAGMENT_DATA";
    public static final String ARG_SCREEN = "ARG_SCREEN";
    public static final String ARG_CHART_CATEGORY = "ARG_CHART_CATEGORY";

    private ImageButton btnClose;

    private CustomFragment rootFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_fragment_modal);

        // Sets the enter animation for this activity and the exit animation for the screen beneath
        // it.
        this.overridePendingTransition(R.anim.slide_bottom_enter, R.anim.hold_position_500);

        configureUI(savedInstanceState);
    }

    private void configureUI(Bundle savedInstanceState) {
        // Base set-up runs before this activity's own views are looked up and its root fragment is
        // embedded.
        configureBaseUI(savedInstanceState);

        btnClose = findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Screen screen;

        // ARG_SCREEN is checked first, so when both extras are present the chart category is
        // ignored.
        if (getIntent().hasExtra(ARG_SCREEN)) {
            screen = Screen.fromString(getIntent().getStringExtra(ARG_SCREEN));

            // A screen value not listed in the switch embeds no fragment.
            switch (screen) {
                case BARCODE_SCANNER:
                    embedBarcodeSanner();
                    break;
                case PREORDERS:
                    embedPreorders();
                    break;
                case ACCOUNT_DETAILS:
                    embedAccountDetails();
                    break;
                case TRADE_IN_MENU:
                    embedTradeInMenu();
                    break;
                case SAVED_SCANS:
                    embedSavedScans();
                    break;
            }
        } else if (getIntent().hasExtra(ARG_CHART_CATEGORY)) {
            // The category is put into a new Bundle under ARG_CATEGORY to become the fragment's
            // arguments.
            BuyGamesCategory category = getIntent().getParcelableExtra(ARG_CHART_CATEGORY);
            BuyGamesCategoryFragment fragment = new BuyGamesCategoryFragment();
            Bundle extras = new Bundle();
            extras.putParcelable("ARG_CATEGORY", category);
            fragment.setArguments(extras);
            switchRootFragment(fragment);
        }
    }

    private void embedPreorders() {
        MyPreOrdersFragment fragment = new MyPreOrdersFragment();

        Bundle extras = new Bundle();
        // Copies the ARG_FRAGMENT_DATA list into the fragment's ARG_PRE_ORDERS argument. If the
        // intent lacks that extra, null is stored.
        extras.putParcelableArrayList("ARG_PRE_ORDERS", getIntent().getParcelableArrayListExtra(FragmentModalActivity.ARG_FRAGMENT_DATA));

        fragment.setArguments(extras);
        switchRootFragment(fragment);
    }

    private void embedAccountDetails() {
        AccountDetailsFragment fragment = new AccountDetailsFragment();
        switchRootFragment(fragment);
    }

    private void embedBarcodeSanner() {
        BarcodeScannerFragment fragment = new BarcodeScannerFragment();
        switchRootFragment(fragment);
    }

    private void embedTradeInMenu() {
        TradeInMenuFragment fragment = new TradeInMenuFragment();
        switchRootFragment(fragment);
    }

    private void embedSavedScans() {
        SavedTradeInsFragment fragment = new SavedTradeInsFragment();
        switchRootFragment(fragment);
    }

    @Override
    public void finish() {
        super.finish();

        // Set after super.finish so closing uses the hold and slide-bottom-exit animations.
        this.overridePendingTransition(R.anim.hold_position_500, R.anim.slide_bottom_exit);
    }

    /**
     * Empty, so such navigation requests from the embedded fragment do nothing here.
     */
    @Override
    public void navigateTo(Intent intent) {

    }

    @Override
    public void navigateTo(NavigationItem item) {

    }

    @Override
    public void showTradeInLimitAlert(int totalTradeInsToday) {

    }

    @Override
    public void showScanItLimitReached(final String voucherCode) {

    }

    @Override
    public boolean showPopup(PopupModel popupModel) {
        // Always returns false without showing anything.
        return false;
    }

    @Override
    public void showLocalNotification(final LocalNotification localNotification) {}

    @Override
    public void showPushNotification(final PushNotification pushNotification) {

    }

    @Override
    public void displayRateThisApp() {}

    @Override
    public void showProfile(boolean show) {

    }

    @Override
    public void balanceUpdated(final WalletBalance walletBalance) {}

    @Override
    public void startSignInProcess() {}

    @Override
    public void showSignUpAlert() {}

    @Override
    public void showSignUpAlert(String title, String message) {

    }

    @Override
    public void navigateTo(String contentId, String url, Screen screen, String chart, String platform) {

    }
}
