/*
 * Shows a list of top trade-ins, filtered by platform and sorted as the header chooses, and lets
 * the user save or unsave each one. The full list and its SKU data arrive as arguments, and
 * filterItems rebuilds the shared displayed list from them on resume and on every filter change. A
 * row tap toggles the item: the fragment stores it in selectedTradeIn and calls the service. On
 * success it mirrors the change in the local database, reloads the saved list and refreshes that
 * one row. Service callbacks are routed by request method, and selectedTradeIn is cleared after
 * each one.
 */
package co.uk.brironor.mobileapp.ui.scan.tradein.toptradeins;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.uk.brironor.mobileapp.R;
import co.uk.brironor.mobileapp.database.GameDataProvider;
import co.uk.brironor.mobileapp.model.TradeInItem;
import co.uk.brironor.mobileapp.model.TradeInSKU;
import co.uk.brironor.mobileapp.service.ServiceListener;
import co.uk.brironor.mobileapp.service.ServiceMethod;
import co.uk.brironor.mobileapp.service.ServiceProvider;
import co.uk.brironor.mobileapp.service.ServiceResponse;
import co.uk.brironor.mobileapp.ui.custom.CustomFragment;
import co.uk.brironor.mobileapp.util.Logger;
import co.uk.brironor.mobileapp.util.Util;
import co.uk.brironor.mobileapp.util.error.ErrorManager;
import co.uk.brironor.mobileapp.util.error.GameError;

