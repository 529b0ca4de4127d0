/*
 * Shows the debits recorded against one airtime credit transaction, which arrives as a parcelable
 * argument. onCreate reads that transaction from the arguments and names the monitoring
 * interaction. onCreateView inflates the layout and calls configureUI, which builds a header with
 * the credit's heading and expiry date and binds an adapter to the transaction's debit list. The
 * inner adapter reads rows straight from the fragment's transaction field, so the arguments must
 * be set before the fragment is created.
 */
package co.uk.brironor.mobileapp.ui.wallet.airtime;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import co.uk.brironor.mobileapp.R;
import co.uk.brironor.mobileapp.model.airtime.AirTimeCreditTransaction;
import co.uk.brironor.mobileapp.model.airtime.AirTimeDebitTransaction;
import co.uk.brironor.mobileapp.ui.custom.CustomFragment;
import co.uk.brironor.mobileapp.util.Util;

import com.newrelic.agent.android.NewRelic;

import java.util.Date;
import java.util.List;

public class AirTimeBreakdownFragment extends CustomFragment {

    public static final String ARG_TRANSACTION = "ARG_TRANSACTION";

    private AirTimeCreditTransaction transaction;

    private ListView lstDebits;
    private DebitsListAdapter adapter;

    private View header;
    private TextView lblHeader;
    private TextView lblExpires;

    public AirTimeBreakdownFragment() {
        super("ARENA TIME", "GAME_TIME_BREAKDOWN", "GAME_TIME");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The caller must supply a Bundle holding ARG_TRANSACTION, as the overview screen does
        // before navigating here.
        transaction = getArguments().getParcelable(ARG_TRANSACTION);

        NewRelic.setInteractionName(getFullPageTag());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_air_time_breakdown, container, false);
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

        lstDebits = rootView.findViewById(R.id.lstDebits);

        //debits list header
        header = inflater.inflate(R.layout.air_time_beakdown_header, null);
        // Passing false makes the header not selectable; it occupies list position 0, ahead of the
        // adapter's rows.
        lstDebits.addHeaderView(header, null, false);
        lstDebits.setSelector(android.R.color.transparent);

        lblHeader = header.findViewById(R.id.lblHeader);
        // Each ": " becomes ":\n", so a heading such as "Credit: 500" shows "Credit:" on one line
        // and "500" on the next.
        lblHeader.setText(transaction.getDebitHeader().replace(": ", ":\n"));

        lblExpires = header.findViewById(R.id.lblExpires);
        // The expiry value is taken as milliseconds since the epoch, because it is passed to new
        // Date(long).
        lblExpires.setText("Expires on " + Util.dateToString(new Date(transaction.getExpiryDate()), "dd/MM/yyyy"));

        // An empty debit list gets a placeholder row saying "No Transactions", dated 0, added to
        // the transaction's own list. When the view is recreated the list is no longer empty, so a
        // second placeholder is not added.
        if (transaction.getDebits().size() == 0) {
            AirTimeDebitTransaction debit = new AirTimeDebitTransaction("-1", "No Transactions", 0);
            transaction.getDebits().add(debit);
        }

        //Initialize the adapter
        adapter = new DebitsListAdapter(getContext(), R.layout.cell_air_time_debit, transaction.getDebits());

        //Attach the adapter to the list view
        lstDebits.setAdapter(adapter);
    }

    /**
     * Fills cell_air_time_debit rows with each debit's description and formatted date.
     */
    private class DebitsListAdapter extends ArrayAdapter<AirTimeDebitTransaction> {

        public DebitsListAdapter(Context context, int textViewResourceId, List<AirTimeDebitTransaction> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = convertView;

            // A recycled row is reused when the list passes one, and a new cell is inflated only
            // when convertView is null.
            if (v == null) {
                LayoutInflater vi;
                vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.cell_air_time_debit, parent, false);
            }

            // The list view offsets positions for its header before calling the adapter, so
            // position here indexes the debit list directly. That list is the same one given to
            // the adapter's constructor.
            AirTimeDebitTransaction debit = transaction.getDebits().get(position);

            if (debit != null) {

                TextView descTextView = v.findViewById(R.id.lblDescription);
                TextView dateTextView = v.findViewById(R.id.lblDate);

                descTextView.setText(debit.getDescription());

                // A zero date, as on the placeholder, clears the date text instead of formatting
                // the epoch. Clearing it also removes text left over in a recycled row.
                if (debit.getDate() == 0)
                    dateTextView.setText("");
                else
                    dateTextView.setText(Util.dateToString(new Date(debit.getDate()), "dd/MM/yyyy"));
            }
            return v;
        }
    }
}
