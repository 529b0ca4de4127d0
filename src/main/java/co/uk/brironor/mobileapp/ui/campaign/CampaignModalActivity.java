/*
 * Hosts a campaign page as a full-screen modal that slides in from the bottom and slides back out
 * when closed. The parcel under ARG_CONTENT_ITEM decides the root fragment. A CampaignDetail
 * becomes a CampaignFragment with the detail in its arguments, and any other campaign is handed to
 * Util.createCampaignFragment as a content item. The navigation, alert and notification callbacks
 * that the base activity requires are left empty here, so those requests have no effect while the
 * modal is shown.
 */
package co.uk.brironor.mobileapp.ui.campaign;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import co.uk.brironor.mobileapp.R;
import co.uk.brironor.mobileapp.model.NavigationItem;
import co.uk.brironor.mobileapp.model.Screen;
import co.uk.brironor.mobileapp.model.WalletBalance;
import co.uk.brironor.mobileapp.model.campaign.CampaignBase;
import co.uk.brironor.mobileapp.model.campaign.CampaignContentItemBase;
import co.uk.brironor.mobileapp.model.campaign.CampaignDetail;
import co.uk.brironor.mobileapp.model.notification.LocalNotification;
import co.uk.brironor.mobileapp.model.notification.PopupModel;
import co.uk.brironor.mobileapp.model.notification.PushNotification;
import co.uk.brironor.mobileapp.ui.custom.BaseNavigationActivity;
import co.uk.brironor.mobileapp.ui.custom.CustomFragment;
import co.uk.brironor.mobileapp.util.Util;

public class CampaignModalActivity extends BaseNavigationActivity {
    public static final String ARG_CONTENT_ITEM = "ARG_CONTENT_ITEM";

    private CampaignBase contentItem;
    private CustomFragment rootFragment;
    private ImageButton btnClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_campaign_modal);

        // The new screen slides up from the bottom while the one beneath holds its place.
        overridePendingTransition(R.anim.slide_bottom_enter, R.anim.hold_position_500);

        configureUI(savedInstanceState);
    }

    private void configureUI(Bundle savedInstanceState) {
        configureBaseUI(savedInstanceState);

        btnClose = findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing goes through the overridden finish so that the slide-out animation
                // plays.
                finish();
            }
        });

        contentItem = (CampaignBase) getIntent().getParcelableExtra(ARG_CONTENT_ITEM);

        // Anything that is not a CampaignDetail must be a CampaignContentItemBase, or the cast in
        // the else branch throws ClassCastException.
        if (contentItem instanceof CampaignDetail) {
            rootFragment = new CampaignFragment();
            Bundle campaignArgs = new Bundle();
            campaignArgs.putParcelable(CampaignFragment.ARG_KEY_CAMPAIGN_DETAIL, (CampaignDetail) contentItem);
            rootFragment.setArguments(campaignArgs);
        } else {
            rootFragment = Util.createCampaignFragment((CampaignContentItemBase) contentItem);
        }

        switchRootFragment(rootFragment);
    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation is set after super.finish so it replaces the default close transition
        // and mirrors the entry animation.
        overridePendingTransition(R.anim.hold_position_500, R.anim.slide_bottom_exit);
    }

    @Override
    public void balanceUpdated(WalletBalance balance) {

    }

    @Override
    public void showSignUpAlert() {

    }

    @Override
    public void showSignUpAlert(String title, String text) {

    }

    @Override
    public void showTradeInLimitAlert(int tradeInLimit) {

    }

    @Override
    public void showScanItLimitReached(String limitReachedDate) {

    }

    @Override
    public void startSignInProcess() {

    }

    @Override
    public void displayRateThisApp() {

    }

    @Override
    public void navigateTo(String contentId, String url, Screen screen, String chart, String platform) {

    }

    @Override
    public void navigateTo(NavigationItem navItem) {

    }

    @Override
    public void navigateTo(Intent intent) {

    }

    @Override
    public boolean showPopup(PopupModel popupModel) {
        // Returning false reports that no popup was shown.
        return false;
    }

    @Override
    public void showPushNotification(PushNotification pushNotification) {

    }

    @Override
    public void showLocalNotification(LocalNotification localNotification) {

    }

    @Override
    public void showProfile(boolean show) {

    }
}
