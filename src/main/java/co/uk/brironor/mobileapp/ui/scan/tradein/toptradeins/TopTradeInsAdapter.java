/*
 * Feeds a RecyclerView whose position 0 is always the filter header and whose later positions show
 * trade-in rows, one per entry in the list passed in. The lists are held by reference, so the
 * fragment refilters or reloads them in place and then notifies this adapter. Each row looks up
 * its saved state in the saved-items list every time it is bound.
 */
package co.uk.brironor.mobileapp.ui.scan.tradein.toptradeins;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import co.uk.brironor.mobileapp.R;
import co.uk.brironor.mobileapp.model.TradeInItem;

import java.util.List;

public class TopTradeInsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int HEADER  = 1;
    public static final int ROW     = 2;

    private List<TradeInItem> tradeIns;
    private List<TradeInItem> myTradeIns;
    private Context context;
    private TopTradeInsHeader header;
    private TopTradeInsHeaderListener headerListner;
    private TopTradeInsCellListener cellListener;
    private Filter filter;

    public TopTradeInsAdapter(Context context, List<TradeInItem> tradeIns,
                              List<TradeInItem> myTradeIns,
                              TopTradeInsHeaderListener headerListner,
                              TopTradeInsCellListener cellListener, Filter filter) {
        this.tradeIns = tradeIns;
        this.context = context;
        this.headerListner = headerListner;
        this.cellListener = cellListener;
        this.filter = filter;
        this.myTradeIns = myTradeIns;
    }

    public void setHeader(TopTradeInsHeader header) {
        // Rebinds only the header slot, and only when a different header is set; the first call
        // always rebinds.
        if (this.header == null || !this.header.equals(header)) {
            this.header = header;
            notifyItemChanged(0);
        }
    }

    public TopTradeInsHeader getHeader() {
        return header;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == HEADER) {
            View view = LayoutInflater.from(context).inflate(R.layout.top_trade_ins_header, parent, false);
            return new TopTradeInsHeader(view, context, headerListner);
        }

        View view = LayoutInflater.from(context).inflate(R.layout.cell_top_trade_in, parent, false);
        return new TopTradeInsViewHolder(view, context, cellListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof TopTradeInsViewHolder) {
            // Adapter positions are shifted by one for the header, so position 1 shows
            // tradeIns[0].
            TradeInItem tradeIn = tradeIns.get(position-1);
            ((TopTradeInsViewHolder) holder).setItem(tradeIn, isTradeInSaved(tradeIn.getSku()));
        } else if (holder instanceof TopTradeInsHeader) {
            ((TopTradeInsHeader) holder).setFilter(filter);
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot for the header, so an empty list still shows it.
        return tradeIns.size() +1;
    }

    public void setMyTradeIns(List<TradeInItem> tradeIns) {
        // Swaps the reference without notifying; visible rows keep their icons until they are
        // rebound.
        this.myTradeIns = tradeIns;
    }

    public boolean isTradeInSaved(String sku) {
        // Case-insensitive linear scan, so "abc1" matches a saved "ABC1".
        for (TradeInItem tradeIn : myTradeIns) {
            if (tradeIn.getSku().equalsIgnoreCase(sku))
                return true;
        }
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return HEADER;
        }

        return ROW;
    }
}
