/*
 * Holds one game pre-order parsed from an XML element: delivery address, order and product
 * details, dates, money amounts and a precomputed days-to-release label. It moves between Android
 * components as a Parcelable. The XML constructor reads the strings first, then parses numbers and
 * dates each in its own try block, so one bad value leaves only that field at its default. Last,
 * it derives daysToRelease from the release date and the current clock, and switches the packshot
 * URL scheme. The Parcel constructor restores every value in writeToParcel's order, taking
 * daysToRelease as stored rather than recomputing it.
 */
package co.uk.brironor.mobileapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import co.uk.brironor.mobileapp.util.Util;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Element;

public class PreOrder implements Parcelable, Serializable, Comparable<PreOrder>
{
	private static final long serialVersionUID = -5939990515067017227L;
	private String address1;
	private String address2;
	private String address3;
	private String country;
	private String county;
	private String orderDeliveryType;
	private String orderNumber;
	private Date orderDate;
	private Date releaseDate;
	private String packshotUrl;
	private String platform;
	private String postcode;
	private String productTitle;
	private String storeName;
	private String town;
	/**
	 * Either a day count padded to at least two digits or one of the fixed labels "00" and "<01".
	 * It is computed once, at construction, from the clock at that moment, and stays null when
	 * there is no release date.
	 */
	private String daysToRelease;
	private String description;
	private String mcommLink;
	private String preorderNumber;
	private int storeNumber;
	private int quantity;
	private float depositAmount;
	private float retailPrice;

	public PreOrder(Element node)
	{
		this.address1 = Util.getElementValue(node, "Address1");
		this.address2 = Util.getElementValue(node, "Address2");
		this.address3 = Util.getElementValue(node, "Address3");
		this.country = Util.getElementValue(node, "Country");
		this.county = Util.getElementValue(node, "County");
		this.orderDeliveryType = Util.getElementValue(node, "OrderDeliveryType");
		this.orderNumber = Util.getElementValue(node, "OrderNumber");
		this.packshotUrl = Util.getElementValue(node, "PackshotUrl");
		this.platform = Util.getElementValue(node, "Platform");
		this.postcode = Util.getElementValue(node, "Postcode");
		this.productTitle = Util.getElementValue(node, "ProductTitle");
		this.storeName = Util.getElementValue(node, "StoreName");
		this.town = Util.getElementValue(node, "Town");
		this.description = Util.getElementValue(node, "Description");
		this.mcommLink = Util.getElementValue(node, "McommLink");
		this.preorderNumber = Util.getElementValue(node, "PreorderNumber");

		try
		{
			// A Quantity value that fails to parse leaves quantity at 0; the deposit, retail price
			// and store number blocks below behave the same way.
			this.quantity = Util.getElementIntValue(node, "Quantity");
		}
		catch (NumberFormatException e)
		{
			// Ignore exception
		}

		try
		{
			// Missing or empty date text is skipped and unparsable text is swallowed, and both
			// leave the date null.
			String dateString = Util.getElementValue(node, "ReleaseDate");
			if (!Util.isNullOrEmpty(dateString))
			{
				this.releaseDate = Util.parseWSDate(dateString);
			}
		}
		catch (ParseException e)
		{
			// Ignore exception
		}

		try
		{
			String orderDateString = Util.getElementValue(node, "OrderDate");
			if (!Util.isNullOrEmpty(orderDateString))
			{
				this.orderDate = Util.parseWSDate(orderDateString);
			}
		}
		catch (ParseException e)
		{
			// Ignore exception
		}

		try
		{
			this.depositAmount = Util.getElementFloatValue(node, "DepositAmount");
		}
		catch (NumberFormatException e)
		{
			// Ignore exception
		}

		try
		{
			this.retailPrice = Util.getElementFloatValue(node, "RetailPrice");
		}
		catch (NumberFormatException e)
		{
			// Ignore exception
		}

		try
		{
			this.storeNumber = Util.getElementIntValue(node, "StoreNumber");
		}
		catch (NumberFormatException e)
		{
			// Ignore exception
		}

		// Get the number of days between today and release date
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

		if (this.releaseDate != null)
		{
			// Milliseconds until release, which are negative once the date has passed; 86400000 is
			// one day in milliseconds. Exactly one day left is not strictly greater, so it falls
			// through to "<01".
			long daysBetween = this.releaseDate.getTime() - (new Date()).getTime();

			DecimalFormat df = new DecimalFormat("00");

			// if more than a day is left
			if (daysBetween > 86400000)
			{
				// get number of days out of milliseconds
				long days = daysBetween / 86400000;
				// Whole days are rounded down and padded to two digits: 3.5 days (302400000 ms)
				// gives 3 and "03", while 100 days gives "100", because the pattern only sets a
				// minimum width.
				this.daysToRelease = df.format(days);
			}
			// if no days left
			else if (daysBetween <= 0)
			{
				// The release moment has been reached or has passed.
				this.daysToRelease = "00";
			}
			else
			{
				// Less than 1 day left
				this.daysToRelease = "<01";
			}
		}
		// Replaces the plain-http prefix of the shop image host with its https form; URLs on other
		// hosts stay as they are.
		if (!Util.isNullOrEmpty(this.packshotUrl))
		{
			// Update packshot to be secure
			this.packshotUrl = this.packshotUrl.replace("http://img.shop.example","https://img.shop.example");
		}
	}

