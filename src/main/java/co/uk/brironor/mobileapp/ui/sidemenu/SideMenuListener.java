/*
 * Callback through which a tapped side menu row reports its item.
 */
package co.uk.brironor.mobileapp.ui.sidemenu;

import co.uk.brironor.mobileapp.model.sidemenu.SideMenuItem;

public interface SideMenuListener {
    void sideMenuSelected(SideMenuItem item);
}
