/*
 * Ties the app's navigation together. Side menu selections, popups and notification buttons all
 * reach navigateTo, which chooses a screen, chart, link or campaign. showScreen then pushes
 * fragments over homeFragment, starts modal activities, or begins sign-in. Service and CMS replies
 * come back here as listener callbacks, and both reply handlers branch on the request method.
 * initialised is set in onCreate or by refreshHome after registration or sign-in, and
 * logoutComplete clears it before registering again.
 */
package co.uk.brironor.mobileapp.ui;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.uk.brironor.mobileapp.R;
import co.uk.brironor.mobileapp.model.BuyGamesCategory;
import co.uk.brironor.mobileapp.model.NavigationItem;
import co.uk.brironor.mobileapp.model.Screen;
import co.uk.brironor.mobileapp.model.WalletBalance;
import co.uk.brironor.mobileapp.model.notification.LocalNotification;
import co.uk.brironor.mobileapp.model.notification.PopupModel;
import co.uk.brironor.mobileapp.model.notification.PushNotification;
import co.uk.brironor.mobileapp.model.sidemenu.SideMenuGroup;
import co.uk.brironor.mobileapp.model.sidemenu.SideMenuItem;
import co.uk.brironor.mobileapp.notification.NotificationManager;
import co.uk.brironor.mobileapp.service.CMSListener;
import co.uk.brironor.mobileapp.service.CMSMethod;
import co.uk.brironor.mobileapp.service.CMSProvider;
import co.uk.brironor.mobileapp.service.CMSResponse;
import co.uk.brironor.mobileapp.service.ServiceListener;
import co.uk.brironor.mobileapp.service.ServiceMethod;
import co.uk.brironor.mobileapp.service.ServiceProvider;
import co.uk.brironor.mobileapp.service.ServiceResponse;
import co.uk.brironor.mobileapp.service.registration.RegistrationService;
import co.uk.brironor.mobileapp.service.registration.RegistrationServiceListener;
import co.uk.brironor.mobileapp.ui.buygames.BuyGamesFragment;
import co.uk.brironor.mobileapp.ui.comingsoon.ComingSoonFragment;
import co.uk.brironor.mobileapp.ui.custom.BaseNavigationActivity;
import co.uk.brironor.mobileapp.ui.custom.CustomFragment;
import co.uk.brironor.mobileapp.ui.custom.FragmentModalActivity;
import co.uk.brironor.mobileapp.ui.custom.ProfileStatusView;
import co.uk.brironor.mobileapp.ui.custom.alert.FullScreenPopup;
import co.uk.brironor.mobileapp.ui.custom.alert.GameAlert;
import co.uk.brironor.mobileapp.ui.custom.alert.GameAlertListener;
import co.uk.brironor.mobileapp.ui.homescreen.HomeFragment;
import co.uk.brironor.mobileapp.ui.inbox.InboxFragment;
import co.uk.brironor.mobileapp.ui.profile.ProfileActivity;
import co.uk.brironor.mobileapp.ui.scan.tradein.TradeInMenuFragment;
import co.uk.brironor.mobileapp.ui.sidemenu.SideMenuAdapter;
import co.uk.brironor.mobileapp.ui.sidemenu.SideMenuListener;
import co.uk.brironor.mobileapp.ui.sidemenu.SideMenuSpacingDecorator;
import co.uk.brironor.mobileapp.ui.wallet.WalletFragment;
import co.uk.brironor.mobileapp.util.Constants;
import co.uk.brironor.mobileapp.util.GameCacheStore;
import co.uk.brironor.mobileapp.util.Util;
import co.uk.brironor.mobileapp.util.error.ErrorManager;
import co.uk.brironor.mobileapp.util.error.GameError;

import com.freshchat.consumer.sdk.Freshchat;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The launcher activity: hosts HomeFragment as its root, the side menu and the profile status,
 * registers the device on first launch, and answers the sign-in, logout and notification
 * intents.
 */
