/*
 * Holds one welcome page's image resource id, title and text, and can be passed through a Parcel.
 * writeToParcel writes the int and then both strings. The Parcel constructor reads them back in
 * that same order, so the two methods must change together. CREATOR is the factory Android uses to
 * rebuild single instances and arrays.
 */
package co.uk.brironor.mobileapp.ui.welcome;

import android.os.Parcel;
import android.os.Parcelable;

public class WelcomePage implements Parcelable {

    public static final Parcelable.Creator<WelcomePage> CREATOR
            = new Parcelable.Creator<WelcomePage>() {
        public WelcomePage createFromParcel(Parcel in) {
            return new WelcomePage(in);
        }

        public WelcomePage[] newArray(int size) {
            return new WelcomePage[size];
        }
    };

    private int imageResourceId;
    private String title;
    private String text;

    public WelcomePage(int imageResourceId, String title, String text) {
        this.imageResourceId = imageResourceId;
        this.title = title;
        this.text = text;
    }

    public WelcomePage(Parcel parcel) {
        // The read order must match writeToParcel (int, title, text); reading in any other order
        // would put values into the wrong fields.
        this.imageResourceId = parcel.readInt();
        this.title = parcel.readString();
        this.text = parcel.readString();
    }

    public int getImageResourceId() {
        return this.imageResourceId;
    }

    public String getTitle() {
        return this.title;
    }

    public String getText() {
        return this.text;
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel carries no special objects such as file
        // descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.imageResourceId);
        dest.writeString(this.title);
        dest.writeString(this.text);
    }

}
