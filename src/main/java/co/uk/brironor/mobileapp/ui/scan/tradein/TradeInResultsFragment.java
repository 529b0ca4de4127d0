/*
 * Shows a list of trade-in search results passed in through the fragment's arguments, and opens a
 * detail screen for the tapped item. onCreate reads the parcelable list, and onCreateView inflates
 * the root layout plus a separate header view before configureUI wires the list. The adapter and
 * the click handler both read the same results list that onCreate stores.
 */
package co.uk.brironor.mobileapp.ui.scan.tradein;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import co.uk.brironor.mobileapp.R;
import co.uk.brironor.mobileapp.model.TradeInItem;
import co.uk.brironor.mobileapp.ui.custom.CustomFragment;
import co.uk.brironor.mobileapp.ui.custom.asyncimage.AsyncImage;

import com.newrelic.agent.android.NewRelic;

import java.util.List;

public class TradeInResultsFragment extends CustomFragment {

    /**
     * Callers put an ArrayList of TradeInItem parcelables under this key before showing the
     * fragment; onCreate reads it back.
     */
    public static final String ARG_TRADE_IN_RESULTS = "ARG_TRADE_IN_RESULTS";

    //UI Objects
    private View headerView;
    private ListView lstResults;
    private TradeInResultsListAdapter resultsAdapter;

    //Data
    private List<TradeInItem> results;

    public TradeInResultsFragment() {
        super("TRADE IN", "TRADE_IN_RESULTS_LIST", "TRADE_IN");
    }

    //Fragment Lifecycle Methods
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        // Callers must set arguments containing this key, because getArguments() is dereferenced
        // directly.
        results = getArguments().getParcelableArrayList(ARG_TRADE_IN_RESULTS);

        NewRelic.setInteractionName(getFullPageTag());
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_trade_in_results, container, false);
        // The header is inflated with no parent so it can be handed to the ListView as a header
        // rather than attached to a container.
        this.headerView = inflater.inflate(R.layout.header_trade_in_results, null, false);

        configureUI();
        return rootView;
    }

    private void configureUI() {
        lstResults = rootView.findViewById(R.id.lstResults);
        // The header is added before setAdapter, as older platform versions require. Passing
        // isSelectable false keeps taps on it from reaching the item click listener.
        lstResults.addHeaderView(headerView, null, false);
        resultsAdapter = new TradeInResultsListAdapter(getContext(), R.layout.cell_trade_in_results);
        lstResults.setAdapter(resultsAdapter);

        lstResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position counts the header row, so subtracting one maps the first result
                // (position 1) to index 0 of results.
                itemSelected(position - 1);
            }
        });
    }

    //Handler for when a result is selected from the results table
    private void itemSelected(int position){
        TradeInItem ti = results.get(position);

        TradeInResultDetailFragment frag = new TradeInResultDetailFragment();

        Bundle arguments = new Bundle();
        arguments.putParcelable(TradeInResultDetailFragment.ARG_TRADE_IN_ITEM, ti);
        frag.setArguments(arguments);

        fragmentListener.navigateToNextFragment(this, frag, frag.getClass().getSimpleName());
    }

    //Result Table
    private class TradeInResultsListAdapter extends ArrayAdapter<TradeInItem> {
        /**
         * Resolved once, when the adapter is built, through the enclosing fragment's getString;
         * each row then prefixes it to the platform text.
         */
        private String platformLbl = getString(R.string.lbl_platform);

        public TradeInResultsListAdapter(Context context, int resource) {
            // The adapter is backed by the fragment's own results list, so its row count follows
            // that list.
            super(context, resource, results);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // assign the view we are converting to a local variable
            View v = convertView;

            // first check to see if the view is null. if so, we have to inflate it.
            if (v == null) {
                LayoutInflater vi;
                vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.cell_trade_in_results, null);
            }

            TradeInItem ti = results.get(position);

            if (ti != null) {
                TextView lblTitle = v.findViewById(R.id.lblTitle);
                TextView lblPlatform = v.findViewById(R.id.lblPlatform);
                AsyncImage imgPackshot = v.findViewById(R.id.imgPackshot);

                lblTitle.setText(ti.getTitle());
                lblPlatform.setText(this.platformLbl + " " + ti.getPlatform());
                imgPackshot.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Clearing first stops a recycled row from showing the previous item's packshot
                // while the new image loads.
                imgPackshot.clearImage();
                imgPackshot.loadImage(ti.getPackshotUrl());
            }

            return v;
        }
    }
}
