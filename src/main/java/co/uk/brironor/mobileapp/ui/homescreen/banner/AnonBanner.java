/*
 * A banner view for anonymous users that inflates its layout into itself and keeps handles to the
 * top image and three text views. These fields are package-private, so HomeBannerViewHolder fills
 * them directly instead of going through setters. Every constructor routes to init, so the child
 * views exist however the view is created, whether in code with only a context or from XML with
 * attributes.
 */
package co.uk.brironor.mobileapp.ui.homescreen.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import co.uk.brironor.mobileapp.R;
import co.uk.brironor.mobileapp.ui.custom.asyncimage.AsyncImage;

public class AnonBanner extends FrameLayout {

    AsyncImage imgTopImage;
    TextView lblTitle;
    TextView lblSubTitle;
    TextView lblButtonText;

    public AnonBanner(@NonNull Context context,
                   @Nullable AttributeSet attrs,
                   int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public AnonBanner(@NonNull Context context,
                   @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AnonBanner(@NonNull Context context) {
        super(context);
        init(context);
    }

    /**
     * Passing this as the root attaches the inflated layout as this view's children. The view
     * returned is therefore this frame, and the lookups that follow search within it.
     */
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.anon_banner, this);

        imgTopImage = view.findViewById(R.id.imgTopImage);
        lblTitle = view.findViewById(R.id.lblTitle);
        lblSubTitle = view.findViewById(R.id.lblSubTitle);
        lblButtonText = view.findViewById(R.id.lblButtonText);

    }

}
