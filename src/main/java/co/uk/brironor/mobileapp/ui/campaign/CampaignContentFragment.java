/*
 * Base for campaign content pages. A subclass sets rootView and supplies the item through
 * getContentItem, then calls configureUI. configureUI binds every view in initComponents and then
 * fills them from the item in setComponentValues, so calling it before rootView or the item exists
 * fails on the first dereference. Taps on the images and the play icon share one listener that
 * calls playVideo, which opens the VideoPlayer activity. Carousel taps and CMS loading come from
 * CampaignNavigationFragment, whose buildCarouselItems turns the item's suggestions into carousel
 * views.
 */
package co.uk.brironor.mobileapp.ui.campaign;

import android.content.Intent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.uk.brironor.mobileapp.R;
import co.uk.brironor.mobileapp.model.campaign.CampaignContentItemBase;
import co.uk.brironor.mobileapp.ui.custom.VideoPlayer;
import co.uk.brironor.mobileapp.ui.custom.asyncimage.AsyncImage;
import co.uk.brironor.mobileapp.ui.custom.carousel.Carousel;
import co.uk.brironor.mobileapp.util.Util;

public abstract class CampaignContentFragment extends CampaignNavigationFragment {
    protected View rootView;

    protected FrameLayout layHeader;
    protected FrameLayout layBanner;
    protected TextView lblBanner;
    protected TextView lblTitle;
    protected AsyncImage imgSmall;
    protected ImageView imgPlay;
    protected LinearLayout layCampaignFooter;
    protected TextView lblYouMightLikeTitle;
    protected Carousel carousel;

    protected AsyncImage imgMain;

    public CampaignContentFragment(String analyticsCategory, String fullTag, String analyticsTag) {
        super(analyticsCategory, fullTag, analyticsTag);
    }

    public abstract CampaignContentItemBase getContentItem();
    public abstract void refresh(CampaignContentItemBase contentItem);

    public void configureUI() {
        initComponents();
        setComponentValues();
    }

    protected void initComponents() {
        imgMain = rootView.findViewById(R.id.imgMain);
        imgMain.setScaleType(ImageView.ScaleType.FIT_XY);
        layHeader = rootView.findViewById(R.id.layHeader);

        // Set the header height to 80% of the main image width once it has been laid out
        layHeader.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int mainImageWidth = imgMain.getWidth();

                        // Width stays 0 until imgMain has been measured, so early layout passes
                        // are skipped. The first pass with a real width sets the height, so a 1080
                        // px wide image gives an 864 px header, and then removes the listener so
                        // it runs only once.
                        if (mainImageWidth > 0) {
                            layHeader.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (mainImageWidth * 0.8f)));
                            layHeader.requestLayout();
                            layHeader.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });

        layBanner = rootView.findViewById(R.id.layBanner);
        lblBanner = rootView.findViewById(R.id.lblBanner);

        lblTitle = rootView.findViewById(R.id.lblTitle);
        imgSmall = rootView.findViewById(R.id.imgSmall);
        imgSmall.setScaleType(ImageView.ScaleType.FIT_XY);
        imgPlay = rootView.findViewById(R.id.imgPlay);
        layCampaignFooter = rootView.findViewById(R.id.layCampaignFooter);
        lblYouMightLikeTitle = rootView.findViewById(R.id.lblYouMightLikeTitle);
        carousel = rootView.findViewById(R.id.carousel);
        carousel.setAutoAnimate(false);
    }

    protected void setComponentValues() {
        imgMain.loadImage(getContentItem().getMainImage());
        imgSmall.loadImage(getContentItem().getSmallImage());

        // The play overlay appears only when the item has a non-empty video URL.
        imgPlay.setVisibility(Util.isNullOrEmpty(getContentItem().getVideoUrl()) ? View.GONE : View.VISIBLE);

        lblTitle.setText(getContentItem().getMainTitle());

        // With no suggestions the whole footer is hidden; otherwise the suggestions title must be
        // non-null because it is upper-cased.
        if (getContentItem().getYouMightLikeItems().size() == 0) {
            layCampaignFooter.setVisibility(View.GONE);
        } else {
            lblYouMightLikeTitle.setText(getContentItem().getYouMightLikeTitle().toUpperCase());
            carousel.setItems(buildCarouselItems(getContentItem().getYouMightLikeItems()));
        }

        // Taps on both images and on the play icon all start the video. The listeners are attached
        // for any non-null URL, and playVideo repeats the empty check, so an empty URL does
        // nothing.
        if (getContentItem().getVideoUrl() != null && getContentItem().getVideoUrl() != null) {
            VideoClickListener videoClickListener = new VideoClickListener();

            imgSmall.setClickable(true);
            imgMain.setClickable(true);
            imgPlay.setClickable(true);
            imgSmall.setOnClickListener(videoClickListener);
            imgMain.setOnClickListener(videoClickListener);
            imgPlay.setOnClickListener(videoClickListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean shouldShare() {
        CampaignContentItemBase item = getContentItem();

        return item != null && !Util.isNullOrEmpty(item.getShareText());
    }

    public void playVideo(){
        // Nothing is launched for a missing or empty URL, or when Util.isNetworkAvailable reports
        // no network.
        if (!Util.isNullOrEmpty(getContentItem().getVideoUrl())) {
            if (Util.isNetworkAvailable(getContext(), true)){
                Intent videoIntent = new Intent(getActivity(), VideoPlayer.class);
                // The URL and a loading flag travel to VideoPlayer as intent extras under these
                // keys.
                videoIntent.putExtra("VIDEO_URL", getContentItem().getVideoUrl());
                videoIntent.putExtra("SHOW_LOADING", true);
                startActivity(videoIntent);
            }
        }
    }

    public void showBanner(String text) {
        // Show the banner for this content if there's text to show
        if (text != null) {
            // A null text hides the banner, but an empty string still shows the banner with no
            // text.
            lblBanner.setText(text);
            layBanner.setVisibility(View.VISIBLE);
        } else {
            layBanner.setVisibility(View.GONE);
        }

    }
    /**
     * One instance is shared by the three video views, and it ignores which view was tapped.
     */
    private class VideoClickListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
           playVideo();
        }
    }
}
