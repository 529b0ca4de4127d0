/*
 * Displays a list of pre-orders passed in through the fragment arguments under ARG_PRE_ORDERS, or
 * an empty-state layout when the list has no entries. The same list backs the adapter, the cell
 * rendering and the tap handling, so a list position maps straight to a pre-order. Tapping a row
 * pushes PreOrderDetailFragment carrying that single pre-order. A footer button below the list and
 * a button in the empty-state layout both open a help alert, and the alert's button launches the
 * help page in a browser.
 */
package co.uk.brironor.mobileapp.ui.profile.preorder;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import co.uk.brironor.mobileapp.R;
import co.uk.brironor.mobileapp.model.PreOrder;
import co.uk.brironor.mobileapp.ui.custom.CustomFragment;
import co.uk.brironor.mobileapp.ui.custom.alert.GameAlert;
import co.uk.brironor.mobileapp.ui.custom.alert.GameAlertListener;
import co.uk.brironor.mobileapp.ui.custom.asyncimage.AsyncImage;
import co.uk.brironor.mobileapp.util.Util;

import java.util.List;

public class MyPreOrdersFragment extends CustomFragment {

    /**
     * ProfileFragment fills this argument key when it builds this fragment.
     */
    public static final String ARG_PRE_ORDERS = "ARG_PRE_ORDERS";


    /**
     * One list instance serves as the adapter's backing data and as the source for getView and
     * itemSelected, so their positions always agree.
     */
    private List<PreOrder> preOrders;

    private ListView lstPreOrders;
    private PreOrdersAdapter resultsAdapter;

    private LinearLayout layNoPreOrders;

    private Button btnPreOrderMissing;

    public MyPreOrdersFragment() {
        super("PRE-ORDERS", "MY_PRE_ORDERS", "PROFILE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_my_pre_orders, container, false);

        configureUI(savedInstanceState, inflater);

        return rootView;
    }


    private void configureUI(Bundle savedInstanceState, LayoutInflater layoutInflater) {

        // The list must be read before the adapter is created further down, because the adapter's
        // constructor hands this field to ArrayAdapter.
        preOrders = getArguments().getParcelableArrayList(ARG_PRE_ORDERS);

        lstPreOrders = rootView.findViewById(R.id.lstPreOrders);

        // The footer is inflated against the list so the list's layout parameters apply, but
        // attachToRoot is false because addFooterView does the attaching.
        View footerView = layoutInflater.inflate(R.layout.footer_preorders, lstPreOrders, false);
        // The footer is added before setAdapter, which older platform versions require. It is not
        // selectable, so a tap beside its button selects no pre-order.
        lstPreOrders.addFooterView(footerView, null, false);

        Button btnLstPreorderMissing = footerView.findViewById(R.id.btnLstPreorderMissing);
        // The footer button and the empty-state button open the same help alert, so help is
        // reachable whether or not the list has entries.
        btnLstPreorderMissing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPreOrderMissingAlert();
            }
        });

        // The layout id is passed to ArrayAdapter, but getView inflates each cell itself, so the
        // base class's default text binding is not used.
        resultsAdapter = new PreOrdersAdapter(getContext(), R.layout.cell_my_pre_order);
        lstPreOrders.setAdapter(resultsAdapter);

        lstPreOrders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer sits after the items and cannot be selected, so with three pre-orders
                // only positions 0 to 2 reach itemSelected and the footer's position 3 never does.
                itemSelected(position);
            }
        });


        layNoPreOrders = rootView.findViewById(R.id.layNoPreOrders);
        btnPreOrderMissing = rootView.findViewById(R.id.btnPreOrderMissing);
        btnPreOrderMissing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPreOrderMissingAlert();
            }
        });


        // Exactly one of the two views is shown; alpha and visibility are both set, so the visible
        // one is fully opaque and the hidden one is both transparent and GONE.
        if (preOrders.size() == 0) {
            layNoPreOrders.setAlpha(1);
            layNoPreOrders.setVisibility(View.VISIBLE);
            lstPreOrders.setAlpha(0);
            lstPreOrders.setVisibility(View.GONE);
        } else {
            layNoPreOrders.setAlpha(0);
            layNoPreOrders.setVisibility(View.GONE);
            lstPreOrders.setAlpha(1);
            lstPreOrders.setVisibility(View.VISIBLE);
        }
    }

    private void showPreOrderMissingAlert() {

        GameAlert alert = new GameAlert();
        alert.setTitle(getString(R.string.pre_order_missing_help_title));
        alert.setMessage(getString(R.string.pre_order_missing_help_msg));
        alert.setButtonLabels(new String[]{getString(R.string.lbl_pre_order_missing_help_button)});
        alert.setImageResource(R.drawable.help_bubble);
        alert.setImageHeight(110);
        alert.setImageWidth(133);

        // Only buttonClicked acts, and it opens the help page for any button index; cancelling or
        // sharing does nothing.
        alert.setGameAlertListener(new GameAlertListener() {
            @Override
            public void cancelled() {

            }

            @Override
            public void buttonClicked(int buttonIndex, String buttonText) {
                Util.browseUrl(getContext(), "https://help.store.example/");
            }

            @Override
            public void shareClicked() {

            }
        });

        alert.show(getContext());
    }


    ////Events////

    private void itemSelected(int position) {

        //Obtain the selected pre order
        PreOrder preOrder = preOrders.get(position);

        //Construct the items screen
        PreOrderDetailFragment preOrderDetailFragment = new PreOrderDetailFragment();

        Bundle args = new Bundle();
        // The detail screen receives only the selected pre-order as a parcelable, not the whole
        // list.
        args.putParcelable("ARG_PRE_ORDER", preOrder);
        preOrderDetailFragment.setArguments(args);

        //Display the result
        fragmentListener.navigateToNextFragment(this, preOrderDetailFragment, preOrderDetailFragment.getClass().getSimpleName());
    }

    private class PreOrdersAdapter extends ArrayAdapter<PreOrder> {
        public PreOrdersAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId, preOrders);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            //Initialise layout
            if (v == null) {
                // A new cell is inflated only when no recycled view is supplied; a recycled cell
                // is reused, so every field below is overwritten for each row.
                LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.cell_my_pre_order, null);
            }

            //Set the value
            PreOrder preOrder = preOrders.get(position);
            // A null entry leaves the cell as it is, so a recycled view would keep the previous
            // row's content.
            if (preOrder != null) {


                TextView itemName = v.findViewById(R.id.lblTitle);
                TextView price = v.findViewById(R.id.lblPrice);
                TextView description = v.findViewById(R.id.lblDescription);
                AsyncImage packshot = v.findViewById(R.id.imgPackshot);

                itemName.setText(preOrder.getProductTitle());

                // A retail price of zero or less shows a fixed to-be-confirmed label; for example,
                // 0 gives the placeholder, while a positive price goes through
                // Util.formatCurrency.
                if (preOrder.getRetailPrice() <= 0) {
                    price.setText("£ TBC");
                } else {
                    price.setText(Util.formatCurrency(preOrder.getRetailPrice()));
                }
                description.setText(preOrder.getDescription());

                packshot.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // The old image is cleared before the new load starts, so a recycled cell does not
                // show the previous row's packshot while the new one loads.
                packshot.clearImage();
                packshot.loadImage(preOrder.getPackshotUrl());

            }

            return v;
        }
    }
}
