/*
 * Shared base for campaign screens that turns campaign carousel items into tappable views and, on
 * a tap, loads the tapped node from the CMS and shows it. A tap shows a progress HUD and starts
 * CMSProvider.getNode with this fragment as the listener. The success or error callback hides the
 * HUD, then either opens the content through Util.showCampaignItem or shows an error. The
 * itemSelected flag keeps one request in flight at a time.
 */
package co.uk.brironor.mobileapp.ui.campaign;

import co.uk.brironor.mobileapp.R;
import co.uk.brironor.mobileapp.model.campaign.CampaignCarouselItem;
import co.uk.brironor.mobileapp.model.campaign.CampaignContentItemBase;
import co.uk.brironor.mobileapp.service.CMSListener;
import co.uk.brironor.mobileapp.service.CMSProvider;
import co.uk.brironor.mobileapp.service.CMSResponse;
import co.uk.brironor.mobileapp.ui.custom.CustomFragment;
import co.uk.brironor.mobileapp.ui.custom.carousel.CarouselItemView;
import co.uk.brironor.mobileapp.ui.custom.carousel.CarouselListener;
import co.uk.brironor.mobileapp.util.Util;
import co.uk.brironor.mobileapp.util.error.ErrorManager;
import co.uk.brironor.mobileapp.util.error.GameError;

import java.util.ArrayList;
import java.util.List;

public abstract class CampaignNavigationFragment extends CustomFragment
        implements CarouselListener, CMSListener {

    /**
     * This is true while a CMS node request from a carousel tap is in flight, and it blocks
     * further taps. It is cleared on resume, on pause, on error and on content that cannot be
     * shown, but not on success.
     */
    private boolean itemSelected;

    public CampaignNavigationFragment(String analyticsCategory, String fullTag, String analyticsTag) {
        super(analyticsCategory, fullTag, analyticsTag);
    }

    @Override
    public void onResume() {
        super.onResume();
        itemSelected = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        itemSelected = false;
    }

    // Carousel Listener
    @Override
    public void carouselItemSelected(CarouselItemView view) {
        // Taps are ignored while a request is pending or when there is no network.
        if(itemSelected){
            return;
        }else if(!Util.isNetworkAvailable(getContext(), true)){
            return;
        }
        Util.showProgressHUD(getContext());
        String nodeId = view.getContentId();
        CMSProvider.getNode(getContext(), nodeId, this);
        itemSelected=true;
    }

    protected List<CarouselItemView> buildCarouselItems(List<CampaignCarouselItem> items) {
        List<CarouselItemView> carouselItemViews = new ArrayList<>();

        for (CampaignCarouselItem item : items) {
            CarouselItemView view = new CarouselItemView(getContext());
            view.setContentId(item.getContentId());
            view.setImageUrl(item.getCarouselImage());
            view.setTitle(item.getCarouselTitle());
            // Each view reports taps back to this fragment's carouselItemSelected.
            view.setListener(this);
            // -1 is passed when the item has no video URL; otherwise the play icon marks it as a
            // video.
            view.setActionImage(Util.isNullOrEmpty(item.getVideoUrl()) ? -1 : R.drawable.play_icon);

            carouselItemViews.add(view);
        }
        return carouselItemViews;
    }
    //CMS Listener
    @Override
    public void cmsResponseSuccess(CMSResponse response) {
        // The HUD is hidden before the context check, so it does not stay up after the fragment
        // detaches.
        Util.hideProgressHUD();
        if(getContext() == null) {
            return;
        }
        CampaignContentItemBase item = Util.createCampaignContentItem(response.getXml());

        // When showCampaignItem returns false the content type is unknown, and the flag is cleared
        // so that another tap can be tried.
        if(!Util.showCampaignItem(item, this)){
            ErrorManager.displayError(getContext(), GameError.ERR_CMS_CAMPAIGN_CONTENT_UNKNOW_TYPE);
            itemSelected=false;
        }

    }

    @Override
    public void cmsResponseError(CMSResponse response) {
        Util.hideProgressHUD();
        if(getContext() == null) {
            return;
        }
        // Network errors are shown by displayIfNetworkError. Any other error is logged with the
        // node id taken from the request's id parameter and then reported as a failed node fetch.
        if(!ErrorManager.displayIfNetworkError(getContext(), response.getError())) {
            String nodeId = response.getRequest().getParams().get("id");
            ErrorManager.logError(response.getError(), "Failed to get child node with id " + nodeId, null);

            ErrorManager.displayError(getContext(), GameError.ERR_CMS_CAMPAIGN_GET_NODE_FAILED);
        }
        // Once an error is handled while attached, taps are enabled again.
        itemSelected=false;
    }
}