public class Home extends BaseNavigationActivity implements SideMenuListener, ServiceListener, CMSListener,
        RegistrationServiceListener {

    /**
     * True once a reward number is stored; HomeFragment refreshes only after that.
     */
    public boolean initialised;

    /**
     * The root of the back stack: showInHome pushes fragments over it, and campaign replies are
     * sent to it.
     */
    private HomeFragment homeFragment;

    private DrawerLayout drawerLayout;
    private SideMenuAdapter sideMenuAdapter;
    private ProfileStatusView profileStatusView;

    /**
     * Created before handleIntent runs, because a sign-in redirect needs it for the code exchange.
     */
    private RegistrationService registrationService;

    /**
     * Stops a second rating alert from stacking on the first. It is reset on every button and on
     * cancel.
     */
    private boolean rateAlertShowing;

    /**
     * Rebinds the side menu, whose badges read NotificationManager's counts, when they change.
     */
    private final BroadcastReceiver countsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the main thread, because registerReceiver was given no handler.
            sideMenuAdapter.notifyDataSetChanged();
        }
    };

    /**
     * FRESHDESK or FRESHDESK_FAQ, whichever is opened once the restore id is known.
     */
    private Screen supportScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);
        configureBaseUI(savedInstanceState);
        configureUI();
        // Unregistered in onDestroy, so the receiver lives exactly as long as the activity.
        registerReceiver(countsReceiver, new IntentFilter(Constants.INTENT_UNREAD_MESSAGES_COUNT_UPDATED));

        registrationService = new RegistrationService(this);

        homeFragment = new HomeFragment();
        // Must be set before handleIntent below, since a campaign from a notification is delivered
        // to it.
        switchRootFragment(homeFragment);

        // Nothing else stores the first reward number and tokens
        if (Util.isNullOrEmpty(GameCacheStore.getRewardNumber(this))) {
            // The reply arrives in serviceResponseSuccess or serviceResponseError, both keyed on
            // REGISTER_DEVICE.
            registerDevice();
        } else {
            initialised = true;
        }

        // A re-created activity has handled its intent already
        if (savedInstanceState == null) {
            // A cold start from a browser redirect or a notification tap is handled here;
            // onNewIntent handles the case where the activity already exists.
            handleIntent(getIntent());
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(countsReceiver);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent current, so a later redirect does not leave the launch intent behind for
        // the activity to read.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and only then goes to the base class's back handling.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    private void configureUI() {
        drawerLayout = findViewById(R.id.drawerLayout);

        RecyclerView sideMenu = findViewById(R.id.sideMenu);
        sideMenuAdapter = new SideMenuAdapter(this, this);
        sideMenu.setLayoutManager(new LinearLayoutManager(this));
        // Six spacings in dp, each passed through Util.dpToPx and cast to whole pixels.
        sideMenu.addItemDecoration(new SideMenuSpacingDecorator((int) Util.dpToPx(this, 20), (int) Util.dpToPx(this, 16),
                (int) Util.dpToPx(this, 20), (int) Util.dpToPx(this, 16), (int) Util.dpToPx(this, 4), (int) Util.dpToPx(this, 16)));
        sideMenu.setAdapter(sideMenuAdapter);

        DrawerArrowDrawable menuIcon = new DrawerArrowDrawable(this);
        menuIcon.setColor(Util.getColor(this, R.color.white));
        toolbar.setNavigationIcon(menuIcon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });

        profileStatusView = findViewById(R.id.profileStatusView);
        profileStatusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the screen is given, so navigateTo goes straight to showScreen(PROFILE),
                // and an anonymous user is sent to sign-in.
                navigateTo(null, null, Screen.PROFILE, null, null);
            }
        });
    }

    private void registerDevice() {
        // Hidden in both service callbacks; on failure the error dialog's OK calls this again,
        // which shows it again.
        Util.showProgressHUD(this);
        ServiceProvider.registerDevice(this, this);
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        Uri uri = intent.getData();

        // Only VIEW intents with data count as browser redirects. The path chooses between
        // finishing sign-in and finishing logout, and any other path is ignored.
        if (Intent.ACTION_VIEW.equals(action) && uri != null) {
            // Redirects from the browser at the end of sign-in and logout
            if ("/authentication".equals(uri.getPath())) {
                Util.showProgressHUD(this);
                // getQueryParameter returns null for a value the redirect lacks, and the null is
                // passed on as it is.
                registrationService.exchangeCodeForToken(this, uri.getQueryParameter("code"), uri.getQueryParameter("state"));
            } else if ("/logout".equals(uri.getPath())) {
                logoutComplete();
            }
        } else if (Constants.INTENT_HANDLE_NOTIFICATION_ACTION.equals(action)) {
            LocalNotification notification = intent.getParcelableExtra(Constants.INTENT_LOCAL_NOTIFICATION);
            if (notification != null) {
                showLocalNotification(notification);
                // Marked read only once its alert has been shown, so a missing extra changes
                // nothing.
                NotificationManager.sharedInstance(this).setLocalNotificationRead(this, notification);
            }
        } else if (Constants.INTENT_PUSH_NOTIFICATION.equals(action)) {
            // A tapped push arrives with the extras of the received push
            PushNotification notification = NotificationManager.sharedInstance(this).pushReceived(this, intent);
            // pushReceived builds the notification from the intent's extras, and a null result
            // shows nothing.
            if (notification != null) {
                showPushNotification(notification);
                NotificationManager.sharedInstance(this).setPushRead(this, notification);
            }
        }
    }

    private void logoutComplete() {
        // Only a logout this app started moments ago is finished
        if (System.currentTimeMillis() - GameCacheStore.getLogoutRequestTime(this) < Constants.LOGOUT_REQUEST_TOLERANCE) {
            GameCacheStore.wipeUserData(this);
            GameCacheStore.clearCachedWalletBalance();
            // wipeUserData leaves these, and the next user must not get the signed-out user's session or chat
            GameCacheStore.clearSharedPref(this, GameCacheStore.ID_TOKEN);
            GameCacheStore.clearSharedPref(this, GameCacheStore.EMAIL_KEY);
            GameCacheStore.clearSharedPref(this, GameCacheStore.FRESHDESK_RESTORE_ID);
            // Resets the Freshchat user and clears the unread chat count, so the next user starts
            // with an empty chat and no badge.
            Freshchat.getInstance(this).resetUser();
            NotificationManager.sharedInstance(this).freshchatMessagesRead(this);
            // Cleared before registerDevice, so HomeFragment does not refresh until the new
            // registration succeeds and refreshHome sets it again.
            initialised = false;
            // A new anonymous reward number replaces the signed-out one
            registerDevice();
        }
    }

    /**
     * Refreshes the home fragment once the device is registered or the user signed in.
     */
    private void refreshHome() {
        initialised = true;
        // The fragment's view is null before it is created or after it is destroyed, and then the
        // refresh is skipped.
        if (homeFragment.getView() != null) {
            homeFragment.refreshUI();
            homeFragment.refreshBanner();
        }
        // The cached balance is null after a logout, because logoutComplete clears it, so the
        // profile balance is left alone.
        WalletBalance balance = GameCacheStore.getCachedWalletBalance(this);
        if (balance != null) {
            balanceUpdated(balance);
        }
    }

    //*****************************************************
    // Side menu
    //*****************************************************

    /**
     * Fills the side menu from the SideMenuGroup elements of the home screen document.
     */
    public void refreshSideMenu(Element root) {
        List<SideMenuGroup> groups = new ArrayList<>();
        // The "*" namespace matches SideMenuGroup elements in any namespace, at any depth under
        // root, in document order.
        NodeList groupNodes = root.getElementsByTagNameNS("*", "SideMenuGroup");
        for (int i = 0; i < groupNodes.getLength(); i++) {
            groups.add(new SideMenuGroup((Element) groupNodes.item(i)));
        }
        sideMenuAdapter.setGroups(groups);
    }

    @Override
    public void sideMenuSelected(SideMenuItem item) {
        drawerLayout.closeDrawer(GravityCompat.START);
        navigateTo(item);
    }

    //*****************************************************
    // Navigation
    //*****************************************************

    @Override
    public void navigateTo(NavigationItem item) {
        // A popup or menu item with no navigation does nothing.
        if (item != null) {
            navigateTo(item.getContentId(), item.getUrl(), item.getScreen(), item.getChart(), item.getPlatform());
        }
    }

    /**
     * Opens what a cell, menu item, popup or notification points to: a screen, else a chart, else
     * a link, else a campaign.
     */
    @Override
    public void navigateTo(String contentId, String url, Screen screen, String chart, String platform) {
        // The fields are checked in this order. An item with both a screen and a url opens the
        // screen; the url is used only when the screen is null and the chart is empty.
        if (screen != null) {
            showScreen(screen);
        } else if (!Util.isNullOrEmpty(chart)) {
            Util.showProgressHUD(this);
            // The chart reply comes back to cmsResponseSuccess or cmsResponseError, which hide the
            // progress HUD.
            CMSProvider.getChart(this, chart, platform, this);
        } else if (!Util.isNullOrEmpty(url)) {
            Util.browseUrl(this, url);
        } else if (!Util.isNullOrEmpty(contentId)) {
            // HomeFragment handles the campaign reply and shows it
            Util.showProgressHUD(this);
            CMSProvider.getCampaign(this, contentId, homeFragment);
        }
    }

    @Override
    public void navigateTo(Intent intent) {
        startActivity(intent);
    }

    private void showScreen(Screen screen) {
        // Read once for this call, so the anonymous checks below all see the same state.
        boolean anon = GameCacheStore.isUserAnon(this);
        switch (screen) {
            case HOME:
                popToRoot();
                break;
            case BUY_GAMES:
                showInHome(new BuyGamesFragment());
                break;
            case COMING_SOON:
                showInHome(new ComingSoonFragment());
                break;
            case INBOX:
                showInHome(new InboxFragment());
                break;
            case SCAN_MENU:
                showInHome(new TradeInMenuFragment());
                break;
            case WALLET:
                if (anon) {
                    startSignInProcess();
                } else {
                    showInHome(new WalletFragment());
                }
                break;
            case TRADE_IN_MENU:
            // These three open in FragmentModalActivity with no sign-in check.
            case SAVED_SCANS:
            case BARCODE_SCANNER:
                showModal(screen);
                break;
            case ACCOUNT_DETAILS:
                if (anon) {
                    startSignInProcess();
                } else {
                    showModal(screen);
                }
                break;
            case PREORDERS:
                if (Util.isNetworkAvailable(this, true)) {
                    Util.showProgressHUD(this);
                    // FragmentModalActivity opens only when the reply arrives, carrying the
                    // preorder list as its data.
                    ServiceProvider.getPreOrders(this, this);
                }
                break;
            case PROFILE:
                if (anon) {
                    startSignInProcess();
                } else {
                    startActivity(new Intent(this, ProfileActivity.class));
                }
                break;
            case FRESHDESK:
            case FRESHDESK_FAQ:
                // Kept in a field because showSupport may run later, once the restore id reply
                // arrives.
                supportScreen = screen;
                if (anon) {
                    showSupport();
                } else {
                    // A member's chat is restored from the restore id the backend keeps for them
                    Util.showProgressHUD(this);
                    ServiceProvider.getFreshDeskRestoreId(this, this);
                }
                break;
            case LOGOUT:
                // logoutComplete compares against this time, so a logout redirect finishes only a
                // logout started from here within LOGOUT_REQUEST_TOLERANCE.
                GameCacheStore.storeLogoutRequestTime(this, System.currentTimeMillis());
                registrationService.logout(this);
                break;
        }
    }

    /**
     * Opens the support chat or its FAQs, naming a signed-in user to Freshchat. Freshchat gives a
     * user it can't restore a new restore id, which the backend then keeps.
     */
    private void showSupport() {
        Freshchat freshchat = Freshchat.getInstance(this);
        if (!GameCacheStore.isUserAnon(this)) {
            String restoreId = GameCacheStore.getFreshdeskRestoreId(this);
            freshchat.setUserDetails(GameCacheStore.getFirstName(this), GameCacheStore.getSurname(this), GameCacheStore.getEmail(this));
            freshchat.identifyUser(GameCacheStore.getRewardNumber(this), restoreId);
            // When Freshchat ends up with a different restore id than the stored one, the new id
            // is sent to the backend. For example, a user with no stored id gets a new id, and
            // that id is saved. The reply goes to serviceResponseError only on failure.
            if (!freshchat.getRestoreId().equals(restoreId)) {
                ServiceProvider.updateFreshDeskRestoreId(this, this, freshchat.getRestoreId());
            }
        }
        if (supportScreen == Screen.FRESHDESK) {
            // Showing the conversations counts as reading them, so the unread chat count is
            // cleared. The FAQ view leaves it as it is.
            Freshchat.showConversations(this);
            NotificationManager.sharedInstance(this).freshchatMessagesRead(this);
        } else {
            Freshchat.showFAQs(this);
        }
    }

    /**
     * Shows the fragment over HomeFragment, so back returns home.
     */
    private void showInHome(CustomFragment fragment) {
        // Popping first means back from the new fragment returns straight to home, not to a screen
        // opened earlier.
        popToRoot();
        navigateToNextFragment(homeFragment, fragment, fragment.getClass().getSimpleName());
    }

    private void showModal(Screen screen) {
        Intent intent = new Intent(this, FragmentModalActivity.class);
        // The screen travels as its name string, which FragmentModalActivity reads under
        // ARG_SCREEN.
        intent.putExtra(FragmentModalActivity.ARG_SCREEN, screen.toString());
        startActivity(intent);
    }

    //*****************************************************
    // Service and CMS replies
    //*****************************************************

    @Override
    public void serviceResponseSuccess(ServiceResponse response) {
        // Hidden for every reply, including methods that need no further handling below, such as
        // SET_FRESHDESK_RESTORE_ID.
        Util.hideProgressHUD();
        if (response.getRequest().getMethod() == ServiceMethod.REGISTER_DEVICE) {
            refreshHome();
        } else if (response.getRequest().getMethod() == ServiceMethod.GET_PRE_ORDERS) {
            Intent intent = new Intent(this, FragmentModalActivity.class);
            intent.putExtra(FragmentModalActivity.ARG_SCREEN, Screen.PREORDERS.toString());
            // Raw cast: the GET_PRE_ORDERS result must be a list of Parcelable items for the
            // intent extra to hold it.
            intent.putParcelableArrayListExtra(FragmentModalActivity.ARG_FRAGMENT_DATA, (ArrayList) response.getResult());
            startActivity(intent);
        } else if (response.getRequest().getMethod() == ServiceMethod.GET_FRESHDESK_RESTORE_ID) {
            showSupport();
        }
    }

    @Override
    public void serviceResponseError(ServiceResponse response) {
        Util.hideProgressHUD();
        if (response.getRequest().getMethod() == ServiceMethod.REGISTER_DEVICE) {
            ErrorManager.logError(response.getError(), "Failed to register the device", null);
            // The app can't work without a reward number, so OK tries again
            ErrorManager.displayError(this, GameError.ERR_SERVICE_REGISTER_DEVICE, false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The dialog is not cancellable (false), so the only way out is to register
                    // again.
                    registerDevice();
                }
            });
        } else if (response.getRequest().getMethod() == ServiceMethod.GET_PRE_ORDERS) {
            // A network error gets its own message. Only other errors are logged and shown as the
            // generic preorders failure.
            if (!ErrorManager.displayIfNetworkError(this, response.getError())) {
                ErrorManager.logError(response.getError(), "Failed to get preorders", null);
                ErrorManager.displayError(this, GameError.ERR_SERVICE_GET_PREORDERS);
            }
        } else if (response.getRequest().getMethod() == ServiceMethod.GET_FRESHDESK_RESTORE_ID) {
            // The chat still opens; one that can't be restored starts afresh
            ErrorManager.logError(response.getError(), "Failed to get the support chat restore id", null);
            showSupport();
        } else if (response.getRequest().getMethod() == ServiceMethod.SET_FRESHDESK_RESTORE_ID) {
            ErrorManager.logError(response.getError(), "Failed to keep the support chat restore id", null);
        }
    }

    @Override
    public void cmsResponseSuccess(CMSResponse response) {
        // Only chart replies come through here. Campaign requests name homeFragment as their
        // listener instead.
        if (response.getRequest().getMethod() == CMSMethod.GET_CHART) {
            Util.hideProgressHUD();
            BuyGamesCategory category = new BuyGamesCategory(response.getXml());
            // An empty chart shows an error instead of opening an empty modal screen.
            if (category.getGames().size() == 0) {
                ErrorManager.displayError(this, GameError.ERR_CMS_SHOP_CATEGORY_EMPTY);
            } else {
                Intent intent = new Intent(this, FragmentModalActivity.class);
                intent.putExtra(FragmentModalActivity.ARG_CHART_CATEGORY, category);
                startActivity(intent);
            }
        }
    }

    @Override
    public void cmsResponseError(CMSResponse response) {
        if (response.getRequest().getMethod() == CMSMethod.GET_CHART) {
            Util.hideProgressHUD();
            // The chart id is read back from the request's params for the log.
            ErrorManager.logError(response.getError(), "Failed to get the chart for " + response.getRequest().getParams().get("id"), null);
            if (!ErrorManager.displayIfNetworkError(this, response.getError())) {
                ErrorManager.displayError(this, GameError.ERR_CMS_GET_SHOP_CATEGORY_FAILED);
            }
        }
    }

    //*****************************************************
    // Sign in
    //*****************************************************

    @Override
    public void startSignInProcess() {
        // Without a network nothing starts, so no progress HUD is left showing.
        if (Util.isNetworkAvailable(this, true)) {
            Util.showProgressHUD(this);
            registrationService.startRegistration(this);
        }
    }

    @Override
    public void startingAuthentication() {
        // The browser takes over
        Util.hideProgressHUD();
    }

    @Override
    public void signInComplete() {
        Util.hideProgressHUD();
        // Sets initialised, refreshes home, and shows the cached balance for the newly signed-in
        // user.
        refreshHome();
    }

    @Override
    public void getTokenFailed(GameError gameError, Throwable th) {
        Util.hideProgressHUD();
        ErrorManager.logError(gameError, "Failed to get the sign-in token", th);
        ErrorManager.displayError(this, gameError);
    }

    @Override
    public void loadConfigurationFailed(GameError gameError, Throwable th) {
        Util.hideProgressHUD();
        ErrorManager.logError(gameError, "Failed to load the sign-in configuration", th);
        ErrorManager.displayError(this, gameError);
    }

    @Override
    public void gameAccountLogoutFailed() {
        Util.hideProgressHUD();
        ErrorManager.displayError(this, GameError.ERR_SERVICE_GENERIC_ERROR);
    }

    @Override
    public void showSignUpAlert() {
        showSignUpAlert("SIGN IN", "Sign in or join to use this feature.");
    }

    @Override
    public void showSignUpAlert(String title, String message) {
        // Button 0 is SIGN IN; CANCEL only dismisses the alert.
        GameAlert alert = new GameAlert(title, message, "SIGN IN", "CANCEL");
        alert.setGameAlertListener(new AlertListener() {
            @Override
            public void buttonClicked(int i, String buttonLabel) {
                if (i == 0) {
                    startSignInProcess();
                }
            }
        });
        alert.show(this);
    }

    //*****************************************************
    // Alerts
    //*****************************************************

    @Override
    public boolean showPopup(PopupModel popupModel) {
        // A finishing activity cannot show dialogs, and false tells the caller that nothing was
        // shown.
        if (isFinishing()) {
            return false;
        }
        final NavigationItem navigation = popupModel.getNavigation();
        AlertListener listener = new AlertListener() {
            @Override
            public void buttonClicked(int i, String buttonLabel) {
                if (i == 0) {
                    navigateTo(navigation);
                }
            }
        };
        String label = navigation.getLabel();
        // A full-screen image takes precedence over the title and message. Otherwise an empty
        // label gives an alert with only a title and message.
        if (!Util.isNullOrEmpty(popupModel.getFullScreenImagePath())) {
            FullScreenPopup popup = new FullScreenPopup(popupModel.getFullScreenImagePath(), label);
            popup.setGameAlertListener(listener);
            popup.show(this);
        } else {
            GameAlert alert = Util.isNullOrEmpty(label)
                    ? new GameAlert(popupModel.getTitle(), popupModel.getMessage())
                    : new GameAlert(popupModel.getTitle(), popupModel.getMessage(), label);
            alert.setGameAlertListener(listener);
            alert.show(this);
        }
        return true;
    }

    @Override
    public void showPushNotification(final PushNotification pushNotification) {
        String button = pushNotification.getButton();
        // Without a button label the alert is built from only the title and message.
        GameAlert alert = Util.isNullOrEmpty(button)
                ? new GameAlert(pushNotification.getTitle(), pushNotification.getMessage())
                : new GameAlert(pushNotification.getTitle(), pushNotification.getMessage(), button);
        alert.setGameAlertListener(new AlertListener() {
            @Override
            public void buttonClicked(int i, String buttonLabel) {
                if (i == 0) {
                    // Screen.fromString turns the push's screen text into a Screen. When it gives
                    // no screen, navigateTo falls through to the chart, url or content id.
                    navigateTo(pushNotification.getContentId(), pushNotification.getUrl(),
                            Screen.fromString(pushNotification.getScreen()), pushNotification.getChart(),
                            pushNotification.getPlatform());
                }
            }
        });
        alert.show(this);
    }

    @Override
    public void showLocalNotification(final LocalNotification localNotification) {
        GameAlert alert = new GameAlert(localNotification.getTitle(), localNotification.getMessage(), "VIEW", "CLOSE");
        alert.setGameAlertListener(new AlertListener() {
            @Override
            public void buttonClicked(int i, String buttonLabel) {
                // The content id is a CMS node
                if (i == 0) {
                    showContent(localNotification.getContentId());
                }
            }
        });
        alert.show(this);
    }

    @Override
    public void showTradeInLimitAlert(int totalTradeInsToday) {
        showSignUpAlert("TRADE IN", "You have used all of today's free trade-in checks. Sign in or join to check more.");
    }

    @Override
    public void showScanItLimitReached(String voucherCode) {
        // This app has no Scan-It screen
    }

    /**
     * Asks for a rating once one of the rating rules is met, until the user rates or declines.
     */
    @Override
    public void displayRateThisApp() {
        // Returns at once while an alert is up, or once the user has rated or declined, so the
        // alert is never shown again after either choice.
        if (rateAlertShowing || GameCacheStore.hasUserRated(this) || GameCacheStore.hasUserDeclinedRating(this)) {
            return;
        }
        // Any one count at its minimum is enough. For example, reaching
        // RATE_APP_RULE_BUY_COUNT_MIN buys shows the alert even with no prize checks.
        if (GameCacheStore.getBuyCount(this) < Constants.RATE_APP_RULE_BUY_COUNT_MIN
                && GameCacheStore.getPromoRedeemCount(this) < Constants.RATE_APP_RULE_PROMO_REDEEM_MIN
                && GameCacheStore.getPrizeCheckCount(this) < Constants.RATE_APP_RULE_PRIZE_CHECK_MIN
                && GameCacheStore.getPrizeWinCount(this) < Constants.RATE_APP_RULE_PRIZE_WIN_COUNT_MIN) {
            return;
        }
        rateAlertShowing = true;
        GameAlert alert = new GameAlert("RATE THIS APP", "Enjoying the app? Please take a moment to rate it.",
                "RATE", "LATER", "NO THANKS");
        alert.setGameAlertListener(new AlertListener() {
            @Override
            public void buttonClicked(int i, String buttonLabel) {
                rateAlertShowing = false;
                // Button indices follow the labels: 0 is RATE, 1 is LATER and 2 is NO THANKS.
                if (i == 0) {
                    GameCacheStore.storeUserRated(Home.this);
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                    } catch (ActivityNotFoundException anfe) {
                        // Falls back to the web store page when no app handles the market link.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.APP_STORE_URL)));
                    }
                } else if (i == 2) {
                    GameCacheStore.storeUserDeclinedRating(Home.this);
                } else {
                    // LATER resets all four counts, so the alert returns only after one of the
                    // rules is met again. Cancelling does the same.
                    clearRatingCounts();
                }
            }

            @Override
            public void cancelled() {
                rateAlertShowing = false;
                clearRatingCounts();
            }
        });
        alert.show(this);
    }

    private void clearRatingCounts() {
        GameCacheStore.clearBuyCount(this);
        GameCacheStore.clearPromoRedeemCount(this);
        GameCacheStore.clearPrizeCheckCount(this);
        GameCacheStore.clearPrizeWinCount(this);
    }

    @Override
    public void showProfile(boolean show) {
        // GONE hides the view and also frees its layout space.
        profileStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void balanceUpdated(WalletBalance walletBalance) {
        // Only the total balance is shown in the profile status.
        profileStatusView.setBalance(walletBalance.getTotalBalance());
    }

    /**
     * GameAlertListener with empty cancel and share callbacks.
     */
    private abstract static class AlertListener implements GameAlertListener {
        @Override
        public void shareClicked() {
        }

        @Override
        public void cancelled() {
        }
    }
}
