/*
 * Pairs a SKU string with its trade-in platform and passes the pair between Android components as
 * a Parcelable. The platform is written as its name and parsed back through
 * TradeInPlatform.fromString.
 */
package co.uk.brironor.mobileapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TradeInSKU implements Parcelable
{

	private String sku;
	private TradeInPlatform platform;

	public TradeInSKU(String sku, TradeInPlatform platform)
	{
		this.sku = sku;
		this.platform = platform;
	}

	public TradeInSKU(Parcel in)
	{
		this.sku = in.readString();
		// fromString returns null for a null or unknown name, so platform can be null after
		// reading.
		this.platform = TradeInPlatform.fromString(in.readString());
	}

	public String getSku()
	{
		return sku;
	}

	public TradeInPlatform getPlatform()
	{
		return platform;
	}

	/**
	 * A null or empty filter list matches every SKU. Otherwise the SKU matches when its platform
	 * equals any entry; for example, XBOX matches a filter of PLAYSTATION and XBOX.
	 */
	public boolean matchesPlatforms(List<TradeInPlatform> platformFilters)
	{
		if (platformFilters == null || platformFilters.size() == 0)
		{
			return true;
		}
		for (TradeInPlatform platform : platformFilters)
		{
			if (this.platform.equals(platform))
			{
				return true;
			}
		}
		return false;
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
		// unknown platforms are kept as null and read back as null
		parcel.writeString(this.platform != null ? this.platform.toString() : null);
	}

	public static final Creator<TradeInSKU> CREATOR = new Creator<TradeInSKU>()
	{
		public TradeInSKU createFromParcel(Parcel in)
		{
			return new TradeInSKU(in);
		}

		public TradeInSKU[] newArray(int size)
		{
			return new TradeInSKU[size];
		}
	};
}
