package co.uk.brironor.mobileapp.ui.custom.asyncimage;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import co.uk.brironor.mobileapp.R;
import co.uk.brironor.mobileapp.util.Util;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * A frame holding an image view. It takes in an image URL and loads the image within through the image loader.
 */
public class AsyncImage extends FrameLayout implements ImageLoadingListener {

    /**
     * Always non-null after init; it fills this frame and shows the loaded bitmap.
     */
    private ImageView imageView;
    private AsyncImageListener listener;
    /**
     * URL of the latest request; results for any other URL are dropped.
     */
    private String url;
    private long animationDuration;
    private boolean animateFirstBitmap;

    public AsyncImage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AsyncImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Extract the style information from the xml
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.AsyncImage);
        // Attributes are read from the AsyncImage styleable; missing values give 0, false
        // and no URL.
        int animationDuration = a.getInt(R.styleable.AsyncImage_ai_animationDuration, 0);
        boolean animateFirstLoad = a.getBoolean(R.styleable.AsyncImage_ai_animationOnFirstLoad, false);
        String url = a.getString(R.styleable.AsyncImage_ai_url);
        a.recycle();
        init(animationDuration, animateFirstLoad, url);
    }

    // Constructor if being used programatically

    public AsyncImage(Context context, String url) {
        // Programmatic default: duration -1 and no first-load animation.
        this(context, -1L, false, url);
    }

    public AsyncImage(Context context, long animationDuration, boolean animateFirstLoad, String url) {
        super(context);
        init(animationDuration, animateFirstLoad, url);
    }

    // Shared elements of the constructors

    private void init(long animationDuration, boolean animateFirstLoad, String url) {
        this.animationDuration = animationDuration;
        this.animateFirstBitmap = animateFirstLoad;

        // The inner view fills the frame and crops by default; setScaleType can change this later.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setLayoutParams(lp);
        this.addView(imageView);

        // With a null URL only the fields are set and no load starts.
        loadImage(url, null);
    }

    public void clearImage() {
        imageView.setImageDrawable(null);
    }

    public void loadImage(String url) {
        // The old bitmap is cleared first so it isn't shown while the new one loads; this overload
        // also drops any listener.
        clearImage();
        loadImage(url, null);
    }

    public void loadImage(String url, AsyncImageListener listener) {
        this.listener = listener;

        // Stored before the load starts, so onLoadingComplete can tell the newest request from
        // older ones still in flight.
        this.url = url;

        if (url == null)
            return;

        // Target size is the frame's current size, which is 0 by 0 before the first layout.
        ImageSize targetSize = new ImageSize(getWidth(), getHeight());
        // NonViewAware leaves the view untouched, so the bitmap is only shown by
        // onLoadingComplete.
        NonViewAware imageAware = new NonViewAware(targetSize, ViewScaleType.CROP);
        Util.getImageLoader(getContext()).displayImage(url, imageAware, this);
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        // Do nothing, this allows the use of the default
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // Do nothing, this allows the use of the default
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (!imageUri.equals(this.url)) {
            // This call is for a request earlier than the last one requested, ignore it
            return;
        }

        int viewHeight = imageView.getMeasuredHeight();
        int viewWidth = imageView.getMeasuredWidth();

        imageView.setImageBitmap(loadedImage);
        notifyImageLoaded();
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        // Do nothing, this allows the use of the default
    }

    private void notifyImageLoaded() {
        // Trigger any listeners
        if (this.listener != null) {
            this.listener.imageLoaded();
        }

        this.listener = null;
    }

    public String getImageUrl() {
        return url;
    }

    public void setAnimateFirstBitmap(boolean animateFirstBitmap) {
        this.animateFirstBitmap = animateFirstBitmap;
    }

    public void setScaleType(ImageView.ScaleType scaleType){
        this.imageView.setScaleType(scaleType);
    }
}
