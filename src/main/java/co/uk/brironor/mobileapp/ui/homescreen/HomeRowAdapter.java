/*
 * Feeds the home RecyclerView with one banner item at adapter position 0, followed by one item per
 * HomeScreenLayoutRow, so row i sits at position i+1. The rows list is the caller's list, held by
 * reference, so changes the caller makes to it appear once the caller notifies the adapter.
 */
package co.uk.brironor.mobileapp.ui.homescreen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import co.uk.brironor.mobileapp.R;
import co.uk.brironor.mobileapp.model.HomeScreenBanner;
import co.uk.brironor.mobileapp.model.homescreenlayout.HomeScreenLayoutRow;
import co.uk.brironor.mobileapp.ui.homescreen.banner.BannerListener;
import co.uk.brironor.mobileapp.ui.homescreen.banner.HomeBannerViewHolder;

import java.util.List;

public class HomeRowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids returned by getItemViewType: BANNER only for position 0, ROW for every other
     * position.
     */
    public static final int BANNER = 1;
    public static final int ROW = 2;

    private HomeScreenBanner banner;

    private List<HomeScreenLayoutRow> rows;
    private Context context;
    private HomeScreenCellListener listener;
    private BannerListener bannerListener;

    public HomeRowAdapter(Context context, List<HomeScreenLayoutRow> rows, BannerListener bannerListener, HomeScreenCellListener listener) {
        super();
        this.rows = rows;
        this.context = context;
        this.bannerListener = bannerListener;
        this.listener = listener;
    }

    public void setBanner(HomeScreenBanner banner) {
        // The banner is replaced and position 0 rebound only the first time one is set or when it
        // differs by equals, so an identical banner from a new fetch causes no redraw.
        if (this.banner == null || !this.banner.equals(banner)) {
            this.banner = banner;
            this.notifyItemChanged(0);
        }
    }

    public HomeScreenBanner getBanner() {
        return this.banner;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than BANNER inflates a row layout.
        if (viewType == BANNER) {
            View view = LayoutInflater.from(context).inflate(R.layout.home_banner, parent, false);
            return new HomeBannerViewHolder(view, context, bannerListener);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.home_screen_row, parent, false);
            return new HomeRowViewHolder(view, context, listener);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof HomeRowViewHolder) {
            // Shifts by one for the banner. For example, position 3 binds rows.get(2).
            HomeScreenLayoutRow row = rows.get(position - 1);
            ((HomeRowViewHolder) viewHolder).setRow(row);
        } else {
            HomeBannerViewHolder bannerVh = (HomeBannerViewHolder)viewHolder;
            bannerVh.refresh(banner);
        }
    }

    @Override
    public int getItemCount() {
        // Always one more than the row count; with no rows the list still shows the banner alone.
        return this.rows.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return (position == 0) ? BANNER : ROW;
    }
}
