/*
 * A campaign detail page model: a title, a "you might like" heading and two lists of
 * CampaignCarouselItem. One list comes from CampaignComponents and the other from
 * ItemsYouMightLike. Both are built the same way from XML, one carousel item per child element,
 * keeping only items with a recognised type. The Parcel constructor and writeToParcel share one
 * order: base fields, title, heading, the components list, then the you-might-like list.
 * getTagName builds an underscore-prefixed suffix from the title or content id.
 */
package co.uk.brironor.mobileapp.model.campaign;

import android.os.Parcel;
import android.os.Parcelable;

import co.uk.brironor.mobileapp.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CampaignDetail extends CampaignBase {

	/**
	 * Both lists start empty so the XML loops can append and readTypedList can fill them. Each
	 * stays empty when its XML element is not found.
	 */
	private List<CampaignCarouselItem> carouselItems = new ArrayList<CampaignCarouselItem>();
	private List<CampaignCarouselItem> youMightLikeItems = new ArrayList<CampaignCarouselItem>();

	private String title;
	private String youMightLikeTitle;

	public CampaignDetail(Element element) {
		super(element);
		this.title = Util.getElementValue(element, "Title");
		// This heading is read from YouMightAlsoLikeTitle, a different tag from the
		// YouMightLikeTitle used by CampaignContentItemBase, with "You may also like" as the
		// default.
		this.youMightLikeTitle = Util.getElementValue(element, "YouMightAlsoLikeTitle", "You may also like");

		// Get the components
		Element campaignComponentsElement = Util.getFirstElement(element, "CampaignComponents");

		if (campaignComponentsElement != null) {

			NodeList nodeList = campaignComponentsElement.getChildNodes();
			Element elementCampaignComponents = null;
			CampaignCarouselItem detailItem = null;

			// Each child is cast to Element, so CampaignComponents must contain only element
			// children. Items with a null type are skipped, so the list can be shorter than the
			// child count.
			for (int temp = 0; temp < nodeList.getLength(); temp++) {

				elementCampaignComponents = (Element) nodeList.item(temp);
				detailItem = new CampaignCarouselItem(elementCampaignComponents);

				if (detailItem.getType() != null) {
					this.carouselItems.add(detailItem);
				}
			}
		}

		// Get the items you might like
		Element youMightAlsoLikeElement = Util.getFirstElement(element, "ItemsYouMightLike");

		if (youMightAlsoLikeElement != null) {

			NodeList nodeList = youMightAlsoLikeElement.getChildNodes();
			Element elementCampaignComponents = null;
			CampaignCarouselItem detailItem = null;

			for (int temp = 0; temp < nodeList.getLength(); temp++) {

				elementCampaignComponents = (Element) nodeList.item(temp);
				detailItem = new CampaignCarouselItem(elementCampaignComponents);

				if (detailItem.getType() != null) {
					this.youMightLikeItems.add(detailItem);
				}
			}
		}
	}

	/**
	 * The two lists must be read in the order writeToParcel writes them. Both use the same
	 * CREATOR, so swapping the reads would silently swap components and you-might-like items.
	 */
	public CampaignDetail(Parcel in) {
		// Get the base element
		super(in);
		this.title = in.readString();
		this.youMightLikeTitle = in.readString();

		// Get components
		in.readTypedList(this.carouselItems, CampaignCarouselItem.CREATOR);

		// Get items you might like
		in.readTypedList(this.youMightLikeItems, CampaignCarouselItem.CREATOR);
	}

	public List<CampaignCarouselItem> getCarouselItems() {
		return this.carouselItems;
	}

	public List<CampaignCarouselItem> getYouMightLikeItems() {
		return this.youMightLikeItems;
	}

	public String getTitle() {
		return this.title;
	}

	public String getYouMightLikeTitle() {
		return this.youMightLikeTitle;
	}

	public static final Parcelable.Creator<CampaignDetail> CREATOR = new Parcelable.Creator<CampaignDetail>() {

		@Override
		public CampaignDetail createFromParcel(Parcel in) {
			return new CampaignDetail(in);
		}

		@Override
		public CampaignDetail[] newArray(int size) {
			return new CampaignDetail[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);

		dest.writeString(this.title);
		dest.writeString(this.youMightLikeTitle);

		// Save components
		dest.writeTypedList(this.carouselItems);

		// Save Items you might like
		dest.writeTypedList(this.youMightLikeItems);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Works like the CampaignContentItemBase rule but keys on title. "Spring Sale" gives
	 * "_Spring_Sale"; an empty title with content id "8" gives "_8"; otherwise the result is "".
	 */
	public String getTagName() {
		String result = "";

		if (!Util.isNullOrEmpty(this.title)) {
			result = "_" + this.title.replaceAll(" ", "_");

		} else if (!Util.isNullOrEmpty(getContentId())) {
			result = "_" + getContentId();
		}

		return result;
	}
}
