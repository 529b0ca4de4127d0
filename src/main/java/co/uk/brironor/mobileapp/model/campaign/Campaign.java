/*
 * Campaign content read from XML or a Parcel, adding a home screen image path, status, title and
 * subtitle to the fields CampaignBase keeps. The Parcel constructor and writeToParcel both handle
 * the base fields first through super, then these four strings in the same order, so a parcel
 * written by one is read back by the other.
 */
package co.uk.brironor.mobileapp.model.campaign;

import android.os.Parcel;
import android.os.Parcelable;

import co.uk.brironor.mobileapp.util.Util;

import org.w3c.dom.Element;

public class Campaign extends CampaignBase {

	private String homeScreenImage;
	private String status;
	private String title;
	private String subTitle;

	public Campaign(Element element) {
		super(element);
		// The home screen image is taken from the BackgroundImagePath tag.
		this.homeScreenImage = Util.getElementValue(element, "BackgroundImagePath");
		this.status = Util.getElementValue(element, "Status");
		this.title = Util.getElementValue(element, "Title");
		this.subTitle = Util.getElementValue(element, "SubTitle");
	}

	public Campaign(Parcel in) {
		super(in);
		this.homeScreenImage = in.readString();
		this.status = in.readString();
		this.title = in.readString();
		this.subTitle = in.readString();
	}

	public String getHomeScreenImage() {
		return this.homeScreenImage;
	}

	public String getStatus() {
		return this.status;
	}

	public String getTitle() {
		return this.title;
	}

	public String getSubTitle() {
		return this.subTitle;
	}

	public static final Parcelable.Creator<Campaign> CREATOR = new Parcelable.Creator<Campaign>() {

		@Override
		public Campaign createFromParcel(Parcel in) {
			return new Campaign(in);
		}

		@Override
		public Campaign[] newArray(int size) {
			return new Campaign[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Base fields must be written first, because the Parcel constructor calls super(in) before
		// it reads the four strings.
		super.writeToParcel(dest, flags);

		dest.writeString(this.homeScreenImage);
		dest.writeString(this.status);
		dest.writeString(this.title);
		dest.writeString(this.subTitle);
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
