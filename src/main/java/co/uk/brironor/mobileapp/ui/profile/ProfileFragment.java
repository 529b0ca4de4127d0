/*
 * Shows the signed-in user's name, email, mobile number and wallet balance, read from the local
 * GameCacheStore, plus six buttons that lead to other screens. The labels are re-read from the
 * cache when the view is built and again on every resume. Wallet and theatre push their fragments
 * at once, while terms and help open a browser. Edit details and pre-orders first start an
 * asynchronous service request behind a progress HUD. The result returns through the
 * ServiceListener callbacks, which route by request method to a success or error handler; each
 * handler hides the HUD, stops if the fragment is detached, then navigates or shows an error.
 */
package co.uk.brironor.mobileapp.ui.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import co.uk.brironor.mobileapp.R;
import co.uk.brironor.mobileapp.model.WalletBalance;
import co.uk.brironor.mobileapp.service.ServiceListener;
import co.uk.brironor.mobileapp.service.ServiceProvider;
import co.uk.brironor.mobileapp.service.ServiceResponse;
import co.uk.brironor.mobileapp.ui.custom.CustomFragment;
import co.uk.brironor.mobileapp.ui.profile.preorder.MyPreOrdersFragment;
import co.uk.brironor.mobileapp.ui.profile.theatre.TheatreDownloadsFragment;
import co.uk.brironor.mobileapp.ui.wallet.WalletFragment;
import co.uk.brironor.mobileapp.util.GameCacheStore;
import co.uk.brironor.mobileapp.util.Logger;
import co.uk.brironor.mobileapp.util.Util;
import co.uk.brironor.mobileapp.util.error.ErrorManager;
import co.uk.brironor.mobileapp.util.error.GameError;

import com.newrelic.agent.android.NewRelic;

import java.util.ArrayList;

public class ProfileFragment extends CustomFragment implements View.OnClickListener, ServiceListener {

    private TextView lblName;
    private TextView lblBalance;
    private TextView lblEmail;
    private TextView lblMobile;

    private Button btnEditDetails;
    private Button btnWallet;
    private Button btnPreOrders;
    private Button btnTerms;
    private Button btnHelp;
    private Button btnTheatre;

    public ProfileFragment() {
        super("PROFILE", "PROFILE_MAIN", "PROFILE");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The monitoring interaction is named after this page's full tag once per fragment
        // creation.
        NewRelic.setInteractionName(getFullPageTag());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be assigned before configureUI, because every lookup there reads views
        // from it.
        rootView = inflater.inflate(R.layout.fragment_profile, container, false);

        configureUI(savedInstanceState);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshing on resume shows cache changes made while another screen was on top; on first
        // display the values are therefore loaded twice, once in configureUI and once here.
        refreshValues();
    }

    private void configureUI(Bundle savedInstanceState) {
        lblName = rootView.findViewById(R.id.lblName);
        lblBalance = rootView.findViewById(R.id.lblBalance);
        lblEmail = rootView.findViewById(R.id.lblEmail);
        lblMobile = rootView.findViewById(R.id.lblMobile);

        btnEditDetails = rootView.findViewById(R.id.btnEdit);
        btnWallet = rootView.findViewById(R.id.btnWallet);
        btnPreOrders = rootView.findViewById(R.id.btnPreOrders);
        btnTerms = rootView.findViewById(R.id.btnTerms);
        btnHelp = rootView.findViewById(R.id.btnHelp);
        btnTheatre = rootView.findViewById(R.id.btnTheatre);

        // A single listener, this fragment, serves all six buttons, and onClick tells them apart.
        btnEditDetails.setOnClickListener(this);
        btnWallet.setOnClickListener(this);
        btnPreOrders.setOnClickListener(this);
        btnTerms.setOnClickListener(this);
        btnHelp.setOnClickListener(this);
        btnTheatre.setOnClickListener(this);

        refreshValues();

    }

    private void refreshValues() {
        // A Throwable is caught, so a failure while reading the cache or setting text is only
        // logged; labels already updated before the failure keep their new values.
        try {
            //Load up the cached values
            lblName.setText(GameCacheStore.getFirstName(getContext()) + " " + GameCacheStore.getSurname(getContext()));
            lblEmail.setText(GameCacheStore.getEmail(getContext()));

            String mobile = GameCacheStore.getMobileNumber(getContext());
            // A null or empty mobile number hides the label completely (GONE), so it takes up no
            // space in the layout.
            if (mobile == null || mobile.length() == 0) {
                lblMobile.setVisibility(View.GONE);
            } else {
                lblMobile.setVisibility(View.VISIBLE);
                lblMobile.setText(mobile);
            }

            //Display the balance from the cache
            WalletBalance walletBalance = GameCacheStore.getCachedWalletBalance(getContext());
            if (walletBalance != null) {
                lblBalance.setText(Util.formatCurrency(walletBalance.getTotalBalance()));
            } else {
                // When no balance is cached, a formatted zero is shown rather than an empty label.
                lblBalance.setText(Util.formatCurrency(0.0F));
            }
        } catch (Throwable ex) {
            Logger.e(logTag, "Error Refreshing Values ", ex);
        }

    }

