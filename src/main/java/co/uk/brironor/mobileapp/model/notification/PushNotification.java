/*
 * Holds the data of one notification: title, message, content id, screen name, url, chart and
 * platform strings, fire and end dates, read and deleted flags, and a button text. It is filled
 * through setters or rebuilt from a Parcel. writeToParcel writes fields in exactly the order the
 * Parcel constructor reads them, ending with the button, so a field added to one must be added at
 * the same position in the other. The id starts at -1.
 */
package co.uk.brironor.mobileapp.model.notification;

import android.os.Parcel;
import android.os.Parcelable;

import co.uk.brironor.mobileapp.util.Util;

import java.util.Date;

public class PushNotification implements Parcelable {
    private long id = -1L;
    private String identifier;
    private String title;
    private String message;
    private String contentId;
    private String screen;
    private String url;
    private String chart;
    private String platform;
    private Date fireDate;
    private Date endDate;
    private boolean userDeleted;
    private boolean read;
    private String button;

    public PushNotification() {
    }

    /**
     * Reads id, identifier, title, message, content id, screen, url, chart, platform, fire time,
     * end time, the two flags and finally the button.
     */
    public PushNotification(final Parcel parcel) {
        this.id = parcel.readLong();
        this.identifier = parcel.readString();
        this.title = parcel.readString();
        this.message = parcel.readString();
        this.contentId = parcel.readString();
        this.screen = parcel.readString();
        this.url = parcel.readString();
        this.chart = parcel.readString();
        this.platform = parcel.readString();
        // The fire date read back is never null, because a millisecond time is always written for
        // it.
        this.fireDate = new Date(parcel.readLong());
        long endDateLong = parcel.readLong();
        // -1 marks a missing end date
        this.endDate = endDateLong == -1 ? null : new Date(endDateLong);
        // Flags travel as ints, 1 for true.
        this.userDeleted = parcel.readInt() == 1;
        this.read = parcel.readInt() == 1;
        this.button = parcel.readString();
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(final String message) {
        this.message = message;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setChart(String chart) {
        this.chart = chart;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setFireDate(final Date fireDate) {
        this.fireDate = fireDate;
    }

    public void setEndDate(final Date endDate) {
        this.endDate = endDate;
    }

    public void setUserDeleted(boolean userDeleted) {
        this.userDeleted = userDeleted;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public void setButton(String button) {
        this.button = button;
    }

    public long getId() {
        return id;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getContentId() {
        return contentId;
    }

    public String getScreen() {
        return screen;
    }

    public String getUrl() {
        return url;
    }

    public String getChart() {
        return chart;
    }

    public String getPlatform() {
        return platform;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Date getFireDate() {
        return fireDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public String getButton() {
        return button;
    }

    public boolean isUserDeleted() {
        return userDeleted;
    }

    public boolean isRead() {
        return read;
    }

    /**
     * The platform uses this to rebuild notifications and arrays from a Parcel.
     */
    public static final Parcelable.Creator<PushNotification> CREATOR = new Parcelable.Creator<PushNotification>() {
        @Override
        public PushNotification createFromParcel(Parcel parcel) {
            return new PushNotification(parcel);
        }

        @Override
        public PushNotification[] newArray(int size) {
            return new PushNotification[size];
        }
    };

    @Override
    public void writeToParcel(final Parcel parcel, final int i) {
        parcel.writeLong(id);
        parcel.writeString(identifier);
        // Every string except identifier is written as an empty string when null or empty, so
        // after a round trip these fields hold an empty string instead of null; a null url, for
        // example, reads back as an empty string.
        parcel.writeString(Util.isNullOrEmpty(getTitle()) ? "" : getTitle());
        parcel.writeString(Util.isNullOrEmpty(getMessage()) ? "" : getMessage());
        parcel.writeString(Util.isNullOrEmpty(contentId) ? "" : contentId);
        parcel.writeString(Util.isNullOrEmpty(screen) ? "" : screen);
        parcel.writeString(Util.isNullOrEmpty(url) ? "" : url);
        parcel.writeString(Util.isNullOrEmpty(chart) ? "" : chart);
        parcel.writeString(Util.isNullOrEmpty(platform) ? "" : platform);
        // fireDate must be set before writing, since its time is taken without a null check.
        parcel.writeLong(fireDate.getTime());
        // A missing end date is written as -1, which the Parcel constructor maps back to null.
        parcel.writeLong(endDate == null ? -1 : getEndDate().getTime());
        parcel.writeInt(userDeleted ? 1 : 0);
        parcel.writeInt(read ? 1 : 0);
        // The button goes last, matching the final read in the Parcel constructor; the negated
        // check gives the same result as the other string fields.
        parcel.writeString(!Util.isNullOrEmpty(button) ? button : "");
    }
}
