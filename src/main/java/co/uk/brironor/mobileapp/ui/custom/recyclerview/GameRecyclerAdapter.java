package co.uk.brironor.mobileapp.ui.custom.recyclerview;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class GameRecyclerAdapter extends RecyclerView.Adapter<GameRecyclerAdapter.GameRecyclerViewHolder> {

    protected Context context;

    /**
     * Each adapter keeps its own listener and selected position; a tapped holder reports to the
     * adapter of the list that shows it.
     */
    protected GameRecyclerAdapterListener listener;
    protected int selectedPos;

    public GameRecyclerAdapter(Context context, GameRecyclerAdapterListener listener)
    {
        this.context = context;
        this.listener = listener;
    }

    public static class GameRecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public GameRecyclerViewHolder(View itemView, boolean allowItemSelect)
        {
            super(itemView);
            if(allowItemSelect)
                itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Adapter position is RecyclerView.NO_POSITION (-1) while the item is being removed;
            // such a tap is ignored.
            if(getAdapterPosition() == RecyclerView.NO_POSITION)
                return;
            GameRecyclerAdapter adapter = (GameRecyclerAdapter) ((RecyclerView) itemView.getParent()).getAdapter();
            adapter.selectedPos = getAdapterPosition();
            if(adapter.listener != null)
                adapter.listener.adapterItemSelected(adapter.selectedPos);
        }
    }

}
