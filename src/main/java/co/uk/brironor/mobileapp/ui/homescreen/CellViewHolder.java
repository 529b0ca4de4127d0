package co.uk.brironor.mobileapp.ui.homescreen;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import co.uk.brironor.mobileapp.R;
import co.uk.brironor.mobileapp.model.homescreenlayout.HomeScreenCell;
import co.uk.brironor.mobileapp.model.homescreenlayout.LayoutSize;
import co.uk.brironor.mobileapp.ui.custom.asyncimage.AsyncImage;
import co.uk.brironor.mobileapp.util.Util;

public class CellViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private HomeScreenCellListener listener;
    private HomeScreenCell cell;

    private AsyncImage imgMain;
    private TextView lblLabel;

    public CellViewHolder(View itemView, HomeScreenCellListener listener)
    {
        super(itemView);
        this.listener = listener;

        //when the whole cell is pressed this click will be registered
        itemView.setOnClickListener(this);

        //get the controls
        lblLabel = itemView.findViewById(R.id.lblLabel);
        imgMain = itemView.findViewById(R.id.imgMain);
    }

    /**
     * Sizes scale to the screen. With a 360dp screen, 328dp remains after the 32dp padding; if
     * LARGE is 4 wide, one unit is 82dp and a 2-wide cell is 164dp. Sizes are truncated to whole
     * dp before converting to pixels.
     */
    public void setCell(HomeScreenCell cell, Context context)
    {
        //used to calculate the dp
        float windowDpWidth = Util.getScreenWidthDp(context);
        //horizontal padding in dp
        float horizontalPadding = 32.0F;
        //get the total width in dp left for the cells
        float totalWidth = windowDpWidth - horizontalPadding;
        //the width of a large cell is used as the full width
        float totalSizes = LayoutSize.LARGE.getWidth();
        //divide the width by the total sizes to get normalised
        float normalised = totalWidth / totalSizes;

        //multiply this normalised value by the dp of the object
        //recyclerview items are actual sizes, not normalised
        int width = (int)(normalised * cell.getSize().getWidth());
        // Height is applied only to the image; the item itself wraps its content.
        int height = (int)(normalised * cell.getSize().getHeight());

        //set the width and height in dp based on the cell size
        itemView.setLayoutParams(new LinearLayoutCompat.LayoutParams((int)Util.dpToPx(context,width), LinearLayoutCompat.LayoutParams.WRAP_CONTENT));

        //check if the tag should be shown
        if (Util.isNullOrEmpty(cell.getLabel()))
            lblLabel.setVisibility(View.GONE);
        else
        {
            // Needed because a recycled holder may still have the label GONE from an earlier cell.
            lblLabel.setVisibility(View.VISIBLE);
            lblLabel.setText(cell.getLabel());
        }

        //show the image
        imgMain.loadImage(cell.getImagePath());
        imgMain.setLayoutParams(new LinearLayout.LayoutParams((int)Util.dpToPx(context, width), (int)Util.dpToPx(context, height)));

        // Until the first bind, cell is null and onClick ignores taps.
        this.cell = cell;
    }

    @Override
    public void onClick(View view) {
        if(listener != null && cell != null)
            listener.homeScreenCellSelected(cell);
    }
}
