/*
 * Binds the header row of a RecyclerView list to a shared Filter object through a search box, a
 * sort spinner, five platform toggle buttons and five PEGI toggle buttons. Taps, spinner choices
 * and text edits change the view state, then updateFilter rebuilds the filter's query, platform
 * list and rating list from that state and notifies the listener. setFilter works the other way,
 * pushing a Filter's values back into the views. setFilter must run before any handler that reads
 * the filter field, or that handler dereferences null. The filter button flips the expanded flag
 * and animates the options panel open or closed.
 */
package co.uk.brironor.mobileapp.ui.comingsoon;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.uk.brironor.mobileapp.R;
import co.uk.brironor.mobileapp.model.campaign.game.PegiRating;
import co.uk.brironor.mobileapp.model.campaign.game.Platform;
import co.uk.brironor.mobileapp.util.Util;

import java.lang.ref.WeakReference;

public class ComingSoonHeader extends RecyclerView.ViewHolder
{
    /**
     * Held weakly so this holder does not keep the listener alive; once it is cleared,
     * updateFilter still rebuilds the filter but tells nobody.
     */
    private WeakReference<ComingSoonHeaderListener> headerListener;
    private View filterOptions;
    private EditText txtSearch;
    private Button btnFilter;
    private Button btnSortBy;
    private Spinner spnSortBy;
    private ImageButton btnPS4;
    private ImageButton btnXboxOne;
    private ImageButton btnSwitch;
    private ImageButton btn3ds;
    private ImageButton btnPC;
    private ImageButton btnPegi3;
    private ImageButton btnPegi7;
    private ImageButton btnPegi12;
    private ImageButton btnPegi16;
    private ImageButton btnPegi18;
    /**
     * Index-aligned with platforms, as pegiButtons is with ratings, so updateFilter can map a
     * button's loop index straight to its enum value.
     */
    private ImageButton[] platformButtons;
    private ImageButton[] pegiButtons;
    /**
     * A single TextWatcher instance, so setFilter can detach and reattach the same object around
     * its own text changes.
     */
    private QueryListener queryListener = new QueryListener();
    private Filter filter;
    /**
     * Order matches Filter.DEFAULT, MONTH and TITLE, because the spinner position is stored
     * directly as filter.sortBy.
     */
    private String[] sortByOptions = new String[] { "Default", "Month", "Title" };
    private ArrayAdapter<CharSequence> sortByAdapter;
    
    private PegiRating[] ratings = new PegiRating[] 
    {
        PegiRating.PEGI_3, 
        PegiRating.PEGI_7, 
        PegiRating.PEGI_12, 
        PegiRating.PEGI_16, 
        PegiRating.PEGI_18
    };

    /**
     * PS5 and XboxSeriesX have no button here; updateFilter adds them whenever PS4 or XboxOne is
     * selected.
     */
    private Platform[] platforms = new Platform[] 
    { 
        Platform.PS4, 
        Platform.XboxOne, 
        Platform.NintendoSwitch, 
        Platform.Nintendo3DS, 
        Platform.PC 
    };

