/*
 * Represents one item a customer can trade in: its cash and trade-in offers, estimated reward
 * points and an offer expiry time. An XML element supplies the identity fields once. refreshValues
 * sets the price fields and the expiry, and can be called again with a newer element to update the
 * same object. Items also carry a local id and a selected flag, and travel as a Parcelable whose
 * read and write orders must match.
 */
package co.uk.brironor.mobileapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import co.uk.brironor.mobileapp.util.Util;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Calendar;

import org.w3c.dom.Element;

public class TradeInItem implements Serializable, Parcelable
{

	private static final long serialVersionUID = -31753556853092077L;
	private String sku;
	private String title;
	private String platform;
	private String packshotUrl;
	private float cash;
	private float tradeIn;
	private String barcode;
	private long expireTime;
	/**
	 * Stays 0 until refreshValues runs or the setter is called.
	 */
	private int estimatedRewardPoints = 0;
	/**
	 * Holds -1 until setId is called.
	 */
	private long id = -1;
	private boolean selected;

	public TradeInItem() {}

	public TradeInItem(Parcel in)
	{
		this.sku = in.readString();
		this.barcode = in.readString();
		this.title = in.readString();
		this.platform = in.readString();
		this.packshotUrl = in.readString();
		this.cash = in.readFloat();
		this.tradeIn = in.readFloat();
		this.estimatedRewardPoints = in.readInt();
		this.expireTime = in.readLong();
		this.id = in.readLong();
		this.selected = in.readInt() != 0 ? true : false;
	}

	/**
	 * Items built from XML start selected. refreshValues runs last, after the identity fields, to
	 * set the prices, the points and the expiry.
	 */
	public TradeInItem(Element itemNode)
	{
		this.sku = Util.getElementValue(itemNode, "Sku");
		this.barcode = Util.getElementValue(itemNode, "Barcode");
		this.title = Util.getElementValue(itemNode, "Title");
		this.platform = Util.getElementValue(itemNode, "Platform");
		setPackshotUrl(Util.getElementValue(itemNode, "PackshotUrl"));
		this.selected = true;
		refreshValues(itemNode);
	}

	/**
	 * this(itemNode) runs refreshValues, which sets expireTime to the end of today. The next line
	 * then replaces it with the given time, so these two steps must stay in this order.
	 */
	public TradeInItem(Element itemNode, long expireTime)
	{
		this(itemNode);
		this.expireTime = expireTime;
	}

	public void refreshValues(Element itemNode)
	{
		this.cash = Util.getElementFloatValue(itemNode, "Cash");
		this.tradeIn = Util.getElementFloatValue(itemNode, "TradeIn");
		Element estimatedRewardPoints = (Element) itemNode.getElementsByTagNameNS("*", "EstimatedRewardPoints").item(0);
		// The tag is matched in any namespace. A missing, null or blank value falls back to 50
		// points; a non-numeric value makes Integer.parseInt throw.
		if (estimatedRewardPoints != null && estimatedRewardPoints.getTextContent() != null && !estimatedRewardPoints.getTextContent().trim().equals(""))
		{
			this.estimatedRewardPoints = Integer.parseInt((estimatedRewardPoints.getTextContent().trim()));
		}
		else
		{
			this.estimatedRewardPoints = 50;
		}
		// Expiry is the end of the current local day. Hour, minute and second are set, but the
		// current milliseconds are kept, so a call at 10:15:30.250 gives 23:59:59.250 that day.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		this.expireTime = cal.getTimeInMillis();
	}

	public void setId(long id)
	{
		this.id = id;
	}

	public long getId()
	{
		return id;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getTitle()
	{
		return title;
	}

	public void setBarcode(String barcode)
	{
		this.barcode = barcode;
	}

	public String getBarcode()
	{
		return barcode;
	}

	public void setSku(String sku)
	{
		this.sku = sku;
	}

	public String getSku()
	{
		return sku;
	}

	public void setPlatform(String platform)
	{
		this.platform = platform;
	}

	public String getPlatform()
	{
		return platform;
	}

	public void setPackshotUrl(String packshotUrl)
	{
		this.packshotUrl = packshotUrl;
		// Both checks test the argument, not the updated field. String.replace changes every
		// "http:" in the value, not only the prefix. A value starting with "//" gets "https:" put
		// in front of it.
		if (!Util.isNullOrEmpty(packshotUrl) && packshotUrl.startsWith("http:"))
			this.packshotUrl = this.packshotUrl.replace("http:", "https:");
		if (!Util.isNullOrEmpty(packshotUrl) && packshotUrl.startsWith("//"))
		{
			this.packshotUrl = "https:" + this.packshotUrl;
		}
	}

	public String getPackshotUrl()
	{
		return packshotUrl;
	}

	public void setCash(float cash)
	{
		this.cash = cash;
	}

	public float getCash()
	{
		return cash;
	}

	public void setTradeIn(float tradeIn)
	{
		this.tradeIn = tradeIn;
	}

	public float getTradeIn()
	{
		return tradeIn;
	}

	public void setExpireTime(long expireTime)
	{
		this.expireTime = expireTime;
	}

	public long getExpireTime()
	{
		return expireTime;
	}

	/**
	 * The pattern "0.00" always gives two decimals, so 5.5 shows as £5.50 and 0 as £0.00. The
	 * decimal separator follows the device's default locale.
	 */
	public String getFormattedTradeInValue()
	{
		DecimalFormat df = new DecimalFormat("0.00");
		return "£" + df.format(tradeIn);
	}

	public String getFormattedCashValue()
	{
		DecimalFormat df = new DecimalFormat("0.00");
		return "£" + df.format(cash);
	}

	/**
	 * For example, 50 points shows as "50pts".
	 */
	public String getFormattedTradeInPointsBonus()
	{
		return this.getEstimatedRewardPoints() + "pts";
	}

	public int getEstimatedRewardPoints()
	{
		return estimatedRewardPoints;
	}

	public void setEstimatedRewardPoints(int estimatedRewardPoints)
	{
		this.estimatedRewardPoints = estimatedRewardPoints;
	}

	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}

	public boolean isSelected()
	{
		return selected;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i)
	{
		parcel.writeString(this.sku);
		parcel.writeString(this.barcode);
		parcel.writeString(this.title);
		parcel.writeString(this.platform);
		parcel.writeString(this.packshotUrl);
		parcel.writeFloat(this.cash);
		parcel.writeFloat(this.tradeIn);
		parcel.writeInt(this.estimatedRewardPoints);
		parcel.writeLong(this.expireTime);
		parcel.writeLong(this.id);
		parcel.writeInt(this.selected ? 1 : 0);
	}

	public static final Creator<TradeInItem> CREATOR = new Creator<TradeInItem>()
	{
		public TradeInItem createFromParcel(Parcel in)
		{
			return new TradeInItem(in);
		}

		public TradeInItem[] newArray(int size)
		{
			return new TradeInItem[size];
		}
	};
}
