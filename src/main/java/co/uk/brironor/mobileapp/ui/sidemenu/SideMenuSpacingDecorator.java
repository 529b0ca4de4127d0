/*
 * Adds spacing around side menu rows: the top margin above the first row, a group gap above each
 * later row that starts a group, the bottom margin below the last row, a cell gap below every
 * other row, and fixed side margins. It casts the list's adapter to SideMenuAdapter to find group
 * starts.
 */
package co.uk.brironor.mobileapp.ui.sidemenu;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class SideMenuSpacingDecorator extends RecyclerView.ItemDecoration {
    private int topMargin, bottomMargin, groupSpacing, verticalSpacing, leftMargin, rightMargin;

    /**
     * Arguments run top, right, bottom, left, then cell spacing and group spacing.
     */
    public SideMenuSpacingDecorator(int topMargin,int rightMargin, int bottomMargin, int leftMargin, int cellVertSapcing, int groupVertSpacing) {
        this.verticalSpacing = cellVertSapcing;
        this.topMargin = topMargin;
        this.bottomMargin = bottomMargin;
        this.groupSpacing = groupVertSpacing;
        this.leftMargin = leftMargin;
        this.rightMargin = rightMargin;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        SideMenuAdapter adapter = (SideMenuAdapter) parent.getAdapter();
        int position = parent.getChildAdapterPosition(view);
        // Index of the last row; e.g. 5 rows gives 4, so only row 4 gets the bottom margin.
        int itemCount = parent.getAdapter().getItemCount() - 1;

        if (position == 0) {
            outRect.top = topMargin;
        } else {
            if (adapter.isNewGroup(position)) {
                outRect.top = groupSpacing;
            }
        }

        if (position != itemCount) {
            outRect.bottom = verticalSpacing;
        } else {
            outRect.bottom = bottomMargin;
        }

        outRect.left = leftMargin;
        outRect.right = rightMargin;
    }
}
