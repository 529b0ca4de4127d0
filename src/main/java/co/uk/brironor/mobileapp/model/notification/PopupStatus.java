/*
 * Parcelable record of a popup's read and user-deleted flags, tied to a popup by cmsId. The id and
 * cmsId both start at -1 until set. writeToParcel and the Parcel constructor use the same order:
 * id, cmsId, deleted flag, read flag.
 */
package co.uk.brironor.mobileapp.model.notification;

import android.os.Parcel;
import android.os.Parcelable;

public class PopupStatus implements Parcelable {
    private long id = -1L;

    private int cmsId = -1;
    private boolean userDeleted;
    private boolean read;

    public PopupStatus() {
    }

    /**
     * The argument order is read then userDeleted, which is the reverse of the order the flags
     * take in the parcel.
     */
    public PopupStatus(int cmsId, boolean read, boolean userDeleted) {
        this.cmsId = cmsId;
        this.read = read;
        this.userDeleted = userDeleted;
    }

    public PopupStatus(final Parcel parcel) {
        this.id = parcel.readLong();
        this.cmsId = parcel.readInt();
        // Flags are stored as ints, 1 for true; any other value reads as false.
        this.userDeleted = parcel.readInt() == 1;
        this.read = parcel.readInt() == 1;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setCmsId(final int cmsId) {
        this.cmsId = cmsId;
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

    public int getCmsId() {
        return cmsId;
    }

    public boolean isUserDeleted() {
        return userDeleted;
    }

    public boolean isRead() {
        return read;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The platform uses this to rebuild a status from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<PopupStatus> CREATOR = new Parcelable.Creator<PopupStatus>() {
        @Override
        public PopupStatus createFromParcel(Parcel parcel) {
            return new PopupStatus(parcel);
        }

        @Override
        public PopupStatus[] newArray(int size) {
            return new PopupStatus[size];
        }
    };

    @Override
    public void writeToParcel(final Parcel parcel, final int i) {
        parcel.writeLong(id);
        parcel.writeInt(cmsId);
        parcel.writeInt(userDeleted ? 1 : 0);
        parcel.writeInt(read ? 1 : 0);
    }
}
