/*
 * Adds spacing around list rows. Only the first row gets the top margin and the left and right
 * insets. Every row except the last gets verticalSpacing below it, and the last row gets
 * bottomMargin instead.
 */
package co.uk.brironor.mobileapp.ui.comingsoon;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ComingSoonSpacingDecorator extends RecyclerView.ItemDecoration 
{
    private int verticalSpacing;
    private int topMargin;
    private int bottomMargin;
    private int left;
    private int right;

    public ComingSoonSpacingDecorator(int topMargin, int bottomMargin, int verticalSpacing, int left, int right) 
    {
        this.verticalSpacing = verticalSpacing;
        this.topMargin = topMargin;
        this.bottomMargin = bottomMargin;
        this.left = left;
        this.right = right;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) 
    {
        int currentIndex = parent.getChildAdapterPosition(view);
        int count = parent.getAdapter().getItemCount();

        if(currentIndex == 0) 
        {
            outRect.top = this.topMargin;
            outRect.left = this.left;
            outRect.right = this.right;
        }

        // Example with three items: positions 0 and 1 get verticalSpacing below them and position
        // 2 gets bottomMargin. A single item is both first and last, so it gets both topMargin and
        // bottomMargin.
        if(currentIndex != count - 1) 
        {
            outRect.bottom = verticalSpacing;
        }
        else
        {
            outRect.bottom = bottomMargin;
        }
    }
}
