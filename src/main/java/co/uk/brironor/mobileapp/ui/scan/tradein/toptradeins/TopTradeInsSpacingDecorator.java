/*
 * Adds spacing around list items. The header at position 0 gets a top margin and side insets,
 * every item except the last gets a gap below it, and the last item gets a bottom margin.
 */
package co.uk.brironor.mobileapp.ui.scan.tradein.toptradeins;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class TopTradeInsSpacingDecorator extends RecyclerView.ItemDecoration {

    private int verticalSpacing;
    private int topMargin;
    private int bottomMargin;
    private int left;
    private int right;

    public TopTradeInsSpacingDecorator(int topMargin,
                                       int bottomMargin,
                                       int verticalSpacing,
                                       int left,
                                       int right) {
        this.verticalSpacing = verticalSpacing;
        this.topMargin = topMargin;
        this.bottomMargin = bottomMargin;
        this.left = left;
        this.right = right;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        int position = parent.getChildAdapterPosition(view);
        int itemCount = parent.getAdapter().getItemCount();
        // Only the header gets top and side insets; rows get none from here.
        if (position == 0) {
            outRect.top = topMargin;
            outRect.left = left;
            outRect.right = right;
        }

        // With a header and three rows, itemCount is 4: positions 0 to 2 get verticalSpacing below
        // them, and position 3 gets bottomMargin.
        if (position != itemCount-1) {
            outRect.bottom = verticalSpacing;
        } else {
            outRect.bottom = bottomMargin;
        }
    }
}
