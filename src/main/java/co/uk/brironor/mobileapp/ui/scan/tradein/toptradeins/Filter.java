/*
 * Mutable filter state shared by the fragment and its header: the panel's open flag, the selected
 * platforms, and a sort mode whose values equal the sort spinner's positions.
 */
package co.uk.brironor.mobileapp.ui.scan.tradein.toptradeins;

import co.uk.brironor.mobileapp.model.TradeInPlatform;

import java.util.ArrayList;
import java.util.List;

public class Filter {
    public static final int DEFAULT = 0;
    public static final int VALUE = 1;
    public static final int TITLE = 2;

    public boolean expanded;
    public List<TradeInPlatform> platforms = new ArrayList<>();
    public int sortBy = DEFAULT;
}
