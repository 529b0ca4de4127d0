package co.uk.brironor.mobileapp.model.sidemenu;

import co.uk.brironor.mobileapp.model.NavigationItem;

import org.w3c.dom.Element;

/**
 * One side-menu row. It is a NavigationItem read from the element's Screen, ContentId, Link,
 * Label, Chart and Platform, so a tapped row can be opened like any other navigation.
 */
public class SideMenuItem extends NavigationItem {

    public SideMenuItem(Element node) {
        super(node);
    }
}
