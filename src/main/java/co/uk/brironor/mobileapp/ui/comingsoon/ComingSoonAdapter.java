/*
 * Feeds a RecyclerView whose first row is a filter header and whose later rows are games from the
 * list given to the constructor, so every row position is one more than its game index. The list
 * and the Filter are held by reference. The owner refills the list and then calls a notify method,
 * and the header is bound to the same Filter object.
 */
package co.uk.brironor.mobileapp.ui.comingsoon;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.uk.brironor.mobileapp.R;
import co.uk.brironor.mobileapp.model.comingsoon.ComingSoonGame;

import java.util.List;

public class ComingSoonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int HEADER = 1;
    public static final int ROW = 2;

    private List<ComingSoonGame> games;
    private Context context;

    private ComingSoonHeader header;

    private ComingSoonHeaderListener headerListner;
    private ComingSoonCellListener cellListener;

    private Filter filter;

    public ComingSoonAdapter(Context context, List<ComingSoonGame> games, ComingSoonHeaderListener headerListener, ComingSoonCellListener cellListener, Filter filter) {
        this.games = games;
        this.context = context;
        this.headerListner = headerListener;
        this.cellListener = cellListener;
        this.filter = filter;
    }

    public void setHeader(ComingSoonHeader header){
        // A null header always triggers a redraw of row 0; a header equal to the current one does
        // nothing.
        if(header == null || !header.equals(this.header)) {
            this.header = header;
            notifyItemChanged(0);
        }
    }

    public ComingSoonHeader getHeader(){
        return header;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if(viewType == HEADER) {
            View view = LayoutInflater.from(context).inflate(R.layout.coming_soon_header, parent, false);
            return new ComingSoonHeader(view, context, this.headerListner);
        }
        else {
            View view = LayoutInflater.from(context).inflate(R.layout.cell_coming_soon, parent, false);
            return new ComingSoonViewHolder(view, context, this.cellListener);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if(holder instanceof ComingSoonViewHolder) {
            // Row positions are offset by the header: with three games the count is 4, and
            // position 2 binds games.get(1).
            ComingSoonGame game = games.get(position - 1);
            ComingSoonViewHolder comingSoonViewHolder = (ComingSoonViewHolder) holder;
            comingSoonViewHolder.setGame(game);
        }else if(holder instanceof ComingSoonHeader){
            ((ComingSoonHeader) holder).setFilter(filter);
        }
    }

    @Override
    public int getItemCount() {
        // The extra slot is the header, so an empty list still shows one row.
        return this.games.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; onCreateViewHolder treats every other type as a game
        // cell.
        if(position == 0)
            return HEADER;
        else return ROW;
    }
}
