/*
 * Adds pixel offsets around home-screen items: the first item gets a top margin and left and right
 * spacing, the last item a bottom margin, and every other item spacing below it.
 */
package co.uk.brironor.mobileapp.ui.homescreen;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class HomeRowSpacingDecorator extends RecyclerView.ItemDecoration {
    private int spacing;
    private int topMargin;
    private int bottomMargin;

    public HomeRowSpacingDecorator(int topMargin, int bottomMargin, int spacing) {
        this.spacing = spacing;
        this.topMargin = topMargin;
        this.bottomMargin = bottomMargin;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int itemCount = parent.getAdapter().getItemCount();

        if (position == 0 ) {
            outRect.top = topMargin;
            outRect.left = spacing;
            outRect.right = spacing;
        }

        // With no rows, the banner is both first and last, so it gets both the top and bottom
        // margins.
        if (position == itemCount-1) {
            outRect.bottom = bottomMargin;
        } else {
            outRect.bottom = spacing;
        }
    }
}
