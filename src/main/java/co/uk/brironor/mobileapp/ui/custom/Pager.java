/*
 * Keeps a list of dot image views in step with the child views it adds, growing or shrinking both
 * together in setTotalPages. setCurrentPage marks one index by swapping that dot's drawable. Call
 * setTotalPages first, because setCurrentPage only recolours dots that already exist.
 */
package co.uk.brironor.mobileapp.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import co.uk.brironor.mobileapp.R;
import co.uk.brironor.mobileapp.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom view that represents a horizontal pager. It just draws a horizontal stripe of circles. The number of those circles can be set, and the current position as well.
 */
public class Pager extends LinearLayout {

    /**
     * Mirrors the added dots in order, so index i is page i.
     */
    private List<ImageView> images = new ArrayList<>();
    private int currentPage;

    public Pager(Context context) {
        super(context);
    }

    public Pager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Pager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTotalPages(int number) {
        // Removes dots from the end, so the remaining dots keep their positions. For example,
        // going from 5 to 3 removes dots 4 and then 3.
        while (images.size() > number) {
            ImageView imageView = images.get(images.size() - 1);
            ((ViewManager)imageView.getParent()).removeView(imageView);
            images.remove(images.size() - 1);
        }

        // 5dp on each side gives 10dp between neighbouring dots.
        int padding = (int) Util.dpToPx(getContext(), 5);

        while (images.size() < number) {
            ImageView imageView = new ImageView(getContext());
            imageView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            imageView.setPadding(padding, 0, padding, 0);
            imageView.setImageResource(R.drawable.grey_dot);

            addView(imageView);
            images.add(imageView);
        }
    }

    public void setCurrentPage(int number) {
        currentPage = number;
        // An out-of-range number such as -1 leaves every dot grey but is still stored. Dots added
        // later start grey, so call this again after changing the total.
        for (int i = 0; i < images.size(); i++) {
            if (i == number) {
                images.get(i).setImageResource(R.drawable.green_dot);
            } else {
                images.get(i).setImageResource(R.drawable.grey_dot);
            }
        }
    }

    public int getCurrentPage() {
        return currentPage;
    }
}
