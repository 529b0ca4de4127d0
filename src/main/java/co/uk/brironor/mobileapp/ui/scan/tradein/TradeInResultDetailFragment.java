package co.uk.brironor.mobileapp.ui.scan.tradein;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import co.uk.brironor.mobileapp.R;
import co.uk.brironor.mobileapp.database.GameDataProvider;
import co.uk.brironor.mobileapp.model.TradeInItem;
import co.uk.brironor.mobileapp.service.ServiceListener;
import co.uk.brironor.mobileapp.service.ServiceProvider;
import co.uk.brironor.mobileapp.service.ServiceResponse;
import co.uk.brironor.mobileapp.ui.custom.CustomFragment;
import co.uk.brironor.mobileapp.ui.custom.asyncimage.AsyncImage;
import co.uk.brironor.mobileapp.util.Logger;
import co.uk.brironor.mobileapp.util.Util;
import co.uk.brironor.mobileapp.util.error.ErrorManager;
import co.uk.brironor.mobileapp.util.error.GameError;

import com.newrelic.agent.android.NewRelic;

/**
 * Detail of one trade-in result. Saving is sent to the server first and stored locally only after
 * the server accepts it.
 */
public class TradeInResultDetailFragment extends CustomFragment implements ServiceListener {

    public static final String ARG_TRADE_IN_ITEM = "ARG_TRADE_IN_ITEM";

    private TradeInItem tradeItem;

    //UI
    private AsyncImage imgPackshot;
    private TextView lblTitle;
    private TextView lblPlatform;
    private TextView lblBarcode;
    private TextView lblCash;
    private TextView lblTradeIn;
    private Button btnSave;

    public TradeInResultDetailFragment() {
        super("TRADE IN", "TRADE_IN_RESULT_DETAIL", "TRADE_IN");
    }

    //Fragment Lifecycle Methods
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        // The fragment must be created with ARG_TRADE_IN_ITEM set. Without arguments this line
        // throws.
        tradeItem = (TradeInItem) getArguments().get(ARG_TRADE_IN_ITEM);

        NewRelic.setInteractionName(getFullPageTag());
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_trade_in_result_detail, container, false);
        configureUI();
        return rootView;
    }

    //Load The UI
    private void configureUI() {
        //Reference the UI
        imgPackshot = rootView.findViewById(R.id.imgPackshot);
        lblTitle = rootView.findViewById(R.id.lblTitle);
        lblPlatform = rootView.findViewById(R.id.lblPlatform);
        lblBarcode = rootView.findViewById(R.id.lblBarcode);
        lblCash = rootView.findViewById(R.id.lblCash);
        lblTradeIn = rootView.findViewById(R.id.lblTradeIn);

        //Display the Data
        imgPackshot.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imgPackshot.loadImage(tradeItem.getPackshotUrl());

        lblPlatform.setText(tradeItem.getPlatform());
        lblBarcode.setText(tradeItem.getBarcode());
        lblTitle.setText(tradeItem.getTitle());
        lblCash.setText(getString(R.string.lbl_trade_in_details_cash)
                + " " + tradeItem.getFormattedCashValue());
        lblTradeIn.setText(getString(R.string.lbl_trade_in_details_trade_in)
                + " (" + tradeItem.getEstimatedRewardPoints() + "pts) " + tradeItem.getFormattedTradeInValue());

        //Setup the Save Button
        btnSave = rootView.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTradeIn();
            }
        });

        //Check if Trade is saved
        GameDataProvider provider = new GameDataProvider(getContext());
        try {
            provider.open();
            TradeInItem savedItem = provider.getTradeIn(tradeItem.getSku());
            enableSaveButton(savedItem == null);
        } finally {
            provider.close();
        }
    }

    //Toggle Save Button
    private void enableSaveButton(boolean enable) {
        btnSave.setText(getString((enable) ? R.string.lbl_save : R.string.lbl_saved));
        btnSave.setEnabled(enable);
    }

    //
    //Save Trade In
    //
    private void saveTradeIn() {
        // When offline, no request is sent and no HUD is shown.
        if(!Util.isNetworkAvailable(getContext(), true))
            return; //no internet connection

        Util.showProgressHUD(getContext());
        ServiceProvider.addTradeInItem(getContext(), tradeItem, this);
    }

    //Save Trade in async callback
    public void serviceResponseSuccess(ServiceResponse response) {
        //Save trade in service successful... save locally.
        GameDataProvider provider = new GameDataProvider(getContext());
        try {
            provider.open();
            provider.saveTradeIn(tradeItem);
        } catch (Exception ex) {
            Logger.e(logTag, "Error Saving Trade in " + tradeItem.getTitle(), ex);
            Util.hideProgressHUD();
            // The error is shown only while the screen is still attached.
            if(getContext() != null)
                displaySaveTradeInError(GameError.ERR_DATABASE_SAVE_TRADE_IN);
            // The button stays enabled, so the save can be tried again.
            return;
        } finally {
            provider.close();
        }

        // The HUD is hidden and the button disabled after the local save, the button only while
        // the screen is still attached.
        Util.hideProgressHUD();
        if(getContext() != null)
            enableSaveButton(false);
    }

    //On Save trade in error
    public void serviceResponseError(ServiceResponse response) {
        Util.hideProgressHUD();

        if(getContext() == null) {
            return; //they are no longer on the screen
        }

        displaySaveTradeInError(response.getError());
    }

    /**
     * Network errors get their own message from ErrorManager. Anything else is logged and shown as
     * the generic save error.
     */
    private void displaySaveTradeInError(GameError ge){
        //Part of the error handling is to make sure the screen is still in scope
        if(ErrorManager.displayIfNetworkError(getContext(), ge)) {
            return;
        }

        //log error and show retry
        ErrorManager.logError(ge, "Failed to save trade in", null);
        ErrorManager.displayError(getContext(), GameError.ERR_SERVICE_TRADE_IN_SAVE);
    }
}
