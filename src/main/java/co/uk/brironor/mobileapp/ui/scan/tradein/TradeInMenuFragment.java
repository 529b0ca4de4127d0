package co.uk.brironor.mobileapp.ui.scan.tradein;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.uk.brironor.mobileapp.R;
import co.uk.brironor.mobileapp.database.GameDataProvider;
import co.uk.brironor.mobileapp.model.TradeInItem;
import co.uk.brironor.mobileapp.model.TradeInScreen;
import co.uk.brironor.mobileapp.model.homescreenlayout.LayoutSize;
import co.uk.brironor.mobileapp.service.CMSListener;
import co.uk.brironor.mobileapp.service.CMSMethod;
import co.uk.brironor.mobileapp.service.CMSProvider;
import co.uk.brironor.mobileapp.service.CMSResponse;
import co.uk.brironor.mobileapp.service.ServiceListener;
import co.uk.brironor.mobileapp.service.ServiceMethod;
import co.uk.brironor.mobileapp.service.ServiceProvider;
import co.uk.brironor.mobileapp.service.ServiceResponse;
import co.uk.brironor.mobileapp.ui.custom.CustomFragment;
import co.uk.brironor.mobileapp.ui.custom.asyncimage.AsyncImage;
import co.uk.brironor.mobileapp.ui.scan.tradein.toptradeins.TopTradeInsFragment;
import co.uk.brironor.mobileapp.util.Constants;
import co.uk.brironor.mobileapp.util.GameCacheStore;
import co.uk.brironor.mobileapp.util.Logger;
import co.uk.brironor.mobileapp.util.Util;
import co.uk.brironor.mobileapp.util.error.ErrorManager;
import co.uk.brironor.mobileapp.util.error.GameError;

import com.newrelic.agent.android.NewRelic;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Trade-in landing screen. It shows a CMS-driven banner, the totals of the selected saved
 * trade-ins, and buttons to scan, enter a barcode or open the saved list. Service and CMS
 * callbacks share this listener, so each handler branches on the request method.
 */
public class TradeInMenuFragment extends CustomFragment implements ServiceListener, CMSListener {

    //View Parameters
    private static float BANNER_HEIGHT = 156;
    private static float LARGE_BANNER_HEIGHT = 208;
    private static float SMALL_BANNER_HEIGHT = 104;
    private static float LARGE_IMAGE_BREAKPOINT = 850; //Screens taller than this (dp) use the large banner image
    private static float SMALL_IMAGE_BREAKPOINT = 700; //Screens shorter than this (dp) use the small banner image

    //View Objects
    private AsyncImage imgBanner;
    private LinearLayout layScanBarcode;
    private LinearLayout layEnterBarcode;
    private LinearLayout laySavedTradeIns;
    private TextView lblSavedTradeIns;

    //Data Properties
    private TradeInScreen tradeInScreen;
    private List<TradeInItem> tradeIns;

    /**
     * Blocks re-entry into refreshScreen while a refresh is running. Every exit path must clear
     * it, or later refreshes are skipped.
     */
    private boolean refreshingScreen;
    /**
     * Each flag stops a double tap from pushing the same screen twice. refreshScreen clears them
     * so the buttons work again after the user returns.
     */
    private boolean scanBarcodeSelected;
    private boolean savedTradeInsSelected;
    private boolean enterKeywordSelected;

    /**
     * Time in ms of the last successful CMS screen fetch. -1 means it has never been fetched,
     * which forces the first request.
     */
    private long lastRefresh = -1;

    public TradeInMenuFragment() {
        super("TRADE IN", "TRADE_IN_MENU", "TRADE_IN");
    }

