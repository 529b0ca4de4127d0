/*
 * Shows the details of one pre-order passed in the fragment arguments. onCreateView inflates the
 * layout, and configureUI reads the PreOrder, fills every label and wires the click handlers. The
 * release date gives both a formatted date and a countdown. The delivery type chooses between a
 * multi-line home address built by formatPreOrderAddress and a store name, and the balance is the
 * retail price less the deposit. The address and change labels open a fixed web page, the
 * description and read-more labels open the pre-order's own link, and the reference button shows
 * the pre-order number in a CodeImage inside a GameAlert.
 */
package co.uk.brironor.mobileapp.ui.profile.preorder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import co.uk.brironor.mobileapp.R;
import co.uk.brironor.mobileapp.model.PreOrder;
import co.uk.brironor.mobileapp.ui.custom.CodeImage;
import co.uk.brironor.mobileapp.ui.custom.CustomFragment;
import co.uk.brironor.mobileapp.ui.custom.alert.GameAlert;
import co.uk.brironor.mobileapp.ui.custom.asyncimage.AsyncImage;
import co.uk.brironor.mobileapp.util.Util;

import java.util.Calendar;

public class PreOrderDetailFragment extends CustomFragment implements View.OnClickListener {

    /**
     * Callers must put a PreOrder parcelable under this key in the arguments before the view is
     * created, because configureUI reads it first and uses it throughout.
     */
    public static final String ARG_PRE_ORDER = "ARG_PRE_ORDER";

    private AsyncImage imgPackshot;
    private TextView lblTitle;
    private TextView lblReleaseDate;
    private TextView lblDeliveredIn;
    private TextView lblDeliveryType;
    private TextView lblAddress;
    private TextView lblChange;
    private TextView lblDepositAmount;
    private TextView lblBalanceOwed;
    private TextView lblDescription;
    private TextView lblReadMore;
    private Button btnViewPreOrder;

    private PreOrder preOrder;