import com.newrelic.agent.android.NewRelic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class TopTradeInsFragment extends CustomFragment
        implements TopTradeInsCellListener, TopTradeInsHeaderListener, ServiceListener {

    public static final String ARG_TOP_TRADE_INS = "TOP_TRADE_INS";
    public static final String ARG_TRADE_IN_SKUS = "TRADE_IN_SKUS";

    private RecyclerView recyclerView;
    private TopTradeInsAdapter adapter;
    private LinearLayoutManager layoutManager;
    private TopTradeInsSpacingDecorator spacingDecorator;
    private List<TradeInItem> topTradeIns;
    private List<TradeInSKU> tradeInSkus;
    private View rootView;
    private List<TradeInItem> tradeIns;
    private List<TradeInItem> myTradeIns;
    private Filter filter = new Filter();
    private TradeInItem selectedTradeIn;

    public TopTradeInsFragment() {
        super("TOP TRADE INS", ARG_TOP_TRADE_INS, "TRADE_IN");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both lists come from the fragment arguments and may be null. filterItems and
        // getTradeInSku tolerate null here; without SKUs no item matches.
        topTradeIns = getArguments().getParcelableArrayList(ARG_TOP_TRADE_INS);
        tradeInSkus = getArguments().getParcelableArrayList(ARG_TRADE_IN_SKUS);
        NewRelic.setInteractionName(getFullPageTag());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_top_trade_ins, container, false);
        // configureUI looks up views in rootView, so it must run after inflation.
        configureUI();

        return rootView;
    }

    @Override
    public void onResumedFromBack() {
        super.onResumedFromBack();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fills the shown list on each resume, since configureUI leaves it empty.
        filterItems();
    }

    private void configureUI() {
        // Fresh, empty lists; the adapter keeps these same instances, so later code changes them
        // in place rather than replacing them.
        tradeIns = new ArrayList<>();
        myTradeIns = new ArrayList<>();
        // Loads saved trade-ins before the adapter is built, so the first bind already shows the
        // saved icons.
        refreshMyTradeIns();
        recyclerView = rootView.findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(getContext());
        // Gives 24dp above the header, 20dp below the last row, no gap between rows, and 16dp side
        // insets on the header only.
        int side = (int)Util.dpToPx(getContext(), 16);
        spacingDecorator = new TopTradeInsSpacingDecorator((int)Util.dpToPx(getContext(), 24),
                (int)Util.dpToPx(getContext(), 20), 0, side,
                side);
        adapter = new TopTradeInsAdapter(getContext(), tradeIns, myTradeIns, this, this, filter);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(spacingDecorator);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void tradeInSelected(TradeInItem tradeIn) {
        // A tap toggles the item by SKU: an unsaved item is added and a saved one is removed.
        if (!isTradeInSaved(tradeIn.getSku())) {
            addTradeIn(tradeIn);
        } else {
            removeTradeIn(tradeIn);
        }
    }

    private void addTradeIn(TradeInItem tradeIn) {
        // Does nothing without a network connection.
        if (Util.isNetworkAvailable(getContext(), true)) {
            // Remembered for the response callback, which only receives the ServiceResponse;
            // serviceResponseSuccess/Error clear it after their handler runs.
            selectedTradeIn = tradeIn;
            Util.showProgressHUD(getContext());
            ServiceProvider.addTradeInItem(getContext(), tradeIn, this);
        }
    }

    private void addTradeInSuccess(ServiceResponse response) {
        // The response can arrive after the fragment has detached, when there is no context to
        // use.
        if (getContext() == null) return;

        // Without a remembered item there is nothing to store, but the HUD shown for the request
        // still has to be hidden.
        if (selectedTradeIn == null) {
            Util.hideProgressHUD();
            return;
        }

        // Save trade in details to local db
        GameDataProvider gameDataProvider = new GameDataProvider(getContext());
        try {
            gameDataProvider.open();

            gameDataProvider.saveTradeIn(selectedTradeIn);

        } catch (Exception e) {
            Logger.e(logTag,"Error Saving Trade in " + selectedTradeIn.getTitle(), e);
            Util.hideProgressHUD();
            if (getContext() != null) {
                displaySaveTradeInError(GameError.ERR_DATABASE_SAVE_TRADE_IN);
            }
        }  finally {
            // Closed on both success and failure.
            gameDataProvider.close();
        }
        // Runs whether or not the save threw, re-reading the database so the row's icon matches
        // what is stored.
        refreshMyTradeIns();
        // Finds the item's adapter slot in the filtered list; it is -1 when the current filter
        // hides the item, and then no row is refreshed.
        int pos = getTradeInPosition(selectedTradeIn);
        if (adapter != null && pos >= 0) {
            adapter.notifyItemChanged(pos);
        }
        Util.hideProgressHUD();
    }

    private void addTradeInError(ServiceResponse response) {
        if (getContext() == null) return;

        Util.hideProgressHUD();
        displaySaveTradeInError(response.getError());
    }

    private void displaySaveTradeInError(GameError error) {

        // If an error was due to network conditions, don't display
        // an alert as the network error handler will display is
        if (!ErrorManager.displayIfNetworkError(getContext(), error)) {
            // Logs the specific error but shows the user a generic save failure.
            ErrorManager.logError(error, "Failed to save trade in", null);
            ErrorManager.displayError(getContext(), GameError.ERR_SERVICE_TRADE_IN_SAVE);
        }
    }

    private void removeTradeIn(TradeInItem tradeIn) {
        if (Util.isNetworkAvailable(getContext(), true)) {
            selectedTradeIn = tradeIn;
            Util.showProgressHUD(getContext());
            // The remove service takes a list of SKUs; here the list holds only the tapped item's
            // SKU.
            List<String> ids = new ArrayList<>();
            ids.add(tradeIn.getSku());
            ServiceProvider.removeTradeInItems(getContext(), ids, this);
        }
    }

    private void removeTradeInSuccess(ServiceResponse response) {
        if (getContext() == null) return;

        if (selectedTradeIn == null) {
            Util.hideProgressHUD();
            return;
        }

        // Find MyTradeIn to delete...
        TradeInItem myTradeIn = getMyTradeIn(selectedTradeIn.getSku());
        if (myTradeIn == null) {
            Util.hideProgressHUD();

            return;
        }

        // Delete trade in from local db
        GameDataProvider gameDataProvider = new GameDataProvider(getContext());
        try {
            gameDataProvider.open();

            gameDataProvider.deleteTradeIn(myTradeIn);

        } catch (Exception e) {
            // A failed local delete is only logged; the saved list is still reloaded and the row
            // refreshed below.
            Logger.e(logTag,"Error Deleting Trade in " + myTradeIn.getTitle(), e);
        } finally {
            gameDataProvider.close();
        }
        refreshMyTradeIns();

        int pos = getTradeInPosition(selectedTradeIn);
        if (adapter != null && pos >= 0) {
            adapter.notifyItemChanged(pos);
        }

        Util.hideProgressHUD();
    }

    private void removeTradeInError(ServiceResponse response) {
        Util.hideProgressHUD();
        // If an error was due to network conditions, don't display
        // an alert as the network error handler will display is
        if (!ErrorManager.displayIfNetworkError(getContext(), response.getError())) {
            ErrorManager.logError(response.getError(), "Failed to remove trade in", null);
            ErrorManager.displayError(getContext(), GameError.ERR_SERVICE_REMOVE_TRADE_IN);
        }
    }

    @Override
    public void serviceResponseSuccess(ServiceResponse response) {
        // Dispatches by request method, because one listener serves both the add and the remove
        // call.
        if (response.getRequest().getMethod() == ServiceMethod.ADD_TRADE_IN_ITEM) {
            addTradeInSuccess(response);
        } else if (response.getRequest().getMethod() == ServiceMethod.REMOVE_TRADE_IN_ITEMS) {
            removeTradeInSuccess(response);
        }
        // Cleared only after the handler has used it; responses for other methods clear it too.
        selectedTradeIn = null;
    }

    @Override
    public void serviceResponseError(ServiceResponse response) {
        if (response.getRequest().getMethod() == ServiceMethod.ADD_TRADE_IN_ITEM) {
            addTradeInError(response);
        } else if (response.getRequest().getMethod() == ServiceMethod.REMOVE_TRADE_IN_ITEMS) {
            removeTradeInError(response);
        }
        selectedTradeIn = null;
    }

    @Override
    public void filterUpdated() {
        filterItems();
    }

    private void filterItems() {
        // With no top trade-ins, the displayed list and the adapter are left untouched.
        if (topTradeIns == null || topTradeIns.size() == 0) return;

        // Refilled in place because the adapter holds this same list.
        tradeIns.clear();
        for (TradeInItem tradeIn : topTradeIns) {
            TradeInSKU sku = getTradeInSku(tradeIn.getSku());
            // Items without SKU data are always dropped; the others stay only if their SKU matches
            // the selected platforms.
            if (sku != null && sku.matchesPlatforms(filter.platforms)) {
                tradeIns.add(tradeIn);
            }
        }

        // DEFAULT keeps the argument order. Collections.sort is stable, so items with equal titles
        // or cash values also keep that order.
        if (filter.sortBy == Filter.TITLE) {
            Collections.sort(tradeIns, new TitleComparator());
        } else if (filter.sortBy == Filter.VALUE) {
            Collections.sort(tradeIns, new ValueComparator());
        }

        // Full refresh, since items may have been added, removed and reordered.
        adapter.notifyDataSetChanged();
    }

    private TradeInSKU getTradeInSku(String skuId) {
        // Returns null when there is no SKU list or no match, and filterItems then leaves the item
        // out.
        if (tradeInSkus == null) return null;
        for (TradeInSKU sku : tradeInSkus) {
            if (sku.getSku().equalsIgnoreCase(skuId)) return sku;
        }
        return null;
    }

    private void refreshMyTradeIns() {
        // This is the list instance the adapter reads, so it is cleared and refilled rather than
        // replaced.
        myTradeIns.clear();
        GameDataProvider gameDataProvider = new GameDataProvider(getContext());
        gameDataProvider.open();
        myTradeIns.addAll(gameDataProvider.getAllTradeInItems());
        gameDataProvider.close();
    }

    public boolean isTradeInSaved(String sku) {
        return getMyTradeIn(sku) != null;
    }

    public TradeInItem getMyTradeIn(String sku) {
        // Case-insensitive SKU match; the first match is returned.
        for (TradeInItem tradeIn : myTradeIns) {
            if (tradeIn.getSku().equalsIgnoreCase(sku))
                return tradeIn;
        }
        return null;
    }

    private int getTradeInPosition(TradeInItem tradeIn) {
        // Starts at 1 because adapter position 0 is the header, so the third filtered item returns
        // 3.
        int pos = 1;
        for (TradeInItem item : tradeIns) {
            if (tradeIn.getSku().equalsIgnoreCase(item.getSku())) {
                return pos;
            }
            pos++;
        }
        return -1;
    }

    private class TitleComparator implements Comparator<TradeInItem> {
        @Override
        public int compare(TradeInItem obj1, TradeInItem obj2) {
            // Case-insensitive because both titles are upper-cased: "apex" and "Apex" compare
            // equal, and "apex" sorts before "Batman".
            return obj1.getTitle().toUpperCase().compareTo(obj2.getTitle().toUpperCase());
        }
    }

    private class ValueComparator implements Comparator<TradeInItem> {
        @Override
        public int compare(TradeInItem obj1, TradeInItem obj2) {
            // Ascending cash: an item worth 5 sorts before one worth 12, and equal values return
            // 0.
            if (obj1.getCash() < obj2.getCash())
                return -1;
            if (obj1.getCash() > obj2.getCash())
                return 1;

            return 0;
        }
    }
}
