/*
 * Shows a list of carousel item views in one of three modes chosen by setItems. More than two
 * items go into the scrolling CarouselView, one or two are copied into fixed static item views and
 * resized, and an empty list hides the view. In scrolling mode a single-thread scheduler steps the
 * selection back one place every CAROUSEL_ANIMATION_INTERVAL seconds on the UI thread. A user
 * scroll stops this and, if autoAnimate is set, schedules a one-shot restart after
 * CAROUSEL_INTERACTION_TIMEOUT seconds. Both timers share the timer field, so each start first
 * cancels what is running, and setItems must come before startTimer.
 */
package co.uk.brironor.mobileapp.ui.custom.carousel;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import co.uk.brironor.mobileapp.R;
import co.uk.brironor.mobileapp.util.Constants;
import co.uk.brironor.mobileapp.util.Logger;
import co.uk.brironor.mobileapp.util.Util;

import com.carousel.CarouselView;
import com.carousel.CarouselViewListener;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Wrapper for Carousel objects
 */
public class Carousel extends FrameLayout implements CarouselViewListener {

    private static final String logTag = Carousel.class.getSimpleName();

    private View rootView;
    private CarouselView carouselView;

    private LinearLayout laySingleItem;
    private RelativeLayout layStaticContainer;
    private LinearLayout layDualItems;

    private CarouselItemView carouselSingleItem;
    private CarouselItemView carouselDualItem1;
    private CarouselItemView carouselDualItem2;

    /**
     * Holds the caller's list in scrolling mode; in the static modes its contents are replaced by
     * the static item views, so getItems then returns those views.
     */
    private List<CarouselItemView> items;
    /**
     * One scheduler serves both the auto-scroll and the interaction restart; each start shuts down
     * the previous one and creates a new one.
     */
    private ScheduledExecutorService timer;
    private ScheduledFuture scheduledFuture;
    private ScheduledFuture interactionFuture;

    /**
     * When false, a user scroll stops auto-scrolling without scheduling a restart.
     */
    private boolean autoAnimate = true;

    // The padding all around the static cell defaults
    public static int STATIC_PADDING_DP = 6;
    public static int STATIC_SIDE_PADDING_DP = 2;

    public Carousel(Context context) {
        this(context, null);
    }

    public Carousel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Carousel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Inflating with this as parent and attach set to true returns this, so rootView is the
        // Carousel itself, and hiding or resizing it affects the whole carousel.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.carousel, this, true);

        carouselView = rootView.findViewById(R.id.carouselView);

        laySingleItem = rootView.findViewById(R.id.laySingleItem);
        layDualItems = rootView.findViewById(R.id.layDualItems);
        layStaticContainer = rootView.findViewById(R.id.layStaticContainer);

        carouselSingleItem = rootView.findViewById(R.id.carouselSingleItem);
        carouselDualItem1 = rootView.findViewById(R.id.carouselDualItem1);
        carouselDualItem2 = rootView.findViewById(R.id.carouselDualItem2);