	/**
	 * Reads in writeToParcel's order; a stored date of zero or less, which includes the -1 written
	 * for null, comes back as null.
	 */
	public PreOrder(Parcel p)
	{
		this.address1 = p.readString();
		this.address2 = p.readString();
		this.address3 = p.readString();
		this.country = p.readString();
		this.county = p.readString();
		this.orderDeliveryType = p.readString();
		this.orderNumber = p.readString();
		this.packshotUrl = p.readString();
		this.platform = p.readString();
		this.postcode = p.readString();
		this.productTitle = p.readString();
		this.storeName = p.readString();
		this.town = p.readString();
		this.quantity = p.readInt();

		long releaseDate = p.readLong();
		if (releaseDate > 0)
		{
			this.releaseDate = new Date(releaseDate);
		}

		long orderDate = p.readLong();
		if (orderDate > 0)
		{
			this.orderDate = new Date(orderDate);
		}

		this.depositAmount = p.readFloat();
		this.retailPrice = p.readFloat();
		this.daysToRelease = p.readString();
		this.description = p.readString();
		this.mcommLink = p.readString();
		this.preorderNumber = p.readString();
		this.storeNumber = p.readInt();
	}

	public int getQuantity()
	{
		return quantity;
	}

	public Date getOrderDate()
	{
		return orderDate;
	}

	public Date getReleaseDate()
	{
		return releaseDate;
	}

	public float getDepositAmount()
	{
		return depositAmount;
	}

	public float getRetailPrice()
	{
		return retailPrice;
	}

	public String getAddress1()
	{
		return address1;
	}

	public String getAddress2()
	{
		return address2;
	}

	public String getAddress3()
	{
		return address3;
	}

	public String getCounty()
	{
		return county;
	}

	public String getCountry()
	{
		return country;
	}

	public String getOrderDeliveryType()
	{
		return orderDeliveryType;
	}

	public String getOrderNumber()
	{
		return orderNumber;
	}

	public String getPackshotUrl()
	{
		return packshotUrl;
	}

	public String getPlatform()
	{
		return platform;
	}

	public String getPostcode()
	{
		return postcode;
	}

	public String getProductTitle()
	{
		return productTitle;
	}

	public String getStoreName()
	{
		return storeName;
	}

	public String getTown()
	{
		return town;
	}

	public String getDaysToRelease()
	{
		return daysToRelease;
	}

	public String getPreorderNumber()
	{
		return preorderNumber;
	}
	
	/**
	 * Only an exact, case-sensitive "HomeDelivery" gives home delivery. Any other value, including
	 * an empty string, gives collect in store, and a null delivery type throws
	 * NullPointerException.
	 */
	public String getDeliverTypeDesc()
	{
		String result = null;
		
		if (orderDeliveryType.equals("HomeDelivery"))
		{
			result = "Home delivery";
		}
		else
		{
			result = "Collect in store";
		}
		
		return result;
	}

	/**
	 * Changing the release date does not recompute daysToRelease.
	 */
	public void setReleaseDate(Date releaseDate)
	{
		this.releaseDate = releaseDate;
	}

	public String getDescription()
	{
		return description;
	}

	public String getMcommLink()
	{
		return mcommLink;
	}

	public int getStoreNumber()
	{
		return storeNumber;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * Orders by ascending release date; if either release date is null it returns 0, so an undated
	 * order counts as equal to every other order.
	 */
	@Override
	public int compareTo(PreOrder po)
	{
		if (po.getReleaseDate() != null && releaseDate != null)
		{
			return this.releaseDate.compareTo(po.getReleaseDate());
		}
		else
		{
			return 0;
		}
	}

	@Override
	public void writeToParcel(Parcel p, int flags)
	{
		p.writeString(this.address1);
		p.writeString(this.address2);
		p.writeString(this.address3);
		p.writeString(this.country);
		p.writeString(this.county);
		p.writeString(this.orderDeliveryType);
		p.writeString(this.orderNumber);
		p.writeString(this.packshotUrl);
		p.writeString(this.platform);
		p.writeString(this.postcode);
		p.writeString(this.productTitle);
		p.writeString(this.storeName);
		p.writeString(this.town);
		p.writeInt(this.quantity);

		// -1 stands for no date, and the Parcel constructor treats any value at or below zero as
		// no date.
		p.writeLong((this.releaseDate != null ? this.releaseDate.getTime() : -1));
		p.writeLong((this.orderDate != null ? this.orderDate.getTime() : -1));

		p.writeFloat(this.depositAmount);
		p.writeFloat(this.retailPrice);

		// Written as already computed, so the receiver sees the label from when the XML was
		// parsed.
		p.writeString(this.daysToRelease);
		p.writeString(this.description);
		p.writeString(this.mcommLink);
		p.writeString(this.preorderNumber);
		p.writeInt(this.storeNumber);
	}

	public static final Parcelable.Creator<PreOrder> CREATOR = new Parcelable.Creator<PreOrder>()
	{
		public PreOrder createFromParcel(Parcel p)
		{
			return new PreOrder(p);
		}

		public PreOrder[] newArray(int size)
		{
			return new PreOrder[size];
		}
	};
}
