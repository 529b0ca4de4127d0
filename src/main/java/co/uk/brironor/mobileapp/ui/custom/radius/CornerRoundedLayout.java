/*
 * A FrameLayout that clips its children to a rounded rectangle of its own size. The radius comes
 * from the crl_radius attribute or from setRadius, both given in dp and converted to pixels. The
 * clip path is kept in a field, rebuilt when the size changes, and applied in dispatchDraw around
 * the normal child drawing.
 */
package co.uk.brironor.mobileapp.ui.custom.radius;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import co.uk.brironor.mobileapp.R;
import co.uk.brironor.mobileapp.util.Util;

public class CornerRoundedLayout extends FrameLayout
{

    private Path  path = new Path();

    private float radius;

    public CornerRoundedLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        init(context, attrs);
    }

    public CornerRoundedLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        init(context, attrs);
    }

    public CornerRoundedLayout(Context context)
    {
        super(context);

        init(context, null);
    }

    private void init(Context context, AttributeSet attrs)
    {
        // attrs is null from the one-argument constructor; then no attribute is set and the
        // default radius applies.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CornerRoundedLayout);

        // Reads the crl_radius attribute as a dp value; when it is absent the default 0 gives
        // square corners.
        int dp = typedArray.getInt(R.styleable.CornerRoundedLayout_crl_radius, 0);
        typedArray.recycle();

        radius = Util.dpToPx(context, dp);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        // The clip path is rebuilt here and by setRadius, from the current size and radius.
        path.reset();

        RectF rectF = new RectF(0.0f, 0.0f, getWidth(), getHeight());

        path.addRoundRect(rectF, radius, radius, Path.Direction.CW);
        path.close();
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        // Saving and restoring confines the clip to the children; the background is drawn before
        // dispatchDraw, so it is not clipped.
        int count = canvas.save();
        canvas.clipPath(path);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(count);
    }

    public void setRadius(int dp)
    {
        this.radius = Util.dpToPx(getContext(), dp);
        // Calling onSizeChanged with the unchanged size reuses its path-building code, and
        // invalidate then redraws with the new clip.
        onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        invalidate();
    }

}
