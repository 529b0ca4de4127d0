/*
 * Lists coming-soon games from a CMS screen. The list is first filled from the cached CMS result
 * when the view is built, then from a network request made on resume or on pull-to-refresh.
 * Successful responses are parsed into a ComingSoonScreen, and filterGames rebuilds the games list
 * that the adapter shares by reference. It applies the query, platform and PEGI rating choices
 * held in a Filter that the header also uses. Header changes arrive through filterUpdated, and row
 * taps arrive through comingSoonGameSelected, which logs analytics and navigates to the game by
 * id.
 */
package co.uk.brironor.mobileapp.ui.comingsoon;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.uk.brironor.mobileapp.GameApplication;
import co.uk.brironor.mobileapp.R;
import co.uk.brironor.mobileapp.model.comingsoon.ComingSoonGame;
import co.uk.brironor.mobileapp.model.comingsoon.ComingSoonScreen;
import co.uk.brironor.mobileapp.service.CMSListener;
import co.uk.brironor.mobileapp.service.CMSMethod;
import co.uk.brironor.mobileapp.service.CMSProvider;
import co.uk.brironor.mobileapp.service.CMSResponse;
import co.uk.brironor.mobileapp.ui.Home;
import co.uk.brironor.mobileapp.ui.custom.CustomFragment;
import co.uk.brironor.mobileapp.util.Constants;
import co.uk.brironor.mobileapp.util.GameCacheStore;
import co.uk.brironor.mobileapp.util.Logger;
import co.uk.brironor.mobileapp.util.Util;
import co.uk.brironor.mobileapp.util.error.ErrorManager;

