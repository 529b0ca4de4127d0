/*
 * Shows the airtime token count and money balance, then lists the credit transactions from an
 * AirTime object passed as a parcelable argument. onCreate reads the argument, and onCreateView
 * inflates the layout and calls configureUI. configureUI fills the header, binds the transactions
 * adapter, and wires both item clicks and a button. Tapping a row wraps the chosen transaction in
 * a Bundle under the breakdown screen's argument key and hands the new fragment to
 * fragmentListener. The button opens the airtime URL from the BuildSettings singleton in a
 * browser.
 */
package co.uk.brironor.mobileapp.ui.wallet.airtime;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import co.uk.brironor.mobileapp.R;
import co.uk.brironor.mobileapp.model.airtime.AirTime;
import co.uk.brironor.mobileapp.model.airtime.AirTimeCreditTransaction;
import co.uk.brironor.mobileapp.ui.custom.CustomFragment;
import co.uk.brironor.mobileapp.util.BuildSettings;
import co.uk.brironor.mobileapp.util.Util;

import com.newrelic.agent.android.NewRelic;

import java.util.Date;
import java.util.List;

public class AirTimeOverviewFragment extends CustomFragment {

    public static final String ARG_AIRTIME = "ARG_AIRTIME";

    private AirTime airTime;

    private ListView lstTransactions;
    private TransactionsListAdapter adapter;

    private View header;
    private TextView lblBalance;

    public AirTimeOverviewFragment() {
        super("ARENA TIME", "GAME_TIME_OVERVIEW", "GAME_TIME");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller must set a Bundle holding ARG_AIRTIME before this fragment is created.
        airTime = getArguments().getParcelable(ARG_AIRTIME);
        NewRelic.setInteractionName(getFullPageTag());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_air_time_overview, container, false);
        configureUI(inflater);

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void configureUI(LayoutInflater inflater) {

        lstTransactions = rootView.findViewById(R.id.lstTransactions);

        //transactions list header
        header = inflater.inflate(R.layout.air_time_overview_header, null);
        lstTransactions.addHeaderView(header, null, false);

        lblBalance = header.findViewById(R.id.lblBalance);
        // The header shows the formatted token count, the word "Credits", then the formatted
        // currency balance in brackets.
        lblBalance.setText(Util.formatInt(airTime.getTokens()) + " Credits" + " (" + Util.formatCurrency(airTime.getBalance()) + ")");

        //Initialize the adapter
        adapter = new TransactionsListAdapter(getContext(), R.layout.cell_air_time_transaction, airTime.getTransctions());

        //Attach the adapter to the list view
        lstTransactions.setAdapter(adapter);

        // Each tap builds a fresh breakdown fragment with its own argument Bundle. Going back and
        // tapping again therefore never reuses an earlier instance.
        lstTransactions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is offset by one for the list header
                AirTimeCreditTransaction transaction = airTime.getTransctions().get(position - 1);
                AirTimeBreakdownFragment newFragment = new AirTimeBreakdownFragment();

                Bundle arguments = new Bundle();
                // The breakdown screen reads the transaction back under this same key in its
                // onCreate.
                arguments.putParcelable(AirTimeBreakdownFragment.ARG_TRANSACTION, transaction);
                newFragment.setArguments(arguments);

                // Navigation goes through fragmentListener, inherited from CustomFragment, with
                // the breakdown class's simple name passed as the tag.
                fragmentListener.navigateToNextFragment(AirTimeOverviewFragment.this, newFragment, AirTimeBreakdownFragment.class.getSimpleName());
            }
        });

        Button btnViewAirTime = rootView.findViewById(R.id.btnViewAirTime);
        btnViewAirTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first call to getBuildSettings parses build_config.xml to create the
                // singleton; later calls return the stored instance.
                Util.browseUrl(getContext(), BuildSettings.getBuildSettings(getContext()).getAirTimeUrl());
            }
        });
    }

    /**
     * Fills cell_air_time_transaction rows with each credit's description and expiry date.
     */
    private class TransactionsListAdapter extends ArrayAdapter<AirTimeCreditTransaction> {

        public TransactionsListAdapter(Context context, int textViewResourceId, List<AirTimeCreditTransaction> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;

            if (v == null) {
                LayoutInflater vi;
                vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.cell_air_time_transaction, parent, false);
            }

            // Unlike the click listener, no minus one is needed here, because the list view
            // removes its header offset before calling the adapter.
            AirTimeCreditTransaction transaction = airTime.getTransctions().get(position);

            if (transaction != null) {

                TextView descTextView = v.findViewById(R.id.lblDescription);
                TextView dateTextView = v.findViewById(R.id.lblExpiryDate);

                descTextView.setText(transaction.getDescription());
                // There is no zero check here, unlike the debit cell, so the expiry date is always
                // formatted and shown.
                dateTextView.setText(Util.dateToString(new Date(transaction.getExpiryDate()), "dd/MM/yyyy"));
            }
            return v;
        }
    }
}
