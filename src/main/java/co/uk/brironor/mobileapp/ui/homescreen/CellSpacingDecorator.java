package co.uk.brironor.mobileapp.ui.homescreen;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

//used to create spaces between the cells in a cell recycler view
public class CellSpacingDecorator extends RecyclerView.ItemDecoration {

    private int spacing;

    public CellSpacingDecorator(int spacing)
    {
        this.spacing = spacing;
    }

    /**
     * Every cell gets right spacing and only the first gets left spacing, so gaps between cells
     * equal spacing rather than doubling.
     */
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // A view being removed can report NO_POSITION (-1), and then it gets right spacing only.
        int position = parent.getChildAdapterPosition(view);
        int size = parent.getAdapter().getItemCount();

        //set margin for right
        outRect.right = spacing;

        //set margin for left for first cell
        if(position == 0)
            outRect.left = spacing;
    }

}
