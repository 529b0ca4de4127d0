/*
 * A banner view for logged-in users that inflates its layout into itself and exposes the top
 * image, welcome title, reward-card button text and balance line as package-private fields.
 * HomeBannerViewHolder writes to these fields directly, reusing one instance for both subscriber
 * and reward presentations. Every constructor calls init, so the fields are set however the view
 * is created.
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

public class LoggedInBanner extends FrameLayout {

    AsyncImage imgTopImage;
    TextView lblTitle;
    TextView lblRewardCardText;
    /**
     * A single text view holds both the balance amount and the points, built as one spannable line
     * by the holder.
     */
    TextView lblBalance;

    public LoggedInBanner(@NonNull Context context,
                   @Nullable AttributeSet attrs,
                   int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public LoggedInBanner(@NonNull Context context,
                   @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoggedInBanner(@NonNull Context context) {
        super(context);
        init(context);
    }

    /**
     * Inflating with this as the root attaches the layout as children, so the lookups that follow
     * search this view's own subtree.
     */
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.logged_in_banner, this);

        imgTopImage = view.findViewById(R.id.imgTopImage);
        lblTitle = view.findViewById(R.id.lblTitle);
        // The field is bound to the view with id lblBalancePoints, matching its role of showing
        // balance and points together.
        lblBalance = view.findViewById(R.id.lblBalancePoints);
        lblRewardCardText = view.findViewById(R.id.lblRewardCardText);

    }

}
