/*
 * A carousel entry of a campaign: image path, title, video URL and a CampaignItemType, on top of
 * the CampaignBase fields. The Parcel constructor and writeToParcel follow the same order, with
 * base fields first. Classes that hold lists of these items use the type to drop entries whose
 * Type text is not a known constant.
 */
package co.uk.brironor.mobileapp.model.campaign;

import android.os.Parcel;
import android.os.Parcelable;

import co.uk.brironor.mobileapp.util.Util;

import org.w3c.dom.Element;

public class CampaignCarouselItem extends CampaignBase {

	private String carouselImage;
	private String carouselTitle;
	private String videoUrl;
	private CampaignItemType type;

	public CampaignCarouselItem(Element element) {
		super(element);
		this.carouselImage = Util.getElementValue(element, "CarouselImagePath");
		this.carouselTitle = Util.getElementValue(element, "CarouselTitle");
		this.videoUrl = Util.getElementValue(element, "VideoUrl");
		// The type is null when the Type text is null or is not an exact constant name.
		// CampaignDetail and CampaignContentItemBase skip items with a null type.
		this.type = CampaignItemType.fromString(Util.getElementValue(element, "Type"));
	}

	public CampaignCarouselItem(Parcel in) {
		super(in);
		this.carouselImage = in.readString();
		this.carouselTitle = in.readString();
		this.videoUrl = in.readString();
		this.type = CampaignItemType.fromString(in.readString());
	}

	public CampaignItemType getType() {
		return this.type;
	}

	public String getCarouselImage() {
		return this.carouselImage;
	}

	public String getCarouselTitle() {
		return this.carouselTitle;
	}

	public String getVideoUrl() {
		return this.videoUrl;
	}

	public static final Parcelable.Creator<CampaignCarouselItem> CREATOR = new Parcelable.Creator<CampaignCarouselItem>() {

		@Override
		public CampaignCarouselItem createFromParcel(Parcel in) {
			return new CampaignCarouselItem(in);
		}

		@Override
		public CampaignCarouselItem[] newArray(int size) {
			return new CampaignCarouselItem[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);

		dest.writeString(this.carouselImage);
		dest.writeString(this.carouselTitle);
		dest.writeString(this.videoUrl);

		// A null type is written as an empty string. On reading, fromString("") fails in valueOf,
		// logs the error and returns null, so the null type survives the round trip.
		dest.writeString(this.type != null ? this.type.toString() : "");
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
