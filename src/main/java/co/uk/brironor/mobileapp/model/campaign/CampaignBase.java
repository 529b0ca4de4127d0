/*
 * Shared state for campaign models: content id, published date and live flag, read from XML or a
 * Parcel. Subclasses call these constructors and super.writeToParcel before handling their own
 * fields, so these three values lead the parcel.
 */
package co.uk.brironor.mobileapp.model.campaign;

import android.os.Parcel;
import android.os.Parcelable;

import co.uk.brironor.mobileapp.util.Util;

import java.util.Date;

import org.w3c.dom.Element;

public abstract class CampaignBase implements Parcelable {

	private Date publishedDate;
	private boolean live;
	private String contentId;

	public CampaignBase(Element element) {
		this.contentId = Util.getElementValue(element, "Id");
		// Passes the current time as the fallback date.
		this.publishedDate = Util.getElementDateValue(element, "PublishedDate", "yyyy-MM-dd'T'HH:mm:ss", new Date());
		// True only when IsLive reads "true" in any letter case; any other text gives false.
		this.live = Util.getElementValue(element, "IsLive").equalsIgnoreCase("TRUE");
	}

	public CampaignBase(Parcel in) {
		this.contentId = in.readString();
		this.publishedDate = new Date(in.readLong());
		// Matches the writeInt of 1 or 0 in writeToParcel.
		this.live = in.readInt() == 1;
	}

	public boolean isLive() {
		return this.live;
	}

	public Date getPublishedDate() {
		return this.publishedDate;
	}

	public String getContentId() {
		return this.contentId;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.contentId);
		dest.writeLong(this.publishedDate.getTime());
		dest.writeInt(this.live ? 1 : 0);
	}
}
