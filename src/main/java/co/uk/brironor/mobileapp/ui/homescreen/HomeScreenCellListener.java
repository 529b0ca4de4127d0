/*
 * Callback through which a tapped home-screen cell is passed back to its owner.
 */
package co.uk.brironor.mobileapp.ui.homescreen;

import co.uk.brironor.mobileapp.model.homescreenlayout.HomeScreenCell;

public interface HomeScreenCellListener {
    void homeScreenCellSelected(HomeScreenCell cell);
}
