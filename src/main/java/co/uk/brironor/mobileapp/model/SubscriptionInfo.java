/*
 * Holds the display text for one subscription tier, parsed from an XML element or rebuilt from a
 * Parcel. The scheme name comes from the caller rather than from the element. Benefits form an
 * ordered list of strings that the element constructor fills and getBenefits returns directly.
 */
package co.uk.brironor.mobileapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import co.uk.brironor.mobileapp.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SubscriptionInfo implements Serializable, Parcelable
{

	private String schemeName;
	private String title;
	private String subTitle;
	private String benefitsTitle;
	private String imageUrl;
	private String tierName;
	/**
	 * Initialised at declaration, so it already exists when either constructor runs; the Parcel
	 * constructor reads into this list instead of creating one.
	 */
	private List<String> benefits = new ArrayList<String>();

	public String getSchemeName()
	{
		return schemeName;
	}

	public String getTierName()
	{
		return tierName;
	}

	public String getTitle()
	{
		return title;
	}

	public String getSubTitle()
	{
		return subTitle;
	}

	public String getBenefitsTitle()
	{
		return benefitsTitle;
	}

	public String getImageUrl()
	{
		return imageUrl;
	}

	/**
	 * Returns the live list, so changes the caller makes show up in this object and in any later
	 * parcel write.
	 */
	public List<String> getBenefits()
	{
		return benefits;
	}

	public SubscriptionInfo(Element infoElement, String schemeName)
	{
		this.schemeName = schemeName;
		// Each text field gets an empty string when the reader falls back to its default.
		tierName = Util.getElementValue(infoElement, "TierName", "");
		title = Util.getElementValue(infoElement, "Title", "");
		subTitle = Util.getElementValue(infoElement, "SubTitle", "");
		benefitsTitle = Util.getElementValue(infoElement, "BenefitsTitle", "");
		imageUrl = Util.getElementValue(infoElement, "ImageUrl", "");
		Element bens = Util.getFirstElement(infoElement, "Benefits");
		if (bens != null)
		{
			NodeList ns = bens.getChildNodes();
			// Each child of Benefits is cast to Element and its trimmed text is appended, keeping
			// document order.
			for (int i = 0; i < ns.getLength(); i++)
			{
				Element bennode = (Element) ns.item(i);
				String benefit = bennode.getTextContent().trim();
				benefits.add(benefit);
			}
		}
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i)
	{
		parcel.writeString(this.schemeName);
		parcel.writeString(this.tierName);
		parcel.writeString(this.title);
		parcel.writeString(this.subTitle);
		parcel.writeString(this.benefitsTitle);
		parcel.writeString(this.imageUrl);
		parcel.writeStringList(this.benefits);
	}

	public SubscriptionInfo(Parcel in)
	{
		this.schemeName = in.readString();
		this.tierName = in.readString();
		this.title = in.readString();
		this.subTitle = in.readString();
		this.benefitsTitle = in.readString();
		this.imageUrl = in.readString();
		// readStringList fills the list that already exists, matching the writeStringList call
		// that ends writeToParcel.
		in.readStringList(this.benefits);
	}

	public static final Creator<SubscriptionInfo> CREATOR = new Creator<SubscriptionInfo>()
	{
		public SubscriptionInfo createFromParcel(Parcel in)
		{
			return new SubscriptionInfo(in);
		}

		public SubscriptionInfo[] newArray(int size)
		{
			return new SubscriptionInfo[size];
		}
	};
}
