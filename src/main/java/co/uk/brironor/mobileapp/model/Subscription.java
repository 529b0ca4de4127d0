/*
 * Models a customer subscription, built from explicit values, from an XML element or from a
 * Parcel. Start and end are kept as epoch milliseconds rather than Date objects, so they stay 0
 * when the element gives no date. The attached SubscriptionInfo is only set through
 * setSubscriptionInfo and is not part of the parcelled form. A copy rebuilt from a Parcel
 * therefore has it null until a caller sets it again.
 */
package co.uk.brironor.mobileapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import co.uk.brironor.mobileapp.util.Util;

import java.io.Serializable;
import java.util.Date;

import org.w3c.dom.Element;

public class Subscription implements Serializable, Parcelable
{
	private int id;
	private String description;
	private String schemeName;
	private String tierName;
	private String discountCode;
	private String redirectUrl;
	private long endTime;
	private long startTime;
	/**
	 * No constructor sets this field and writeToParcel leaves it out; it is only filled through
	 * setSubscriptionInfo.
	 */
	private SubscriptionInfo subscriptionInfo;

	public Subscription(int id, String description, String schemeName, String tierName, String discountCode, String redirectUrl, long endTime, long startTime)
	{
		this.id = id;
		this.description = description;
		this.schemeName = schemeName;
		this.tierName = tierName;
		this.discountCode = discountCode;
		this.redirectUrl = redirectUrl;
		this.endTime = endTime;
		this.startTime = startTime;
	}

	public Subscription(Element subsElement)
	{
		// Integer.parseInt throws NumberFormatException when Id is missing or not numeric, so the
		// element must carry a numeric Id.
		id = Integer.parseInt(Util.getElementValue(subsElement, "Id"));
		description = Util.getElementValue(subsElement, "Description");
		schemeName = Util.getElementValue(subsElement, "SchemeName");
		tierName = Util.getElementValue(subsElement, "TierName");
		// The code is stored only after Util.addBarcodeCheckDigit has processed it, so
		// getDiscountCode returns the processed form, not the raw element text.
		discountCode = Util.addBarcodeCheckDigit(Util.getElementValue(subsElement, "DiscountCode"));
		redirectUrl = Util.getElementValue(subsElement, "RedirectUrl");
		String endDateStr = Util.getElementValue(subsElement, "EndDate");
		// When EndDate is absent, endTime keeps its default of 0. StartDate below is handled the
		// same way, and both use the same date-time pattern.
		if (endDateStr != null)
		{
			Date endDate = Util.stringToDate(endDateStr, "yyyy-MM-dd'T'HH:mm:ss");
			endTime = endDate.getTime();
		}
		String startDateStr = Util.getElementValue(subsElement, "StartDate");
		if (startDateStr != null)
		{
			Date startDate = Util.stringToDate(startDateStr, "yyyy-MM-dd'T'HH:mm:ss");
			startTime = startDate.getTime();
		}
	}

	public int getId()
	{
		return id;
	}

	public long getEndTime()
	{
		return endTime;
	}

	/**
	 * The end time can change after construction; startTime has no setter.
	 */
	public void setEndTime(long endTime)
	{
		this.endTime = endTime;
	}

	public long getStartTime()
	{
		return startTime;
	}

	public String getDescription()
	{
		return description;
	}

	public String getSchemeName()
	{
		return schemeName;
	}

	public String getTierName()
	{
		return tierName;
	}

	public String getDiscountCode()
	{
		return discountCode;
	}

	public String getRedirectUrl()
	{
		return redirectUrl;
	}

	public SubscriptionInfo getSubscriptionInfo()
	{
		return subscriptionInfo;
	}

	public void setSubscriptionInfo(SubscriptionInfo subscriptionInfo)
	{
		this.subscriptionInfo = subscriptionInfo;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i)
	{
		// Must match the Parcel constructor's order: the int id, five strings in this order, then
		// endTime before startTime.
		parcel.writeInt(this.id);
		parcel.writeString(this.description);
		parcel.writeString(this.schemeName);
		parcel.writeString(this.tierName);
		parcel.writeString(this.discountCode);
		parcel.writeString(this.redirectUrl);
		parcel.writeLong(this.endTime);
		parcel.writeLong(this.startTime);
	}

	public Subscription(Parcel in)
	{
		this.id = in.readInt();
		this.description = in.readString();
		this.schemeName = in.readString();
		this.tierName = in.readString();
		this.discountCode = in.readString();
		this.redirectUrl = in.readString();
		this.endTime = in.readLong();
		this.startTime = in.readLong();
	}

	public static final Creator<Subscription> CREATOR = new Creator<Subscription>()
	{
		public Subscription createFromParcel(Parcel in)
		{
			return new Subscription(in);
		}

		public Subscription[] newArray(int size)
		{
			return new Subscription[size];
		}
	};
}
