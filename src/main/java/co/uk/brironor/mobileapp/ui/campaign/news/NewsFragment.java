/*
 * Shows one campaign news item: onCreate takes the News from the fragment arguments, onCreateView
 * inflates the layout, and the initComponents and setComponentValues overrides wire the buttons
 * and fill them from that item. The same news field backs getContentItem, the tag value, sharing
 * and refresh, so replacing it through refresh redraws the views from the new item. The watch and
 * find-out-more buttons are shown or hidden per item.
 */
package co.uk.brironor.mobileapp.ui.campaign.news;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import co.uk.brironor.mobileapp.R;
import co.uk.brironor.mobileapp.model.campaign.CampaignContentItemBase;
import co.uk.brironor.mobileapp.model.campaign.news.News;
import co.uk.brironor.mobileapp.ui.campaign.CampaignContentFragment;
import co.uk.brironor.mobileapp.ui.custom.ReadMoreView;
import co.uk.brironor.mobileapp.util.Constants;
import co.uk.brironor.mobileapp.util.GameCacheStore;
import co.uk.brironor.mobileapp.util.Util;

import com.newrelic.agent.android.NewRelic;

public class NewsFragment extends CampaignContentFragment {
    public static String ARG_KEY_NEWS;

    private News news;

    private Button btnWatchVideo;
    private ReadMoreView lblDescription;
    private Button btnFindOutMore;

    public NewsFragment() {
        super(null, "CAMPAIGN_NEWS", "CAMPAIGN");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments the field stays null, which getCustomTagValues turns into a null
            // tag value.
            news = getArguments().getParcelable(ARG_KEY_NEWS);
        }
        NewRelic.setInteractionName(getFullPageTag());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_news, container, false);
        configureUI();
        return rootView;
    }

    @Override
    public String getCustomTagValues() {
        return news != null ? news.getTagName() : null;
    }

    @Override
    protected void initComponents() {
        super.initComponents();
        btnWatchVideo = rootView.findViewById(R.id.btnWatchVideo);
        btnWatchVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playVideo();
            }
        });

        lblDescription = rootView.findViewById(R.id.lblDescription);
        btnFindOutMore = rootView.findViewById(R.id.btnFindOutMore);
        btnFindOutMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The external URL wins when non-empty; for example, an empty external URL with a
                // CMS URL set gives the CMS URL, and both empty leave an empty url that the next
                // check rejects.
                String url = Util.isNullOrEmpty(news.getExternalUrl()) ? news.getCmsUrl() : news.getExternalUrl();
                // Opens the browser only when the network check passes and a URL remains;
                // otherwise the tap does nothing here.
                if (Util.isNetworkAvailable(getContext(), true) && !Util.isNullOrEmpty(url)) {
                    Util.browseUrl(getContext(), url);
                }
            }
        });
    }

    @Override
    protected void setComponentValues() {
        super.setComponentValues();
        // Show Watch button if video is available
        btnWatchVideo.setVisibility(Util.isNullOrEmpty(news.getVideoUrl()) ? View.GONE : View.VISIBLE);

        lblDescription.setText(news.getDescription());

        // Visibility and label are both taken from the current item on each call, so a refresh
        // resets them too.
        btnFindOutMore.setVisibility(news.isShowFindOutMore() ? View.VISIBLE : View.GONE);
        btnFindOutMore.setText(news.getFindOutMoreButtonLabel());
    }

    @Override
    public CampaignContentItemBase getContentItem() {
        return news;
    }

    @Override
    public void share() {
        // Without write-external permission the permission is requested instead, and this call
        // ends without sharing.
        if (isPermissionGranted(Constants.PERMISSION_WRITE_EXTERNAL)) {
            String gameUrl = GameCacheStore.getSharePageUrl(getContext());
            // An empty cached share-page URL skips sharing with no message.
            if (!Util.isNullOrEmpty(gameUrl)) {
                String subject = news.getMainTitle();
                Intent shareIntent = Util.getScreenshotShareIntent(getActivity(), subject, news.getShareText(), gameUrl);
                startActivity(Intent.createChooser(shareIntent, "Share " + subject));
            }
        } else {
            requestPermission(Constants.PERMISSION_WRITE_EXTERNAL);
        }
    }

    @Override
    public void refresh(CampaignContentItemBase contentItem) {
        // Items of any other type are ignored, leaving the current news and views unchanged.
        if (contentItem instanceof News) {
            news = (News) contentItem;
            setComponentValues();
        }
    }
}
