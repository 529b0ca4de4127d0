package co.uk.brironor.mobileapp.ui.custom.recyclerview;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class GameRecyclerAdapter extends RecyclerView.Adapter<GameRecyclerAdapter.GameRecyclerViewHolder> {

    protected Context context;

    /**
     * Static, so every adapter instance shares one listener and one selected position;
     * constructing a new adapter replaces the listener for all existing ones.
     */
    protected static GameRecyclerAdapterListener listener;
    protected static int selectedPos;

    public GameRecyclerAdapter(Context context, GameRecyclerAdapterListener listener)
    {
        this.context = context;
        GameRecyclerAdapter.listener = listener;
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
            // Adapter position can be RecyclerView.NO_POSITION (-1) while the item is being
            // removed, and it is passed on unchanged.
            selectedPos = getAdapterPosition();
            if(listener != null)
                listener.adapterItemSelected(selectedPos);
        }
    }

}
