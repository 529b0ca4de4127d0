/*
 * Supplies the cells of the horizontal digital credit row. The owning fragment passes a pixel
 * width in the constructor. It replaces the whole list through setDigitalItems, then notifies the
 * adapter, and reads the list back to compare it and to look up a tapped item. Each cell is forced
 * to that width with a square icon, and the base class's selected position drives the highlight.
 */
package co.uk.brironor.mobileapp.ui.buygames;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.uk.brironor.mobileapp.R;
import co.uk.brironor.mobileapp.model.DigitalCreditItem;
import co.uk.brironor.mobileapp.ui.custom.asyncimage.AsyncImage;
import co.uk.brironor.mobileapp.ui.custom.recyclerview.GameRecyclerAdapter;
import co.uk.brironor.mobileapp.ui.custom.recyclerview.GameRecyclerAdapterListener;

import java.util.ArrayList;
import java.util.List;

public class DigitalCreditAdapter extends GameRecyclerAdapter {

    /**
     * Starts empty, so getItemCount and the fragment's comparison work before any items are set.
     */
    private List<DigitalCreditItem> digitalItems = new ArrayList<>();
    private int digitalItemWidth;
    private int digitalItemHeight;

    public DigitalCreditAdapter(Context cxt, int itemWidthPx, int itemHeightPx, GameRecyclerAdapterListener listener) {
        super(cxt, listener);
        this.digitalItemWidth = itemWidthPx;
        this.digitalItemHeight = itemHeightPx;
    }

    public void setDigitalItems(List<DigitalCreditItem> items) {
        // Stores the caller's list itself rather than a copy, and does not notify the adapter; the
        // caller does that afterwards.
        this.digitalItems = items;
    }

    public List<DigitalCreditItem> getDigitalItems() {
        return digitalItems;
    }

    @Override
    public int getItemCount() {
        return digitalItems.size();
    }

    @Override
    public CellDigitalCreditHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.cell_digital_credit, parent, false);

        // Apply a specific width to the cell view
        v.setLayoutParams(new FrameLayout.LayoutParams(digitalItemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Set the width and height of the icon for a square aspect ratio
        CellDigitalCreditHolder holder = new CellDigitalCreditHolder(v);
        holder.imgIcon.setLayoutParams(new LinearLayout.LayoutParams(digitalItemWidth, digitalItemWidth));
        return holder;
    }

    @Override
    public void onBindViewHolder(GameRecyclerViewHolder holder, int position) {
        CellDigitalCreditHolder myHolder = (CellDigitalCreditHolder) holder;
        // Position indexes the current list directly, so the list must not shrink between a notify
        // and the bind that follows it.
        DigitalCreditItem item = digitalItems.get(position);

        // The label is upper-cased only for display; the model keeps its original text.
        myHolder.lblTitle.setText(item.getLabel().toUpperCase());
        myHolder.imgIcon.loadImage(item.getImagePath());

        // Highlight selected
        holder.itemView.setSelected(selectedPos == position);
    }

    /**
     * Holds the title and icon views, looked up once for each inflated cell.
     */
    public static class CellDigitalCreditHolder extends GameRecyclerAdapter.GameRecyclerViewHolder {

        public TextView lblTitle;
        public AsyncImage imgIcon;


        public CellDigitalCreditHolder(View itemView) {
            super(itemView, true);
            lblTitle = itemView.findViewById(R.id.lblTitle);
            imgIcon = itemView.findViewById(R.id.imgIcon);
        }

    }
}
