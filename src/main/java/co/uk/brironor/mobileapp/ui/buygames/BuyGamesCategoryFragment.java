package co.uk.brironor.mobileapp.ui.buygames;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import co.uk.brironor.mobileapp.R;
import co.uk.brironor.mobileapp.model.BuyGamesCategory;
import co.uk.brironor.mobileapp.model.ShopGame;
import co.uk.brironor.mobileapp.service.CMSListener;
import co.uk.brironor.mobileapp.service.CMSProvider;
import co.uk.brironor.mobileapp.service.CMSResponse;
import co.uk.brironor.mobileapp.ui.custom.CustomFragment;
import co.uk.brironor.mobileapp.ui.custom.asyncimage.AsyncImage;
import co.uk.brironor.mobileapp.util.GameCacheStore;
import co.uk.brironor.mobileapp.util.Util;
import co.uk.brironor.mobileapp.util.error.ErrorManager;
import co.uk.brironor.mobileapp.util.error.GameError;

import com.newrelic.agent.android.NewRelic;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Fragment for displaying the contents of an individual Buy Games Category
 */
public class BuyGamesCategoryFragment extends CustomFragment implements CMSListener {

    public static final String ARG_CATEGORY = "ARG_CATEGORY";

    // Has to ignore the first onSpinnerSelected
    private boolean ignoreNextSelection = true;

    private BuyGamesCategory category;
    private List<ShopGame> games = new ArrayList<>();

    private ListView lstGames;
    private ShopGamesListAdapter adapter;
    private ArrayAdapter<CharSequence> platformsAdapter;

    private TextView lblTitle;
    private Spinner spnPlatforms;
    private Button btnViewMore;

    private class ShopGamesListAdapter extends ArrayAdapter<ShopGame> {

        private String platformLbl;

        public ShopGamesListAdapter(Context context, int layoutResourceId) {
            // The adapter is backed by the fragment's own games list, not a copy. updateGames
            // therefore refills that list in place, and notifyDataSetChanged is enough to redraw.
            super(context, layoutResourceId, games);
            platformLbl = getString(R.string.lbl_platform);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;
            if (v == null) {
                LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.cell_shop_game, null);
            }

            TextView lblTitle = v.findViewById(R.id.lblTitle);
            TextView lblDescription = v.findViewById(R.id.lblDescription);
            TextView lblMonth = v.findViewById(R.id.lblMonth);

            AsyncImage imgPackshot = v.findViewById(R.id.imgPackshot);

            // Get the relevant game
            ShopGame game = games.get(position);

            // Set the label strings
            lblTitle.setText(game.getTitle());
            lblDescription.setText(game.getDescription());

            // Load the packshot image if there is one. If there is no image, then a default placeholder image is shown
            imgPackshot.loadImage(game.getImageUrl());

            // If it's preorder date mode then set pre-order action icon
            if (category.getRenderType() == BuyGamesCategory.RenderType.PREORDER_DATE) {
                ImageView imgAction = v.findViewById(R.id.imgAction);
                imgAction.setImageResource(R.drawable.btn_pre_order);

                // If it's in chart mode then show chart position text
            } else if (category.getRenderType() == BuyGamesCategory.RenderType.CHART) {

                FrameLayout layChart = v.findViewById(R.id.layChart);

                // Update chart position text
                TextView lblChartPos = v.findViewById(R.id.lblChartPos);
                // Adapter positions exclude the list header, so position 0 shows chart position
                // "1".
                lblChartPos.setText("" + (position + 1));

                layChart.setVisibility(View.VISIBLE);
            }

            // Only show the month if exclusive mode is release date or preorder date
            // and this is when its changed from a different month to this one
            if (category.getRenderType() == BuyGamesCategory.RenderType.PREORDER_DATE
                || category.getRenderType() == BuyGamesCategory.RenderType.RELEASE_DATE) {

                // Index -1 yields -2, which never equals a real month or the -1 used for "no
                // date". The first row therefore always shows its month. Undated rows compare
                // equal to each other, so "TBC" appears only once per run. For example, rows dated
                // March, March, then undated show headers on rows 0 and 2 only.
                int prevIndex = position - 1;
                int prevMonth = getMonthForIndex(prevIndex);
                int prevYear = getYearForIndex(prevIndex);
                int curMonth = getMonthForIndex(position);
                int curYear = getYearForIndex(position);

                // Decide if the month should be shown
                if (curMonth != prevMonth || prevYear != curYear) {

                    // If the month is -1 then there is no date
                    if (curMonth == -1) {
                        lblMonth.setText("TBC");
                    } else {
                        Date date = getDateForGame(game);
                        String month = Util.getMonthString(date);
                        lblMonth.setText(month);
                    }

                    // Returning true consumes touches on the month header. Tapping it then does
                    // not also register as a tap on the game row.
                    lblMonth.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            return true;
                        }
                    });

