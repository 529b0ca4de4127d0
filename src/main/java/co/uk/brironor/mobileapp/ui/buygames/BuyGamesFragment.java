/*
 * Shows the buy-games screen: a title, a horizontal row of digital credit items, a button that
 * opens a chart, an advert image and a view-more link, all filled from a CMS shop-screen element.
 * onCreateView builds the views and fills them from the cached shop-screen document. Each onResume
 * then asks CMSProvider for a fresh copy, throttled by lastRefresh. Replies arrive through the
 * CMSListener callbacks: shop-screen replies go to refreshShopScreen, and chart replies go to
 * getChartComplete, which opens a BuyGamesCategoryFragment. refreshShopScreen stores the chart id,
 * link and XML in fields that the click listeners read later.
 */
package co.uk.brironor.mobileapp.ui.buygames;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.uk.brironor.mobileapp.R;
import co.uk.brironor.mobileapp.model.BuyGamesCategory;
import co.uk.brironor.mobileapp.model.DigitalCreditItem;
import co.uk.brironor.mobileapp.model.NavigationItem;
import co.uk.brironor.mobileapp.service.CMSListener;
import co.uk.brironor.mobileapp.service.CMSMethod;
import co.uk.brironor.mobileapp.service.CMSProvider;
import co.uk.brironor.mobileapp.service.CMSResponse;
import co.uk.brironor.mobileapp.ui.Home;
import co.uk.brironor.mobileapp.ui.custom.CustomFragment;
import co.uk.brironor.mobileapp.ui.custom.asyncimage.AsyncImage;
import co.uk.brironor.mobileapp.ui.custom.recyclerview.GameRecyclerAdapterListener;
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
import org.w3c.dom.NodeList;

/**
 * Acts as its own CMS listener and as the listener for taps on credit cells, so the same instance
 * receives network replies and selection events.
 */
public class BuyGamesFragment extends CustomFragment implements CMSListener, GameRecyclerAdapterListener {

    private ScrollView scrollView;
    private TextView lblDigitalCreditTitle;
    private Button btnViewMore;
    private RecyclerView lstDigitalCredit;
    private DigitalCreditAdapter digitalAdapter;
    private Button btnDigitalCredit;
    private AsyncImage imgAdvert;
    /**
     * Last shop-screen element applied. The advert tap builds a NavigationItem from it, so taps do
     * nothing until a cached or fresh screen has been loaded.
     */
    private Element shopXml;

    /**
     * Time in milliseconds of the last successful shop-screen reply, or -1 until the first one
     * arrives.
     */
    private long lastRefresh = -1;
    private View rootView;

    /**
     * Simple class name, used as the log tag when handling a CMS error reply itself throws.
     */
    private String logTag = this.getClass().getSimpleName();

    // Digital Credit Configuration
    private static int DIGITAL_CREDIT_HEIGHT_DP = 110;
    private static int DIGITAL_CREDIT_SPACING_DP = 12;
    /**
     * Pixel width of one credit cell. calculateDigitalItemWidths sets it, and it is handed to the
     * adapter when the adapter is created.
     */
    private float digitalItemWidth;

    // Properties from CMS update
    private String digitalCreditChartId;
    private String viewMoreUrl;