    @Override
    public void onClick(View view) {
        // The clicked view is compared with each stored button in turn; a view that matches none
        // of them falls through and nothing happens.
        if (view.equals(btnEditDetails)) {
            editDetails();
        } else if (view.equals(btnWallet)) {
            showWallet();
        } else if (view.equals(btnPreOrders)) {
            showPreOrders();
        } else if (view.equals(btnTerms)) {
            showTerms();
        } else if (view.equals(btnHelp)) {
            showHelp();
        } else if (view.equals(btnTheatre)) {
            showTheatre();
        }
    }


    private void editDetails() {

        // The request starts only when the network check passes, and the HUD stays up until a
        // GET_ACCOUNT_DETAILS response reaches serviceResponseSuccess or serviceResponseError.
        if (Util.isNetworkAvailable(getContext(), true)) {
            Util.showProgressHUD(getContext());

            ServiceProvider.getAccountDetails(getContext(), this);
        }

    }

    private void showWallet() {
        WalletFragment walletFragment = new WalletFragment();
        // The fragment's simple class name is used as its navigation tag, as it is for every
        // screen pushed from here.
        fragmentListener.navigateToNextFragment(this, walletFragment, walletFragment.getClass().getSimpleName());
    }

    private void showPreOrders() {

        if (Util.isNetworkAvailable(getContext(), true)) {
            Util.showProgressHUD(getContext());

            ServiceProvider.getPreOrders(getContext(), this);
        }
    }

    private void showTheatre() {
        TheatreDownloadsFragment fragment = new TheatreDownloadsFragment();
        fragmentListener.navigateToNextFragment(this, fragment, fragment.getClass().getSimpleName());
    }


    private void showTerms() {

        // With no cached terms URL the tap does nothing and no message appears; the URL is checked
        // before the network, so a missing URL never triggers the network check.
        String url = GameCacheStore.getTermsUrl(getContext());
        if (!Util.isNullOrEmpty(url)) {
            if (Util.isNetworkAvailable(getContext(), true)) {
                Util.browseUrl(getContext(), url);
            }
        }
    }

    private void showHelp() {
        // Unlike terms, help opens without a network check.
        Util.browseUrl(getContext(), "https://help.store.example/");
    }


    private void getPreOrdersSuccess(ServiceResponse response) {
        // The HUD is hidden before the detached check, so it is dismissed even when the response
        // arrives after the fragment has gone.
        Util.hideProgressHUD();

        //If the page has been destroyed ignore response
        if (getContext() == null) {
            return;
        }
        //Construct the preorder fragment
        MyPreOrdersFragment myPreOrdersFragment = new MyPreOrdersFragment();
        Bundle args = new Bundle();
        // The result is passed on as a raw ArrayList of parcelables under ARG_PRE_ORDERS, which
        // MyPreOrdersFragment reads back with getParcelableArrayList.
        args.putParcelableArrayList(MyPreOrdersFragment.ARG_PRE_ORDERS, (ArrayList) response.getResult());
        myPreOrdersFragment.setArguments(args);

        //Display the results
        fragmentListener.navigateToNextFragment(this, myPreOrdersFragment, myPreOrdersFragment.getClass().getSimpleName());

    }

    private void getPreOrdersError(ServiceResponse response) {
        Util.hideProgressHUD();

        //If the page has been destroyed ignore response
        if (getContext() == null) {
            return;
        }


        //Check if the error is a Network Connectivity one
        if (ErrorManager.displayIfNetworkError(getContext(), response.getError()) == false) {
            ErrorManager.logError(response.getError(), "Failed to get preorders", null);
            //Display a generic error
            ErrorManager.displayError(getContext(), GameError.ERR_SERVICE_GET_PREORDERS);
        }
    }

    private void getAccountDetailsSuccess(ServiceResponse response) {
        Util.hideProgressHUD();

        //If the page has been destroyed ignore response
        if (getContext() == null) {
            return;
        }

        // The account details screen is pushed with no arguments; the response body is not
        // forwarded to it.
        AccountDetailsFragment accountDetailsFragment = new AccountDetailsFragment();
        fragmentListener.navigateToNextFragment(this, accountDetailsFragment, accountDetailsFragment.getClass().getSimpleName());

    }

    private void getAccountDetailsError(ServiceResponse response) {
        Util.hideProgressHUD();

        //If the page has been destroyed ignore response
        if (getContext() == null) {
            return;
        }

        //Check if the error is a Network Connectivity one
        if (ErrorManager.displayIfNetworkError(getContext(), response.getError()) == false) {
            ErrorManager.logError(response.getError(), "Failed to get account details", null);
            //Display a generic error
            ErrorManager.displayError(getContext(), GameError.ERR_SERVICE_GET_ACCOUNT_DETAILS);
        }

    }

    //// Interface Methods ////

    @Override
    public void serviceResponseSuccess(ServiceResponse response) {
        // Dispatch depends on the originating request's method, and responses for any other method
        // are ignored; this switch and the one in serviceResponseError must list the same cases.
        switch (response.getRequest().getMethod()) {
            case GET_PRE_ORDERS:
                getPreOrdersSuccess(response);
                break;
            case GET_ACCOUNT_DETAILS:
                getAccountDetailsSuccess(response);
                break;
        }
    }

    @Override
    public void serviceResponseError(ServiceResponse response) {
        switch (response.getRequest().getMethod()) {
            case GET_PRE_ORDERS:
                getPreOrdersError(response);
                break;
            case GET_ACCOUNT_DETAILS:
                getAccountDetailsError(response);
                break;
        }
    }
}
