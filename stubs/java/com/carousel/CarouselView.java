// Stand-in for the third-party com.carousel.CarouselView, which no public Maven registry serves.
// A horizontal strip of the views given to setItems, each 225dp wide and as high as the carousel,
// that the user can drag and the code can scroll to a given item. The selected item is the one last
// scrolled to, or the one nearest the middle after a drag. The listener hears once per drag.
package com.carousel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.List;

public class CarouselView extends HorizontalScrollView {

    private static final int ITEM_WIDTH_DP = 225;

    private final LinearLayout strip;
    private CarouselViewListener listener;
    private int selectedPosition;

    private float downX;
    private boolean dragReported;

    public CarouselView(Context context) {
        this(context, null);
    }

    public CarouselView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CarouselView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        strip = new LinearLayout(context);
        strip.setOrientation(LinearLayout.HORIZONTAL);
        addView(strip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setListener(CarouselViewListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the items. A view still held by another parent is moved here.
     */
    public void setItems(List<View> items) {
        strip.removeAllViews();
        int itemWidth = (int) (ITEM_WIDTH_DP * getResources().getDisplayMetrics().density);
        for (View item : items) {
            if (item.getParent() instanceof ViewGroup) {
                ((ViewGroup) item.getParent()).removeView(item);
            }
            strip.addView(item, new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        selectedPosition = 0;
        scrollTo(0, 0);
    }

    public int getSelectedItemPosition() {
        return selectedPosition;
    }

    public int getCount() {
        return strip.getChildCount();
    }

    /**
     * Scrolls until the item is centred, where the strip's ends allow. A position outside the
     * items is ignored.
     */
    public void scrollToChild(int position) {
        if (position < 0 || position >= getCount()) {
            return;
        }
        selectedPosition = position;
        View child = strip.getChildAt(position);
        smoothScrollTo(child.getLeft() + child.getWidth() / 2 - getWidth() / 2, 0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                dragReported = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragReported && Math.abs(ev.getX() - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    dragReported = true;
                    if (listener != null) {
                        listener.userScrolled();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragReported) {
                    selectedPosition = nearestToMiddle();
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private int nearestToMiddle() {
        int middle = getScrollX() + getWidth() / 2;
        int nearest = selectedPosition;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i < getCount(); i++) {
            View child = strip.getChildAt(i);
            int distance = Math.abs(child.getLeft() + child.getWidth() / 2 - middle);
            if (distance < bestDistance) {
                bestDistance = distance;
                nearest = i;
            }
        }
        return nearest;
    }
}
