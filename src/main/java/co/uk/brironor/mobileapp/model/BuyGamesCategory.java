/*
 * Holds one shop category of games parsed from an XML element: title, ids, button text and link, a
 * platform list and an ordered list of ShopGame entries. It also carries the category between
 * Android components as a Parcelable. The XML constructor reads the single values first, then the
 * Platforms and Games children, then the render type, and sorts the games only after that, because
 * the sort order depends on the render type. The Parcel constructor reads fields in the order
 * writeToParcel writes them and does not sort again, so the games keep the order they had when
 * written.
 */
package co.uk.brironor.mobileapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import co.uk.brironor.mobileapp.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class BuyGamesCategory implements Parcelable
{

	/**
	 * Chooses how the category is shown; the XML constructor stores the constant whose name
	 * matches the RenderType element, and only PREORDER_DATE and RELEASE_DATE change the game
	 * order.
	 */
	public enum RenderType
	{
		DEFAULT("DEFAULT"),
		CHART("CHART"),
        PREORDER_DATE("PREORDER_DATE"),
        RELEASE_DATE("RELEASE_DATE");

		private String name;

		private RenderType(String name)
		{
			this.name = name;
		}
	}

	private String contentId;
	private String title;
	private String platform;
	private RenderType renderType;
	private String buttonTitle;
	private String buttonLink;
	/**
	 * Filled once by a constructor; getGames hands out this same list rather than a copy, so a
	 * caller that changes it changes the category.
	 */
	private ArrayList<ShopGame> games = new ArrayList<ShopGame>();
	private ArrayList<String> platforms = new ArrayList<String>();

	/**
	 * Every child of the Platforms and Games elements is cast to Element, so each child node must
	 * be an element; a missing container element leaves its list empty.
	 */
	public BuyGamesCategory(Element node)
	{
		this.title = Util.getElementValue(node, "Title");
		this.contentId = Util.getElementValue(node, "Id");
		this.platform = Util.getElementValue(node, "Name");
		this.buttonLink = Util.getElementValue(node, "ButtonLink", "");
		this.buttonTitle = Util.getElementValue(node, "ButtonTitle", "");

		// get the platforms
		Element platformsNode = Util.getFirstElement(node, "Platforms");
		if (platformsNode != null)
		{
			NodeList platformsNodeList= platformsNode.getChildNodes();
			for (int i = 0; i < platformsNodeList.getLength(); i++)
			{
				Element platformNode = (Element) platformsNodeList.item(i);
				platforms.add(platformNode.getTextContent().trim());
			}
		}

		Element productsNode = Util.getFirstElement(node, "Games");
		if (productsNode != null)
		{
			NodeList productNodeList = productsNode.getChildNodes();
			for (int i = 0; i < productNodeList.getLength(); i++)
			{
				Element productNode = (Element) productNodeList.item(i);

				games.add(new ShopGame(productNode));
			}
		}

		// A missing RenderType falls back to the DEFAULT name, while text that matches no constant
		// makes valueOf throw IllegalArgumentException.
		this.renderType = RenderType.valueOf(Util.getElementValue(node, "RenderType", RenderType.DEFAULT.name()));

        // Must stay after renderType is assigned, since sortGames reads it to choose the order.
        sortGames();
	}

	public BuyGamesCategory(Parcel in)
	{
		this.contentId = in.readString();
		this.title = in.readString();
		this.platform = in.readString();
		// writeToParcel stores the enum's toString, which for this enum is the constant name, so
		// valueOf turns it back into the same constant.
		this.renderType = RenderType.valueOf(in.readString());
		this.buttonTitle = in.readString();
		this.buttonLink = in.readString();

		// read the games
		in.readTypedList(games, ShopGame.CREATOR);
		// Unchecked cast of the serialized list, which writeToParcel writes last.
		platforms = (ArrayList<String>)in.readSerializable();
	}

	public RenderType getRenderType()
	{
		return this.renderType;
	}

	public List<ShopGame> getGames()
	{
		return this.games;
	}

	public List<String> getPlatforms()
	{
		return this.platforms;
	}

	public String getTitle()
	{
		return title;
	}

	public String getPlatform()
	{
		return this.platform;
	}

	public String getContentId()
	{
		return this.contentId;
	}

	public String getButtonTitle()
	{
		return this.buttonTitle;
	}

	public String getButtonLink()
	{
		return this.buttonLink;
	}

	public static final Parcelable.Creator<BuyGamesCategory> CREATOR = new Parcelable.Creator<BuyGamesCategory>()
	{
		public BuyGamesCategory createFromParcel(Parcel in)
		{
			return new BuyGamesCategory(in);
		}

		public BuyGamesCategory[] newArray(int size)
		{
			return new BuyGamesCategory[size];
		}
	};

    /**
     * PREORDER_DATE puts games in ascending pre-order date. RELEASE_DATE swaps the arguments so
     * the newest release date comes first. Other render types keep the XML order. Because
     * compareDates sorts a null first argument last, the swap also moves undated games: they go
     * last for pre-order dates but first for release dates.
     */
    private void sortGames()
    {
        // Sort the games appropriately
        if (renderType == RenderType.PREORDER_DATE || renderType == RenderType.RELEASE_DATE)
        {
            Collections.sort(this.games, new Comparator<ShopGame>()
            {
                @Override
                public int compare(ShopGame game1, ShopGame game2)
                {
                    if (BuyGamesCategory.this.renderType == RenderType.PREORDER_DATE)
                    {
                        return compareDates(game1.getPreOrderDate(), game2.getPreOrderDate());
                    }
                    else
                    {
                        return compareDates(game2.getReleaseDate(), game1.getReleaseDate());
                    }
                }
            });
        }
    }

    /**
     * Nulls are equal to each other and sort after any date; otherwise natural Date order applies.
     * For example, (null, some date) gives 1 and (some date, null) gives -1.
     */
    private int compareDates(Date d1, Date d2)
    {
        if (d1 == null && d2 == null)
        {
            // If both are null, do nothing (equal)
            return 0;
        }
        else if (d1 == null && d2 != null)
        {
            // If d2 is not null, move d1 to after d2
            return 1;
        }
        else if (d1 != null && d2 == null)
        {
            // If d1 is not null, keep it before d2 (by returning a negative number)
            return -1;
        }
        else
        {
            return d1.compareTo(d2);
        }
    }

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * The write order here must match the Parcel constructor's read order exactly, so a new field
	 * needs to be added to both at the same position.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(this.contentId);
		dest.writeString(this.title);
		dest.writeString(this.platform);
		dest.writeString(this.renderType.toString());
		dest.writeString(this.buttonTitle);
		dest.writeString(this.buttonLink);

		dest.writeTypedList(this.games);

		dest.writeSerializable(this.platforms);
	}
}
