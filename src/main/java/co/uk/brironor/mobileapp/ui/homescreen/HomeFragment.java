/*
 * Shows the home screen as one banner followed by rows of cells, built from a CMS home-screen XML
 * document. The document is loaded first from a cached copy and then fetched from the network; the
 * fetch is throttled by lastRefresh unless the user pulls to refresh. Each fetched document
 * updates the banner, rows, side menu and stored share URL, then may raise an app-update or terms
 * prompt, and finally feeds queued CMS popups. The layout list is owned here but shared with
 * HomeRowAdapter, so updates change it in place and then notify the adapter. Signed-in users also
 * get a wallet balance, taken from cache or fetched from the account service, which is pushed to
 * the banner row.
 */
package co.uk.brironor.mobileapp.ui.homescreen;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.uk.brironor.mobileapp.GameApplication;
import co.uk.brironor.mobileapp.R;
import co.uk.brironor.mobileapp.model.HomeScreenBanner;
import co.uk.brironor.mobileapp.model.Screen;
import co.uk.brironor.mobileapp.model.WalletBalance;
import co.uk.brironor.mobileapp.model.campaign.CampaignDetail;
import co.uk.brironor.mobileapp.model.homescreenlayout.HomeScreenCell;
import co.uk.brironor.mobileapp.model.homescreenlayout.HomeScreenLayoutRow;
import co.uk.brironor.mobileapp.model.notification.PopupModel;
import co.uk.brironor.mobileapp.notification.NotificationManager;
import co.uk.brironor.mobileapp.service.CMSListener;
import co.uk.brironor.mobileapp.service.CMSMethod;
import co.uk.brironor.mobileapp.service.CMSProvider;
import co.uk.brironor.mobileapp.service.CMSResponse;
import co.uk.brironor.mobileapp.service.ServiceListener;
import co.uk.brironor.mobileapp.service.ServiceProvider;
import co.uk.brironor.mobileapp.service.ServiceResponse;
import co.uk.brironor.mobileapp.ui.Home;
import co.uk.brironor.mobileapp.ui.campaign.CampaignFragment;
import co.uk.brironor.mobileapp.ui.custom.CustomFragment;
import co.uk.brironor.mobileapp.ui.custom.alert.GameAlert;
import co.uk.brironor.mobileapp.ui.custom.alert.GameAlertListener;
import co.uk.brironor.mobileapp.ui.homescreen.banner.BannerListener;
import co.uk.brironor.mobileapp.util.Constants;
import co.uk.brironor.mobileapp.util.GameCacheStore;
import co.uk.brironor.mobileapp.util.Logger;
import co.uk.brironor.mobileapp.util.TagHelper;
import co.uk.brironor.mobileapp.util.Util;
import co.uk.brironor.mobileapp.util.Version;
import co.uk.brironor.mobileapp.util.error.ErrorManager;
import co.uk.brironor.mobileapp.util.error.GameError;