    public PreOrderDetailFragment() {
        super("PRE-ORDERS", "PRE_ORDER_DETAIL", "PROFILE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(co.uk.brironor.mobileapp.R.layout.fragment_pre_order_detail, container, false);
        // rootView must be assigned before this call, since configureUI looks up every view
        // through it.
        configureUI(savedInstanceState);

        return rootView;
    }

    private void configureUI(Bundle savedInstanceState) {
        preOrder = getArguments().getParcelable(ARG_PRE_ORDER);

        imgPackshot = rootView.findViewById(R.id.imgPackshot);
        lblTitle = rootView.findViewById(R.id.lblTitle);
        lblReleaseDate = rootView.findViewById(R.id.lblReleaseDate);
        lblDeliveredIn = rootView.findViewById(R.id.lblDeliveredIn);
        lblDeliveryType = rootView.findViewById(R.id.lblDeliveryType);
        lblAddress = rootView.findViewById(R.id.lblAddress);
        lblChange = rootView.findViewById(R.id.lblChange);
        lblDepositAmount = rootView.findViewById(R.id.lblDepositAmount);
        lblBalanceOwed = rootView.findViewById(R.id.lblBalanceOwed);
        lblDescription = rootView.findViewById(R.id.lblDescription);
        lblReadMore = rootView.findViewById(R.id.lblReadMore);
        btnViewPreOrder = rootView.findViewById(R.id.btnViewPreOrder);

        // The button gets its own listener, while the four clickable labels below share this
        // fragment's onClick, which tells them apart by view identity.
        btnViewPreOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showQRCode();
            }
        });

        lblAddress.setClickable(true);
        lblChange.setClickable(true);
        lblDescription.setClickable(true);
        lblReadMore.setClickable(true);
        lblAddress.setOnClickListener(this);
        lblChange.setOnClickListener(this);
        lblDescription.setOnClickListener(this);
        lblReadMore.setOnClickListener(this);

        imgPackshot.loadImage(preOrder.getPackshotUrl());
        lblTitle.setText(preOrder.getProductTitle());
        // The button keeps its layout text unless the pre-order has a non-empty number.
        if (preOrder.getPreorderNumber() != null && preOrder.getPreorderNumber().length() > 0) {
            btnViewPreOrder.setText("REF: " + preOrder.getPreorderNumber());
        }

        if (preOrder.getReleaseDate() != null) {
            lblReleaseDate.setText(getString(R.string.lbl_pre_order_release_date) + " " + Util.dateToString(preOrder.getReleaseDate(), "dd/MM/yyyy"));

            long msDiff = preOrder.getReleaseDate().getTime() - Calendar.getInstance().getTimeInMillis();
            // Integer division truncates toward zero, so a release date 5 h 30 m ahead gives
            // msDiff 19,800,000, diffDays 0, diffHours 5 and diffMinutes 30, and the hours form is
            // shown. A date less than a day in the past also gives diffDays 0, but its negative
            // msDiff hides the label.
            int diffDays = (int) (msDiff / (24 * 60 * 60 * 1000));
            int diffHours = (int) ((msDiff % (24 * 60 * 60 * 1000)) / (60 * 60 * 1000));
            int diffMinutes = (int) (msDiff % (60 * 60 * 1000)) / (60 * 1000);
            String labelDeliveredIn = getString(R.string.lbl_pre_order_delivered_in);

            // Only whole days are shown while at least one day remains, and hours and minutes
            // within the last day. A date in the past hides the label.
            if (diffDays > 0) {
                lblDeliveredIn.setText(labelDeliveredIn + " " + diffDays + " Days");
            } else if (msDiff >= 0) {
                lblDeliveredIn.setText(labelDeliveredIn + " " + diffHours + " Hours, " + diffMinutes + " Minutes");
            } else {
                lblDeliveredIn.setVisibility(View.GONE);
            }
        } else {
            lblReleaseDate.setText(getString(R.string.lbl_pre_order_release_date) + " TBC");
            lblDeliveredIn.setText(getString(R.string.lbl_pre_order_delivered_in) + " TBC");
        }

        // The match ignores case, and any other delivery type is treated as collection from a
        // store.
        if (preOrder.getOrderDeliveryType().equalsIgnoreCase("HomeDelivery")) {
            lblDeliveryType.setText(getString(R.string.lbl_pre_order_delivery_address));
            lblAddress.setText(formatPreOrderAddress());
        } else {
            lblDeliveryType.setText(getString(R.string.lbl_pre_order_collect_from_store));
            lblAddress.setText(preOrder.getStoreName());
        }

        lblDepositAmount.setText(getString(R.string.lbl_pre_order_deposit_amount) + " " + Util.formatCurrency(preOrder.getDepositAmount()));

        // A retail price of zero or less is treated as not yet known. Otherwise the balance is the
        // price minus the deposit, for example 49.99 - 5.00 gives 44.99.
        if (preOrder.getRetailPrice() <= 0.0f) {
            lblBalanceOwed.setText(getString(R.string.lbl_pre_order_balance_owed) + " TBC");
        } else {
            lblBalanceOwed.setText(getString(R.string.lbl_pre_order_balance_owed) + " " + Util.formatCurrency(preOrder.getRetailPrice() - preOrder.getDepositAmount()));
        }

        lblDescription.setText(preOrder.getDescription());
    }

    /**
     * Each non-empty part is followed by ",\n". trim removes the final newline, and substring then
     * drops the trailing comma, so "1 High St" and "AB1 2CD" give "1 High St,\nAB1 2CD". With no
     * parts the result is an empty string.
     */
    private String formatPreOrderAddress() {
        StringBuilder builder = new StringBuilder();
        appendIfNotNull(builder, preOrder.getAddress1());
        appendIfNotNull(builder, preOrder.getAddress2());
        appendIfNotNull(builder, preOrder.getAddress3());
        appendIfNotNull(builder, preOrder.getTown());
        appendIfNotNull(builder, preOrder.getCounty());
        appendIfNotNull(builder, preOrder.getCountry());
        appendIfNotNull(builder, preOrder.getPostcode());

        String result = builder.toString().trim();
        if (result.length() > 0) {
            result = result.substring(0, result.length() - 1);
        }

        return result;
    }

    private void appendIfNotNull(StringBuilder builder, String input) {
        // Null and empty parts are skipped so the address has no blank lines or doubled commas.
        if (input != null && input.length() > 0) {
            builder.append(input);
            builder.append(",\n");
        }
    }

    @Override
    public void onClick(View view) {
        if (view.equals(lblAddress) || view.equals(lblChange)) {
            Util.browseUrl(getContext(), "https://www.retailer.example/webapp/wcs/stores/servlet/mLogonForm?catalogId=10201&langId=44&storeId=10151&krypto=pRoWhBSTje9J2RMiVUyLsg%3D%3D&ddkey=https:mLogonCmd");
        } else if (view.equals(lblDescription) || view.equals(lblReadMore)) {
            // Only a null link is checked for, and with no link the tap does nothing.
            if (preOrder.getMcommLink() != null) {
                Util.browseUrl(getContext(), preOrder.getMcommLink());
            }
        }
    }

    private void showQRCode() {
        // The alert appears only when there is a non-empty pre-order number and a non-zero store
        // number. Otherwise the tap does nothing.
        if (!Util.isNullOrEmpty(preOrder.getPreorderNumber()) && preOrder.getStoreNumber() != 0) {
            CodeImage codeImage = new CodeImage(getContext(), null);
            codeImage.setCode(preOrder.getPreorderNumber());

            GameAlert alert = new GameAlert(-1, preOrder.getProductTitle(),
                    getString(R.string.lbl_pre_order_redeem_msg),
                    false, new String[0]);

            alert.setCustomView(codeImage);

            // Half the root view's measured width, passed through Util.pxToDp, is used for both
            // height and width, so the code view is square.
            int size = (int) (Util.pxToDp(getContext(), rootView.getMeasuredWidth()) * 0.5);
            alert.setCustomViewHeight(size);
            alert.setCustomViewWidth(size);
            alert.setCustomSpacing(new int[]{30, 20, 20, 30});

            alert.show(getContext());
        }
    }
}
