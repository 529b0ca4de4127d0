package co.uk.brironor.mobileapp.model.sidemenu;

import co.uk.brironor.mobileapp.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A group of side-menu rows read from a SideMenuGroup element of the home screen document:
 * ShowSeparator (false when missing) and an Items element whose children are the rows.
 */
public class SideMenuGroup {
    private boolean showSeporator;
    private List<SideMenuItem> items = new ArrayList<>();

    public SideMenuGroup(Element xmlGroup) {
        showSeporator = Util.getElementBooleanValue(xmlGroup, "ShowSeparator", false);

        final Element xmlItems = Util.getFirstElement(xmlGroup, "Items");

        // A group without an Items element keeps an empty list, never null.
        if (xmlItems != null) {
            NodeList nl = xmlItems.getChildNodes();

            for (int i = 0; i < nl.getLength(); i++) {
                if (nl.item(i).getNodeType() == Node.ELEMENT_NODE) {
                    items.add(new SideMenuItem((Element) nl.item(i)));
                }
            }
        }
    }

    public List<SideMenuItem> getItems() {
        return items;
    }

    public boolean isShowSeporator() {
        return showSeporator;
    }
}
