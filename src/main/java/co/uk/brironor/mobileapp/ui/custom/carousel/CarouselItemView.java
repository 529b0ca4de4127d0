/*
 * A tile showing an image, a title strip and an optional action icon, used by Carousel in its
 * scrolling view and as fixed static cells. The constructor inflates one of two layouts depending
 * on the civ_static attribute and passes clicks on the main container to a CarouselListener.
 * Unless preventMeasure is set, onMeasure sizes the tile from its width alone: a square image
 * area, a title strip and a total height in the desiredWidth to desiredHeight ratio. copyOver
 * moves the shown data, the listener and the measuring flag onto another tile, which is how
 * Carousel fills its static cells.
 */
package co.uk.brironor.mobileapp.ui.custom.carousel;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.uk.brironor.mobileapp.R;
import co.uk.brironor.mobileapp.ui.custom.asyncimage.AsyncImage;
import co.uk.brironor.mobileapp.util.Util;

public class CarouselItemView extends FrameLayout implements View.OnClickListener, View.OnLongClickListener {

    public FrameLayout layImageContainer;
    public LinearLayout layTitleLayout;
    public TextView lblTitle;
    public AsyncImage imgMain;
    public LinearLayout layMainContainer;
    /**
     * Design size of a tile: onMeasure uses only their ratio, while Carousel reads them as dp when
     * it resizes static cells.
     */
    public float desiredWidth = 225F;
    public float desiredHeight = 275F;

    private CarouselListener listener;
    private String title;
    private String imageUrl;
    private String contentId;
    private View rootView;

    private ImageView imgAction;
    private int actionImageResource;

    /**
     * When true, onMeasure keeps the parent's specs, leaving the size to the layout params that
     * Carousel sets.
     */
    public boolean preventMeasure;

    /**
     * Real constructor, called by apps.
     *
     * @param context
     */
    public CarouselItemView(Context context) {
        this(context, null);
    }

    /**
     * Real constructor, called by XML layout inflator.
     *
     * @param context
     * @param attrs
     */
    public CarouselItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Real constructor, basic set up for view
     *
     * @param context
     * @param attrs
     * @param defStyle
     */
    public CarouselItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CarouselItemView);
        // The civ_static attribute picks the static layout; the default is
        // carousel_item_view.
        boolean isStaticView = a.getBoolean(R.styleable.CarouselItemView_civ_static, false);
        a.recycle();

        rootView = LayoutInflater.from(getContext()).inflate(isStaticView ? R.layout.carousel_item_view_static : R.layout.carousel_item_view, this, true);
        imgMain = rootView.findViewById(R.id.imgMain);
        lblTitle = rootView.findViewById(R.id.lblTitle);
        layTitleLayout = rootView.findViewById(R.id.layTitleLayout);
        layImageContainer = rootView.findViewById(R.id.layImageContainer);
        layMainContainer = rootView.findViewById(R.id.layMainContainer);
        imgAction = rootView.findViewById(R.id.imgAction);

        // Set the title layout to white initially
        layTitleLayout.setBackgroundColor(Util.getColor(context, R.color.colorWhite));

        // Button does nothing as we control listener
        layMainContainer.setClickable(true);
        // Only layMainContainer is a click target, so taps elsewhere in the tile do not reach the
        // listener.
        layMainContainer.setOnClickListener(this);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (!preventMeasure) {
            // Example: a width of 450px gives a title height of (450 / 225) * 50 = 100px, a 450 by
            // 450px image area, and a height argument derived from (450 / 225) * 275 = 550px.
            float measuredWidth = MeasureSpec.getSize(widthMeasureSpec);

            // Title height scales with width, 50 per desired width
            float titleHeight = (measuredWidth / desiredWidth) * 50;

            // The image container is square, as wide as the view
            int childWidthSpec = MeasureSpec.makeMeasureSpec((int) measuredWidth, MeasureSpec.EXACTLY);
            int childHeightSpec = MeasureSpec.makeMeasureSpec((int) measuredWidth, MeasureSpec.EXACTLY);

            int titleHeightSpec = MeasureSpec.makeMeasureSpec((int) titleHeight, MeasureSpec.EXACTLY);

            // The children are measured again with exact specs, replacing the sizes that
            // super.onMeasure gave them.
            layImageContainer.measure(childWidthSpec, childHeightSpec);
            layTitleLayout.measure(childWidthSpec, titleHeightSpec);

            setMeasuredDimension(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) ((measuredWidth / desiredWidth) * desiredHeight), MeasureSpec.EXACTLY));
        }
        else {
            setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        }
    }

    public void setTitle(String title) {
        this.title = title;
        lblTitle.setText(title);
    }

    /**
     * Clears the current image and starts a new asynchronous load, so the picture appears later.
     */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        imgMain.loadImage(imageUrl);
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public String getContentId() {
        return contentId;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setActionImage(int resourceId) {
        actionImageResource = resourceId;
        // -1 hides the icon; any other value is shown as a drawable resource.
        if (resourceId == -1) {
            imgAction.setImageDrawable(null);
            imgAction.setVisibility(GONE);
        }
        else {
            imgAction.setImageResource(resourceId);
            imgAction.setVisibility(VISIBLE);
        }
    }

    /**
     * Two tiles match when contentId, title and imageUrl are each both null or equal; the listener
     * and the action icon are not compared.
     */
    public boolean equals(CarouselItemView ob) {
        if (
                (contentId == null ? ob.getContentId() == null : contentId.equals(ob.getContentId()))
                        && (title == null ? ob.getTitle() == null : title.equals(ob.getTitle()))
                        && (imageUrl == null ? ob.getImageUrl() == null : imageUrl.equals(ob.getImageUrl()))) {

            return true;
        }

        return false;
    }

    public void setListener(CarouselListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.carouselItemSelected(CarouselItemView.this);
        }
    }

    /**
     * Returns true only when a listener took the event; otherwise the long press is left
     * unconsumed.
     */
    @Override
    public boolean onLongClick(View v) {
        if (listener != null) {
            listener.carouselItemSelected(CarouselItemView.this);
            return true;
        }

        return false;
    }

    /**
     * Sets the target's fields through its setters, so the target also updates its label and icon
     * and reloads the image from the URL.
     */
    public void copyOver(CarouselItemView ob) {
        ob.setContentId(this.contentId);
        ob.setImageUrl(this.imageUrl);
        ob.setTitle(this.title);
        ob.setActionImage(this.actionImageResource);
        ob.setListener(this.listener);
        ob.preventMeasure = this.preventMeasure;
    }
}
