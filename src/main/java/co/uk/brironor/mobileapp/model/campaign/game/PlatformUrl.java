/*
 * Holds one platform with its pre-order and buy links, built from explicit values, from an API XML
 * element or from a parcel. The parcel form writes the platform name, then the pre-order URL, then
 * the buy URL, and the parcel constructor reads them back in that same order, so the two must
 * change together.
 */
package co.uk.brironor.mobileapp.model.campaign.game;

import android.os.Parcel;
import android.os.Parcelable;

import co.uk.brironor.mobileapp.util.Util;

import org.w3c.dom.Element;

/**
 * A class that represents the data about a platform
 */
public class PlatformUrl implements Parcelable {

    private Platform platform;
    private String preOrderUrl;
    private String buyUrl;

    public PlatformUrl(Platform platform, String preOrderUrl, String buyUrl) {
        this.platform = platform;
        this.preOrderUrl = preOrderUrl;
        this.buyUrl = buyUrl;
    }

    public PlatformUrl(Element element) {
        // An absent or unrecognised platform name leaves platform null, and GameInfoContentItem
        // drops such entries when it reads its URL list.
        platform = Platform.fromString(Util.getElementValue(element, "Platform"));
        preOrderUrl = Util.getElementValue(element, "PreorderUrl");
        buyUrl = Util.getElementValue(element, "BuyUrl");
    }

    public PlatformUrl(Parcel in) {
        platform = Platform.fromString(in.readString());
        preOrderUrl = in.readString();
        buyUrl = in.readString();
    }

    public Platform getPlatform() {
        return platform;
    }

    public String getPreOrderUrl() {
        return preOrderUrl;
    }

    public String getBuyUrl() {
        return buyUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null platform is written as an empty string, which Platform.fromString fails to match,
        // logs and turns back into null on reading.
        dest.writeString(platform != null ? platform.toString() : "");
        dest.writeString(preOrderUrl);
        dest.writeString(buyUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PlatformUrl> CREATOR = new Creator<PlatformUrl>() {
        @Override
        public PlatformUrl createFromParcel(Parcel in) {
            return new PlatformUrl(in);
        }

        @Override
        public PlatformUrl[] newArray(int size) {
            return new PlatformUrl[size];
        }
    };
}
