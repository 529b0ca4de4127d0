/*
 * Shows the cached subscription: title, subtitle, image, a benefits checklist and the discount
 * code as text and barcode. Values are filled by refreshValues, which runs from onAttach and again
 * at the end of configureUI once onCreateView has inflated the layout and looked up the views. The
 * initialised flag turns the onAttach call into a no-op while the views don't exist yet, because
 * onAttach runs before onCreateView. With no cached subscription, the fragment asks its host to
 * pop it off the back stack.
 */
package co.uk.brironor.mobileapp.ui.wallet;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.uk.brironor.mobileapp.R;
import co.uk.brironor.mobileapp.model.Subscription;
import co.uk.brironor.mobileapp.model.SubscriptionInfo;
import co.uk.brironor.mobileapp.ui.custom.ChecklistItem;
import co.uk.brironor.mobileapp.ui.custom.CodeImage;
import co.uk.brironor.mobileapp.ui.custom.CustomFragment;
import co.uk.brironor.mobileapp.ui.custom.asyncimage.AsyncImage;
import co.uk.brironor.mobileapp.util.GameCacheStore;
import co.uk.brironor.mobileapp.util.Util;

import com.newrelic.agent.android.NewRelic;

public class SubscriberFragment extends CustomFragment {

    /**
     * False until configureUI has looked up the views; refreshValues checks it because it writes
     * to those views.
     */
    private boolean initilaised;

    private TextView lblTitle;
    private TextView lblSubTitle;
    private LinearLayout layBenefits;
    private TextView lblBenefitsTitle;
    private TextView lblCode;
    private CodeImage imgBarcode;
    private AsyncImage imgSubscription;

    public SubscriberFragment() {
        super("MEMBERSHIP", "SUBSCRIBER", "WALLET");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NewRelic.setInteractionName(getFullPageTag());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_subscriber, container, false);
        configureUI();
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // On the first attach the views don't exist yet, so this call returns at once and
        // configureUI does the real fill.
        refreshValues();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void configureUI() {
        lblTitle = rootView.findViewById(R.id.lblTitle);
        lblSubTitle = rootView.findViewById(R.id.lblSubTitle);
        lblCode = rootView.findViewById(R.id.lblCode);
        imgSubscription = rootView.findViewById(R.id.imgSubscription);
        imgBarcode = rootView.findViewById(R.id.imgBarcode);
        lblBenefitsTitle = rootView.findViewById(R.id.lblBenefitsTitle);
        layBenefits = rootView.findViewById(R.id.layBenefits);

        // Set before the call below so that the guard in refreshValues lets it through.
        initilaised = true;
        refreshValues();
    }

    private void refreshValues() {
        if(!initilaised)
            return;

        // Read from the cache on every refresh, so the screen reflects whatever was last stored.
        Subscription subscription = GameCacheStore.getSubscription(getContext());
        if (subscription == null) {
            // With nothing to show, the fragment removes itself instead of displaying empty
            // fields.
            fragmentListener.popBackStack(this);
        } else {
            SubscriptionInfo subscriptionInfo = subscription.getSubscriptionInfo();
            // A null info block leaves the header, image and benefits as they were, but the
            // discount code below is still shown.
            if (subscriptionInfo != null) {
                lblTitle.setText(subscriptionInfo.getTitle());
                lblSubTitle.setText(subscriptionInfo.getSubTitle());
                lblBenefitsTitle.setText(subscriptionInfo.getBenefitsTitle());
                imgSubscription.loadImage(subscriptionInfo.getImageUrl());

                // Removing views from layout so we can start fresh
                layBenefits.removeAllViews();

                // Adding a checklist item for every non-empty benefit
                for (String benefit : subscriptionInfo.getBenefits()) {
                    if (Util.isNullOrEmpty(benefit))
                        continue;
                    ChecklistItem item = new ChecklistItem(getContext());
                    item.setTitle(benefit);

                    // Top margin between benefit items
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // The cast truncates the converted value to whole pixels.
                    params.setMargins(0, (int) Util.dpToPx(getContext(), 4), 0, 0);
                    item.setLayoutParams(params);
                    layBenefits.addView(item);
                }

            }
            // Set whether or not the info block exists, so the code and barcode always match.
            String code = subscription.getDiscountCode();
            imgBarcode.setCode(code);
            lblCode.setText(code);
        }

    }
}
