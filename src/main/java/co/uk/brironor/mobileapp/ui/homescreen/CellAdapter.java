package co.uk.brironor.mobileapp.ui.homescreen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.uk.brironor.mobileapp.R;
import co.uk.brironor.mobileapp.model.homescreenlayout.HomeScreenLayoutRow;

public class CellAdapter extends RecyclerView.Adapter<CellViewHolder>
{

    //holds the items to display in the recycler view
    private HomeScreenLayoutRow row;
    //listener for touch events
    private HomeScreenCellListener listener;
    //context
    private Context context;

    public CellAdapter(Context context, HomeScreenCellListener listener)
    {
        this.listener = listener;
        this.context = context;
    }

    @NonNull
    @Override
    public CellViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the view to the parent itself.
        View v = LayoutInflater.from(context).inflate(R.layout.home_screen_cell, parent, false);
        return new CellViewHolder(v, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull CellViewHolder holder, int position) {
        //set the data to the view holder
        holder.setCell(row.getItems().get(position), context);
    }

    //this will set the row to a new object and notify the adapter of the change
    public void setRow(HomeScreenLayoutRow row)
    {
        this.row = row;
        // Rebinds every visible cell, since the whole row may have changed.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Reports no items until setRow is called, so onBindViewHolder never reads a null row.
        return row == null ? 0 : row.getItems().size();
    }
}
