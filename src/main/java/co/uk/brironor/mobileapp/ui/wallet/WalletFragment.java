/*
 * Wallet screen showing the member's reward number, balance, arena time credits, a subscriber
 * button and a redemption QR code that rotates through stored tokens. refreshUI runs after
 * configureUI has found the views and again on attach, and it calls refreshBalance,
 * refreshSubscription and displayNextToken in turn. Network calls go through ServiceProvider with
 * this fragment as the ServiceListener, and replies come back to serviceResponseSuccess or
 * serviceResponseError, which switch on the request method. A progress HUD is shown before each
 * request and hidden in the reply handlers. Tokens are a list in GameCacheStore that is used from
 * the front and refilled when it runs low.
 */
package co.uk.brironor.mobileapp.ui.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import co.uk.brironor.mobileapp.GameApplication;
import co.uk.brironor.mobileapp.R;
import co.uk.brironor.mobileapp.model.Subscription;
import co.uk.brironor.mobileapp.model.WalletBalance;
import co.uk.brironor.mobileapp.model.airtime.AirTime;
import co.uk.brironor.mobileapp.model.airtime.AirTimeCreditTransaction;
import co.uk.brironor.mobileapp.service.ServiceListener;
import co.uk.brironor.mobileapp.service.ServiceProvider;
import co.uk.brironor.mobileapp.service.ServiceResponse;
import co.uk.brironor.mobileapp.ui.custom.CodeImage;
import co.uk.brironor.mobileapp.ui.custom.CustomFragment;
import co.uk.brironor.mobileapp.ui.wallet.airtime.AirTimeOverviewFragment;
import co.uk.brironor.mobileapp.util.BuildSettings;
import co.uk.brironor.mobileapp.util.Constants;
import co.uk.brironor.mobileapp.util.GameCacheStore;
import co.uk.brironor.mobileapp.util.TagHelper;
import co.uk.brironor.mobileapp.util.Util;
import co.uk.brironor.mobileapp.util.error.ErrorManager;
import co.uk.brironor.mobileapp.util.error.GameError;
import co.uk.brironor.mobileapp.widget.WidgetProvider;

import com.newrelic.agent.android.NewRelic;

import java.util.Date;
import java.util.List;

public class WalletFragment extends CustomFragment implements ServiceListener {
    /**
     * False until configureUI runs; refreshUI returns early until then because it writes to the
     * views.
     */
    private boolean initialised;

    private TextView lblBalance;
    private TextView lblName;
    private TextView lblAirTimeBalance;
    private TextView lblRewardNumber;
    private Button btnSubscriber;
    private CodeImage imgQR;

    private SwipeRefreshLayout refreshLayout;
    /**
     * The last subscription read from the cache; the subscriber button uses it to choose between
     * the subscriber screen and the non-subscriber content.
     */
    private Subscription subscription;
    private TextView lblAirTimeExpiry;

    public WalletFragment() {
        super("WALLET", TagHelper.TAG_WALLET, "WALLET");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NewRelic.setInteractionName(getFullPageTag());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_wallet, container, false);
        configureUI();
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // On the first attach the views aren't built yet, so this returns early and configureUI
        // calls refreshUI again.
        refreshUI();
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
        lblBalance = rootView.findViewById(R.id.lblBalance);
        lblName = rootView.findViewById(R.id.lblName);
        lblRewardNumber = rootView.findViewById(R.id.lblRewardNumber);
        imgQR = rootView.findViewById(R.id.qrImage);
        lblAirTimeBalance = rootView.findViewById(R.id.lblAirTimeBalance);
        lblAirTimeExpiry = rootView.findViewById(R.id.lblAirTimeExpiry);