import com.freshchat.consumer.sdk.Freshchat;
import com.newrelic.agent.android.NewRelic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ComingSoonFragment extends CustomFragment implements CMSListener, ComingSoonHeaderListener, ComingSoonCellListener {

    /**
     * Shared with the adapter and the header; filterGames reads its current query, platforms,
     * ratings and sort choice each time it runs.
     */
    private Filter filter = new Filter();

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ComingSoonSpacingDecorator spacingDecorator;

    private ComingSoonAdapter adapter;
    private SwipeRefreshLayout refreshLayout;

    private ComingSoonScreen comingSoon;
    /**
     * The same list object the adapter displays; filterGames clears and refills it in place.
     */
    private List<ComingSoonGame> games;

    /**
     * Time of the last successful CMS response in milliseconds; -1 means none yet, which lets the
     * first resume always fetch. Errors leave it unchanged, so the next resume retries.
     */
    private long lastRefresh = -1;

    public ComingSoonFragment() {
        super(null, "COMING_SOON", "MAIN");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_coming_soon, container, false);
        configureUI(inflater);
        return rootView;
    }

    private void configureUI(LayoutInflater inflater){
        // Created before the adapter so that both hold the same list.
        games = new ArrayList<>();

        recyclerView = rootView.findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(getContext());

        int screenGap = (int)Util.dpToPx(getContext(), 16);
        // All gaps are passed to the decorator in pixels, converted from dp here.
        spacingDecorator = new ComingSoonSpacingDecorator((int)Util.dpToPx(getContext(), 24), (int)Util.dpToPx(getContext(), 20), 0, screenGap, screenGap);

        adapter = new ComingSoonAdapter(getContext(), games, this, this, filter);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(spacingDecorator);

        recyclerView.setAdapter(adapter);

        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getComingSoonScreen(true);
            }
        });

        refreshLayout.setColorSchemeColors(Util.getColor(getContext(),R.color.white));
        refreshLayout.setProgressBackgroundColorSchemeColor(Util.getColor(getContext(),R.color.colorBlack));

        // Cached data fills the list before any network response arrives; filterGames does nothing
        // until comingSoon is set.
        loadComingSoonFromCache();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Skipped when detached; getComingSoonScreen applies the lastRefresh throttle.
        if(getContext() != null)
            getComingSoonScreen(false);
    }

    //region Comming Soon cell listener
    @Override
    public void comingSoonGameSelected(ComingSoonGame game) {
        // The tag is the upper-cased title with spaces and hyphens turned into underscores: "Star
        // Run - Deluxe" becomes STAR_RUN___DELUXE.
        String tag = "COMING_SOON_NAVIGATION_" + game.getTitle().toUpperCase().replaceAll(" ", "_").replaceAll("-", "_");

        GameApplication.analytics.setCurrentScreen(getActivity(), tag, getClass().getSimpleName());

        NewRelic.startInteraction(tag);
        Freshchat.trackEvent(getContext(), tag, null);

        ((Home) getActivity()).navigateTo("" + game.getId(), null, null, null, null);
    }
    //endregion

    //region Screen cache and network
    /**
     * Tries to load coming soon screen from cache
     */
    private void loadComingSoonFromCache(){
        Document comingSoonScreen = GameCacheStore.getCachedCmsResult(getContext(), CMSMethod.GET_COMING_SOON_SCREEN.toString());

        // With nothing cached, the list stays empty until a response arrives.
        if(comingSoonScreen != null)
            refreshComingSoonScreen(comingSoonScreen.getDocumentElement());
    }
    /**
     * Requests the coming soon screen from the CMS
     * if the refreshLayout is true or the last refresh was over 3 minutes ago a network refresh will happen
     */
    private void getComingSoonScreen(boolean refreshLayout){
        // CMS_REFRESH_INTERVAL is 3 minutes. Pull-to-refresh skips this limit.
        if (refreshLayout || lastRefresh == -1 || System.currentTimeMillis() - lastRefresh >= Constants.CMS_REFRESH_INTERVAL) {
            Util.showProgressHUD(getContext());
            CMSProvider.getComingSoonScreen(getContext(), this);
        }
    }
    /**
     * Handles CMS response for the coming soon screen
     */
    private void getComingSoonScreenSuccess(final CMSResponse response){
        try {
            // The progress indicator is hidden even when the fragment is detached, before the
            // context check returns early.
            Util.hideProgressHUD();

            if (getContext() == null)
                return;

            refreshLayout.setRefreshing(false);
            // Only a success sets the throttle time, so the next onResume within the interval
            // skips the request.
            lastRefresh = System.currentTimeMillis();

            if(response.getXml() != null){
                refreshComingSoonScreen(response.getXml());
            }
        }catch(Throwable e){
            // Any failure while applying the response is logged and swallowed, leaving the
            // previous list shown.
            Logger.e(logTag, "Error processing success for coming soon screen", e);
        }
    }
    /**
     * Refreshes view with new CMS data
     */
    private void refreshComingSoonScreen(Element response){

        // Replaces the previous screen entirely; filterGames then rebuilds the displayed list from
        // it.
        this.comingSoon = new ComingSoonScreen(response);

        // A screen with no games empties the list.
        filterGames();
    }

    //endregion

    //region Comming soon header listener

    @Override
    public void filterUpdated() {
        filterGames();
    }
    //endregion

    //region Private comparators

    private class MonthComparator implements Comparator<ComingSoonGame> {
        @Override
        public int compare(ComingSoonGame o1, ComingSoonGame o2) {

            // Earliest release date first, by the natural order of the date type.
            return o1.getReleaseDate().compareTo(o2.getReleaseDate());
        }
    }

    private class TitleComparator implements Comparator<ComingSoonGame> {
        @Override
        public int compare(ComingSoonGame o1, ComingSoonGame o2) {

            // Upper-casing both titles makes the order ignore letter case.
            return o1.getTitle().toUpperCase().compareTo(o2.getTitle().toUpperCase());
        }
    }

    //endregion

    //region Filter
    /**
     * Filters the games based on search query, platforms and rating.
     */
    private void filterGames(){

        // Before any cached or fetched screen exists there is nothing to filter, and the list is
        // left as it is.
        if(this.comingSoon == null) return;

        games.clear();

        for(ComingSoonGame game : this.comingSoon.getGames()){

            // A non-empty query must be a prefix of the upper-cased title, compared exactly as
            // stored in the filter; empty platform or rating sets let every game through.
            if(!Util.isNullOrEmpty(filter.query) && !game.getTitle().toUpperCase().startsWith(filter.query))
                continue;

            if(filter.platforms.size() > 0 && !game.matchesPlatforms(filter.platforms))
                continue;

            if(filter.pegiRatings.size() > 0 && !game.matchesPegiRatings(filter.pegiRatings))
                continue;

            games.add(game);
        }

        // 2 sorts by title, 1 by release date
        if(filter.sortBy == Filter.TITLE)
            Collections.sort(games, new TitleComparator());
        else if(filter.sortBy == Filter.MONTH)
            Collections.sort(games, new MonthComparator());

        // Other sortBy values keep the screen's order. A full data-set notification is used
        // because rows may have been added, removed and reordered at once.
        adapter.notifyDataSetChanged();
    }
    //endregion

    //region CMS
    // success response
    @Override
    public void cmsResponseSuccess(CMSResponse response) {
        // This fragment ignores responses for other CMS methods.
        if(response.getRequest().getMethod().equals(CMSMethod.GET_COMING_SOON_SCREEN)){
            getComingSoonScreenSuccess(response);
        }
    }

    // error response
    @Override
    public void cmsResponseError(CMSResponse response) {
        if(response.getRequest().getMethod().equals(CMSMethod.GET_COMING_SOON_SCREEN)){
            Util.hideProgressHUD();

            if(getContext() == null)
                return;

            // The error is logged and the refresh spinner stopped, but the existing list is left
            // in place.
            ErrorManager.logError(response.getError(), "Failed to get coming soon screen from CMS", null);
            if(refreshLayout != null)
                refreshLayout.setRefreshing(false);
        }
    }
    //endregion
}
