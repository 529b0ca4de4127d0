/*
 * Lists the theatre assets already downloaded and lets the user delete several at once. A header
 * row shows their combined size and a checkbox for background downloading. The fragment and its
 * adapter share the assets list: refreshAssets refills it from TheatreAssetManager, and
 * deleteSelectedItems removes entries after asking the manager to delete each asset. Deleting
 * happens inside an action mode started from the options menu or a long press. While that mode
 * runs, the list allows multiple choice and the title counts checked rows. Ending it, on pause,
 * after a delete or when the mode is destroyed, clears the choices and sets choice mode back to
 * none.
 */
package co.uk.brironor.mobileapp.ui.profile.theatre;

import android.content.Context;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import co.uk.brironor.mobileapp.R;
import co.uk.brironor.mobileapp.theatre.TheatreAsset;
import co.uk.brironor.mobileapp.theatre.TheatreAssetManager;
import co.uk.brironor.mobileapp.ui.custom.CustomFragment;
import co.uk.brironor.mobileapp.util.GameCacheStore;
import co.uk.brironor.mobileapp.util.Util;

import java.util.ArrayList;
import java.util.List;

public class TheatreDownloadsFragment extends CustomFragment {

    private ListView lstDownloads;

    private View header;
    private CheckBox chkDownload;
    private TextView lblTotalSize;

    private DownloadsListAdapter adapter;
    /**
     * This same list instance is handed to the adapter, so it is changed in place and never
     * reassigned.
     */
    private List<TheatreAsset> assets = new ArrayList<>();

    /**
     * Non-null only while the delete action mode is running. startDeleteActionMode and
     * finishDeleteActionMode both use it as their guard.
     */
    private ActionMode actionMode;
    /**
     * Assigned in onCreateOptionsMenu, so it can still be null when deleteSelectedItems runs,
     * which is why that method checks it.
     */
    private MenuItem editMenu;

