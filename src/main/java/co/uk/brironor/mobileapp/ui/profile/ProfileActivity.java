/*
 * Hosts the profile section as a full-screen activity that slides up from the bottom and slides
 * back down when it finishes. onCreate sets the layout and entry animation, then configureUI sets
 * up the base navigation UI, the title and the close button, and installs a new ProfileFragment as
 * the root fragment. The remaining overrides fill in the BaseNavigationActivity contract with
 * empty bodies. As a result, balance updates, notifications, sign-up prompts and navigation
 * requests sent to this activity have no effect, and showPopup reports that nothing was shown.
 */
package co.uk.brironor.mobileapp.ui.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import co.uk.brironor.mobileapp.R;
import co.uk.brironor.mobileapp.model.NavigationItem;
import co.uk.brironor.mobileapp.model.Screen;
import co.uk.brironor.mobileapp.model.WalletBalance;
import co.uk.brironor.mobileapp.model.notification.LocalNotification;
import co.uk.brironor.mobileapp.model.notification.PopupModel;
import co.uk.brironor.mobileapp.model.notification.PushNotification;
import co.uk.brironor.mobileapp.ui.custom.BaseNavigationActivity;
import co.uk.brironor.mobileapp.util.Util;

public class ProfileActivity extends BaseNavigationActivity {

    private ProfileFragment profileFragment;

    private ImageButton btnClose;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Create this page's UI
        setContentView(R.layout.activity_profile);

        // The entry animation slides this screen in from the bottom while the previous screen
        // holds position; finish applies the reverse pair.
        overridePendingTransition(R.anim.slide_bottom_enter, R.anim.hold_position_500);


        //Load up the UI
        configureUI(savedInstanceState);
    }


    @Override
    public void finish() {
        super.finish();
        // This is set after super.finish so it overrides the default close transition, and the
        // screen slides back down on every exit path that calls finish.
        overridePendingTransition(R.anim.hold_position_500, R.anim.slide_bottom_exit);
    }

    private void configureUI(Bundle savedInstanceState) {

        // The base navigation UI is configured before the title is shown and before any fragment
        // is switched in.
        configureBaseUI(savedInstanceState);

        displayTitle("PROFILE");

        btnClose = findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any keyboard left open by the profile screens is dismissed before the activity
                // closes.
                Util.hideKeyboard(ProfileActivity.this);
                finish();
            }
        });

        profileFragment = new ProfileFragment();
        // This fragment becomes the root of the activity's fragment stack, and later profile
        // screens are pushed on top of it.
        switchRootFragment(profileFragment);
    }


    /**
     * This callback and the other empty ones below do nothing, so this screen ignores them.
     */
    @Override
    public void balanceUpdated(WalletBalance balance) {
    }


    @Override
    public void displayRateThisApp() {
    }


    @Override
    public void navigateTo(Intent intent) {
    }


    @Override
    public void navigateTo(NavigationItem navigationItem) {
    }


    @Override
    public void showPushNotification(PushNotification notification) {
    }


    @Override
    public void showProfile(boolean show) {
    }


    @Override
    public boolean showPopup(PopupModel popup) {
        // Returning false reports that the popup was not displayed here.
        return false;

    }


    @Override
    public void showLocalNotification(LocalNotification notification) {
    }


    @Override
    public void navigateTo(String contentId, String url, Screen screen, String chart, String platform) {
    }


    @Override
    public void showSignUpAlert() {
    }


    @Override
    public void showSignUpAlert(String title, String message) {
    }


    @Override
    public void showScanItLimitReached(String message) {
    }


    @Override
    public void startSignInProcess() {
    }


    @Override
    public void showTradeInLimitAlert(int limit) {
    }
}