    //Fragment Lifecycle Methods
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        NewRelic.setInteractionName(getFullPageTag());
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_trade_in_menu, container, false);
        configureUI();
        return rootView;
    }

    @Override
    public void onResumedFromBack() {
        super.onResumedFromBack();
        refreshScreen();
    }

    public void onResume() {
        super.onResume();
        refreshScreen();
    }

    //Refresh Screen
    private void refreshScreen() {
        // These are reset before the re-entry check, so coming back always re-enables navigation
        // even when no refresh follows.
        this.scanBarcodeSelected = false;
        this.savedTradeInsSelected = false;
        this.enterKeywordSelected = false;

        if (refreshingScreen) {
            return;
        }

        refreshingScreen = true;

        // Without a reward number there is nothing to load or sync. The guard flag is cleared
        // before returning so the next resume can still refresh.
        if (getContext() == null || Util.isNullOrEmpty(GameCacheStore.getRewardNumber(getContext()))) {
            refreshingScreen = false;
            return;
        }

        //
        //Locally Cached Data
        //
        GameDataProvider provider = new GameDataProvider(getContext());
        try {
            provider.open();
            tradeIns = provider.getAllTradeInItems();
        } catch (Exception ex) {
            Logger.e(logTag, "Error Retrieving Trade Ins", ex);
            // On a read failure, fall back to an empty list so the totals show zero rather than
            // stale values.
            tradeIns = new ArrayList<>();
        } finally {
            provider.close();
        }

        //Will request the Trade In Screen if its been over 3 mins since last checked
        getTradeInScreen();

        //Update Totals
        updateTotals();

        //Sync Trade ins with server
        refreshTradeInItems();

        refreshingScreen = false;
    }

    //Configure Views for device type
    private void configureUI() {
        //Set Image Height Parameter based on screen size
        imgBanner = rootView.findViewById(R.id.imgBanner);
        imgBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTradeInValues();
            }
        });

        // Height in dp at the design width. Screens above 850dp tall use 208, below 700dp use 104,
        // otherwise 156.
        float bannerHeight = BANNER_HEIGHT;
        float screenHeight = Util.getScreenHeightDp(getContext());
        if (screenHeight > LARGE_IMAGE_BREAKPOINT) {
            bannerHeight = LARGE_BANNER_HEIGHT;
        } else if (screenHeight < SMALL_IMAGE_BREAKPOINT) {
            bannerHeight = SMALL_BANNER_HEIGHT;
        }
        float margins = 32;
        // A 32dp allowance is subtracted before scaling, e.g. a 375dp-wide screen gives 343.
        float screenWidth = Util.getScreenWidthDp(getContext()) - margins;
        float widthRatio = screenWidth / (float) LayoutSize.LARGE.getWidth();

        //Set Image View Height
        int width = (int) (343 * widthRatio);
        int height = (int) (widthRatio * bannerHeight);
        imgBanner.setLayoutParams(new LinearLayout.LayoutParams(
                (int) Util.dpToPx(getContext(), width),
                (int) Util.dpToPx(getContext(), height)));

        //
        //Set the reference to Saved Trade Ins Layout as an instance variable
        //
        lblSavedTradeIns = rootView.findViewById(R.id.lblSavedTradeIns);
        laySavedTradeIns = rootView.findViewById(R.id.laySavedTradeIns);
        laySavedTradeIns.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savedTradeInsSelected();
            }
        });

        //Scan Barcode
        layScanBarcode = rootView.findViewById(R.id.layScanBarcode);
        layScanBarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanBarcodeSelected();
            }
        });

        //Enter Barcode
        layEnterBarcode = rootView.findViewById(R.id.layEnterBarcode);
        layEnterBarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterKeywordSelected();
            }
        });

        //Load Cached result to display while in the background, we're checking for the latest version
        loadTradeInScreenFromCache();
    }

    /**
     * Only selected items count. On any exception the label keeps its previous text. E.g. two
     * selected items at 5.00 and 3.50 give "2 ITEMS" and a trade-in total of 8.50.
     */
    private void updateTotals() {
        try {
            //
            //Total Trade In Items for the current selection
            //
            float totalTradeIn = 0;
            float totalCash = 0;
            int totalItems = 0;

            //Selected trade ins
            int totalPoints = 0;
            for (TradeInItem tradeIn : tradeIns) {
                if (tradeIn.isSelected()) {
                    totalTradeIn += tradeIn.getTradeIn();
                    totalCash += tradeIn.getCash();
                    totalItems++;
                    totalPoints += tradeIn.getEstimatedRewardPoints();
                }
            }

            String itemsValue = totalItems + " ITEMS";
            String tradeInValue = "TRADE-IN (" + totalPoints + " PTS) " + Util.formatCurrency(totalTradeIn);
            String cashValue = "CASH " + Util.formatCurrency(totalCash);
            String savedTradeInsValue = itemsValue + "\n" + tradeInValue + "\n" + cashValue;

            lblSavedTradeIns.setText(savedTradeInsValue);
        } catch (Exception ex) {
            Logger.e(logTag, "Error Updating Totals", ex);
        }
    }

    //
    //Load Cached Trade In Screen
    //
    private void loadTradeInScreenFromCache() {
        // The cache is keyed by the CMS method name, the same key the CMS response is stored
        // under.
        Document doc = GameCacheStore.getCachedCmsResult(getContext(), CMSMethod.GET_TRADE_IN_SCREEN.toString());
        if (doc != null) {
            refreshTradeInScreen(doc.getDocumentElement());
        }
    }

    //
    //Make the Request to the CMS to get the Trade In Screen
    //
    private void getTradeInScreen() {
        //up to three mins stale, do nothing.
        if (lastRefresh != -1) {
            // CMS_REFRESH_INTERVAL is 180000 ms. lastRefresh is set only on success, so after a failed
            // request the next resume tries again.
            double timeSinceLast = System.currentTimeMillis() - lastRefresh;
            if (timeSinceLast < Constants.CMS_REFRESH_INTERVAL)
                return;
        }

        //Request the Trade In Screen
        Util.showProgressHUD(getContext());
        CMSProvider.getTradeInScreen(getContext(), this);
    }

    //
    //Success CMS Response
    //
    private void getTradeInScreenSuccess(CMSResponse response) {
        // Hidden before the context check so the HUD is dismissed even if the user has left.
        Util.hideProgressHUD();

        if (getContext() == null) {
            return; //They left the screen, nothing more to do here
        }

        //Update the last refresh timer
        lastRefresh = System.currentTimeMillis();

        if (response.getXml() != null) {
            refreshTradeInScreen(response.getXml());
        }
    }

    /**
     * Used for both the cached and the freshly fetched screen. Above 850dp tall the large image is
     * used, at or below 700dp the small one, otherwise the default. A null URL leaves the current
     * image in place.
     */
    private void refreshTradeInScreen(Element rootElement) {
        if (getContext() == null || this.imgBanner == null) {
            return; //They left the screen, ignore the callback
        }

        tradeInScreen = new TradeInScreen(rootElement);

        String bannerUrl = tradeInScreen.getBannerImage();
        float screenHeight = Util.getScreenHeightDp(getContext());
        if (screenHeight > LARGE_IMAGE_BREAKPOINT) {
            bannerUrl = tradeInScreen.getLargeBannerImage();
        } else if (screenHeight <= SMALL_IMAGE_BREAKPOINT) {
            bannerUrl = tradeInScreen.getSmallBannerImage();
        }

        if (getContext() != null && imgBanner != null && bannerUrl != null) {
            imgBanner.loadImage(bannerUrl);
        }
    }

    //On Scan Button click
    private void scanBarcodeSelected() {
        //Permission 1 is the camera permission
        if (!isPermissionGranted(Constants.PERMISSION_CAMERA_REQUEST)) {
            requestPermission(Constants.PERMISSION_CAMERA_REQUEST);
            return;
        }

        // The flag is set only after navigation, so a denied permission leaves the button usable.
        if (scanBarcodeSelected)
            return;
        BarcodeScannerFragment frag = new BarcodeScannerFragment();
        fragmentListener.navigateToNextFragment(this, frag, frag.getClass().getSimpleName());
        scanBarcodeSelected = true;
    }

    //On Saved Trade Ins button click
    private void savedTradeInsSelected() {
        if (savedTradeInsSelected)
            return;

        SavedTradeInsFragment frag = new SavedTradeInsFragment();
        fragmentListener.navigateToNextFragment(this, frag, frag.getClass().getSimpleName());
        savedTradeInsSelected = true;
    }

    //On Enter Barcode button click
    private void enterKeywordSelected() {
        if (enterKeywordSelected)
            return;

        EnterBarcodeFragment frag = new EnterBarcodeFragment();
        fragmentListener.navigateToNextFragment(this, frag, frag.getClass().getSimpleName());
        enterKeywordSelected = true;
    }

    //
    //Sync Saved Trade in Items
    //
    private void refreshTradeInItems() {
        //Refresh Trade Ins daily
        long lastRefresh = GameCacheStore.getLastTradeInRefresh(getContext());
        // One ms over a day, so when nothing has been stored (negative time) a sync always runs.
        long dif = 86400001;
        if (lastRefresh >= 0)
            dif = System.currentTimeMillis() - lastRefresh;

        //Its been over 24 hours, refresh.
        if (dif > Constants.TRADE_IN_REFRESH_INTERVAL) {
            ServiceProvider.getTradeInItems(getContext(), this);
            // The timestamp is recorded when the request is sent, not when it succeeds, so the
            // next sync waits another day either way.
            GameCacheStore.setLastTradeInRefresh(getContext());
        }
    }

    //
    //Top Trade Ins Prices
    //
    private void getTradeInValues() {
        // The banner tap prices the SKUs listed on the loaded screen, so nothing happens until the
        // screen has loaded.
        if (tradeInScreen == null) {
            return; //Trade In Screen not loaded yet
        }

        Util.showProgressHUD(getContext());
        ServiceProvider.refreshTradeInValues(getContext(), tradeInScreen.getSkus(), this);
    }

    public void serviceResponseSuccess(ServiceResponse response) {
        if (response.getRequest().getMethod() == ServiceMethod.GET_TRADE_IN_ITEMS) {
            //
            //Sync Local Saved Trade ins
            //
            if (getContext() == null) {
                return;
            }

            //Sync Trade Ins
            GameDataProvider provider = new GameDataProvider(getContext());
            try {
                provider.open();
                // updateTotals sits inside the try, so a failed sync leaves the label unchanged.
                provider.syncTradeIns((List<TradeInItem>) response.getResult(), tradeIns);
                updateTotals();
            } catch (Exception ex) {
                Logger.e(logTag, "Error Syncing Trade in Items", ex);
            } finally {
                provider.close();
            }
        } else if (response.getRequest().getMethod() == ServiceMethod.REFRESH_TRADE_IN_VALUES) {
            //
            //Refresh Top Trade Ins
            //
            Util.hideProgressHUD();

            if (getContext() == null) {
                return; //user left the screen...
            }

            ArrayList<TradeInItem> tradeins = (ArrayList<TradeInItem>) response.getResult();
            // A null or empty result shows a popup instead of opening an empty list.
            if (tradeins == null || tradeins.size() == 0) {
                String title = getString(R.string.no_top_trade_ins_title);
                String msg = getString(R.string.no_top_trade_ins_msg);
                String closeButton = getString(R.string.ok);

                Util.showPopupMessage(getContext(), title, msg, closeButton);
                return;
            }

            TopTradeInsFragment frag = new TopTradeInsFragment();
            Bundle arguments = new Bundle();
            arguments.putParcelableArrayList("TOP_TRADE_INS", tradeins);
            // tradeInScreen is non-null here because getTradeInValues only sends the request once
            // it has loaded.
            arguments.putParcelableArrayList("TRADE_IN_SKUS", (ArrayList) tradeInScreen.getTopTradeIns());
            frag.setArguments(arguments);
            fragmentListener.navigateToNextFragment(this, frag, frag.getTag() + frag.getTitle());
        }
    }

    public void serviceResponseError(ServiceResponse response) {
        // Only pricing errors are reported. A failed trade-in sync is ignored until the next daily
        // attempt.
        if (response.getRequest().getMethod() == ServiceMethod.REFRESH_TRADE_IN_VALUES) {
            //
            //Refresh Top Trade Ins
            //
            Util.hideProgressHUD();

            final String errMsgFormat = "Failed get trade in prices";

            //Formulate the error object from the response
            GameError ge = response.getError();

            //Part of the error handling is to make sure the screen is still in scope
            if (ErrorManager.displayIfNetworkError(getContext(), ge)) {
                return;
            }

            //log error and show retry
            ErrorManager.logError(ge, errMsgFormat, null);
            ErrorManager.displayError(getContext(), GameError.ERR_SERVICE_TOP_TRADE_INS);
        }
    }

    public void cmsResponseSuccess(CMSResponse response) {
        //
        //Refresh Trade In Screen
        //
        getTradeInScreenSuccess(response);
    }

    /**
     * Failures keep the cached banner. lastRefresh stays unchanged, so the next resume retries.
     */
    public void cmsResponseError(CMSResponse response) {
        Util.hideProgressHUD();
    }
}