import com.freshchat.consumer.sdk.Freshchat;
import com.newrelic.agent.android.NewRelic;
import com.pushio.manager.PushIOManager;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class HomeFragment extends CustomFragment implements ServiceListener, CMSListener, BannerListener, HomeScreenCellListener {

    private RecyclerView rowRecycler;

    private HomeRowAdapter rowAdapter;
    private LinearLayoutManager rowLayoutManager;
    private HomeRowSpacingDecorator rowSpacingDecorator;

    /**
     * True while the app-update or terms dialog is on screen. While it is set, showNextPopup shows
     * nothing and getHomeScreenSuccess runs no further update or terms checks, so two prompts
     * never stack; the dialog callbacks clear it.
     */
    private boolean updateAlert = false;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Time in milliseconds of the last successful home-screen fetch, or -1 when none has happened
     * or a refetch is wanted. getHomeScreen compares it against CMS_REFRESH_INTERVAL, and the
     * update and terms checks reset it to -1.
     */
    private long lastRefresh =-1;
    private long supportUpdatesLastRefresh =-1;

    /**
     * The same list object is handed to HomeRowAdapter in configureUI, so it must be cleared and
     * refilled rather than reassigned, or the adapter would keep drawing the old rows.
     */
    private List<HomeScreenLayoutRow> layout = new ArrayList<>();

    private TextView lblTitle;

    public HomeFragment() {
        super(null, TagHelper.TAG_HOME, "MAIN");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Names the New Relic interaction after this fragment's full page tag, so monitoring data
        // for this screen is grouped under the home page.
        NewRelic.setInteractionName(getFullPageTag());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        // rootView has to be assigned before configureUI, because configureUI looks up the
        // recycler and refresh layout inside it and then fills them from cache.
        configureUI(inflater);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes only once the hosting Home activity reports it is initialised and a non-empty
        // reward number is cached; before that there is nothing to load for this user.
        if (getContext() != null
                && getContext() instanceof Home
                && !Util.isNullOrEmpty(GameCacheStore.getRewardNumber(getContext()))
                && ((Home)getContext()).initialised) {
            refreshUI();
        }
        // Logs the Push IO device id on every resume.
        Logger.d(logTag, PushIOManager.getInstance(getContext()).getDeviceId());


    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    //*****************************************************
    // Public
    //*****************************************************

    public void refreshBanner() {
        // Adapter position 0 is always the banner, so this rebinds the banner alone and leaves
        // every row untouched.
        rowAdapter.notifyItemChanged(0);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Also refreshes when the fragment becomes visible to the user, for example when it is
        // paged back into view, provided Home has finished initialising.
        if (isVisibleToUser
            && ((Home)getContext()).initialised){
            refreshUI();
        }
    }

    //*****************************************************
    // Private
    //*****************************************************

    private void configureUI(LayoutInflater inflater) {

        rowRecycler = rootView.findViewById(R.id.rowRecycler);
        rowLayoutManager = new LinearLayoutManager(getContext());
        // The dp values convert to pixels in constructor order: 16dp top margin, 20dp bottom
        // margin and 16dp spacing between items.
        rowSpacingDecorator = new HomeRowSpacingDecorator((int)Util.dpToPx(getContext(), 16), (int)Util.dpToPx(getContext(), 20), (int)Util.dpToPx(getContext(), 16));
        // The layout list is passed by reference. The adapter reads it directly, with the banner
        // at position 0 and row i at position i+1.
        rowAdapter = new HomeRowAdapter(getContext(), layout, this, this);

        rowRecycler.setLayoutManager(rowLayoutManager);
        rowRecycler.addItemDecoration(rowSpacingDecorator);
        rowRecycler.setAdapter(rowAdapter);

        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull to refresh forces a network fetch, bypassing the lastRefresh throttle.
                getHomeScreen(true);
            }
        });
        refreshLayout.setColorSchemeColors(Util.getColor(getContext(), R.color.white));
        refreshLayout.setProgressBackgroundColorSchemeColor(Util.getColor(getContext(), R.color.colorBlack));
        // Must run after rowAdapter exists, since refreshHomeScreen writes the banner and rows
        // into it. Cached content shows at once, and lastRefresh stays -1 so the next refreshUI
        // still fetches fresh data.
        loadHomeScreenFromCache();
    }

    /**
     * Anonymous users have no wallet, so only the home screen is refreshed for them. The fetch is
     * unforced, so within the refresh interval it only tries to show a queued popup.
     */
    public void refreshUI() {
        //Refresh balance
        if (!GameCacheStore.isUserAnon(getContext())) {
            refreshBalance();
        }
        //Refresh home screen
        getHomeScreen(false);
    }

    @Override
    public void bannerTapped() {
        // Anonymous users are sent into sign-in; everyone else is taken to the wallet screen.
        if (GameCacheStore.isUserAnon(getContext()) && fragmentListener != null) {
            fragmentListener.startSignInProcess();
        } else {
            fragmentListener.navigateTo(null, null, Screen.WALLET, null, null);
        }
    }


    private void checkNotificationsEnabled() {

        if (getContext() == null) {
            return;
        }
        if (Util.isNullOrEmpty(GameCacheStore.getPushDeviceToken(getContext()))) {
            return;
        }
        // Remind at most once every 31 days
        if (!NotificationManagerCompat.from(getContext()).areNotificationsEnabled()
                && GameCacheStore.getNotificationsDisabledLastReminder(getContext()) + Constants.NOTIFICAITONS_DISABLED_REMINDER < System.currentTimeMillis()) {

            // NOTIFICAITONS_DISABLED_REMINDER is 31 days, 2678400000 ms.
            GameAlert alert = new GameAlert(getString(R.string.notifications_disabled_title),
                    getString(R.string.notifications_disabled_body),
                    new String[]{getString(R.string.btn_change_settings), getString(R.string.btn_cancel)});
            alert.setGameAlertListener(new GameAlertListener() {
                @Override
                public void buttonClicked(int index, String label) {
                    if (index == 0) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }
                }

                @Override
                public void cancelled() {

                }

                @Override
                public void shareClicked() {

                }
            });
            GameCacheStore.setNotificationsDisabledLastReminder(getContext());
            alert.show(getContext());

        }
    }

    @Override
    public void homeScreenCellSelected(HomeScreenCell cell) {

        // Builds an analytics tag from the cell label. For example, "Top Games - New" becomes "TOP
        // GAMES - NEW", then "TOP_GAMES_-_NEW", then "TOP_GAMES___NEW". The same tag is sent to
        // Firebase-style analytics, New Relic, Freshchat and the page tagger.
        String screenTag = "HOME_SCREEN_NAVIGATION_" + cell.getLabel().toUpperCase().replaceAll(" ", "_").replaceAll("-", "_");
        GameApplication.analytics.setCurrentScreen(getActivity(), screenTag, getClass().getSimpleName());
        NewRelic.startInteraction(screenTag);
        Freshchat.trackEvent(getContext(), screenTag, null);
        TagHelper.firePageTag(screenTag);

        ((Home)getActivity()).navigateTo(cell.getContentId(), cell.getLink(), cell.getScreen(), cell.getChart(), cell.getPlatform());
    }

    private void loadHomeScreenFromCache() {

        // The cache is keyed by the GET_HOME_SCREEN method name, and a null result means nothing
        // has been cached yet, in which case the screen stays empty until the network fetch
        // returns.
        Document doc = GameCacheStore.getCachedCmsResult(getContext(), CMSMethod.GET_HOME_SCREEN.toString());
        if (doc != null) {
            refreshHomeScreen(doc.getDocumentElement());
            // Lets the notification manager rebuild its state as soon as cached content is shown,
            // without waiting for the network.
            NotificationManager.sharedInstance(getContext()).refresh(getContext());
        }
    }

    private void getHomeScreen(boolean force) {
        //Check if refreshed within the last 3 minutes
        if (!force
                && lastRefresh != -1
                && (System.currentTimeMillis() - lastRefresh) < Constants.CMS_REFRESH_INTERVAL) {
            // Even a throttled refresh gets a chance to surface a queued popup, so popups are not
            // tied to fresh network data.
            showNextPopup();
            return;
        }

        // The progress HUD is hidden again in both getHomeScreenSuccess and cmsResponseError.
        Util.showProgressHUD(getContext());

        CMSProvider.getHomeScreen(getContext(), HomeFragment.this);

    }

    private void getHomeScreenSuccess(CMSResponse response) {


        // The HUD is hidden before the context check, so it is cleared even if the fragment has
        // detached while the request was in flight.
        Util.hideProgressHUD();
        if (getContext() == null) {
            return;
        }

        try {

            refreshLayout.setRefreshing(false);

            // lastRefresh is stamped before parsing; requiresAppUpdate or checkTerms may reset it
            // to -1 when they show a dialog.
            lastRefresh = System.currentTimeMillis();

            //Update cached result
            if (response.getXml() != null) {
                refreshHomeScreen(response.getXml());
            }
            // The checks run in order: the terms check is skipped when an app update is required,
            // and both are skipped while a prompt is already open.
            if (!updateAlert) {
                if (!requiresAppUpdate(response.getXml())) {
                    checkTerms(response.getXml());
                }
            }


            // The popup list is rebuilt from this response before showNextPopup picks the next
            // unread one.
            NotificationManager.sharedInstance(getContext()).refreshPopups(getContext(), response.getXml());
            NotificationManager.sharedInstance(getContext()).refreshDisplayList(getContext());
            showNextPopup();


        } catch (Throwable ex) {
            Logger.e(logTag, "Failed to refresh home screen", ex);
        }
    }

    private void refreshHomeScreen(Element root) {
        // A null root leaves the current display unchanged.
        if (root == null) {
            return;
        }

        //Get banner
        Element bannerElement = Util.getFirstElement(root, "Banner");
        if (bannerElement != null) {
            HomeScreenBanner banner = new HomeScreenBanner(bannerElement);
            // setBanner only notifies the adapter when the banner differs from the current one.
            rowAdapter.setBanner(banner);
        }

        //Parse rows
        NodeList rowNodes = root.getElementsByTagNameNS("*", "HomeScreenLayoutRow");
        List<HomeScreenLayoutRow> newList = new ArrayList<>();
        for (int i = 0; i < rowNodes.getLength(); i++) {
            HomeScreenLayoutRow row = new HomeScreenLayoutRow((Element) rowNodes.item(i));
            newList.add(row);
        }
        //Compare rows with current display
        if (isNewLayout(newList)) {
            // Refills the shared list in place so the adapter keeps seeing the same list object.
            layout.clear();
            for (HomeScreenLayoutRow row : newList) {
                layout.add(row);
            }
            rowAdapter.notifyDataSetChanged();
        }

        ((Home) getActivity()).refreshSideMenu(root);

        //Save share page URL
        String shareUrl = Util.getElementValue(root, "SharePageUrl");
        // The share URL is only stored when the element is present, so a response without one
        // keeps the previously stored URL.
        if (shareUrl != null && getContext() != null) {
            GameCacheStore.storeSharePageUrl(getContext(), shareUrl);
        }

    }

    /**
     * Order-sensitive comparison. For example, three current rows against four new rows returns
     * true on size alone. Three against three returns true as soon as any index differs by
     * HomeScreenLayoutRow.equals, and false only when all three match.
     */
    private boolean isNewLayout(List<HomeScreenLayoutRow> newList) {
        if (layout.size() != newList.size()) {
            //Count does not match so new layout
            return true;
        }
        for (int i=0; i<layout.size(); i++) {
            //Compare rows
            if (!layout.get(i).equals(newList.get(i))) {
                return true;
            }
        }
        return false;
    }

    private void showNextPopup() {
        //Ensure not shown too soon after another CMS popup
        long lastPopupShown = GameCacheStore.getLastCmsPopupTime(getContext());

        // Shows a popup only when no update or terms dialog is open and either no popup time is
        // stored (a value of 0 or less) or more than CMS_POPUP_INTERVAL has passed since the last
        // one.
        if (!updateAlert && (lastPopupShown <= 0 || System.currentTimeMillis() - Constants.CMS_POPUP_INTERVAL > lastPopupShown)) {
            PopupModel popup = NotificationManager.sharedInstance(getContext()).getNextPopup();
            if (popup != null) {
                boolean isShowing = ((Home)getActivity()).showPopup(popup);
                // The popup is marked read and the time is stamped only if Home actually displayed
                // it; otherwise it stays next in line for a later call.
                if (isShowing) {
                    NotificationManager.sharedInstance(getContext()).setPopupRead(getContext(), popup);
                    GameCacheStore.setLastCmsPopupTime(getContext(), System.currentTimeMillis());
                }
            }
        }
    }


    /**
     * Reads BuildNumber and MinSupportedOs from the Android entry of VersionInfo. It returns true,
     * after showing the update dialog, only when the installed versionCode is lower than
     * BuildNumber and the device OS release compares at or above MinSupportedOs through
     * Version.compareTo. For example, BuildNumber 120 with installed build 115 prompts, while
     * installed build 120 does not.
     */
    private boolean requiresAppUpdate(Element root) {

        try {
            Element info = getAppInfo(root);
            if (info != null) {
                String buildStr = Util.getElementValue(info, "BuildNumber");
                String minOsStr = Util.getElementValue(info, "MinSupportedOs");

                // If either value is missing, no update prompt is shown.
                if (Util.isNullOrEmpty(buildStr) || Util.isNullOrEmpty(minOsStr)) {
                    return false;
                }

                // A non-numeric BuildNumber throws here; the exception is caught below and the
                // method returns false.
                int appVersion = Integer.parseInt(buildStr);
                Version minOsVersion = new Version(minOsStr);
                int currentBuild = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0).versionCode;
                Version currentOSVersion = new Version(Build.VERSION.RELEASE);
                if (currentBuild < appVersion && currentOSVersion.compareTo(minOsVersion) >= 0) {
                    // Resetting lastRefresh makes the next refreshUI fetch again, so the prompt
                    // can reappear if the user cancels it.
                    lastRefresh = -1;
                    displayAppUpdateMessage(info);
                    return true;
                }
            }
        } catch (Throwable ex) {
            Logger.e(logTag, "Error parsing App Update XML", ex);
        }
        return false;
    }

    private Element getAppInfo(Element root) {
        Element versionInfo = Util.getFirstElement(root, "VersionInfo");

        if (versionInfo != null) {
            NodeList platforms = versionInfo.getChildNodes();
            for (int i=0; i<platforms.getLength(); i++) {
                // Returns the first child of VersionInfo whose Platform value equals "Android",
                // ignoring case.
                Element platform = (Element) platforms.item(i);
                String name = Util.getElementValue(platform, "Platform");
                if (!Util.isNullOrEmpty(name) && name.equalsIgnoreCase("Android")) {
                    return platform;
                }
            }
        }

        return null;
    }

    private void displayAppUpdateMessage(Element info) {

        // Each value falls back to built-in text when its element is missing; the store link falls
        // back to a fixed Play Store web address.
        String title = Util.getElementValue(info, "Title", "App Update Available");
        String message = Util.getElementValue(info, "Message", "A new version of the GAME app is available to download");
        String okButton = Util.getElementValue(info, "OkLabel", "Download");
        String cancelButton = Util.getElementValue(info, "CancelLabel", "Cancel");
        final String playStoreLink = Util.getElementValue(info, "StoreLink",
                "https://play.google.com/store/apps/details?id=co.uk.brironor.mobileapp&hl=en_GB");
        // When ForceUpgrade is true, the cancel label is passed as null and the flag after it is
        // false.
        boolean forceUpdate = Util.getElementBooleanValue(info, "ForceUpgrade", false);
        // Set before the dialog appears so popups and repeat prompts wait until it is answered or
        // dismissed.
        updateAlert = true;
        Util.showPopupMessage(getContext(),
            title,
            message,
            okButton,
            forceUpdate? null : cancelButton,
            null,
            !forceUpdate,
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //User accepted, launch the App / Play Store to perform the update
                    updateAlert = false;
                    if (which == DialogInterface.BUTTON_POSITIVE && Util.isNetworkAvailable(getContext(), true)) {
                        final String appPackageName = getContext().getPackageName(); // package name of the app
                        try {
                            // Tries the market: URI for the running package first. If no app
                            // handles it, the StoreLink URL is opened instead.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(playStoreLink)));
                        }
                    }

                }
            },
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Dismissal without a click also clears the flag, so popups resume.
                        updateAlert = false;
                    }
                }
        );
    }

    /**
     * Returns true only when it shows the terms dialog. A VersionNumber of -1, or a missing one,
     * means the response has no terms version and nothing happens. A stored value of -1 is treated
     * as "no version recorded yet": the current version is stored silently, without a prompt. A
     * prompt appears only for a newer version, for example stored 1.0 against new 1.1.
     */
    private boolean checkTerms(Element root) {
        //Check if need to alert of updated terms
        Element terms = Util.getFirstElement(root, "Terms");
        if (terms != null) {
            float currentVersion = -1;
            currentVersion = Util.getElementFloatValue(terms, "VersionNumber", currentVersion);
            if (currentVersion != -1) {
                float oldVersion = GameCacheStore.getTermsVersion(getContext());
                final String url = Util.getElementValue(terms, "Url");
                final float newVersion = currentVersion;
                // The terms URL is saved whenever present, even when no dialog follows.
                if (url != null) {
                    //Save url
                    GameCacheStore.storeTermsUrl(getContext(), url);
                    if (oldVersion == -1) {
                        //Store version number
                        GameCacheStore.storeTermsVersion(getContext(), newVersion);
                    } else if (oldVersion < newVersion) {
                        String title = Util.getElementValue(terms, "PopupTitle");
                        String message = Util.getElementValue(terms, "PopupMessage");
                        String view = Util.getElementValue(terms, "ViewLabel");
                        String agree = Util.getElementValue(terms, "AgreeLabel");

                        // The dialog needs all four labels and the URL; if any is missing, no
                        // prompt is shown and the stored version stays as it was.
                        if (Util.isNullOrEmpty(title)
                            || Util.isNullOrEmpty(message)
                            || Util.isNullOrEmpty(url)
                            || Util.isNullOrEmpty(view)
                            || Util.isNullOrEmpty(agree)) {
                            return false;
                        }

                        updateAlert = true;
                        // Forces the next refresh to fetch again, so an unaccepted prompt can be
                        // shown again.
                        lastRefresh = -1;
                        Util.showPopupMessage(getContext(),
                            title,
                            message,
                            agree,
                            view,
                            null,
                            false,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    updateAlert = false;
                                    // A negative click opens the terms URL and leaves the stored
                                    // version unchanged, so the prompt returns on a later fetch.
                                    // Any other click stores newVersion, for example 1.1, which
                                    // stops further prompts for it.
                                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                                        if (Util.isNetworkAvailable(getContext(), true)) {
                                            Util.browseUrl(getContext(), url);
                                        }
                                    } else {
                                        //Update saved terms version so dialog won't be shown again
                                        GameCacheStore.storeTermsVersion(getContext(), newVersion);
                                    }
                                }
                            }
                        );
                        return true;

                    }
                }
            }
        }
        return false;
    }

    /**
     * Builds a CampaignDetail from the response XML. An empty carousel shows the empty-campaign
     * error. Otherwise the detail is passed as a Parcelable argument to a new CampaignFragment,
     * whose navigation tag is its class name plus the campaign title.
     */
    private void getCampaignSuccess(CMSResponse response) {
        Util.hideProgressHUD();
        if (getContext() == null) {
            return;
        }
        //Load campaign from detail xml
        //Parse the CampaignCarousel from the response
        CampaignDetail campaignDetail = new CampaignDetail(response.getXml());
        if (campaignDetail.getCarouselItems().size() == 0) {
            ErrorManager.displayError(getContext(), GameError.ERR_CMS_CAMPAIGN_EMPTY);
        } else {
            //Create campaign fragment with campaign detail passed as an argument
            CampaignFragment fragment = new CampaignFragment();

            Bundle args = new Bundle();
            args.putParcelable(CampaignFragment.ARG_KEY_CAMPAIGN_DETAIL, campaignDetail);
            fragment.setArguments(args);
            //Show fragment
            fragmentListener.navigateToNextFragment(HomeFragment.this, fragment, fragment.getClass().getSimpleName() + campaignDetail.getTitle());
        }
    }

    //*****************************************************
    // CMSListener
    //*****************************************************

    @Override
    public void cmsResponseSuccess(CMSResponse response) {
        // Both CMS requests report back through this one listener, so the request method selects
        // the handler.
        switch (response.getRequest().getMethod()) {
            case GET_HOME_SCREEN:
                getHomeScreenSuccess(response);
                break;
            case GET_CAMPAIGN:
                getCampaignSuccess(response);
                break;
            default:
                break;
        }
    }

    @Override
    public void cmsResponseError(CMSResponse response) {
        switch (response.getRequest().getMethod()) {
            case GET_HOME_SCREEN:
                Util.hideProgressHUD();

                if (getContext() == null) {
                    return;
                }

                // A home-screen failure is logged but not shown to the user; the cached or
                // previous content stays on screen.
                ErrorManager.logError(response.getError(), "Failed to get home screen from CMS", null);
                refreshLayout.setRefreshing(false);
                break;
            case GET_CAMPAIGN:
                Util.hideProgressHUD();
                if (getContext() == null) {
                    return;
                }
                // For a campaign failure, a network error gets its own message; any other error is
                // logged with the campaign id and shown as a generic campaign failure.
                if (!ErrorManager.displayIfNetworkError(getContext(), response.getError())) {
                    ErrorManager.logError(response.getError(), "Failed to get campaign " + response.getRequest().getParams().get("id"), null);
                    ErrorManager.displayError(getContext(), GameError.ERR_CMS_GET_CAMPAIGN_FAILED);
                }
                break;
            default:
                break;
        }
    }

    //*****************************************************
    // Balance
    //*****************************************************

    private void refreshBalance() {
        Context context = getContext();
        // Skips the refresh when there is no context or when the hosting activity is finishing, so
        // no HUD or request starts for a closing screen.
        if (context != null
            && (!(context instanceof Activity) || !((Activity) context).isFinishing())) {
            //Check if there is a recent cached balance
            WalletBalance cachedBalance = GameCacheStore.getCachedWalletBalance(getContext());
            // A cached balance is reused for BALANCE_REFRESH_INTERVAL (24 hours) after getLastRefreshed. An
            // older or missing balance is fetched instead.
            if (cachedBalance != null
                    && cachedBalance.getLastRefreshed() + Constants.BALANCE_REFRESH_INTERVAL > System.currentTimeMillis()) {
                //Use cached balance
                updateBalanceDisplay(cachedBalance);
            } else {

                Util.showProgressHUD(getContext());
                // The result comes back to serviceResponseSuccess or serviceResponseError.
                ServiceProvider.getAccountSummary(getContext(), this);
            }
        }
    }

    private void updateBalanceDisplay(WalletBalance balance) {
        try {
            if (fragmentListener != null) {
                // The listener receives the balance first; then the banner row is rebound so it
                // shows the new balance.
                fragmentListener.balanceUpdated(balance);
            }

            //Update banner
            if (rowAdapter != null) {
                rowAdapter.notifyItemChanged(0);
            }


        } catch (Throwable ex) {
            Logger.e(logTag, "Error Updating Balance Display", ex);
        }
    }

    @Override
    public void serviceResponseSuccess(ServiceResponse response) {

        if (getContext() != null) {
            // getAccountSummary is the only service call made here, so the result is cast to
            // WalletBalance.
            WalletBalance balance = (WalletBalance) response.getResult();

            updateBalanceDisplay(balance);
        }
        // The HUD is hidden even when the fragment has detached.
        Util.hideProgressHUD();
    }

    @Override
    public void serviceResponseError(ServiceResponse response) {
        Util.hideProgressHUD();
        if (getContext() == null) {
            return;
        }
        ErrorManager.displayError(getContext(), response.getError());
        // The failure is shown to the user and also logged with the error message.
        Logger.d(logTag, "Failed to get balance " + response.getError().getMessage());
    }
}
