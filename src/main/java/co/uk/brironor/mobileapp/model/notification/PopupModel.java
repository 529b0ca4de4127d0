/*
 * Reads one popup from an XML element: id, title, message, two image paths, start and end dates in
 * the yyyy-MM-dd'T'HH:mm:ss pattern, and a NavigationItem built from the same element. Its status
 * is not parsed; it stays null until setStatus attaches a PopupStatus. Popups sort by start date,
 * earliest first.
 */
package co.uk.brironor.mobileapp.model.notification;

import co.uk.brironor.mobileapp.model.NavigationItem;
import co.uk.brironor.mobileapp.util.Util;

import java.util.Date;

import org.w3c.dom.Element;

public class PopupModel implements Comparable<PopupModel> {
    private PopupStatus status;

    private int id;
    private String title;
    private String message;
    private String imagePath;
    private String fullScreenImagePath;
    private Date startDate;
    private Date endDate;
    private NavigationItem navigation;

    public PopupModel(final Element popupElement) {
        id = Util.getElementIntValue(popupElement, "Id");
        title = Util.getElementValue(popupElement, "Title");
        message = Util.getElementValue(popupElement, "Message");
        imagePath = Util.getElementValue(popupElement, "ImagePath");
        fullScreenImagePath = Util.getElementValue(popupElement, "FullScreenImagePath");
        // The last argument is the default, here null, so either date may be null after
        // construction.
        startDate = Util.getElementDateValue(popupElement, "StartDate", "yyyy-MM-dd'T'HH:mm:ss", null);
        endDate = Util.getElementDateValue(popupElement, "EndDate", "yyyy-MM-dd'T'HH:mm:ss", null);
        navigation = new NavigationItem(popupElement);
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getFullScreenImagePath() {
        return fullScreenImagePath;
    }

    public Date getStartDate() {
        return startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public NavigationItem getNavigation() {
        return navigation;
    }

    public void setStatus(final PopupStatus status) {
        this.status = status;
    }

    public PopupStatus getStatus() {
        return status;
    }

    /**
     * Returns 0 for equal start times, 1 when the other popup starts earlier and -1 otherwise. For
     * example, start times of 2000 ms here and 1000 ms there give 1, which places this popup after
     * the other. Both start dates must be non-null.
     */
    @Override
    public int compareTo(final PopupModel model) {
        int result = 0;

        if (getStartDate().getTime() != model.getStartDate().getTime()) {
            if (model.getStartDate().before(getStartDate())) {
                result = 1;
            }
            else {
                result = -1;
            }
        }

        return result;
    }
}