    public ComingSoonHeader(View itemView, Context context, ComingSoonHeaderListener listener)
    {
        super(itemView);
        
        
        this.headerListener = new WeakReference<>(listener);
        this.filterOptions = itemView.findViewById(R.id.filterOptions);
        this.btnFilter = itemView.findViewById(R.id.btnFilter);
        this.btnSortBy = itemView.findViewById(R.id.btnSort);
        this.txtSearch = itemView.findViewById(R.id.txtSearch);
        this.btnPS4 = itemView.findViewById(R.id.btnPS4);
        this.btnXboxOne = itemView.findViewById(R.id.btnXbox);
        this.btnSwitch = itemView.findViewById(R.id.btnSwitch);
        this.btn3ds = itemView.findViewById(R.id.btn3ds);
        this.btnPC = itemView.findViewById(R.id.btnPC);
        this.btnPegi3 = itemView.findViewById(R.id.btnPegi3);
        this.btnPegi7 = itemView.findViewById(R.id.btnPegi7);
        this.btnPegi12 = itemView.findViewById(R.id.btnPegi12);
        this.btnPegi16 = itemView.findViewById(R.id.btnPegi16);
        this.btnPegi18 = itemView.findViewById(R.id.btnPegi18);

        this.platformButtons = new ImageButton[] { btnPS4 ,btnXboxOne, btnSwitch, btn3ds, btnPC };
        this.pegiButtons = new ImageButton[] { btnPegi3, btnPegi7, btnPegi12, btnPegi16, btnPegi18 };

        // Each PEGI button toggles only its own selected state and then rebuilds the whole filter,
        // so several ratings can be active at once.
        for (int i = 0; i < pegiButtons.length; i++)
        {
            pegiButtons[i].setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    pegiSelected((ImageButton)v);
                }
            });
        }

        for (int i = 0; i < platformButtons.length; i++)
        {
            platformButtons[i].setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    platformSelected((ImageButton)v);
                }
            });
        }

        this.btnFilter.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                // toggle expanded state
                filter.expanded = !filter.expanded;

                // show or hide the options
                showFilterOptions();
            }
        });
        
        spnSortBy = itemView.findViewById(R.id.spnSortBy);
        sortByAdapter = new ArrayAdapter<>(context, R.layout.spinner_platforms);
        sortByAdapter.addAll(sortByOptions);
        sortByAdapter.setDropDownViewResource(R.layout.spinner_sortby_dropdown);
        spnSortBy.setAdapter(sortByAdapter);

        spnSortBy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // something changed, so update filter
                if (position != filter.sortBy)
                {
                    // Positions 0 to 2 equal Filter.DEFAULT, MONTH and TITLE; the check skips a
                    // rebuild and callback when the position already matches the filter.
                    filter.sortBy = position;
                    updateFilter();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
                // do nothing
            }
        });
        
        // Passing false selects the first option without animating the change.
        spnSortBy.setSelection(0, false);
        
        this.btnSortBy.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View view)
            {
                // open the spinner shortly after the button click
                new Handler().postDelayed(new Runnable() 
                {
                    @Override
                    public void run()
                    {
                        // performClick opens the spinner's dropdown 100 ms after the tap, so the
                        // separate sort button acts as its visible trigger.
                        spnSortBy.performClick();
                    }
                }, 100);

            }
        });

        this.txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() 
        {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) 
            {
                // Only the search action is consumed; other actions return false so the editor's
                // default handling runs. Filtering itself happens on each text change through
                // QueryListener, not here.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) 
                {
                    InputMethodManager inputMethodManager = (InputMethodManager) txtSearch.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(txtSearch.getWindowToken(), 0);
                    handled = true;
                }

                return handled;
            }
        });
    }

    private void platformSelected(ImageButton button)
    {
        // The button's selected state is the only record of the choice until updateFilter copies
        // it into the filter.
        button.setSelected(!button.isSelected());
        updateFilter();
    }

    private void pegiSelected(ImageButton button)
    {
        button.setSelected(!button.isSelected());
        updateFilter();
    }
     
    /**
     * Rebuilds the filter from scratch on every call, so the order of earlier toggles does not
     * matter. Example: with PS4 and PC selected, PEGI 12 selected and "zelda" typed, platforms
     * becomes [PS4, PS5, PC], pegiRatings becomes [PEGI_12] and query becomes "ZELDA".
     */
    private void updateFilter()
    {
        this.filter.query = txtSearch.getText().toString().toUpperCase();
        // Clearing first drops deselected buttons. The lists are changed in place, so any other
        // holder of the same Filter sees the new values.
        this.filter.platforms.clear();
        this.filter.pegiRatings.clear();

        for(int i =0; i < platformButtons.length; i++)
        {
            if (platformButtons[i].isSelected())
            {
                Platform platform = platforms[i];

                this.filter.platforms.add(platform);

                // Selecting a current-gen platform also includes its next-gen successor.
                if (platform == Platform.PS4)
                {
                    this.filter.platforms.add(Platform.PS5);
                }
                else if (platform == Platform.XboxOne)
                {
                    this.filter.platforms.add(Platform.XboxSeriesX);
                }
            }
        }

        for (int i = 0; i < pegiButtons.length; i++)
        {
            if (pegiButtons[i].isSelected())
            {
                this.filter.pegiRatings.add(ratings[i]);
            }
        }

        // notify callback
        ComingSoonHeaderListener listener = headerListener.get();
        if (listener != null)
        {
            listener.filterUpdated();
        }
    }

    /**
     * Stores the caller's Filter by reference, so later taps in this header change that same
     * object.
     */
    public void setFilter(Filter filter)
    {
        this.filter = filter;

        ViewGroup.LayoutParams params = filterOptions.getLayoutParams();
        // Sets the height directly, without the animation used by showFilterOptions, so a freshly
        // bound header appears already open or closed.
        params.height = this.filter.expanded 
            ? ViewGroup.LayoutParams.WRAP_CONTENT 
            : 0;

        filterOptions.setLayoutParams(params);

        // Case is ignored because updateFilter stores the query uppercased while the box keeps the
        // typed case; a plain comparison would replace the user's text with its uppercase form on
        // every rebind.
        if(!this.txtSearch.getText().toString().equalsIgnoreCase(filter.query))
        {
            // Removing the watcher before setText stops this change from running updateFilter and
            // firing the listener during binding; the cursor then moves to the end of the text.
            this.txtSearch.removeTextChangedListener(this.queryListener);
            this.txtSearch.setText(filter.query);
            this.txtSearch.setSelection(this.txtSearch.getText().length());
            this.txtSearch.addTextChangedListener(this.queryListener);
        }
        
        // Only the five platforms that have buttons drive the selection; PS5 and XboxSeriesX
        // entries follow from PS4 and XboxOne.
        this.btnPS4.setSelected(this.filter.platforms.contains(Platform.PS4));
        this.btnXboxOne.setSelected(this.filter.platforms.contains(Platform.XboxOne));
        this.btnSwitch.setSelected(this.filter.platforms.contains(Platform.NintendoSwitch));
        this.btn3ds.setSelected(this.filter.platforms.contains(Platform.Nintendo3DS));
        this.btnPC.setSelected(this.filter.platforms.contains(Platform.PC));
        this.btnPegi3.setSelected(this.filter.pegiRatings.contains(PegiRating.PEGI_3));
        this.btnPegi7.setSelected(this.filter.pegiRatings.contains(PegiRating.PEGI_7));
        this.btnPegi12.setSelected(this.filter.pegiRatings.contains(PegiRating.PEGI_12));
        this.btnPegi16.setSelected(this.filter.pegiRatings.contains(PegiRating.PEGI_16));
        this.btnPegi18.setSelected(this.filter.pegiRatings.contains(PegiRating.PEGI_18));
    }

    private void showFilterOptions()
    {
        // The arrow on the button's right edge points up while the panel is open and down while it
        // is closed.
        btnFilter.setCompoundDrawablesWithIntrinsicBounds(0, 0, this.filter.expanded 
                ? R.drawable.btn_drop_up 
                : R.drawable.btn_drop_down, 0);

        if (this.filter.expanded)
        {
            Util.expand(filterOptions);
        }
        else
        {
            Util.collapse(filterOptions);
        }
    }

    /**
     * Fires updateFilter on every text change, including each keystroke, except while setFilter
     * has it detached.
     */
    private class QueryListener implements TextWatcher
    {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
        {
            // do nothing
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
        {
            updateFilter();
        }

        @Override
        public void afterTextChanged(Editable editable)
        {
            // do nothing
        }
    }
}
