/*
 * Shows one campaign promotion. onCreate takes a Promotion from the argument bundle,
 * initComponents looks up the views and wires the call-to-action and terms buttons, and
 * setComponentValues fills those views from the promotion, so it needs them looked up first.
 * Tapping the call-to-action runs redeem, which counts the redemption and then shows a QR code or
 * a text code in a GameAlert, or opens a URL. refresh swaps in a newer Promotion and fills the
 * same views again, and share builds a screenshot share intent once write-storage permission is
 * held.
 */
package co.uk.brironor.mobileapp.ui.campaign.promotion;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import co.uk.brironor.mobileapp.R;
import co.uk.brironor.mobileapp.model.campaign.CampaignContentItemBase;
import co.uk.brironor.mobileapp.model.campaign.promotion.Promotion;
import co.uk.brironor.mobileapp.model.campaign.promotion.PromotionStatus;
import co.uk.brironor.mobileapp.ui.campaign.CampaignContentFragment;
import co.uk.brironor.mobileapp.ui.custom.CodeImage;
import co.uk.brironor.mobileapp.ui.custom.ReadMoreView;
import co.uk.brironor.mobileapp.ui.custom.alert.GameAlert;
import co.uk.brironor.mobileapp.util.Constants;
import co.uk.brironor.mobileapp.util.GameCacheStore;
import co.uk.brironor.mobileapp.util.Util;

import com.newrelic.agent.android.NewRelic;

public class PromotionFragment extends CampaignContentFragment {

    public static String ARG_KEY_PROMOTION;

    /**
     * Read from the arguments in onCreate and replaced by refresh; the view-filling and click code
     * uses it without a null check, so it must be set before those run.
     */
    private Promotion promotion;

    private Button btnCTA;
    private TextView lblExpiryDate;
    private ReadMoreView lblDescription;
    private TextView lblTermsTitle;
    private TextView lblTermsText;
    private Button btnTerms;


    public PromotionFragment() {
        super(null, "CAMPAIGN_PROMOTION", "CAMPAIGN");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            promotion = getArguments().getParcelable(ARG_KEY_PROMOTION);
        }

        NewRelic.setInteractionName(getFullPageTag());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Assigns the inherited rootView before configureUI, since initComponents looks up every
        // view through rootView.
        rootView = inflater.inflate(R.layout.fragment_promotion, container, false);
        configureUI();

