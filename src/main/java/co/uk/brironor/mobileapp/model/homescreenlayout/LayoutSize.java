package co.uk.brironor.mobileapp.model.homescreenlayout;

import co.uk.brironor.mobileapp.util.Logger;

/**
 * Home screen cell sizes in design dp. LARGE spans the 343dp content width of a 375dp screen;
 * two SMALL cells and the 16dp gap between them fill the same width.
 */
public enum LayoutSize
{
    SMALL(163, 163),
    LARGE(343, 156);

    private int width;
    private int height;

    LayoutSize(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    public int getWidth()
    {
        return width;
    }

    public int getHeight()
    {
        return height;
    }

    /**
     * Case-insensitive. Null, empty or unknown text gives SMALL, so a cell always has a size;
     * unknown values are logged.
     */
    public static LayoutSize fromString(String value)
    {
        if (value != null && value.length() != 0)
        {
            try
            {
                return LayoutSize.valueOf(value.trim().toUpperCase());
            }
            catch (Throwable t)
            {
                Logger.e("LayoutSize", "Unknown LayoutSize " + value, t);
            }
        }
        return SMALL;
    }
}
