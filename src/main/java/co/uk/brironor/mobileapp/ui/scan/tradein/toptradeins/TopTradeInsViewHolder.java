/*
 * Shows one trade-in row: title, thumbnail, cash and trade-in values, and a saved or add icon. A
 * tap on the row reports the bound item to the cell listener.
 */
package co.uk.brironor.mobileapp.ui.scan.tradein.toptradeins;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.uk.brironor.mobileapp.R;
import co.uk.brironor.mobileapp.model.TradeInItem;
import co.uk.brironor.mobileapp.ui.custom.asyncimage.AsyncImage;
import co.uk.brironor.mobileapp.util.Util;

import java.lang.ref.WeakReference;

public class TopTradeInsViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {

    private TradeInItem item;
    private TextView lblTitle;
    private TextView lblValue;

    private AsyncImage imgThumbNail;
    private ImageView imgStatus;
    private WeakReference<TopTradeInsCellListener> listener;

    public TopTradeInsViewHolder(View row, Context context, TopTradeInsCellListener listener) {
        super(row);
        // The whole row is clickable, and the listener is held weakly.
        this.listener = new WeakReference<>(listener);
        row.setOnClickListener(this);
        lblTitle = row.findViewById(R.id.lblTitle);
        lblValue = row.findViewById(R.id.lblTradeInValue);
        imgThumbNail = row.findViewById(R.id.imgThumbNail);
        imgStatus = row.findViewById(R.id.imgStatus);
    }

    public void setItem(TradeInItem tradeIn, boolean isSaved) {
        this.item = tradeIn;
        lblTitle.setText(tradeIn.getTitle());
        imgThumbNail.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imgThumbNail.loadImage(tradeIn.getPackshotUrl());

        // Two lines: the cash value formatted as currency, then the reward points and the
        // preformatted trade-in value.
        String label = "CASH : " + Util.formatCurrency(tradeIn.getCash()) + "\n";
        label += "TRADE-IN: (" + tradeIn.getEstimatedRewardPoints() + " pts) " + tradeIn.getFormattedTradeInValue();
        lblValue.setText(label);

        // isSaved comes from the adapter's case-insensitive SKU lookup in the saved list.
        imgStatus.setImageResource(isSaved ? R.drawable.btn_saved: R.drawable.btn_trade_add);
    }

    @Override
    public void onClick(View v) {
        TopTradeInsCellListener listener = this.listener.get();
        // Taps are ignored before setItem has run or once the listener is no longer reachable.
        if (listener != null && item != null) {
            listener.tradeInSelected(item);
        }
    }
}
