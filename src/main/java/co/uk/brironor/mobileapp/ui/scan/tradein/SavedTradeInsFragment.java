/*
 * Shows the trade-in items saved on the device, totals the ones the user has marked, and lets
 * items be deleted. On resume the local database is read into tradeIns, the list is shown at once,
 * and then a fetch from the service is synced into the database and the list is redrawn with an
 * animation if it went from empty to filled or back. The adapter is built over tradeIns, so every
 * later change to that list needs notifyDataSetChanged. A tap toggles an item's selected flag,
 * saves it and recomputes the totals. A long press or the edit menu starts a multiple-choice
 * action mode whose delete button sends the checked SKUs to the service and, on success, removes
 * them locally. actionMode being non-null is what marks delete mode.
 */
package co.uk.brironor.mobileapp.ui.scan.tradein;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import co.uk.brironor.mobileapp.R;
import co.uk.brironor.mobileapp.database.GameDataProvider;
import co.uk.brironor.mobileapp.model.TradeInItem;
import co.uk.brironor.mobileapp.service.ServiceListener;
import co.uk.brironor.mobileapp.service.ServiceMethod;
import co.uk.brironor.mobileapp.service.ServiceProvider;
import co.uk.brironor.mobileapp.service.ServiceResponse;
import co.uk.brironor.mobileapp.ui.custom.CustomFragment;
import co.uk.brironor.mobileapp.ui.custom.CustomListView;
import co.uk.brironor.mobileapp.ui.custom.asyncimage.AsyncImage;
import co.uk.brironor.mobileapp.util.Constants;
import co.uk.brironor.mobileapp.util.GameCacheStore;
import co.uk.brironor.mobileapp.util.Logger;
import co.uk.brironor.mobileapp.util.Util;
import co.uk.brironor.mobileapp.util.error.ErrorManager;
import co.uk.brironor.mobileapp.util.error.GameError;

import com.newrelic.agent.android.NewRelic;

import java.util.ArrayList;
import java.util.List;

public class SavedTradeInsFragment extends CustomFragment implements ServiceListener {

    public static final String ARG_UNITY_MODE = "ARG_UNITY_MODE";

    /**
     * Read from ARG_UNITY_MODE in onCreate and false when there are no arguments; when true the
     * fragment shows no options menu.
     */
    private boolean unityMode;

    private MenuItem editMenu;

    private ListView lstTradeIns;
    private LinearLayout layNoTradeIns;
    private View headerView;

    private TextView lblTotalTradeIn;
    private TextView lblTotalCash;

    private TradeInsListAdapter tradeInsAdapter;
    /**
     * Stays null until onResume finds a reward number, so the methods that read it expect onResume
     * to have loaded it first.
     */
    private List<TradeInItem> tradeIns;

    private ActionMode actionMode;

    public SavedTradeInsFragment() {
        super("TRADE IN", "SAVED_TRADE_INS", "TRADE_IN");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            unityMode = getArguments().getBoolean(ARG_UNITY_MODE, false);
        }

        // In unity mode the edit item is never created, so editMenu stays null and
        // refreshRootViews skips its menu updates.
        setHasOptionsMenu(!unityMode);