        return rootView;
    }

    @Override
    public String getCustomTagValues() {

        // Returns the promotion's tag name, or null when no promotion arrived in the arguments.
        String categoryTagName = null;
        if(promotion != null)
            categoryTagName = promotion.getTagName();

        return categoryTagName;
    }

    @Override
    protected void initComponents() {
        super.initComponents();

        btnCTA = rootView.findViewById(R.id.btnCTA);
        btnCTA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redeem();
            }
        });

        lblExpiryDate = rootView.findViewById(R.id.lblExpiryDate);
        lblDescription = rootView.findViewById(R.id.lblDescription);

        lblTermsTitle = rootView.findViewById(R.id.lblTermsTitle);
        lblTermsText = rootView.findViewById(R.id.lblTermsText);
        btnTerms = rootView.findViewById(R.id.btnTerms);
        // Opens the terms link only when Util reports a network and the link is non-empty;
        // otherwise the tap does nothing here.
        btnTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Util.isNetworkAvailable(getContext(), true)) {
                    if (!Util.isNullOrEmpty(promotion.getTermsLink()))
                        Util.browseUrl(getContext(), promotion.getTermsLink());
                }
            }
        });
    }

    @Override
    protected void setComponentValues() {
        super.setComponentValues();

        // Button state is set first and depends on the status, as the expiry label below also
        // does.
        setCtaStatus();

        // The expiry label shows only for an available promotion with an end date, formatted as
        // day/month/year with a two-digit day and month after the redeem-date label; a coming-soon
        // or expired promotion, or one without an end date, hides it.
        if(promotion.getAvailableTo() != null && promotion.getStatus() == PromotionStatus.AVAILABLE){
            String availableDate = getString(R.string.lbl_promotion_redeem_date) + " " + Util.dateToString(promotion.getAvailableTo(), "dd/MM/yyyy");
            lblExpiryDate.setText(availableDate);
            lblExpiryDate.setVisibility(View.VISIBLE);
        }else{
            lblExpiryDate.setVisibility(View.GONE);
        }

        lblDescription.setText(promotion.getDescription());
        lblTermsTitle.setText(promotion.getTermsTitle());
        lblTermsText.setText(promotion.getTermsText());
    }

    /**
     * Sets up CTA with the correct status and text
     */
    private void setCtaStatus(){
        // Statuses other than these three cases leave the button's enabled state and text as they
        // were.
        switch(promotion.getStatus()){

            case COMING_SOON:
                btnCTA.setEnabled(false);
                btnCTA.setText(getString(R.string.lbl_promotion_coming_soon));
                break;
            case AVAILABLE:
                btnCTA.setEnabled(true);
                btnCTA.setText(getString(R.string.lbl_promotion_redeem));
                break;
            case EXPIRED:
                btnCTA.setEnabled(false);
                btnCTA.setText(getString(R.string.lbl_promotion_expired));

                break;
        }
    }

    @Override
    public CampaignContentItemBase getContentItem() {
        return promotion;
    }

    /**
     * May display QR code, text or launch URL depending on the CMS configure redeem content type.
     */
    private void redeem(){
        // Counted before the type switch, so a URL redemption that opens nothing because there is
        // no network or no content still counts.
        GameCacheStore.incrementPromoRedeemCount(getContext());
        switch(promotion.getPromotionType()){
            case QR:
                showQRCode();
                break;
            case TEXT:
                showTextCode();
                break;
            case URL:
                // URL redemption needs a network, as reported by Util, and non-empty redeem
                // content, which is used as the address.
                if(Util.isNetworkAvailable(getContext(), true) && !Util.isNullOrEmpty(promotion.getRedeemContent())) {
                    Util.browseUrl(getContext(), promotion.getRedeemContent());
                }
                break;
        }
    }

    /**
     * displays the QR code
     */
    private void showQRCode(){
        CodeImage image = new CodeImage(getContext(), null);
        image.setCode(promotion.getRedeemContent());

        GameAlert gameAlert = new GameAlert(-1, promotion.getRedeemTitle(), promotion.getRedeemSubText(), false);
        gameAlert.setCustomView(image);
        // The square side is half the Util.pxToDp value of the root's measured width, truncated to
        // an int: a value of 360 gives 180 for both height and width.
        int codeSize = (int)(Util.pxToDp(getContext(), rootView.getMeasuredWidth()) * 0.5);
        gameAlert.setCustomViewHeight(codeSize);
        gameAlert.setCustomViewWidth(codeSize);
        gameAlert.setCustomSpacing(new int[]{30, 20, 20, 30});
        gameAlert.show(getContext());
    }

    /**
     * Displays the promo code
     */
    private void showTextCode(){
        // The code is shown as 22sp bold white text, centred horizontally and filling the alert's
        // custom area, with the same spacing as the QR alert.
        TextView txtView = new TextView(getContext());
        txtView.setText(promotion.getRedeemContent());
        txtView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        txtView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        txtView.setTextColor(Color.WHITE);
        txtView.setGravity(Gravity.CENTER_HORIZONTAL);
        txtView.setPadding(10, 0, 10, 0);
        GameAlert gameAlert = new GameAlert(-1, promotion.getRedeemTitle(), promotion.getRedeemSubText(), false);
        gameAlert.setCustomView(txtView);
        Util.pxToDp(getContext(), rootView.getMeasuredWidth());
        gameAlert.setCustomViewHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        gameAlert.setCustomViewWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        gameAlert.setCustomSpacing(new int[]{30, 20, 20, 30});
        gameAlert.show(getContext());
    }

    //region share

    @Override
    public void share() {
        // Without the permission this call only requests it and shares nothing; with it, an empty
        // share page URL also shares nothing.
        if(isPermissionGranted(Constants.PERMISSION_WRITE_EXTERNAL)) {
            String sharePageUrl = GameCacheStore.getSharePageUrl(getContext());
            if (!Util.isNullOrEmpty(sharePageUrl)) {
                startActivity(Intent.createChooser(Util.getScreenshotShareIntent(getActivity(), promotion.getMainTitle(), promotion.getShareText(), sharePageUrl), "Share " + promotion.getMainTitle()));
            }
        }else{
            requestPermission(Constants.PERMISSION_WRITE_EXTERNAL);
        }
    }
    //endregion

    @Override
    public void refresh(CampaignContentItemBase contentItem) {

        // Items that are not a Promotion are ignored, and the views keep their current values.
        if(contentItem instanceof Promotion){
            promotion = (Promotion)contentItem;
            setComponentValues();
        }
    }
}
