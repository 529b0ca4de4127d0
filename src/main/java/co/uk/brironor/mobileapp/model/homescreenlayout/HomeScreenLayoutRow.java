/*
 * Builds one home screen row from an XML row element: its size, with the same SizeV13-then-Size
 * fallback as a cell, its label, and a list of HomeScreenCell objects made from the children of
 * its Items element. Cells with no content id, link, chart or screen are dropped. The horizontal
 * scroll position and first visible item are plain mutable ints set by callers; they are never
 * parsed and play no part in equals.
 */
package co.uk.brironor.mobileapp.model.homescreenlayout;

import co.uk.brironor.mobileapp.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class HomeScreenLayoutRow {
    private String label;
    private List<HomeScreenCell> items = new ArrayList<>();
    private LayoutSize size;
    private int scrollPositionX;
    private int firstVisibleItem;

    public HomeScreenLayoutRow(final Element xmlRow) {

        String itemsSize = Util.getElementValue(xmlRow, "SizeV13");

        // Fall back to the older size tag when the newer one is missing
        if (Util.isNullOrEmpty(itemsSize)) {
            itemsSize = Util.getElementValue(xmlRow, "Size", "SMALL");
        }

        size = LayoutSize.fromString(itemsSize);
        label = Util.getElementValue(xmlRow, "Label");

        // When the row has no Items element, the list stays empty rather than null.
        final Element xmlItems = Util.getFirstElement(xmlRow, "Items");

        if (xmlItems != null) {
            NodeList nl = xmlItems.getChildNodes();

            for (int i = 0; i < nl.getLength(); i++) {
                // Each child node of Items is cast to Element, so the Items element is expected to
                // hold only element children.
                final Element xmlItem = (Element) nl.item(i);
                final HomeScreenCell homeScreenCell = new HomeScreenCell(xmlItem);

                // Only keep cells that lead somewhere
                if (!Util.isNullOrEmpty(homeScreenCell.getContentId()) || !Util.isNullOrEmpty(homeScreenCell.getLink()) ||
                        !Util.isNullOrEmpty(homeScreenCell.getChart()) || homeScreenCell.getScreen() != null) {
                    items.add(homeScreenCell);
                }
            }
        }
    }

    public LayoutSize getSize() {
        return size;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Returns the row's own list, so changes a caller makes to it show in the row.
     */
    public List<HomeScreenCell> getItems() {
        return items;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof HomeScreenLayoutRow)) return false;

        HomeScreenLayoutRow obj = (HomeScreenLayoutRow) object;

        // Rows match when label, size and item count agree and every cell is equal at the same
        // index, so the same cells in a different order give false.
        if (Util.isStringsEqual(obj.getLabel(), getLabel()) && obj.getSize().equals(getSize()) && obj.getItems().size() == getItems().size()) {
            for (int i = 0; i < getItems().size(); i++) {
                if (!getItems().get(i).equals(obj.getItems().get(i))) {
                    return false;
                }
            }

            return true;
        }

        return false;
    }

    public int getScrollPositionX() {
        return scrollPositionX;
    }

    public void setScrollPositionX(int scrollPositionX) {
        this.scrollPositionX = scrollPositionX;
    }

    public int getFirstVisibleItem() {
        return firstVisibleItem;
    }

    public void setFirstVisibleItem(int firstVisibleItem) {
        this.firstVisibleItem = firstVisibleItem;
    }
}