    public TheatreDownloadsFragment() {
        super("THEATRE", "THEATRE_DOWNLOADS", "PROFILE");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called and the Edit item never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_theatre_downloads, container, false);
        configureUI(inflater, savedInstanceState);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.theatre_downloads_menu, menu);
        editMenu = menu.findItem(R.id.theatreDownloadsEdit);

        // The Edit item is hidden when nothing has been downloaded.
        if (assets != null && assets.size() == 0) {
            editMenu.setVisible(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends any selection when the fragment pauses, so checked rows do not carry over.
        finishDeleteActionMode();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == R.id.theatreDownloadsEdit) {
            startDeleteActionMode();

            return true;
        }

        return false;
    }

    private void configureUI(LayoutInflater inflater, Bundle savedInstanceState) {
        lstDownloads = rootView.findViewById(R.id.lstDownloads);

        header = inflater.inflate(R.layout.theatre_settings_header, null);
        // The header becomes list position 0, so every asset's list position is its index in
        // assets plus one.
        lstDownloads.addHeaderView(header);

        lblTotalSize = header.findViewById(R.id.lblTotalSize);

        chkDownload = header.findViewById(R.id.chkDownload);
        chkDownload.setChecked(GameCacheStore.isDownloadTheatreAssetsBackground(getContext()));
        // The choice is stored through GameCacheStore and the background download alarm is
        // switched to match.
        chkDownload.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean enabled) {
                GameCacheStore.setDownloadThreatreAssetsBackground(getContext(), enabled);
                Util.setTheatreDownloadAlarm(getContext(), enabled);
            }
        });

        adapter = new DownloadsListAdapter(getContext(), R.layout.cell_theatre_asset, assets);
        lstDownloads.setAdapter(adapter);
        lstDownloads.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press starts selection only when no mode is active. Otherwise it returns
                // false, so the normal item click toggles the row and updates the count.
                if (actionMode == null) {
                    startDeleteActionMode();
                    lstDownloads.setItemChecked(position, true);
                    downloadSelected(position);
                    return true;
                }

                return false;
            }
        });
        lstDownloads.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                downloadSelected(position);
            }
        });

        refreshAssets();
    }

    private void finishDeleteActionMode() {
        if (actionMode != null) {
            actionMode.finish();
            // Clearing choices, setting choice mode to none and setting the adapter again removes
            // checked state from the rows. actionMode is nulled last so a new mode can be started
            // later.
            lstDownloads.clearChoices();
            adapter.notifyDataSetChanged();
            lstDownloads.setChoiceMode(ListView.CHOICE_MODE_NONE);
            lstDownloads.setAdapter(adapter);
            actionMode = null;
        }
    }

    private void startDeleteActionMode() {
        if (actionMode != null) {
            return;
        }

        // Multiple choice must be set before any row is checked, or setItemChecked has nothing to
        // record.
        lstDownloads.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        actionMode = getActivity().startActionMode(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                MenuInflater inflater = getActivity().getMenuInflater();
                // onActionItemClicked ignores which item was tapped, so every item in this menu
                // deletes the checked rows.
                inflater.inflate(R.menu.saved_trade_ins_delete_cab, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                deleteSelectedItems();
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                finishDeleteActionMode();
            }
        });

        // The title starts at zero until downloadSelected updates it with the checked count.
        actionMode.setTitle("0 selected");
    }

    private void deleteSelectedItems() {
        // Assets are gathered first and removed afterwards, so removing them cannot shift indices
        // during the scan.
        List<TheatreAsset> selectedItems = new ArrayList<>();

        SparseBooleanArray checked = lstDownloads.getCheckedItemPositions();

        if (checked != null) {
            for (int i = 0; i < checked.size(); i++) {
                if (checked.valueAt(i)) {
                    // Positions are counted with the header at 0, so checked position 3 maps to
                    // assets.get(2). The bounds check drops the header's -1 and any position past
                    // the end.
                    int key = (checked.keyAt(i) - 1); // HEADER
                    if (key >= 0 && assets.size() > key) {
                        selectedItems.add(assets.get(key));
                    }
                }
            }
        }

        for (TheatreAsset asset : selectedItems) {
            TheatreAssetManager.getInstance().deleteTheatreAsset(getContext(), asset.getAssetId());
            assets.remove(asset);
        }

        finishDeleteActionMode();
        adapter.notifyDataSetChanged();
        refreshTotals();

        // Edit stays visible only while assets remain, and invalidating the menu makes the change
        // show.
        if (editMenu != null) {
            editMenu.setVisible(assets.size() != 0);
            getActivity().invalidateOptionsMenu();
        }
    }

    private void downloadSelected(int position) {
        // <-- Need to startDeleteActionMode() before calling this!

        if (actionMode != null) {
            // The count comes from the ListView's checked rows, not from the position passed in.
            actionMode.setTitle(lstDownloads.getCheckedItemCount() + " selected");
        }
    }

    private void refreshAssets() {
        List<TheatreAsset> downloadedAssets = TheatreAssetManager.getInstance().getAllDownloadedTheatreAssets(getContext());

        // Refills the list the adapter already wraps, so notifyDataSetChanged is enough to show
        // them.
        assets.clear();
        for (TheatreAsset asset: downloadedAssets) {
            assets.add(asset);
        }

        adapter.notifyDataSetChanged();
        refreshTotals();
    }

    /**
     * Sums the asset sizes in bytes and divides by 1,048,576 (2^20), so 3,145,728 bytes give 3.0
     * for the resource format string.
     */
    private void refreshTotals() {
        if (assets.size() == 0) {
            lblTotalSize.setText(getString(R.string.lbl_theatre_settings_no_downloads));
        } else {
            double totalSizeBytes = 0.0;
            for (TheatreAsset asset: assets) {
                totalSizeBytes += asset.getSize();
            }

            double totalSizeMb = totalSizeBytes / 1048576.0f;
            String totalString = String.format(getString(R.string.lbl_theatre_settings_total_size), totalSizeMb);
            lblTotalSize.setText(totalString);
        }
    }

    /**
     * getView reads rows from the fragment's assets field, which is the same list the adapter was
     * built with.
     */
    private class DownloadsListAdapter extends ArrayAdapter<TheatreAsset> {

        public DownloadsListAdapter(Context context, int resource, List<TheatreAsset> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            // A recycled row is reused as it is, and a new row is inflated only when none is
            // given.
            if (v == null) {
                LayoutInflater vi;
                vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.cell_theatre_asset, parent, false);
            }

            TheatreAsset asset = assets.get(position);

            if (asset != null) {
                TextView lblAssetName = v.findViewById(R.id.lblAssetName);
                TextView lblAssetDesc = v.findViewById(R.id.lblAssetDesc);
                TextView lblSize = v.findViewById(R.id.lblSize);

                // For example 1,572,864 bytes give 1.5, shown as "1.50 MB".
                double sizeMb = (double) asset.getSize() / 1048576.0;

                lblAssetName.setText(asset.getName());
                lblAssetDesc.setText(asset.getDescription());
                lblSize.setText(String.format("%.2f MB", sizeMb));
            }

            return v;
        }
    }
}
