/*
 * A plain view that fills its whole bounds with a rounded rectangle, using a color and corner
 * radius fixed at construction.
 */
package co.uk.brironor.mobileapp.ui.custom.radius;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

public class CornerRadiusView extends View
{

    private int   color;

    private float radius;

    private Paint paint = new Paint();

    public CornerRadiusView(Context context, int color, float radius)
    {
        super(context);

        this.color = color;
        this.radius = radius;

    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        paint.setColor(this.color);

        // The rectangle follows the current size on every draw; the radius is used as given, in
        // pixels, with no dp conversion.
        RectF rectF = new RectF(0.0f, 0.0f, getWidth(), getHeight());

        canvas.drawRoundRect(rectF, radius, radius, paint);

    }

}