                    lblMonth.setVisibility(View.VISIBLE);

                } else {

                    // Hide the month label
                    lblMonth.setVisibility(View.GONE);
                }

                // No month in other render modes
            } else {
                lblMonth.setVisibility(View.GONE);
            }

            return v;
        }

        private int getMonthForIndex(int i) {

            if (i < 0) {
                // -2 means "no previous row" and must stay distinct from -1, which means "no
                // date".
                return -2;
            }

            ShopGame game = games.get(i);
            Date date = getDateForGame(game);
            if (date == null) {
                return -1;
            }
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            // Calendar.MONTH counts from 0 (January is 0). The value is only compared here and
            // never displayed.
            return cal.get(Calendar.MONTH);
        }

        private int getYearForIndex(int i) {

            if (i < 0) {
                return -2;
            }

            ShopGame game = games.get(i);
            Date date = getDateForGame(game);
            if (date == null) {
                return -1;
            }
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            return cal.get(Calendar.YEAR);
        }

        /**
         * Pre-order categories group rows by pre-order date and all others by release date. A
         * pre-order row with no pre-order date falls under "TBC".
         */
        private Date getDateForGame(ShopGame game) {

            if (category.getRenderType() == BuyGamesCategory.RenderType.PREORDER_DATE) {
                return game.getPreOrderDate();
            } else {
                return game.getReleaseDate();
            }
        }
    }

    public BuyGamesCategoryFragment() {
        super(null, "BUY_GAMES_CHART", "BUY_GAMES");
    }

    @Override
    public String getCustomTagValues() {
        if (category != null) {
            // Example: title "Top Sellers" and platform "PS 4" give "TOP_SELLERS_PS_4". Returns
            // null before onCreate has read the category.
            return category.getTitle().replace(" ", "_").toUpperCase() + "_" + category.getPlatform().replaceAll(" ", "_").toUpperCase();
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The fragment must be created with an ARG_CATEGORY argument. The category read below is
        // used without null checks everywhere.
        super.onCreate(savedInstanceState);

        // Get the category object from the arguments
        category = getArguments().getParcelable(ARG_CATEGORY);

        // Update the interaction name before anything else
        NewRelic.setInteractionName(getFullPageTag());

        // Update the games
        updateGames();
    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout
        rootView = inflater.inflate(R.layout.fragment_buy_games_category, container, false);

        // Configure the UI
        configureUI(inflater);

        return rootView;
    }

    private void configureUI(LayoutInflater inflater) {

        // Get the list view and add the header
        lstGames = rootView.findViewById(R.id.lstGames);

        View vHeader = inflater.inflate(R.layout.header_buy_games_category, lstGames, false);

        // The header takes list position 0, so item clicks arrive offset by one.
        lstGames.addHeaderView(vHeader);

        // Add the footer with view more
        View vFooter = inflater.inflate(R.layout.footer_buy_games_category, lstGames, false);

        btnViewMore = vFooter.findViewById(R.id.btnViewMore);
        btnViewMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Util.isNetworkAvailable(getContext(), true)) {
                    Util.browseUrl(getContext(), category.getButtonLink());
                }
            }
        });

        updateViewMore();

        // On older Android versions, headers and footers must be added before setAdapter, so this
        // order matters.
        lstGames.addFooterView(vFooter);

        // Bind the category games to the list view
        adapter = new ShopGamesListAdapter(getContext(), R.layout.cell_shop_game);
        lstGames.setAdapter(adapter);
        lstGames.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View cell, int index, long l) {

                // Get the game (index 0 is the header)
                if (games != null && index - 1 >= 0 && games.size() > index - 1) {

                    ShopGame game = games.get(index - 1);

                    // Get the purchase/preorder url depending on the render type
                    String url;
                    if (category.getRenderType() == BuyGamesCategory.RenderType.PREORDER_DATE) {
                        url = game.getPreOrderUrl();
                    } else {
                        url = game.getPurchaseUrl();
                    }

                    // Make sure the url was supplied
                    if (url != null && !url.equals("")) {
                        if (Util.isNetworkAvailable(getContext(), true)) {

                            // Increment the buy counter
                            GameCacheStore.incrementBuyCount(getContext());

                            // Launch browser
                            Util.browseUrl(getContext(), url);
                        }
                    }
                }
            }
        });

        // Configure header

        lblTitle = vHeader.findViewById(R.id.lblTitle);
        if (!Util.isNullOrEmpty(category.getTitle())) {
            lblTitle.setText(category.getTitle().toUpperCase());
        }

        spnPlatforms = vHeader.findViewById(R.id.spnPlatforms);
        // Configure platform spinner
        platformsAdapter = new ArrayAdapter<CharSequence>(getContext(), R.layout.spinner_platforms);
        refreshPlatforms();
        platformsAdapter.setDropDownViewResource(R.layout.spinner_platforms_dropdown);
        spnPlatforms.setAdapter(platformsAdapter);
        spnPlatforms.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Skip the initial selection event
                if (ignoreNextSelection) {
                    // The spinner reports its initial selection once after layout. Acting on that
                    // report would refetch the platform already shown.
                    ignoreNextSelection = false;
                    return;
                }

                // Spinner position i maps straight onto getPlatforms(), because refreshPlatforms
                // fills the adapter from that list in the same order.
                String platform = category.getPlatforms().get(i);
                // Reselecting the current platform does not trigger a request.
                if (!platform.equals(category.getPlatform())) {
                    getPlatform(platform);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Set the correct selection
        int index = category.getPlatforms().indexOf(category.getPlatform());
        // indexOf returns -1 when the current platform is not in the list.
        spnPlatforms.setSelection(index, false);
    }

    private void refreshPlatforms() {

        // Rebuilds the spinner from the stored category. After a failed or empty fetch, this snaps
        // the selection back to the platform still shown.
        platformsAdapter.clear();
        for (String platform : category.getPlatforms()) {
            platformsAdapter.add(platform);
        }

        // Set the correct selection
        int index = category.getPlatforms().indexOf(category.getPlatform());
        spnPlatforms.setSelection(index, false);
    }

    private void updateGames() {

        // The list is refilled in place rather than replaced, because the adapter holds this same
        // instance.
        games.clear();
        for (ShopGame game : category.getGames()) {
            games.add(game);
        }

    }

    private void updateViewMore() {

        if (Util.isNullOrEmpty(category.getButtonTitle()) || Util.isNullOrEmpty(category.getButtonLink())) {
            btnViewMore.setVisibility(View.GONE);
        } else {
            btnViewMore.setVisibility(View.VISIBLE);
            btnViewMore.setText(category.getButtonTitle());
        }
    }

    private void getPlatform(String platform) {

        // Make sure there is a network connection
        if (!Util.isNetworkAvailable(getContext(), true)) {
            // With no network, the spinner is reverted so that it matches the games still listed.
            refreshPlatforms();
            return;
        }

        // Show progress
        Util.showProgressHUD(getContext());

        // The reply arrives at cmsResponseSuccess or cmsResponseError, which hide the progress HUD
        // shown above.
        CMSProvider.getChart(getContext(), category.getContentId(), platform, this);
    }

    @Override
    public void cmsResponseSuccess(CMSResponse response) {

        // Dismiss progress HUD
        Util.hideProgressHUD();

        // Make sure there is still a context
        if (getContext() == null) {
            // The fragment may have been detached while the request was running. The HUD is hidden
            // first so it never stays on screen.
            return;
        }

        // Create the category object
        BuyGamesCategory category = new BuyGamesCategory(response.getXml());

        // Make sure it has at least one game in it
        if (category.getGames().size() == 0) {

            // Show error
            ErrorManager.displayError(getContext(), GameError.ERR_CMS_SHOP_CATEGORY_PLATFORM_EMPTY);

            // Reset spinner to previous selection
            refreshPlatforms();

            // Reset the view more URL just in case it changed
            updateViewMore();

        } else {

            // The field is replaced only when the new chart has games. It must be assigned before
            // updateGames, updateViewMore and refreshPlatforms, which all read it.
            this.category = category;

            updateGames();

            updateViewMore();

            // Refresh the list
            adapter.notifyDataSetChanged();

            // Update the platform list to reflect the new platform
            refreshPlatforms();

            // Fire the page tag
            firePageTag();
        }
    }

    @Override
    public void cmsResponseError(CMSResponse response) {

        // Dismiss progress HUD
        Util.hideProgressHUD();

        // Make sure there is still a context
        if (getContext() == null) {
            return;
        }

        // Check if it's a network error
        if (!ErrorManager.displayIfNetworkError(getContext(), response.getError())) {

            // Log the error
            String platform = response.getRequest().getParams().get("platformAlias");
            // The platform is read back from the request's "platformAlias" parameter, because the
            // category field still holds the previous platform.
            ErrorManager.logError(response.getError(), "Error Getting platform for " + platform + " category " + category.getContentId(), null);

            // Display error to user
            ErrorManager.displayError(getContext(), GameError.ERR_CMS_SHOP_CATEGORY_PLATFORM_UNAVAILABLE);
        }

        // Reset spinner to previous selection
        refreshPlatforms();
    }

}