        ImageButton btnRefreshBalance = rootView.findViewById(R.id.btnRefreshBalance);
        btnRefreshBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the refresh button and the swipe gesture pass true, so they skip the cached
                // balance and always fetch.
                refreshBalance(true);
            }
        });

        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshBalance(true);
            }
        });
        refreshLayout.setColorSchemeColors(Util.getColor(getContext(), R.color.white));
        refreshLayout.setProgressBackgroundColorSchemeColor(Util.getColor(getContext(), R.color.colorBlack));
        btnSubscriber = rootView.findViewById(R.id.btnSubscriber);
        btnSubscriber.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Subscribers open SubscriberFragment. Non-subscribers, when the network is
                // available, get in-app content by id, or the external URL when the id is -1.
                if (subscription != null) {
                    fragmentListener.navigateToNextFragment(WalletFragment.this, new SubscriberFragment(), SubscriberFragment.class.getSimpleName());
                } else {
                    if (Util.isNetworkAvailable(getContext(), true)) {
                        if (GameCacheStore.appScreenValues.nonSubContentId != -1) {
                            fragmentListener.showContent(GameCacheStore.appScreenValues.nonSubContentId + "");
                        } else {
                            Util.browseUrl(getContext(), GameCacheStore.appScreenValues.nonSubExternalUrl);
                        }
                        // The non-subscriber page view is logged only after that content is
                        // opened, so nothing is logged when offline.
                        GameApplication.analytics.setCurrentScreen(getActivity(), "NON_SUBSCRIBER", getClass().getSimpleName());
                        TagHelper.firePageTag("NON_SUBSCRIBER", "WALLET");
                    }
                }
            }
        });

        Button btnManageFunds = rootView.findViewById(R.id.btnManageFunds);
        btnManageFunds.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                manageFunds();
            }
        });

        Button btnAirTime = rootView.findViewById(R.id.btnAirTime);
        btnAirTime.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getAirTimeTransactions();
            }
        });

        // Each tap removes the shown token and displays the next stored one.
        imgQR.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                displayNextToken();
            }
        });

        initialised = true;
        refreshUI();
    }

    private void refreshUI() {
        if (!initialised)
            return;

        // Without a context or a stored reward number, no labels are set and no requests are made.
        if (getContext() == null || Util.isNullOrEmpty(GameCacheStore.getRewardNumber(getContext())))
            return;

        lblRewardNumber.setText(GameCacheStore.getRewardNumber(getContext()));
        // Passing false lets a recent cached balance be shown without a network call.
        refreshBalance(false);
        refreshSubscription();
        displayNextToken();
    }

    private void refreshSubscription() {
        FragmentActivity activity = getActivity();
        // Skipped while the fragment isn't attached to an activity.
        if (!isAdded() || activity == null)
            return;

        subscription = GameCacheStore.getSubscription(getContext());
        btnSubscriber.setText(subscription == null ? GameCacheStore.appScreenValues.nonSubsButtonLlbl : GameCacheStore.appScreenValues.subsButtonLbl);
    }

    /**
     * Shows the token at the front of the stored list, then removes it and saves the list, so each
     * call uses one token up. When the list is empty, it only sends a request; the success handler
     * then drops the stored front token and calls this method again.
     */
    private void displayNextToken() {
        // Getting stored tokens
        List<String> tokens = GameCacheStore.getRedemptionTokens(getContext());
        if (tokens.size() > 0) {
            String currentToken = tokens.get(0);
            imgQR.setCode(currentToken);

            // Removing token from stack
            if (tokens.size() > 0) {
                tokens.remove(0);
                GameCacheStore.storeRedemptionTokens(getContext(), tokens);
            }

            // Requesting more tokens when the stock runs low
            if (tokens.size() < 5 && Util.activeCalls == 0) {
                Util.showProgressHUD(getContext());
                ServiceProvider.getRedemptionTokens(getContext(), this);
            }

            // Queues the widget update job under the shared job id so the widget can reflect the
            // token change.
            WidgetProvider.UpdateService.enqueueWork(getContext(), WidgetProvider.UpdateService.class, Constants.WIDGET_JOB_ID, new Intent(getContext(), WidgetProvider.UpdateService.class));

        } else {
            // No tokens left, requesting more
            Util.showProgressHUD(getContext());
            ServiceProvider.getRedemptionTokens(getContext(), this);
        }
    }

    private void refreshBalance(boolean forceRefresh) {
        // With forceRefresh false, a cached balance whose lastRefreshed time plus
        // BALANCE_REFRESH_INTERVAL is still ahead of the current time is shown directly. Otherwise
        // the account summary is fetched and displayed in the success handler.
        if (!forceRefresh) {
            WalletBalance balance = GameCacheStore.getCachedWalletBalance(getContext());
            // Cached balance is reused for up to a day
            if (balance != null && balance.getLastRefreshed() + Constants.BALANCE_REFRESH_INTERVAL > System.currentTimeMillis()) {
                updateBalanceDisplay(balance);
                return;
            }
        }
        Util.showProgressHUD(getContext());
        ServiceProvider.getAccountSummary(getContext(), this);
    }

    private void updateBalanceDisplay(WalletBalance bal) {
        FragmentActivity activity = getActivity();
        // Labels change only while the fragment is attached, but the widget update at the end
        // always runs.
        if (isAdded() && activity != null) {
            lblBalance.setText(getString(R.string.lbl_balance) + " " + Util.formatCurrency(bal.getTotalBalance()) + "*");
            lblName.setText(GameCacheStore.getFirstName(getContext()) + " " + GameCacheStore.getSurname(getContext()));
            // The credits line appears only when air time exists and its balance is above zero; a
            // zero, negative or missing balance shows the fixed zero text and hides the expiry
            // line.
            if (bal.getAirTime() != null && !(bal.getAirTime().getBalance() <= 0)) {
                lblAirTimeBalance.setText("ARENA TIME BALANCE " + Util.formatInt(bal.getAirTime().getTokens()) + " CREDITS (" + Util.formatCurrency(bal.getAirTime().getBalance()) + ")");

                // A non-negative expiry date is used as epoch milliseconds for Date; a negative
                // one hides the expiry line.
                if(bal.getAirTime().getExpiryDate() >= 0){
                    lblAirTimeExpiry.setText(Util.formatInt(bal.getAirTime().getTokensToExpire()) + " CREDITS (" + Util.formatCurrency(bal.getAirTime().getBalanceToExpire()) + ") EXPIRE ON " + Util.dateToString(new Date(bal.getAirTime().getExpiryDate()), "dd/MM/yyyy"));
                    lblAirTimeExpiry.setVisibility(View.VISIBLE);
                } else {
                    lblAirTimeExpiry.setVisibility(View.GONE);
                }
            } else {
                lblAirTimeBalance.setText("ARENA TIME BALANCE 0 CREDITS (£0.00)");
                lblAirTimeExpiry.setVisibility(View.GONE);
                // Forces the label to redraw and lay out again with the fixed text.
                lblAirTimeBalance.invalidate();
                lblAirTimeBalance.requestLayout();
            }
        }

        // Getting widget to refresh showing new bal
        WidgetProvider.UpdateService.enqueueWork(getContext(), WidgetProvider.UpdateService.class, Constants.WIDGET_JOB_ID, new Intent(getContext(), WidgetProvider.UpdateService.class));

    }

    private void manageFunds() {
        BuildSettings settings = BuildSettings.getBuildSettings(getContext());
        Util.browseUrl(getContext(), settings.getManageFundsUrl());
    }

    /**
     * The reply is handled in the GET_AIRTIME_TRANSACTIONS branch of serviceResponseSuccess.
     */
    private void getAirTimeTransactions() {
        Util.showProgressHUD(getContext());
        ServiceProvider.getAirtimeTransactions(getContext(), this);
    }

    /**
     * An empty list and a missing cached air time both show the same no-airtime error. Otherwise
     * the transactions are set on the AirTime object from the cached balance, which is passed to
     * AirTimeOverviewFragment under "ARG_AIRTIME".
     */
    private void getAirTimeTransactionsSuccess(List<AirTimeCreditTransaction> transactions) {
        Util.hideProgressHUD();
        if (transactions.size() == 0) {
            ErrorManager.displayError(getContext(), GameError.ERR_SERVICE_NO_AIRTIME);
        } else {
            WalletBalance balance = GameCacheStore.getCachedWalletBalance(getContext());
            if (balance != null && balance.getAirTime() != null) {
                AirTime airTime = balance.getAirTime();
                airTime.setTransctions(transactions);
                AirTimeOverviewFragment fragment = new AirTimeOverviewFragment();
                // Passing the air time to the overview fragment
                Bundle bundle = new Bundle();
                bundle.putParcelable("ARG_AIRTIME", airTime);
                fragment.setArguments(bundle);
                fragmentListener.navigateToNextFragment(this, fragment, AirTimeOverviewFragment.class.getSimpleName());
            } else {
                ErrorManager.displayError(getContext(), GameError.ERR_SERVICE_NO_AIRTIME);
            }

        }
    }

    @Override
    public void serviceResponseSuccess(ServiceResponse response) {
        FragmentActivity activity = getActivity();
        // Replies that arrive after the fragment has left its activity are ignored.
        if (!isAdded() || activity == null)
            return;

        switch (response.getRequest().getMethod()) {
            case GET_ACCOUNT_SUMMARY:
                // The cast relies on the service returning a WalletBalance for this request
                // method.
                WalletBalance balance = (WalletBalance) response.getResult();
                updateBalanceDisplay(balance);
                refreshSubscription();
                // Passes the new balance to the host through fragmentListener.
                fragmentListener.balanceUpdated(balance);
                Util.hideProgressHUD();
                refreshLayout.setRefreshing(false);
                break;

            case GET_REDEMPTION_TOKENS:
                // Removing existing token
                List<String> tokens = GameCacheStore.getRedemptionTokens(getContext());
                if (tokens.size() > 0) {
                    tokens.remove(0);
                    GameCacheStore.storeRedemptionTokens(getContext(), tokens);
                }
                displayNextToken();
                Util.hideProgressHUD();
                break;

            case GET_AIRTIME_TRANSACTIONS:
                getAirTimeTransactionsSuccess((List<AirTimeCreditTransaction>) response.getResult());
                break;
        }
    }

    @Override
    public void serviceResponseError(ServiceResponse response) {
        // A failed account summary only stops the spinner and the HUD without a message; any other
        // failure also shows the service error when a context exists.
        switch (response.getRequest().getMethod()) {
            case GET_ACCOUNT_SUMMARY:
                refreshLayout.setRefreshing(false);
                Util.hideProgressHUD();
                break;
            default:
                Util.hideProgressHUD();
                if (getContext() != null) {
                    ErrorManager.displayError(getContext(), response.getError(), true, null);
                }
                break;
        }
    }

}
