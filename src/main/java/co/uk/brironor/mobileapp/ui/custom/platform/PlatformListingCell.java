/*
 * A list cell that inflates cell_platform_listing into itself and exposes a text label and a
 * separator line that can be hidden. The one-argument constructor chains through the other two to
 * the LinearLayout constructor, then inflates the layout and looks up both child views.
 */
package co.uk.brironor.mobileapp.ui.custom.platform;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.uk.brironor.mobileapp.R;

public class PlatformListingCell extends LinearLayout
{

    private View                rootView;

    private TextView            lblPlatform;

    private View                seperator;

    public PlatformListingCell(Context context)
    {
        this(context, null);

        // Inflation and both lookups happen only in this constructor, after the chained
        // constructors return; setLabel and hideSeperator use the fields set here.
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.cell_platform_listing, this, true);

        lblPlatform = rootView.findViewById(R.id.lblPlatform);
        seperator = rootView.findViewById(R.id.seperator);

    }

    public PlatformListingCell(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public PlatformListingCell(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    public void setLabel(String label)
    {
        lblPlatform.setText(label);
    }

    public void hideSeperator()
    {
        // INVISIBLE rather than GONE keeps the separator's space, so the cell's height stays the
        // same.
        seperator.setVisibility(View.INVISIBLE);
    }

}
