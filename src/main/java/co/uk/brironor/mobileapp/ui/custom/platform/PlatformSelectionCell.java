/*
 * A cell that inflates cell_platform_selection and shows a platform icon and label, both set by
 * name from PlatformOptions. The fields are initialized after the LinearLayout constructor
 * returns, so getContext() is usable there and every constructor path inflates the layout.
 */
package co.uk.brironor.mobileapp.ui.custom.platform;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.uk.brironor.mobileapp.R;

public class PlatformSelectionCell extends LinearLayout
{

    private View          rootView = LayoutInflater.from(getContext())
            .inflate(R.layout.cell_platform_selection, this, true);

    private ImageView     imgPlatform = rootView.findViewById(R.id.imgPlatform);

    /**
     * Public, so callers can style the label directly as well as through setLabel.
     */
    public TextView lblPlatform = rootView.findViewById(R.id.lblPlatform);

    public PlatformSelectionCell(Context context)
    {
        this(context, null);
    }

    public PlatformSelectionCell(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public PlatformSelectionCell(Context context, AttributeSet attrs, int defStyleAttr)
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

    public void setImage(String id)
    {
        // getIdentifier returns 0 when the app package has no drawable with that name.
        int resID = getResources().getIdentifier(id, "drawable", getContext().getPackageName());
        imgPlatform.setImageResource(resID);
    }
}