        NewRelic.setInteractionName(getFullPageTag());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.saved_trade_ins_menu, menu);

        editMenu = menu.findItem(R.id.savedTradeInsEdit);

        // tradeIns is null until the first load, so this branch needs a list already known to be
        // empty. Only when the edit item stays visible is the profile icon hidden on screens 480
        // px wide or narrower.
        if (tradeIns != null && tradeIns.size() == 0) {
            editMenu.setVisible(false);
        } else if (Util.getScreenWidthPx(getContext()) <= 480) {
            // Hide profile icon when there is not enough screen width
            fragmentListener.showProfile(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.savedTradeInsEdit: {
                Logger.d(logTag, "Here");
                startDeleteActionMode();
                return true;
            }
            default: {
                return false;
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_saved_trade_ins, container, false);
        // The header is inflated here because configureUI adds it to the list. It takes list
        // position 0, which is why item positions are shifted by one further down.
        headerView = inflater.inflate(R.layout.header_saved_trade_in, null, false);

        configureUI(inflater);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getContext() != null) {
            String rewardNumber = GameCacheStore.getRewardNumber(getContext());

            // Without a reward number the fragment returns early: nothing is loaded, no adapter is
            // set and tradeIns keeps its previous value, which is null the first time.
            if (Util.isNullOrEmpty(rewardNumber)) {
                return;
            }

            GameDataProvider dataProvider = new GameDataProvider(getContext());
            try {
                // Retrieve any saved trade in items
                dataProvider.open();
                tradeIns = dataProvider.getAllTradeInItems();
            } catch (Exception e) {
                Logger.e(logTag, "Error Retrieving Trade Ins", e);
                // A failed read falls back to an empty list, so the size checks and the loop in
                // updateTotals still work and the empty layout is shown.
                tradeIns = new ArrayList<>();
            } finally {
                dataProvider.close();
            }

            // The adapter is rebuilt on every resume because tradeIns has just been replaced by a
            // new list from the database.
            tradeInsAdapter = new TradeInsListAdapter(getContext(), R.layout.cell_saved_trade_in);
            lstTradeIns.setAdapter(tradeInsAdapter);

            lstTradeIns.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    tradeItemSelected(position);
                }
            });

            // The local data is drawn without animation first. The service fetch then runs, and
            // its reply may animate a switch between the empty layout and the list.
            updateTotals();

            refreshTradeInItems();
            refreshRootViews(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen ends any delete mode so that checked rows and the action bar do not
        // carry over.
        finishDeleteActionMode();
    }

    private void configureUI(LayoutInflater inflater) {

        // The footer holds the two total labels that updateTotals writes to. It is added as
        // non-selectable, like the header.
        LinearLayout footerView = (LinearLayout) inflater.inflate(R.layout.saved_trade_ins_footer, null, false);
        lblTotalTradeIn = footerView.findViewById(R.id.lblTradeInTotalValue);
        lblTotalCash = footerView.findViewById(R.id.lblTradeInTotalCash);

        lstTradeIns = (CustomListView) rootView.findViewById(R.id.lstTradeIns);
        lstTradeIns.addFooterView(footerView, null, false);
        lstTradeIns.addHeaderView(headerView, null, false);

        lstTradeIns.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                // A long press starts delete mode only when it is not already active. It checks
                // the pressed row and then goes through tradeItemSelected, which sees the new
                // actionMode and only updates the "n selected" title. In delete mode the long
                // press is not consumed.
                if (actionMode == null) {
                    startDeleteActionMode();
                    lstTradeIns.setItemChecked(position, true);
                    tradeItemSelected(position);
                    return true;
                }
                return false;
            }
        });

        layNoTradeIns = rootView.findViewById(R.id.layNoTradeIns);
        Button btnScan = rootView.findViewById(R.id.btnScanBarcode);
        btnScan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The scanner opens only once camera permission is granted. Otherwise permission
                // is requested and the button must be tapped again.
                if (isPermissionGranted(Constants.PERMISSION_CAMERA_REQUEST)) {
                    BarcodeScannerFragment barcodeFragment = new BarcodeScannerFragment();
                    fragmentListener.navigateToNextFragment(SavedTradeInsFragment.this, barcodeFragment, barcodeFragment.getClass().getSimpleName());
                } else {
                    requestPermission(Constants.PERMISSION_CAMERA_REQUEST);
                }
            }
        });
    }

    private void refreshRootViews(boolean animate) {

        // Without animation both alpha and visibility are set directly, so neither view is left
        // half faded.
        if (!animate) {
            if (tradeIns.size() == 0) {
                layNoTradeIns.setAlpha(1.0f);
                layNoTradeIns.setVisibility(View.VISIBLE);

                lstTradeIns.setAlpha(0.0f);
                lstTradeIns.setVisibility(View.GONE);
            } else {
                layNoTradeIns.setAlpha(0.0f);
                layNoTradeIns.setVisibility(View.GONE);

                lstTradeIns.setAlpha(1.0f);
                lstTradeIns.setVisibility(View.VISIBLE);
            }

            if (editMenu != null) {
                editMenu.setVisible(tradeIns.size() == 0 ? false : true);
                getActivity().invalidateOptionsMenu();
            }
        } else {
            // Animate between the two states in the view
            if ((tradeIns.size() == 0 && layNoTradeIns.getVisibility() == View.VISIBLE) || (tradeIns.size() > 0 && lstTradeIns.getVisibility() == View.VISIBLE)) {
                return;
            }

            if (editMenu != null) {
                editMenu.setVisible(tradeIns.size() == 0 ? false : true);
                getActivity().invalidateOptionsMenu();
            }

            // With an empty tradeIns the list fades out and the empty layout fades in, and the
            // other way round when items exist. Both views are visible during the 450 ms fade, and
            // only the fade-out's end listener sets the hidden view to GONE.
            final View toHide = tradeIns.size() == 0 ? lstTradeIns : layNoTradeIns;
            View toShow = tradeIns.size() == 0 ? layNoTradeIns : lstTradeIns;

            toShow.setAlpha(0.0f);
            toShow.setVisibility(View.VISIBLE);

            toHide.setAlpha(1.0f);
            toHide.setVisibility(View.VISIBLE);

            List<ObjectAnimator> animations = new ArrayList<ObjectAnimator>();
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(toShow, "alpha", 1);
            animations.add(objectAnimator);
            objectAnimator = ObjectAnimator.ofFloat(toHide, "alpha", 0);
            objectAnimator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    toHide.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            animations.add(objectAnimator);

            ObjectAnimator[] optAnims = animations.toArray(new ObjectAnimator[animations.size()]);
            AnimatorSet anm = new AnimatorSet();
            anm.playTogether(optAnims);
            anm.setDuration(450);
            anm.start();
        }
    }

    /**
     * Called for taps and for the long press. Position 1 is the first item, index 0, because of
     * the header.
     */
    private void tradeItemSelected(int position) {
        // List positions are offset by the header view
        int tradeInIndex = position - 1;

        // Outside delete mode a tap toggles the item's selected flag, saves it to the database,
        // redraws the rows and recomputes the totals. In delete mode the list itself toggles the
        // row's check, so only the title's checked count is updated here.
        if (actionMode == null) {
            TradeInItem item = tradeIns.get(tradeInIndex);
            item.setSelected(!item.isSelected());
            saveTradeIn(item);
            tradeInsAdapter.notifyDataSetChanged();

            // re-calculate totals
            updateTotals();
        } else {
            actionMode.setTitle(lstTradeIns.getCheckedItemCount() + " selected");
        }
    }

    /**
     * Only items marked as selected count towards the totals. For example, selected items with
     * trade-in 10.00 and 5.50, cash 7.00 and 3.00, and 100 and 50 points show "(150 pts)" before
     * 15.50, and 10.00 as the cash total. Unselected items add nothing, and an empty list shows
     * zero for both totals.
     */
    private void updateTotals() {
        float totalTradeIn = 0.00f;
        float totalCash = 0.00f;
        int rewardPoints = 0;

        for (TradeInItem item : tradeIns) {
            if (item.isSelected()) {
                totalTradeIn += item.getTradeIn();
                totalCash += item.getCash();
                rewardPoints += item.getEstimatedRewardPoints();
            }
        }

        lblTotalTradeIn.setText("(" + rewardPoints + " pts) " + Util.formatCurrency(totalTradeIn));
        lblTotalCash.setText(Util.formatCurrency(totalCash));
    }

    /**
     * A failed save is only logged, so the toggled flag stays in memory even when it was not
     * stored.
     */
    private void saveTradeIn(TradeInItem item) {

        GameDataProvider provider = new GameDataProvider(getContext());
        try {
            provider.open();
            provider.saveTradeIn(item);
        } catch (Exception e) {
            Logger.e(logTag, "Error Saving Trade Item " + item.getTitle(), e);
        } finally {
            provider.close();
        }
    }

    private void refreshTradeInItems() {
        Util.showProgressHUD(getContext());
        // The reply goes to serviceResponseSuccess or serviceResponseError, which tell it apart
        // from a delete reply by its request method.
        ServiceProvider.getTradeInItems(getContext(), this);
    }

    @Override
    public void serviceResponseSuccess(ServiceResponse response) {

        // The same listener gets fetch and delete replies, so the request method decides how each
        // reply is handled.
        if (response.getRequest().getMethod() == ServiceMethod.GET_TRADE_IN_ITEMS) {
            if (getContext() != null) {
                GameDataProvider dataProvider = new GameDataProvider(getContext());
                try {
                    // Sync the local trade in items with the service result
                    dataProvider.open();
                    // The service result is cast to a list of TradeInItem and synced with the
                    // local list. The totals, rows and views are then refreshed from tradeIns.
                    dataProvider.syncTradeIns((List<TradeInItem>) response.getResult(), tradeIns);
                    updateTotals();

                    tradeInsAdapter.notifyDataSetChanged();

                    // Refresh trade ins and the root view accordingly if the number of trade ins has changed
                    refreshRootViews(true);
                } catch (Exception e) {
                    Logger.e(logTag, "Error Syncing Trade in Items", e);
                } finally {
                    dataProvider.close();
                }
            }

            // The HUD is hidden even when the context is gone, because it was shown before the
            // request.
            Util.hideProgressHUD();
        } else if (response.getRequest().getMethod() == ServiceMethod.REMOVE_TRADE_IN_ITEMS) {
            removeTradeInsSuccess(response);
        }
    }

    @Override
    public void serviceResponseError(ServiceResponse response) {
        // A failed fetch only hides the HUD. The list keeps what was read from the database and no
        // message is shown.
        if (response.getRequest().getMethod() == ServiceMethod.GET_TRADE_IN_ITEMS) {

            Util.hideProgressHUD();
        } else if (response.getRequest().getMethod() == ServiceMethod.REMOVE_TRADE_IN_ITEMS) {
            Util.hideProgressHUD();

            if (getContext() == null) {
                return;
            }

            if (!ErrorManager.displayIfNetworkError(getContext(), response.getError())) {
                ErrorManager.logError(response.getError(), "Failed to delete trade ins", null);
                ErrorManager.displayError(getContext(), GameError.ERR_SERVICE_TRADE_IN_DELETE);
            }

            // After a failed delete the action mode is ended and the rows are redrawn, while every
            // item stays in the local list.
            finishDeleteActionMode();
            tradeInsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The HUD is shown first and hidden here if nothing is checked, or later by the delete reply's
     * callback.
     */
    private void deleteSelectedItems() {
        Util.showProgressHUD(getContext());

        // copy the number representing the trade in items to be deleted
        List<String> tradeInSkus = new ArrayList<String>();

        // Use build in function to detect selected trade ins
        SparseBooleanArray checkedItemPositions = lstTradeIns.getCheckedItemPositions();
        if (checkedItemPositions != null) {
            // The positions array can also hold rows that were checked and then unchecked, with a
            // false value, so only true entries are used. Its keys are list positions, so the
            // header offset is taken off: key 1 is tradeIns index 0.
            for (int index = 0; index < checkedItemPositions.size(); index++) {
                if (checkedItemPositions.valueAt(index)) {
                    // A trade in item is selected, mark for deletion
                    int tradeInIndex = checkedItemPositions.keyAt(index);
                    TradeInItem tradeIn = tradeIns.get(tradeInIndex - 1);
                    tradeInSkus.add(tradeIn.getSku());
                }
            }
        }

        // Remove selected trade in items from service
        if (tradeInSkus.size() > 0) {
            ServiceProvider.removeTradeInItems(getContext(), tradeInSkus, this);
        } else {
            Util.hideProgressHUD();
        }
    }

    /**
     * The SKUs come from the request rather than the list's checks, so the local removal matches
     * exactly what the service was asked to delete.
     */
    private void removeTradeInsSuccess(ServiceResponse response) {
        List<String> tradeInSkus = (List<String>) response.getRequest().getRequestData();

        // use the requested skus to remove trade in items from local cache
        GameDataProvider dataProvider = new GameDataProvider(getContext());
        try {
            dataProvider.open();

            for (int index = 0; index < tradeIns.size(); index++) {
                TradeInItem tradeIn = tradeIns.get(index);
                if (tradeInSkus.contains(tradeIn.getSku())) {
                    dataProvider.deleteTradeIn(tradeIn);
                    // After a removal the index is stepped back so the item that moved into this
                    // slot is checked too. For items A, B, C with A deleted: index 0 removes A,
                    // goes to -1, and the loop then checks B at 0. A database error stops the
                    // loop, leaving the remaining matches in the list.
                    tradeIns.remove(index);
                    index--;
                }
            }
        } catch (Exception e) {
            Logger.e(logTag, "Error Deleting Trade Ins", e);
        } finally {
            dataProvider.close();
        }

        finishDeleteActionMode();
        tradeInsAdapter.notifyDataSetChanged();

        Util.hideProgressHUD();

        // Re-calculate trade in totals
        updateTotals();

        // Determine if we need to swap controls
        if (tradeIns.size() == 0) {
            refreshRootViews(true);
        }
    }

    private void removeTradeInsError(ServiceResponse response) {

        // The HUD is hidden and delete mode ended, as in the delete branch of
        // serviceResponseError.
        Util.hideProgressHUD();
        // Since action mode will now be disabled, disable it to keep state in sync
        finishDeleteActionMode();
    }

    private void finishDeleteActionMode() {
        if (actionMode != null) {
            // Cleared before finish(), which calls onDestroyActionMode and so this method again.
            ActionMode finishing = actionMode;
            actionMode = null;
            finishing.finish();
            // Checks are cleared and the choice mode reset so that taps go back to toggling the
            // saved selected flag. Setting the adapter again makes the list rebuild its rows.
            lstTradeIns.clearChoices();
            tradeInsAdapter.notifyDataSetChanged();
            lstTradeIns.setChoiceMode(ListView.CHOICE_MODE_NONE);
            lstTradeIns.setAdapter(tradeInsAdapter);
        }
    }

    private void startDeleteActionMode() {

        // A second start while the mode is active does nothing, so the long press and the edit
        // menu cannot start two modes.
        if (actionMode != null) {
            return;
        }

        // Multiple-choice mode is set before the action mode starts, so taps while it is active
        // check rows instead of toggling selection.
        lstTradeIns.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        actionMode = getActivity().startActionMode(new ActionMode.Callback() {

            @Override
            public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                // Inflate a menu resource providing context menu items
                MenuInflater inflater = getActivity().getMenuInflater();
                inflater.inflate(R.menu.saved_trade_ins_delete_cab, menu);

                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                // Returning false reports that the menu was not changed here.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                // Any action item starts the delete of the checked rows. The mode stays open until
                // a reply ends it.
                deleteSelectedItems();
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode actionMode) {
                // The mode can be closed by the system or the user, for example with the back
                // control, so the list state is reset here too.
                finishDeleteActionMode();
            }
        });

        actionMode.setTitle("0 selected");
    }

    /**
     * Rows are read straight from the fragment's tradeIns by adapter position. The ListView adds
     * the header itself, so no offset is needed here.
     */
    private class TradeInsListAdapter extends ArrayAdapter<TradeInItem> {

        private String tradeLbl;
        private String cashLbl;
        private String expiresLbl;

        public TradeInsListAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId, tradeIns);

            tradeLbl = getString(R.string.lbl_saved_trade_ins_trade);
            cashLbl = getString(R.string.lbl_saved_trade_ins_cash);
            expiresLbl = getString(R.string.lbl_saved_trade_ins_expires);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.cell_saved_trade_in, null);
            }

            TradeInItem item = tradeIns.get(position);

            if (item != null) {
                AsyncImage imgPackshot = convertView.findViewById(R.id.imgPackshot);
                TextView lblTitle = convertView.findViewById(R.id.lblTitle);
                TextView lblTradeValue = convertView.findViewById(R.id.lblTradeValue);
                TextView lblCashValue = convertView.findViewById(R.id.lblCashValue);
                TextView lblExpires = convertView.findViewById(R.id.lblExpires);
                ImageView imgStatus = convertView.findViewById(R.id.imgStatus);

                imgPackshot.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Recycled rows may still show an earlier item's packshot, so the image is cleared
                // before the new one is loaded.
                imgPackshot.clearImage();
                imgPackshot.loadImage(item.getPackshotUrl());

                lblTitle.setText(item.getTitle());
                lblTradeValue.setText(tradeLbl + " (" + item.getEstimatedRewardPoints() + " pts) " + item.getFormattedTradeInValue());
                lblCashValue.setText(cashLbl + " " + item.getFormattedCashValue());
                // The expiry time is formatted as day/month/two-digit year.
                lblExpires.setText(expiresLbl + " " + Util.getDateString(item.getExpireTime(), "dd/MM/yy"));

                // A tick shows an item marked for the totals; otherwise the trade button image is
                // shown. Context.getDrawable exists only from Lollipop, so older versions use the
                // Resources call.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    imgStatus.setImageDrawable(item.isSelected() ? getContext().getDrawable(R.drawable.tick_circle) : getContext().getDrawable(R.drawable.btn_trade));
                } else {
                    imgStatus.setImageDrawable(item.isSelected() ? getResources().getDrawable(R.drawable.tick_circle) : getResources().getDrawable(R.drawable.btn_trade));
                }
            }

            return convertView;
        }
    }
}
