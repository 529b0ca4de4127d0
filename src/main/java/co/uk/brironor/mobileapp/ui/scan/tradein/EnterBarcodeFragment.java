/*
 * Lets the user look up a trade-in value by typing a barcode or a keyword and starting a search
 * from the keyboard or a button. search() picks one non-empty term and sends it to the service
 * with this fragment as the listener. One of the two callbacks then hides the progress HUD:
 * success hands the reply to showTradeInResponse, error shows a message. showTradeInResponse is
 * shared with the scanner screen and either shows an alert or popup or pushes a detail or list
 * fragment. onResume clears both fields, so coming back from a result starts with an empty form.
 */
package co.uk.brironor.mobileapp.ui.scan.tradein;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import co.uk.brironor.mobileapp.R;
import co.uk.brironor.mobileapp.model.TradeInResponse;
import co.uk.brironor.mobileapp.service.ServiceListener;
import co.uk.brironor.mobileapp.service.ServiceProvider;
import co.uk.brironor.mobileapp.service.ServiceResponse;
import co.uk.brironor.mobileapp.ui.custom.CustomFragment;
import co.uk.brironor.mobileapp.util.GameCacheStore;
import co.uk.brironor.mobileapp.util.Util;
import co.uk.brironor.mobileapp.util.error.ErrorManager;
import co.uk.brironor.mobileapp.util.error.GameError;

public class EnterBarcodeFragment extends CustomFragment implements ServiceListener {

	private EditText txtBarcode;
	private EditText txtKeyword;

	public EnterBarcodeFragment() {
		super("TRADE IN", "TRADE_IN_SEARCH", "TRADE_IN");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_enter_barcode, container, false);
		configureUI();
		return rootView;
	}

	private void configureUI() {

		txtBarcode = rootView.findViewById(R.id.txtBarcode);
		// The keyboard's search key in either field runs the same search as the button. Returning
		// true consumes that action; any other editor action returns false and gets default
		// handling.
		txtBarcode.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					return true;
				}
				return false;
			}
		});

		txtKeyword = rootView.findViewById(R.id.txtKeyword);
		txtKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					return true;
				}
				return false;
			}
		});

		Button btnSearch = rootView.findViewById(R.id.btnSearch);
		btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				search();
			}
		});
	}

	/**
	 * Both fields are trimmed first, so input made only of spaces counts as empty.
	 */
	private void search() {

		String barcode = txtBarcode.getText().toString().trim();
		String keyword = txtKeyword.getText().toString().trim();

		if (barcode.equals("") && keyword.equals("")) {
			Util.showPopupMessage(getContext(), getString(R.string.no_barcode_title), getString(R.string.no_barcode_msg), getString(R.string.ok));
			return;
		}

		// When both fields hold text the barcode wins and the keyword is ignored: barcode
		// "5012345" with keyword "racing" sends "5012345".
		if (barcode.equals("")) {
			barcode = keyword;
		}

		// The HUD is shown only when a request is actually sent, so each shown HUD is matched by
		// the hide in one of the two callbacks.
		if (Util.isNetworkAvailable(getContext(), true)) {
			Util.showProgressHUD(getContext());
			ServiceProvider.getTradeInValue(getContext(), barcode, this);
		}
	}

	/**
	 * The HUD is hidden before the context check so it is not left on screen if the fragment was
	 * detached while the request ran.
	 */
	@Override
	public void serviceResponseSuccess(ServiceResponse response) {

		// ServiceResponse from retrieving trade in results
		Util.hideProgressHUD();

		if (getContext() == null) {
			return;
		}

		showTradeInResponse(this, (TradeInResponse) response.getResult());
	}

	/**
	 * Shows a lookup's reply over the fragment: the limit alert, "no results", the one item's
	 * detail or the list. BarcodeScannerFragment shows the replies to its scans the same way.
	 */
	static void showTradeInResponse(CustomFragment fragment, TradeInResponse tradeInResponse) {
		// The limit alert replaces the results only for anonymous users. A signed-in user with
		// zero scans remaining, or with the message flag set, falls through and still sees the
		// items.
		if (tradeInResponse.isShowMessage() || tradeInResponse.getScansRemaining() == 0) {
			if (GameCacheStore.isUserAnon(fragment.getContext())) {
				fragment.getFragmentListener().showTradeInLimitAlert(tradeInResponse.getScansRemaining());
				return;
			}
		}

		// Item count picks the screen: 0 gives a popup and no navigation, 1 opens the detail for
		// that item, 2 or more open the list with every item.
		if (tradeInResponse.getItems().size() == 0) {
			Util.showPopupMessage(fragment.getContext(), fragment.getString(R.string.no_trade_in_results_title), fragment.getString(R.string.no_trade_in_results_msg), fragment.getString(R.string.ok));
		} else if (tradeInResponse.getItems().size() == 1) {
			TradeInResultDetailFragment detailFragment = new TradeInResultDetailFragment();

			Bundle args = new Bundle();
			args.putParcelable("ARG_TRADE_IN_ITEM", tradeInResponse.getItems().get(0));
			detailFragment.setArguments(args);

			fragment.getFragmentListener().navigateToNextFragment(fragment, detailFragment, detailFragment.getClass().getSimpleName());
		} else {
			TradeInResultsFragment tradeInFragment = new TradeInResultsFragment();

			Bundle args = new Bundle();
			args.putParcelableArrayList("ARG_TRADE_IN_RESULTS", tradeInResponse.getItems());
			tradeInFragment.setArguments(args);

			fragment.getFragmentListener().navigateToNextFragment(fragment,tradeInFragment, tradeInFragment.getClass().getSimpleName());
		}
	}

	/**
	 * The error is logged with the request data and the generic trade-in message is shown only
	 * when displayIfNetworkError returns false.
	 */
	@Override
	public void serviceResponseError(ServiceResponse response) {
		Util.hideProgressHUD();

		// ServiceResponse from retrieved trade in results
		if (getContext() == null) {
			return;
		}

		if (!ErrorManager.displayIfNetworkError(getContext(), response.getError())) {
			// Service error, log and display the approriate message
			ErrorManager.logError(response.getError(), "Failed to retrieve trade in value " + response.getRequest().getRequestData().toString(), null);
			ErrorManager.displayError(getContext(), GameError.ERR_SERVICE_GET_TRADE_IN_VALUE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Don't do anything when the app is resuming and no context available
		if (getContext() == null) {
			return;
		}

		// Ensure UI fields are constructed
		if (txtKeyword == null && txtBarcode == null) {
			configureUI();
		}

		if (txtKeyword == null && txtBarcode == null) {
			return;
		}

		// clear existing values from previous entry
		txtKeyword.setText("");
		txtBarcode.setText("");
	}
}
