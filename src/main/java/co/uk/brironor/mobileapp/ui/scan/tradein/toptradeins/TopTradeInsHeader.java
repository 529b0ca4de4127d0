/*
 * Binds the filter header row: a button that opens or closes the options panel, five platform
 * buttons, and a sort spinner that its own button opens. It edits the Filter object that setFilter
 * hands in on each bind, so every change lands in the fragment's shared state. Platform and sort
 * changes then call filterUpdated through a weakly held listener. The buttons' selected states are
 * the working copy of the platform choice, and each tap rebuilds filter.platforms from them.
 */
package co.uk.brironor.mobileapp.ui.scan.tradein.toptradeins;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import co.uk.brironor.mobileapp.R;
import co.uk.brironor.mobileapp.model.TradeInPlatform;
import co.uk.brironor.mobileapp.util.Util;

import java.lang.ref.WeakReference;

public class TopTradeInsHeader extends RecyclerView.ViewHolder {

    private Filter filter;
    /**
     * Held weakly so that a header kept by the RecyclerView does not keep its listener reachable.
     */
    private WeakReference<TopTradeInsHeaderListener> headerListener;
    private View filterOptions;
    private Button btnFilter;
    private Button btnSortBy;
    private ImageButton btnPS4;
    private ImageButton btnXboxOne;
    private ImageButton btnSwitch;
    private ImageButton btn3ds;
    private ImageButton btnTech;
    private Spinner spnSortBy;
    private ArrayAdapter<CharSequence> sortByAdapter;
    /**
     * Order matters: the spinner position is stored as filter.sortBy, so indices 0, 1 and 2 must
     * match Filter.DEFAULT, VALUE and TITLE.
     */
    private String[] sortByOptions = {"Default", "Trade In Value", "Title"};
    private ImageButton[] platformButtons;
    /**
     * Parallel to platformButtons by index, so button i selects platforms[i].
     */
    private TradeInPlatform[] platforms = {TradeInPlatform.PLAYSTATION, TradeInPlatform.XBOX, TradeInPlatform.SWITCH, TradeInPlatform.DS, TradeInPlatform.TECH};
    public TopTradeInsHeader(View row, Context context, TopTradeInsHeaderListener listener) {
        super(row);
        this.headerListener = new WeakReference<>(listener);

        filterOptions = row.findViewById(R.id.filterOptions);
        btnFilter = row.findViewById(R.id.btnFilter);
        btnSortBy = row.findViewById(R.id.btnSort);
        btnPS4 = row.findViewById(R.id.btnPS4);
        btnXboxOne = row.findViewById(R.id.btnXbox);
        btnSwitch = row.findViewById(R.id.btnSwitch);
        btn3ds = row.findViewById(R.id.btn3ds);
        btnTech = row.findViewById(R.id.btnTech);

        platformButtons = new ImageButton[] {btnPS4, btnXboxOne, btnSwitch, btn3ds, btnTech};
        for (int i = 0; i < platformButtons.length; i++) {
            platformButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    platformSelected((ImageButton)v);
                }
            });
        }

        btnFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // filter is assigned in setFilter, so this relies on the header having been bound.
                // The flag lives in the Filter, so it outlasts any single binding of the header.
                filter.expanded = !filter.expanded;
                showFilterOptions();
            }
        });

        spnSortBy = row.findViewById(R.id.spnSortBy);
        sortByAdapter = new ArrayAdapter<CharSequence>(context, R.layout.spinner_platforms);
        sortByAdapter.addAll(sortByOptions);
        sortByAdapter.setDropDownViewResource(R.layout.spinner_sortby_dropdown);
        spnSortBy.setAdapter(sortByAdapter);
        spnSortBy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Ignores a selection equal to the stored sort, such as one that only repeats
                // setFilter's sync, so the list is not refiltered for nothing.
                if (position != filter.sortBy) {
                    filter.sortBy = position;
                    updateFilter();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
        // Starts on Default without animating.
        spnSortBy.setSelection(0, false);

        btnSortBy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Open the sort drop down after a short delay.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        spnSortBy.performClick();
                    }
                }, 100);
            }
        });
    }

    private void platformSelected(ImageButton selected) {
        // The button's selected state is the record of the choice, and updateFilter reads all five
        // buttons.
        selected.setSelected(!selected.isSelected());
        updateFilter();
    }

    private void updateFilter() {
        // Rebuilt from every button each time: with PS4 and Switch selected, platforms becomes
        // [PLAYSTATION, SWITCH] in array order.
        filter.platforms.clear();
        for (int i = 0; i < platformButtons.length; i++) {
            if (platformButtons[i].isSelected()) {
                filter.platforms.add(platforms[i]);
            }
        }
        // If the listener is no longer reachable, the filter still changes but nothing is
        // refiltered.
        TopTradeInsHeaderListener listener = this.headerListener.get();
        if (listener != null) {
            listener.filterUpdated();
        }
    }

    /**
     * Called on every bind. It sets the height and arrow at once, without animating, so recycled
     * headers show the right expanded state, and a new header's spinner the filter's sort.
     */
    public void setFilter(Filter filter) {
        this.filter = filter;

        // A height of 0 hides the panel, and WRAP_CONTENT shows it at full size.
        ViewGroup.LayoutParams layoutParams = filterOptions.getLayoutParams();
        layoutParams.height = filter.expanded ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
        filterOptions.setLayoutParams(layoutParams);
        btnFilter.setCompoundDrawablesWithIntrinsicBounds(0, 0, filter.expanded ? R.drawable.btn_drop_up : R.drawable.btn_drop_down, 0);
        spnSortBy.setSelection(filter.sortBy, false);
        // Restores each button from the stored platforms, so the buttons match the filter after a
        // rebind.
        btnPS4.setSelected(filter.platforms.contains(TradeInPlatform.PLAYSTATION));
        btnXboxOne.setSelected(filter.platforms.contains(TradeInPlatform.XBOX));
        btnSwitch.setSelected(filter.platforms.contains(TradeInPlatform.SWITCH));
        btn3ds.setSelected(filter.platforms.contains(TradeInPlatform.DS));
        btnTech.setSelected(filter.platforms.contains(TradeInPlatform.TECH));
    }

    private void showFilterOptions() {
        btnFilter.setCompoundDrawablesWithIntrinsicBounds(0, 0, filter.expanded ? R.drawable.btn_drop_up : R.drawable.btn_drop_down, 0);
        // Animated by Util.expand/collapse on a tap, unlike the instant change made in setFilter.
        if (filter.expanded) {
            Util.expand(filterOptions);
        } else {
            Util.collapse(filterOptions);
        }
    }
}
