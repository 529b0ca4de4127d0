/*
 * Lays out one clickable PlatformSelectionCell per PlatformUrl in a grid of centered rows of
 * three, and reports taps to a PlatformSelectionListener. The constructor stores the list and
 * listener, then builds the whole grid once in setupView. Cells are appended in the same order as
 * platforms, so the two lists share indices, and onClick relies on that to map a tapped view back
 * to its platform.
 */
package co.uk.brironor.mobileapp.ui.custom.platform;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import co.uk.brironor.mobileapp.model.campaign.game.PlatformUrl;
import co.uk.brironor.mobileapp.util.Util;

import java.util.ArrayList;
import java.util.List;

public class PlatformOptions extends LinearLayout implements View.OnClickListener
{

    private List<PlatformSelectionCell> cells   = new ArrayList<>();
    private List<LinearLayout>          rows    = new ArrayList<>();
    private List<PlatformUrl>           platforms;
    private PlatformSelectionListener   listener;

    /**
     * Spacing in dp, converted in setupView; it is read only while a grid is built, so changing it
     * affects only grids built afterwards.
     */
    public static int    HORIZONTAL_PADDING = 10;
    public static int    VERTICAL_PADDING   = 10;

    public int           height, width;

    public PlatformOptions(Context context, List<PlatformUrl> platforms, PlatformSelectionListener listener)
    {
        super(context);

        setOrientation(LinearLayout.VERTICAL);

        this.platforms = platforms;
        this.listener = listener;

        setupView();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void setupView()
    {
        LinearLayout row = null;

        int col = 0;

        int verticalPadding = (int) Util.dpToPx(getContext(), VERTICAL_PADDING);
        int horiztonalPadding = (int) Util.dpToPx(getContext(), HORIZONTAL_PADDING);

        for (int i = 0; i < this.platforms.size(); i++)
        {
            // A new row starts at every third platform, at indices 0, 3, 6 and so on.
            if (row == null || i % 3 == 0)
            {

                row = new LinearLayout(getContext());

                row.setOrientation(LinearLayout.HORIZONTAL);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_HORIZONTAL;
                row.setLayoutParams(params);

                // Every row but the last gets bottom spacing: with 7 platforms, rows start at 0, 3
                // and 6, and only 0 and 3 are below 7 - 3 = 4.
                if (i < this.platforms.size() - 3)
                    row.setPadding(0, 0, 0, verticalPadding);

                rows.add(row);

                this.addView(row);

            }

            PlatformUrl platform = this.platforms.get(i);

            PlatformSelectionCell cell = new PlatformSelectionCell(this.getContext());
            cell.setLabel(platform.getPlatform().toReadableString());
            // The drawable is looked up by name: platform_ followed by the lowercased platform
            // name.
            cell.setImage("platform_" + platform.getPlatform().toString().toLowerCase());
            cell.setLayoutParams(
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            cells.add(cell);

            cell.setClickable(true);
            cell.setOnClickListener(this);

            row.addView(cell);

            // Only the middle column gets padding on both sides, which spaces it from its
            // neighbours; col cycles 0, 1, 2 in step with i % 3.
            if (col == 1)
            {
                cell.setPadding(horiztonalPadding, 0, horiztonalPadding, 0);
            }

            if (col == 2)
                col = 0;
            else
                col++;

        }

        invalidate();
        requestLayout();
    }

    @Override
    public void onClick(View v)
    {
        // The cell's index is the platform's index; a view not in the list is ignored, and with a
        // null listener the tap is dropped.
        int indexOf = cells.indexOf(v);

        if (indexOf < 0)
        {
            return;
        }

        if (this.listener != null)
            this.listener.platformSelected(this.platforms.get(indexOf));

    }

}