    public BuyGamesFragment() {
        super(null, "BUY_GAMES", "BUY_GAMES");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Names the New Relic interaction after this page's tag, so monitoring data for the screen
        // is grouped under it.
        NewRelic.setInteractionName(this.getFullPageTag());
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        rootView = inflater.inflate(R.layout.fragment_buy_games, container, false);

        // configureUI needs rootView to be assigned first, because every view lookup goes through
        // it.
        configureUI();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The refresh runs only when the fragment is attached and a reward number is cached;
        // otherwise the screen keeps whatever the cache filled in.
        if(getContext() != null && !Util.isNullOrEmpty(GameCacheStore.getRewardNumber(getContext()))) {
            refreshUI();
            // The scroll position is reset to the top on every such resume, even when
            // getShopScreen skips the request because of the throttle.
            scrollView.setScrollY(0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    // Methods

    private void configureUI() {
        // get rootView references
        scrollView = rootView.findViewById(R.id.scrollView);
        lblDigitalCreditTitle = rootView.findViewById(R.id.lblDigitalCreditTitle);
        btnViewMore = rootView.findViewById(R.id.btnViewMore);

        btnViewMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.browseUrl(getContext(), viewMoreUrl);
            }
        });

        // configure digital credit list adapter
        lstDigitalCredit = rootView.findViewById(R.id.lstDigitalCredit);

        Context cxt = this.getContext();
        // Horizontal, non-reversed layout, so the credit cells form one scrolling row.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(cxt, LinearLayoutManager.HORIZONTAL, false);
        lstDigitalCredit.setLayoutManager(linearLayoutManager);
        // calculateDigitalItemWidths replaces all three spacings before the list is laid out, and
        // it reads this field, so the decorator must be created before that call.
        digitalItemsDecorator = new DigitalItemSpaceDecorator(50, 10, 100);
        lstDigitalCredit.addItemDecoration(digitalItemsDecorator);

        calculateDigitalItemWidths();
        // The width must already be computed here, since the adapter fixes each cell's width when
        // it creates the view holder.
        digitalAdapter = new DigitalCreditAdapter(getContext(), (int) digitalItemWidth, (int) Util.dpToPx(getContext(), DIGITAL_CREDIT_HEIGHT_DP), this);
        lstDigitalCredit.setAdapter(digitalAdapter);

        // adjust button text and event listeners
        btnDigitalCredit = rootView.findViewById(R.id.btnDigitalCredit);
        btnDigitalCredit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // digitalCreditChartId comes from the last shop-screen element, so the tap does
                // nothing while none has been applied or the value was blank. The reply arrives in
                // cmsResponseSuccess as a GET_CHART response.
                if(!Util.isNullOrEmpty(digitalCreditChartId)) {
                    CMSProvider.getChart(getContext(), digitalCreditChartId, null, BuyGamesFragment.this);
                }
            }
        });

        // adjust advert image and click listener
        imgAdvert = rootView.findViewById(R.id.imgAdvert);
        imgAdvert.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(shopXml != null) {
                    // Navigation is passed to the hosting Home activity, so this fragment must be
                    // attached to a Home when the advert is tapped.
                    NavigationItem navigationItem = new NavigationItem(shopXml);
                    ((Home) getActivity()).navigateTo(navigationItem);
                }
            }
        });

        // size to the advert image to deviceWidth - 32dp, assuming 16dp is the margin around it
        float deviceContentWidth = Util.getScreenWidthDp(getContext()) - 32.0f;
        // Example: on a 392dp wide screen the content width is 360dp, and the height below is 360
        // / 324 * 214 = 237.8, truncated to 237dp before conversion to pixels.
        int deviceWidthInt = (int) Util.dpToPx(getContext(), (int) deviceContentWidth);

        // assuming a banner image with a 324:214 aspect ratio
        int deviceHeightInt = (int) Util.dpToPx(getContext(), (int) ((deviceContentWidth / 324.0f) * 214.0f));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(deviceWidthInt, deviceHeightInt);

        // set left and right margins for the advert image
        int marginInPx = (int) Util.dpToPx(getContext(), 16);
        params.setMargins(marginInPx, 0, marginInPx, 0);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        imgAdvert.setLayoutParams(params);

        // load details from cache
        loadShopScreenFromCache();

        // invalidate the image to reload it in new dimensions
        imgAdvert.invalidate();
    }

    private void refreshUI() {
        // Guards against a detached fragment, since both the spinner and the CMS call need a
        // context.
        if(getContext() != null) {
            getShopScreen();
        }
    }

    private void loadShopScreenFromCache() {
        // The cache key is the GET_SHOP_SCREEN method name. A null document means nothing has been
        // cached yet, and the views keep their layout defaults.
        Document shopDoc = GameCacheStore.getCachedCmsResult(getContext(), CMSMethod.GET_SHOP_SCREEN.toString());
        if (shopDoc != null) {
            refreshShopScreen(shopDoc.getDocumentElement());
        }
    }

    /**
     * Requests a fresh shop screen unless one arrived recently. The reply is delivered
     * asynchronously to cmsResponseSuccess or cmsResponseError, and both hide the spinner shown
     * here.
     */
    private void getShopScreen() {
        // does not need to be fresher than 3 minutes
        long timeSinceLastUpdate = System.currentTimeMillis() - lastRefresh;
        // Throttles network refreshes to one per CMS_REFRESH_INTERVAL (3 minutes). lastRefresh of -1 means no
        // successful load yet, so the first call always fetches. lastRefresh is set only on
        // success, so after a failure the next resume tries again.
        if(lastRefresh != -1 && timeSinceLastUpdate < Constants.CMS_REFRESH_INTERVAL) {
            return;
        }

        // show progress spinner
        Util.showProgressHUD(getContext());

        // get the Shop screen
        CMSProvider.getShopScreen(getContext(), this);
    }

    /**
     * Applies a shop-screen element to the views; it is called with the cached element and with
     * fresh CMS replies. Texts and the advert image change only when their element is non-empty,
     * so missing values keep what is shown. The link and chart id are overwritten on every call,
     * even with an empty value.
     */
    private void refreshShopScreen(Element xml) {
        // Update Digital Credit Title
        String digitalCreditTitle = Util.getElementValue(xml, "BuyCreditTitle");
        if(!Util.isNullOrEmpty(digitalCreditTitle)) {
            lblDigitalCreditTitle.setText(digitalCreditTitle.toUpperCase());
        }

        // Update Digital Credit Button Text
        String digitalCreditButtonText = Util.getElementValue(xml, "DigitalCreditButtonText");
        if(!Util.isNullOrEmpty(digitalCreditButtonText)) {
            btnDigitalCredit.setText(digitalCreditButtonText.toUpperCase());
        }

        // Update Advert Imagery
        String advertImagePath = Util.getElementValue(xml, "AdvertImagePath");
        if(!Util.isNullOrEmpty(advertImagePath)) {
            imgAdvert.loadImage(advertImagePath);
        }

        // Update View More button
        String viewMoreButtonText = Util.getElementValue(xml, "ViewMoreButtonText");
        if(!Util.isNullOrEmpty(viewMoreButtonText)) {
            btnViewMore.setText(viewMoreButtonText.toUpperCase());
        }

        // Update View More Url
        viewMoreUrl = Util.getElementValue(xml, "ViewMoreLink");

        // Update Digital Credit
        digitalCreditChartId = Util.getElementValue(xml, "DigitalCreditChartId");
        // Rebuilds the credit list from the same element; the adapter is notified only if the
        // items differ.
        refreshDigitalCredit(xml);

        // Cache for the advert navigation
        this.shopXml = xml;
    }

    private void refreshDigitalCredit(Element xml) {
        // build Digital Credit Items from XML
        List<DigitalCreditItem> updatedItems = buildDigitalCredit(xml);
        if (isCreditItemsUpdated(updatedItems)) {
            // Only refresh the adapter when the items changed
            digitalAdapter.setDigitalItems(updatedItems);
            // End spacing depends on the new item count, so it is adjusted before
            // notifyDataSetChanged triggers the relayout that reads it.
            adjustDigitalItemsEndSpacing();
            digitalAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Turns each child of the first DigitalCreditItems element into a DigitalCreditItem, in
     * document order. Each child node is cast to Element, so only element children are expected.
     * Without a DigitalCreditItems element the result is empty.
     */
    private List<DigitalCreditItem> buildDigitalCredit(Element xml) {
        List<DigitalCreditItem> result = new ArrayList<>();
        Element digitalCreditElem = Util.getFirstElement(xml, "DigitalCreditItems");
        if(digitalCreditElem != null) {
            NodeList items = digitalCreditElem.getChildNodes();
            for (int i = 0; i < items.getLength(); i++) {
                // create digital credit item
                Element itemElem = (Element) items.item(i);
                DigitalCreditItem digitalCreditItem = new DigitalCreditItem(itemElem);
                result.add(digitalCreditItem);
            }
        }
        return result;
    }

    /**
     * Compares the adapter's current list with a new one, first by size and then position by
     * position using DigitalCreditItem.equals. Two empty lists count as unchanged, so an empty
     * first load does not notify the adapter. The same items in a different order count as a
     * change.
     */
    private boolean isCreditItemsUpdated(List<DigitalCreditItem> updatedItems) {
        // Check if the number of items changed
        if(digitalAdapter.getDigitalItems().size() != updatedItems.size()) {
            return true;
        }

        for (int i = 0; i < digitalAdapter.getDigitalItems().size(); i++) {
            DigitalCreditItem first = digitalAdapter.getDigitalItems().get(i);
            DigitalCreditItem second = updatedItems.get(i);
            // Check if there is an item that differs from before
            if(!first.equals(second)) return true;
        }

        return false;
    }

    /**
     * In order to show 4 full digital credit items,
     * Need to get item widths, ready to set the params for adapter cells onCreate
     **/
    private void calculateDigitalItemWidths() {
        // Get screen dimensions
        DisplayMetrics metrics = new DisplayMetrics();
        // Needs an attached activity, since the screen width comes from its window manager's
        // default display.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Example: on a 1080px screen where 12dp converts to 36px, each cell is (1080 - 5 * 36) /
        // 4 = 225px. The five margins cover both ends and the three gaps between four cells,
        // matching the decorator spacing set below.
        float deviceWidth = metrics.widthPixels;

        // Spacing between items and at both ends
        float margin = Util.dpToPx(getContext(), DIGITAL_CREDIT_SPACING_DP);

        // Update the item decorator margins for recycler adapter
        digitalItemsDecorator.setDefaultSpacing((int) margin);
        // Default, left and right spacing all start equal. adjustDigitalItemsEndSpacing later
        // narrows the ends when there are more than four items.
        digitalItemsDecorator.setLeftSpacing((int) margin);
        digitalItemsDecorator.setRightSpacing((int) margin);

        // Calculate width for item by subtracting margins from width and dividing by 4 items
        digitalItemWidth = (deviceWidth - (margin * 5)) / 4;
    }

    /**
     * Shared by three methods: configureUI creates it, calculateDigitalItemWidths sets its
     * spacing, and adjustDigitalItemsEndSpacing changes the ends for each item count.
     */
    private DigitalItemSpaceDecorator digitalItemsDecorator;

    /* Adjust end spacing based on the number of digital credit items */
    private void adjustDigitalItemsEndSpacing() {
        // More than four fixed-width cells overflow the screen and the row scrolls, so the outer
        // gaps shrink to 2dp. With four or fewer, the ends return to defaultSpacing, which
        // calculateDigitalItemWidths set to the 12dp margin.
        if (digitalAdapter.getDigitalItems().size() > 4) {
            int smallSpacing = (int) Util.dpToPx(getContext(), 2);
            digitalItemsDecorator.setLeftSpacing(smallSpacing);
            digitalItemsDecorator.setRightSpacing(smallSpacing);
        } else {
            // reset to default
            digitalItemsDecorator.setLeftSpacing(digitalItemsDecorator.defaultSpacing);
            digitalItemsDecorator.setRightSpacing(digitalItemsDecorator.defaultSpacing);
        }
    }

    // Listeners

    @Override
    public void adapterItemSelected(int selected) {
        // The tapped item's url is opened only when Util.isNetworkAvailable reports a connection.
        if (Util.isNetworkAvailable(getContext(), true)) {
            // selected indexes the item list of the adapter.
            DigitalCreditItem credit = digitalAdapter.getDigitalItems().get(selected);
            // open the item's url
            Util.browseUrl(getContext(), credit.getUrl());
        }
    }

    /**
     * Builds a category from the GET_CHART reply. The category goes to the next fragment as a
     * Parcelable under ARG_CATEGORY, and the navigation tag joins the new fragment's tag with the
     * category title.
     */
    private void getChartComplete(CMSResponse response) {
        BuyGamesCategory category = new BuyGamesCategory(response.getXml());

        if (category.getGames().size() == 0) {
            // when no games found, show error message and do nothing
            ErrorManager.displayError(getContext(), GameError.ERR_CMS_SHOP_CATEGORY_EMPTY);
        } else {
            // navigate to displayed category
            BuyGamesCategoryFragment fragment = new BuyGamesCategoryFragment();

            Bundle args = new Bundle();
            args.putParcelable("ARG_CATEGORY", category);

            fragment.setArguments(args);

            fragmentListener.navigateToNextFragment(this, fragment,
                    fragment.getTag() + category.getTitle());
        }
    }

    /**
     * Sets horizontal offsets per cell: the first gets leftSpacing on its left, later cells get
     * defaultSpacing on their left, and the last cell also gets rightSpacing on its right. With
     * four cells and all spacings at 36px, the row reads 36, cell, 36, cell, 36, cell, 36, cell,
     * 36.
     */
    private class DigitalItemSpaceDecorator extends RecyclerView.ItemDecoration {

        private int leftSpacing;
        private int defaultSpacing;
        private int rightSpacing;

        public DigitalItemSpaceDecorator(int leftSpacing, int defaultSpacing, int rightSpacing) {
            this.leftSpacing = leftSpacing;
            this.defaultSpacing = defaultSpacing;
            this.rightSpacing = rightSpacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int itemPos = parent.getChildAdapterPosition(view);
            // A lone item is both first and last but takes only this branch, so it gets no right
            // spacing.
            if (itemPos == 0) {
                outRect.left = this.leftSpacing;
            } else if (itemPos != parent.getAdapter().getItemCount() - 1) {
                outRect.left = this.defaultSpacing;
            } else {
                if ((itemPos == parent.getAdapter().getItemCount() - 1)) {
                    // last item
                    outRect.left = this.defaultSpacing;
                    outRect.right = this.rightSpacing;
                }
            }
        }

        public void setDefaultSpacing(int defaultSpacing) {
            this.defaultSpacing = defaultSpacing;
        }

        public void setLeftSpacing(int leftSpacing) {
            this.leftSpacing = leftSpacing;
        }

        public void setRightSpacing(int rightSpacing) {
            this.rightSpacing = rightSpacing;
        }
    }

    // CMS Callbacks

    @Override
    public void cmsResponseSuccess(CMSResponse response) {
        // Both branches hide the spinner before the attachment check, so it is hidden even when
        // the fragment has detached.
        if (response.getRequest().getMethod() == CMSMethod.GET_SHOP_SCREEN) {
            Util.hideProgressHUD();

            if(getContext() == null) return;

            // The throttle timestamp is recorded even when the reply carries no XML.
            lastRefresh = System.currentTimeMillis();

            // update the shop screen
            if (response.getXml() != null) {
                refreshShopScreen(response.getXml());
            }
        } else if (response.getRequest().getMethod() == CMSMethod.GET_CHART) {
            Util.hideProgressHUD();

            if(getContext() == null) return;
            getChartComplete(response);
        }
    }

    @Override
    public void cmsResponseError(CMSResponse response) {
        // Any throwable raised while handling the failure is logged instead of propagating out of
        // the callback.
        try {
            if (response.getRequest().getMethod() == CMSMethod.GET_SHOP_SCREEN) {
                Util.hideProgressHUD();

                if(getContext() == null) return;

                // A failed shop-screen load is only logged. The screen keeps its cached or
                // previous content, and the next resume retries because lastRefresh is unchanged.
                ErrorManager.logError(response.getError(), "Failed to get shop screen from CMS", null);
            } else if (response.getRequest().getMethod() == CMSMethod.GET_CHART) {
                Util.hideProgressHUD();

                if(getContext() == null) return;

                // The chart id is read back from the request parameters for the log message.
                String chartId = response.getRequest().getParams().get("id");
                ErrorManager.logError(response.getError(), "Failed to get the chart for " + chartId, null);

                // When displayIfNetworkError shows nothing, the generic shop-category error is
                // shown instead.
                if (!ErrorManager.displayIfNetworkError(getContext(), response.getError())) {
                    ErrorManager.displayError(getContext(), GameError.ERR_CMS_GET_SHOP_CATEGORY_FAILED);
                }
            }
        } catch (Throwable tr) {
            Logger.e(logTag, "Error processing Error response from CMS", tr);
        }
    }

}