        // Makes this carousel receive userScrolled callbacks from the scrolling view.
        carouselView.setListener(this);
    }

    /**
     * Picks the mode from the size: above 2 is scrolling, 2 is dual, 1 is single, 0 is hidden. The
     * list must not be null, and for one or two items it must support clear and add because it is
     * rewritten in place.
     */
    public void setItems(List<CarouselItemView> items) {
        this.items = items;

        // The static items should never do their own measuring
        if (items.size() <= 2) {
            // Set before the copy so that copyOver carries preventMeasure into the static views,
            // which are then sized by the layout params set below instead of by their own
            // aspect-ratio measuring.
            for (CarouselItemView item : items) {
                item.preventMeasure = true;
            }
        }

        if (items.size() > 2) {
            showCarousel();
        }
        else if (items.size() == 2) {
            showDualItems();
        }
        else if (items.size() == 1) {
            showSingleItem();
        }
        else {
            // If there are less items than 1 then obviously we should
            // just hide the whole lot and not show anything!
            rootView.setVisibility(GONE);
        }
    }

    public List<CarouselItemView> getItems() {
        return items;
    }

    /**
     * Hands the list to the scrolling view and hides the static container; the list itself is left
     * unchanged.
     */
    private void showCarousel() {
        carouselView.setItems((List) items);
        rootView.setVisibility(VISIBLE);
        layStaticContainer.setVisibility(GONE);
        carouselView.setVisibility(VISIBLE);
    }

    private void showDualItems() {
        // Copying first and then clearing moves the title, image, id, action icon and listener
        // onto the layout's own views; from here items.get(0) and get(1) are those static views.
        items.get(0).copyOver(carouselDualItem1);
        items.get(1).copyOver(carouselDualItem2);
        items.clear();
        items.add(carouselDualItem1);
        items.add(carouselDualItem2);
        rootView.setVisibility(VISIBLE);
        carouselView.setVisibility(GONE);
        layStaticContainer.setVisibility(VISIBLE);
        laySingleItem.setVisibility(GONE);
        layDualItems.setVisibility(VISIBLE);

        // Resize the two items to fill the whole available space, considering the padding
        // Determine target width
        float layoutWidthPx = Util.getScreenWidthPx(getContext());
        int layoutWidthDp = Util.pxToDp(getContext(), (int) layoutWidthPx);

        // Screen width minus 44dp of padding, split between the two items
        int targetWidthDp = (layoutWidthDp - 44) / 2;

        // As we are making them bigger determine the scaling required
        float scale = targetWidthDp / items.get(0).desiredWidth;

        // Example: a 411dp wide screen gives targetWidthDp (411 - 44) / 2 = 183, a scale of 183 /
        // 225 ≈ 0.813 with the default desiredWidth, and a height of (int)(275 * 0.813) = 223dp,
        // so the 225:275 shape is kept.
        int targetHeightDp = (int) (items.get(0).desiredHeight * scale);

        // Change the MainContainer and the layDetails (so weighting stays right etc)
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) Util.dpToPx(getContext(), targetWidthDp), (int) Util.dpToPx(getContext(), targetHeightDp));
        // The inner container and the item view get the same target size, so the container fills
        // its item.
        items.get(0).layMainContainer.setLayoutParams(lp);
        lp = new FrameLayout.LayoutParams((int) Util.dpToPx(getContext(), targetWidthDp), (int) Util.dpToPx(getContext(), targetHeightDp));
        items.get(1).layMainContainer.setLayoutParams(lp);

        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams((int) Util.dpToPx(getContext(), targetWidthDp), (int) Util.dpToPx(getContext(), targetHeightDp));
        items.get(0).setLayoutParams(llp);
        llp = new LinearLayout.LayoutParams((int) Util.dpToPx(getContext(), targetWidthDp), (int) Util.dpToPx(getContext(), targetHeightDp));
        items.get(1).setLayoutParams(llp);

        // Top margin of 30dp above the static items
        int paddingExtraYPx = (int) Util.dpToPx(getContext(), 30);

        // The whole carousel gets full width, the item height and a 30dp top margin above the
        // static cells.
        llp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                (int) Util.dpToPx(getContext(), targetHeightDp));

        llp.setMargins(0, paddingExtraYPx, 0, 0);
        rootView.setLayoutParams(llp);

        // Layout is requested on each resized view so that the new params take effect.
        items.get(0).requestLayout();
        items.get(0).layMainContainer.requestLayout();
        items.get(1).requestLayout();
        items.get(1).layMainContainer.requestLayout();
        rootView.requestLayout();
    }

    private void showSingleItem() {
        // As with two items, the caller's list is rewritten to hold only the static view.
        items.get(0).copyOver(carouselSingleItem);
        items.clear();
        items.add(carouselSingleItem);
        rootView.setVisibility(VISIBLE);
        carouselView.setVisibility(GONE);
        layStaticContainer.setVisibility(VISIBLE);
        laySingleItem.setVisibility(VISIBLE);
        layDualItems.setVisibility(GONE);

        // Resize the cell larger for single items
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) Util.dpToPx(getContext(), 225), (int) Util.dpToPx(getContext(), 275));
        // 225 by 275dp matches the default desiredWidth and desiredHeight, so a single item is
        // shown at its full design size.
        items.get(0).layMainContainer.setLayoutParams(lp);
    }

    private int getChildWidth(float screenWidth) {
        int maxWidth = (int) Util.dpToPx(getContext(), 225); // Always use 225dp if possible

        if(items.size() > 1){
            int dynamicMaxWidth = (int) (screenWidth / items.size() - Util.dpToPx(getContext(), STATIC_PADDING_DP));
            int staticMaxWidth = (int) (maxWidth - Util.dpToPx(getContext(), STATIC_SIDE_PADDING_DP));
            return Math.min(staticMaxWidth, dynamicMaxWidth);
        }
        else{
            return maxWidth;
        }
    }

    /**
     * Ticks only in scrolling mode, with more than two items; the first delay and the period are
     * both CAROUSEL_ANIMATION_INTERVAL seconds.
     */
    public void startTimer() {
        // Always cancel to avoid duplication
        cancelTimer();

        if (items == null)
            return;

        if (items.size() > 2) {
            timer = Executors.newScheduledThreadPool(1);
            scheduledFuture = timer.scheduleAtFixedRate(new Runnable() {

                @Override
                public void run() {
                    try {
                        // The tick runs on the scheduler thread, so the scroll is posted to the UI
                        // thread; when the context is not an Activity, the tick does nothing.
                        if (getContext() instanceof Activity) {
                            ((Activity) getContext()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Steps backward with wrap-around: with 5 children, position 3
                                    // scrolls to 2, and position 0 becomes 5 and then 4.
                                    int currentPosition = carouselView.getSelectedItemPosition();
                                    // Determine the scroll position
                                    if (currentPosition == 0) {
                                        currentPosition = carouselView.getCount();
                                    }
                                    currentPosition -= 1;

                                    Logger.d("Carousel", "Scrolling to " + currentPosition);
                                    carouselView.scrollToChild(currentPosition);
                                }
                            });

                        }
                    } catch (Throwable t) {
                        // A failure in a tick is logged and swallowed; with scheduleAtFixedRate,
                        // an exception escaping run would stop all later ticks.
                        Log.e("Main", "Error Scrolling Image");
                    }
                }
            }, Constants.CAROUSEL_ANIMATION_INTERVAL, Constants.CAROUSEL_ANIMATION_INTERVAL, TimeUnit.SECONDS);
        }
    }

    /**
     * Does nothing if never started. cancel(true) may interrupt a tick that is running. The
     * scheduler is shut down so its thread ends; each start makes a new one.
     */
    public void cancelTimer() {
        if (scheduledFuture != null) {
            scheduledFuture.cancel(true);
        }
        if (timer != null) {
            timer.shutdown();
        }
    }

    /**
     * Stops auto-scrolling and schedules a single restart after CAROUSEL_INTERACTION_TIMEOUT
     * seconds on a fresh scheduler.
     */
    public void startInteractionTimer() {
        // Always cancel to avoid duplication
        cancelInteractionTimer();
        // cancelTimer also shuts down the shared scheduler, which is why a new one is created
        // below.
        cancelTimer();

        if (items == null)
            return;

        if (items.size() > 2) {
            timer = Executors.newScheduledThreadPool(1);
            interactionFuture = timer.schedule(new Runnable() {

                @Override
                public void run() {
                    try {
                        if (getContext() instanceof Activity) {
                            ((Activity) getContext()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Logger.d("Carousel", "Restarting Animation");
                                    // startTimer shuts down the scheduler that this task ran on
                                    // and replaces it with a new one for the periodic ticks.
                                    startTimer();
                                }
                            });

                        }
                    } catch (Throwable t) {
                        Log.e("Main", "Error Scrolling Image");
                    }
                }
            }, Constants.CAROUSEL_INTERACTION_TIMEOUT, TimeUnit.SECONDS);
        }
    }

    /**
     * Cancels only the pending restart; the scheduler itself is shut down by cancelTimer.
     */
    public void cancelInteractionTimer() {
        if (interactionFuture != null) {
            interactionFuture.cancel(true);
        }
    }

    /**
     * Called by the CarouselView on a user scroll; each scroll pushes the restart back, because
     * startInteractionTimer cancels any pending restart first.
     */
    @Override
    public void userScrolled() {
        Logger.d(logTag, "User Scrolled");
        cancelTimer();

        if (autoAnimate) {
            startInteractionTimer();
        }
    }

    public boolean getAutoAnimate() {
        return autoAnimate;
    }

    /**
     * Affects only later user scrolls; a running auto-scroll is not stopped here.
     */
    public void setAutoAnimate(boolean autoAnimate) {
        this.autoAnimate = autoAnimate;
    }
}
