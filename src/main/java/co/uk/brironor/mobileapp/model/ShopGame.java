/*
 * Holds one shop game listing read from an XML element and passes it between Android components as
 * a Parcelable. The Element constructor fills every field once through the Util readers, and the
 * getters only return what it stored. The Parcel constructor and writeToParcel must keep the same
 * field order, because a Parcel is read back by position. Both dates travel as epoch milliseconds,
 * with -1 written when a date is null.
 */
package co.uk.brironor.mobileapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import co.uk.brironor.mobileapp.util.Util;

import java.util.Date;

import org.w3c.dom.Element;

public class ShopGame implements Parcelable
{

	private String contentId;
	private String title;
	private String imageUrl;
	private String description;
	private String purchaseUrl;
	private String preOrderUrl;
	private float price;
	private int rewardPoints;
	private Date preOrderDate;
	private Date releaseDate;

	public ShopGame(Element game)
	{
		// Price and reward points are read with -1 as the fallback value. Both dates use null as
		// the fallback and the same pattern, a date and a time joined by a literal T.
		this.price = Util.getElementFloatValue(game, "Price", -1f);
		this.rewardPoints = Util.getElementIntValue(game, "RewardPoints", -1);
		this.preOrderDate = Util.getElementDateValue(game, "PreorderDate", "yyyy-MM-dd'T'HH:mm:ss", null);
		this.releaseDate = Util.getElementDateValue(game, "ReleaseDate", "yyyy-MM-dd'T'HH:mm:ss", null);
		this.contentId = Util.getElementValue(game, "Id");
		this.title = Util.getElementValue(game, "MainTitle");
		this.imageUrl = Util.getElementValue(game, "ImagePath");
		this.description = Util.getElementValue(game, "Description");
		this.preOrderUrl = Util.getElementValue(game, "PreorderMcom");
		this.purchaseUrl = Util.getElementValue(game, "PurchaseMcom");
	}

	/**
	 * Reads the fields in the order writeToParcel writes them: six strings, the float price, the
	 * int points, then the two date longs.
	 */
	public ShopGame(Parcel in)
	{
		this.contentId = in.readString();
		this.title = in.readString();
		this.imageUrl = in.readString();
		this.description = in.readString();
		this.purchaseUrl = in.readString();
		this.preOrderUrl = in.readString();
		this.price = in.readFloat();
		this.rewardPoints = in.readInt();

		// arrivalDateMillis holds the pre-order date and departureDateMillis the release date, as
		// writeToParcel writes them. Only values above zero become a Date, so the -1 marker, or
		// any value of zero or below, reads back as a null date.
		long arrivalDateMillis = in.readLong();
		long departureDateMillis = in.readLong();
		if (arrivalDateMillis > 0) this.preOrderDate = new Date(arrivalDateMillis);
		if (departureDateMillis > 0) this.releaseDate = new Date(departureDateMillis);
	}

	public float getPrice()
	{
		return this.price;
	}

	public int getRewardPoints()
	{
		return this.rewardPoints;
	}

	public Date getPreOrderDate()
	{
		return this.preOrderDate;
	}

	public Date getReleaseDate()
	{
		return this.releaseDate;
	}

	public String getContentId()
	{
		return this.contentId;
	}

	public String getTitle()
	{
		return this.title;
	}

	public String getImageUrl()
	{
		return this.imageUrl;
	}

	public String getDescription()
	{
		return this.description;
	}

	public String getPreOrderUrl()
	{
		return this.preOrderUrl;
	}

	public String getPurchaseUrl()
	{
		return this.purchaseUrl;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int i)
	{
		parcel.writeString(this.contentId);
		parcel.writeString(this.title);
		parcel.writeString(this.imageUrl);
		parcel.writeString(this.description);
		parcel.writeString(this.purchaseUrl);
		parcel.writeString(this.preOrderUrl);
		parcel.writeFloat(this.price);
		parcel.writeInt(this.rewardPoints);
		// A null date is still written as a long (-1), so the reader always finds exactly two
		// longs after the points.
		if (this.preOrderDate != null)
		{
			parcel.writeLong(this.preOrderDate.getTime());
		}
		else
		{
			parcel.writeLong(-1);
		}
		if (this.releaseDate != null)
		{
			parcel.writeLong(this.releaseDate.getTime());
		}
		else
		{
			parcel.writeLong(-1);
		}
	}

	/**
	 * Android looks up this static field by name, as the Parcelable contract requires, to rebuild
	 * ShopGame instances and arrays.
	 */
	public static final Creator<ShopGame> CREATOR = new Creator<ShopGame>()
	{
		public ShopGame createFromParcel(Parcel in)
		{
			return new ShopGame(in);
		}

		public ShopGame[] newArray(int size)
		{
			return new ShopGame[size];
		}
	};
}
