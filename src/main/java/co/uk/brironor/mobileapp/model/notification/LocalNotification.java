/*
 * Holds one notification kept on the device, with a content id, a type, title, message, fire and
 * end dates, and read and deleted flags. It is built empty, from values, or from a Parcel.
 * writeToParcel writes the fields in exactly the order the Parcel constructor reads them back, so
 * the two must change together. The id starts at -1 and changes only through setId.
 */
package co.uk.brironor.mobileapp.model.notification;

import android.os.Parcel;
import android.os.Parcelable;

import co.uk.brironor.mobileapp.util.Util;

import java.util.Date;

public class LocalNotification implements Parcelable {
    /**
     * Values meant for the type field; the class itself never checks that type holds one of them.
     */
    public static final int CONTENT_TYPE_PRIZE = 1;
    public static final int CONTENT_TYPE_REMINDER = 2;

    private long id = -1L;
    private String identifier;
    private String contentId;
    private int type;
    private String title;
    private String message;
    private Date fireDate;
    private Date endDate;
    private boolean userDeleted;
    private boolean read;

    public LocalNotification() {
    }

    /**
     * Leaves id at -1, identifier null and both flags false.
     */
    public LocalNotification(final String contentId, final int type, final String title, final String message, final Date fireDate, final Date endDate) {
        this.contentId = contentId;
        this.type = type;
        this.title = title;
        this.message = message;
        this.fireDate = fireDate;
        this.endDate = endDate;
    }

    /**
     * Reads id, identifier, content id, type, title, message, fire time, end time, deleted flag
     * and read flag in that order, matching writeToParcel.
     */
    public LocalNotification(final Parcel parcel) {
        this.id = parcel.readLong();
        this.identifier = parcel.readString();
        this.contentId = parcel.readString();
        this.type = parcel.readInt();
        this.title = parcel.readString();
        this.message = parcel.readString();
        // The fire date read back is never null, because a time in milliseconds is always stored
        // for it.
        this.fireDate = new Date(parcel.readLong());
        long endDateLong = parcel.readLong();
        // -1 marks a missing end date
        this.endDate = endDateLong == -1 ? null : new Date(endDateLong);
        // Booleans travel as ints: 1 means true and any other value false.
        this.userDeleted = parcel.readInt() == 1;
        this.read = parcel.readInt() == 1;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setContentId(final String contentId) {
        this.contentId = contentId;
    }

    public void setType(final int type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(final String message) {
        this.message = message;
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

    public long getId() {
        return id;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getContentId() {
        return contentId;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Zero tells the platform the parcel carries no special objects such as file descriptors.
     */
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

    public boolean isUserDeleted() {
        return userDeleted;
    }

    public boolean isRead() {
        return read;
    }

    /**
     * The platform uses this creator to rebuild instances and arrays from a Parcel; it delegates
     * to the Parcel constructor.
     */
    public static final Parcelable.Creator<LocalNotification> CREATOR = new Parcelable.Creator<LocalNotification>() {
        @Override
        public LocalNotification createFromParcel(Parcel parcel) {
            return new LocalNotification(parcel);
        }

        @Override
        public LocalNotification[] newArray(int size) {
            return new LocalNotification[size];
        }
    };

    @Override
    public void writeToParcel(final Parcel parcel, final int i) {
        parcel.writeLong(id);
        parcel.writeString(identifier);
        parcel.writeString(contentId);
        parcel.writeInt(type);
        // A null or empty title or message is written as an empty string, so a null title comes
        // back as an empty string after a round trip.
        parcel.writeString(Util.isNullOrEmpty(getTitle()) ? "" : getTitle());
        parcel.writeString(Util.isNullOrEmpty(getMessage()) ? "" : getMessage());
        // fireDate must be set before writing, because its time is read without a null check.
        parcel.writeLong(fireDate.getTime());
        // A null end date is written as -1, which the Parcel constructor turns back into null.
        parcel.writeLong(endDate == null ? -1 : getEndDate().getTime());
        parcel.writeInt(userDeleted ? 1 : 0);
        parcel.writeInt(read ? 1 : 0);
    }
}
