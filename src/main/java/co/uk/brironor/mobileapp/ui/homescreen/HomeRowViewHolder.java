/*
 * Binds one home-screen row to a horizontally scrolling list of cells, showing the row's label in
 * upper case or hiding it when there is none. The row's horizontal scroll offset is kept on the
 * row model rather than in the holder, so when a recycled holder is bound to a row again, setRow
 * restores it. The scroll listener adds each scroll delta to whichever row was last passed to
 * setRow. For that reason setRow must run before any scroll event arrives, because the listener
 * reads the row field without checking it.
 */
package co.uk.brironor.mobileapp.ui.homescreen;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.uk.brironor.mobileapp.R;
import co.uk.brironor.mobileapp.model.homescreenlayout.HomeScreenLayoutRow;
import co.uk.brironor.mobileapp.util.Logger;
import co.uk.brironor.mobileapp.util.Util;

public class HomeRowViewHolder extends RecyclerView.ViewHolder {

    private TextView lblLabel;
    private CellAdapter cellAdapter;
    private HomeScreenLayoutRow row;
    private HomeScreenCellListener listener;
    private RecyclerView cellRecycler;
    private LinearLayoutManager cellLayoutManager;
    private CellSpacingDecorator cellSpacingDecorator;
    private boolean resetScroll;

    public HomeRowViewHolder(@NonNull View itemView, Context context, HomeScreenCellListener listener) {
        super(itemView);
        this.listener = listener;

        lblLabel = itemView.findViewById(R.id.lblLabel);
        cellRecycler = itemView.findViewById(R.id.cellRecycler);

        // A horizontal layout that is not reversed, so cells run from the start edge.
        cellLayoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        // Sets a spacing of 16dp, converted to pixels for this context's screen density, as the
        // cell spacing decoration.
        cellSpacingDecorator = new CellSpacingDecorator((int)Util.dpToPx(context, 16));

        cellAdapter = new CellAdapter(context, listener);
        cellRecycler.setLayoutManager(cellLayoutManager);
        cellRecycler.addItemDecoration(cellSpacingDecorator);
        cellRecycler.setAdapter(cellAdapter);

        // A single listener is attached for the holder's lifetime, and it always writes to the
        // currently bound row.
        cellRecycler.setOnScrollListener(new RowScrollListener());
    }

    public void setRow(HomeScreenLayoutRow row) {
        this.row = row;

        // A null or empty label uses GONE rather than INVISIBLE, so the label takes no space and
        // the cells move up.
        if (Util.isNullOrEmpty(row.getLabel()))
            lblLabel.setVisibility(View.GONE);
        else {
            lblLabel.setVisibility(View.VISIBLE);
            lblLabel.setText(row.getLabel().toUpperCase());
        }

        resetScroll = true;

        cellAdapter.setRow(row);
        Logger.d("Row", "Resetting Position " + row.getLabel() + " - " + row.getScrollPositionX());
        // Restores the saved scroll by placing item 0 at a negative offset. For example, a saved
        // value of 120px gives an offset of -120, so the first cell starts 120px before the start
        // edge.
        cellLayoutManager.scrollToPositionWithOffset(0, 0 - row.getScrollPositionX());
    }

    private class RowScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Accumulates signed deltas. Scrolling 30px forward and then 10px back adds a net 20
            // to the stored position.
            row.setScrollPositionX(row.getScrollPositionX() + dx);
            Logger.d("Row", "Saving " + row.getLabel() + " = " + row.getScrollPositionX());
        }
    }
}
