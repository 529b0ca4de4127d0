/*
 * Shows a whole campaign from a CampaignDetail parcel in the fragment arguments: its title, an
 * auto-advancing campaign carousel and a non-animated suggestions carousel. onCreate reads the
 * detail, and onCreateView inflates the layout, then binds and fills the views. onResume and
 * onPause start and cancel the campaign carousel's timer. Carousel taps are handled by
 * CampaignNavigationFragment.
 */
package co.uk.brironor.mobileapp.ui.campaign;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.uk.brironor.mobileapp.R;
import co.uk.brironor.mobileapp.model.campaign.CampaignDetail;
import co.uk.brironor.mobileapp.ui.custom.carousel.Carousel;
import co.uk.brironor.mobileapp.ui.custom.carousel.CarouselItemView;

import com.newrelic.agent.android.NewRelic;

import java.util.ArrayList;
import java.util.List;

public class CampaignFragment extends CampaignNavigationFragment {
    public static String ARG_KEY_CAMPAIGN_DETAIL;

    private CampaignDetail campaignDetail;

    private boolean initialised = false;
    private TextView lblTitle;
    private TextView lblYouMightLikeTitle;
    private Carousel carouselCampaign;
    private Carousel carouselOther;
    private List<CarouselItemView> viewsOther = new ArrayList<>();
    private List<CarouselItemView> viewsCampaign;

    public CampaignFragment() {
        super(null, "CAMPAIGN_DETAIL", "CAMPAIGN");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null and must hold the detail, as CampaignModalActivity sets it
        // up.
        campaignDetail = getArguments().getParcelable(ARG_KEY_CAMPAIGN_DETAIL);

        NewRelic.setInteractionName(getFullPageTag());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_campaign, container, false);
        configureUI();
        // configureUI must run before refreshUI, which writes into the views that configureUI
        // binds.
        refreshUI();

        return rootView;
    }

    @Override
    public String getCustomTagValues() {
        return campaignDetail != null ? campaignDetail.getTagName() : null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The timer starts only once the view exists, because carouselCampaign is still null
        // before onCreateView.
        if (getContext() != null && carouselCampaign != null) {
            carouselCampaign.startTimer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        carouselCampaign.cancelTimer();
    }

    private void configureUI() {
        if (rootView == null)
            return;

        lblTitle = rootView.findViewById(R.id.lblTitle);
        lblYouMightLikeTitle = rootView.findViewById(R.id.lblYouMightLikeTitle);
        carouselCampaign = rootView.findViewById(R.id.carouselCampaign);
        carouselOther = rootView.findViewById(R.id.carouselOther);
        carouselOther.setAutoAnimate(false);
    }

    private void refreshUI() {
        if (rootView == null) return;

        // The initialised flag makes the fill run once. Later refresh calls store the new detail,
        // but the views only take it up if the first fill never completed.
        if (!initialised) {
            // Binding is retried only when both labels are still null, and the fill is abandoned
            // while they stay null.
            if(lblTitle == null && lblYouMightLikeTitle == null) {
                configureUI();
            }

            if(lblTitle == null && lblYouMightLikeTitle == null) {
                return;
            }
            lblTitle.setText(campaignDetail.getTitle());
            lblYouMightLikeTitle.setText(campaignDetail.getYouMightLikeTitle().toUpperCase());

            configureCarousels();
            initialised = true;
        }
    }

    private void configureCarousels() {
        viewsCampaign = buildCarouselItems(campaignDetail.getCarouselItems());
        carouselCampaign.setItems(viewsCampaign);
        viewsOther = buildCarouselItems(campaignDetail.getYouMightLikeItems());
        carouselOther.setItems(viewsOther);

        // With no suggestions, their heading and carousel are hidden rather than shown empty.
        if (viewsOther.size() == 0) {
            lblYouMightLikeTitle.setVisibility(View.GONE);
            carouselOther.setVisibility(View.GONE);
        }
        carouselCampaign.requestLayout();
        carouselOther.requestLayout();
    }

    public CampaignDetail getCampaignDetail() {
        return campaignDetail;
    }

    public void refresh(CampaignDetail detail) {
        // The detail is replaced and refreshUI runs again, subject to the initialised guard.
        campaignDetail = detail;
        refreshUI();
    }
}
