/*
 * Builds one home screen cell from an XML item element by reading its child tags through Util,
 * then holds the values read-only. Size comes from SizeV13, or from Size with a SMALL default, and
 * the screen tag is parsed into a Screen. Two cells are equal when all eight fields match, and
 * hashCode uses the same eight fields, so equal cells hash alike.
 */
package co.uk.brironor.mobileapp.model.homescreenlayout;

import co.uk.brironor.mobileapp.model.Screen;
import co.uk.brironor.mobileapp.util.Util;

import java.util.Objects;

import org.w3c.dom.Element;

public class HomeScreenCell {
    private String contentId;
    private String link;
    private String imagePath;
    private String label;
    private String chart;
    private String platform;
    private LayoutSize size;
    private Screen screen;

    public HomeScreenCell(final Element xmlItem) {

        String itemSize = Util.getElementValue(xmlItem, "SizeV13");

        // Fall back to the older size tag when the newer one is missing
        if (Util.isNullOrEmpty(itemSize)) {
            itemSize = Util.getElementValue(xmlItem, "Size", "SMALL");
        }

        // The tag text, newer or older, is turned into a LayoutSize here; when neither tag is
        // present the text passed in is SMALL.
        size = LayoutSize.fromString(itemSize);
        screen = Screen.fromString(Util.getElementValue(xmlItem, "Screen"));
        contentId = Util.getElementValue(xmlItem, "ContentId");
        link = Util.getElementValue(xmlItem, "Link");
        // Image path and label pass an explicit empty-string default, unlike the other text tags,
        // which use the overload without one.
        imagePath = Util.getElementValue(xmlItem, "ImagePath", "");
        label = Util.getElementValue(xmlItem, "Label", "");
        chart = Util.getElementValue(xmlItem, "Chart");
        platform = Util.getElementValue(xmlItem, "Platform");
    }

    public String getContentId() {
        return contentId;
    }

    public String getLink() {
        return link;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getLabel() {
        return label;
    }

    public String getChart() {
        return chart;
    }

    public String getPlatform() {
        return platform;
    }

    public LayoutSize getSize() {
        return size;
    }

    public Screen getScreen() {
        return screen;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof HomeScreenCell)) return false;

        HomeScreenCell obj = (HomeScreenCell) object;

        // Text fields go through Util.isStringsEqual. Size is compared with equals called on this
        // cell's size, so that size must not be null. Screen is matched null-safely: equal when
        // both are null, or both are set and equal.
        return Util.isStringsEqual(getLabel(), obj.getLabel())
                && Util.isStringsEqual(getContentId(), obj.getContentId())
                && Util.isStringsEqual(getLink(), obj.getLink())
                && Util.isStringsEqual(getImagePath(), obj.getImagePath())
                && Util.isStringsEqual(getChart(), obj.getChart())
                && Util.isStringsEqual(getPlatform(), obj.getPlatform())
                && getSize().equals(obj.getSize())

                &&

                (getScreen() == null && obj.getScreen() == null || getScreen() != null && obj.getScreen() != null && getScreen().equals(obj.getScreen()));
    }

    @Override
    public int hashCode() {
        return Objects.hash(getLabel(), getContentId(), getLink(), getImagePath(), getChart(), getPlatform(), getSize(), getScreen());
    }
}
