/*
 * Flattens a list of menu groups into one scrolling list of rows for a RecyclerView. Each row
 * position is mapped back to its item and owning group by walking the groups in order, so the row
 * count, binding and the group-start check all use the same numbering. Rows are inflated from one
 * cell layout and bound by SideMenuViewHolder, which passes taps to the listener given at
 * construction.
 */
package co.uk.brironor.mobileapp.ui.sidemenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import co.uk.brironor.mobileapp.R;
import co.uk.brironor.mobileapp.model.sidemenu.SideMenuGroup;
import co.uk.brironor.mobileapp.model.sidemenu.SideMenuItem;

import java.util.ArrayList;
import java.util.List;

public class SideMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Starts empty, so the list shows zero rows until setGroups is called.
     */
    private List<SideMenuGroup> groups;

    private SideMenuListener listener;

    public SideMenuAdapter(Context context, SideMenuListener listener) {
        groups = new ArrayList<>();
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.side_menu_cell, parent, false);
        return new SideMenuViewHolder(rootView, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Both lookups walk every group from the start; a position past the last item gives null
        // for both, and the holder then keeps whatever it showed before.
        SideMenuGroup group = getGroup(position);
        SideMenuItem item = getItem(position);
        SideMenuViewHolder sideMenuViewHolder = (SideMenuViewHolder) holder;
        if (item != null && group != null) {
            sideMenuViewHolder.setItem(item, group.isShowSeporator());
        }
    }

    /**
     * Counts items across groups in order; e.g. groups of 2 and 3 items map position 3 to the
     * second item of the second group.
     */
    private SideMenuItem getItem(int position) {
        int index = 0;
        for (SideMenuGroup group : groups) {
            for (SideMenuItem item : group.getItems()) {
                if (index == position)
                    return item;
                index++;
            }
        }
        return null;
    }

    /**
     * Called by SideMenuSpacingDecorator to decide where the larger gap between groups goes; the
     * match uses SideMenuItem.equals against the group's first item.
     */
    public boolean isNewGroup(int position) {
        SideMenuItem item = getItem(position);
        SideMenuGroup group = getGroup(position);
        // The item starts a new group when it is the first item of its group
        return group != null && item != null && group.getItems().size() > 0 && group.getItems().get(0).equals(item);
    }

    public SideMenuGroup getGroup(int position) {
        int index = 0;
        for (SideMenuGroup group : groups) {
            for (SideMenuItem item : group.getItems()) {
                if (index == position)
                    return group;
                index++;
            }
        }
        return null;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (SideMenuGroup group : groups) {
            count += group.getItems().size();
        }
        return count;
    }

    /**
     * The list is replaced only when it differs by equals, but the notify always runs, so passing
     * the same list after changing it in place still redraws every row.
     */
    public void setGroups(List<SideMenuGroup> groups) {
        if (this.groups == null || !this.groups.equals(groups)) {
            this.groups = groups;
        }
        notifyDataSetChanged();
    }

}
