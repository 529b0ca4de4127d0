/*
 * Base for campaign content items. Each item carries carousel title and image, main title and
 * image, video URL, share text, small image, description, a type and a list of "you might like"
 * carousel items. The XML constructor reads the strings and builds a CampaignCarouselItem for each
 * child of ItemsYouMightLike, keeping only items with a recognised type, then reads its own Type
 * last. The Parcel constructor and writeToParcel share one order: base fields, eight strings, the
 * typed item list, the type text and finally the description. getTagName turns the main title or
 * content id into a suffix.
 */
package co.uk.brironor.mobileapp.model.campaign;

import android.os.Parcel;

import co.uk.brironor.mobileapp.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public abstract class CampaignContentItemBase extends CampaignBase {

	/**
	 * Starts empty and stays empty when ItemsYouMightLike is not found.
	 */
	private List<CampaignCarouselItem> youMightLikeItems = new ArrayList<CampaignCarouselItem>();

	private String carouselImagePath;
	private String carouselTitle;
	private String mainTitle;
	private String videoUrl;
	private String mainImage;
	private String description;
	private String shareText;
	private String smallImage;
	private String youMightLikeTitle;

	private CampaignItemType type;

	public CampaignContentItemBase(Element element) {
		super(element);
		this.carouselImagePath = Util.getElementValue(element, "CarouselImagePath");
		this.carouselTitle = Util.getElementValue(element, "CarouselTitle");
		this.mainTitle = Util.getElementValue(element, "MainTitle");
		this.videoUrl = Util.getElementValue(element, "VideoUrl");
		this.mainImage = Util.getElementValue(element, "MainImage");
		this.shareText = Util.getElementValue(element, "ShareText");
		this.smallImage = Util.getElementValue(element, "SmallImage");
		// "You may also like" is passed as the default heading.
		this.youMightLikeTitle = Util.getElementValue(element, "YouMightLikeTitle", "You may also like");
		this.description = Util.getElementValue(element, "Description");

		// Get the items you might like
		Element youMightAlsoLikeElement = Util.getFirstElement(element, "ItemsYouMightLike");

		if (youMightAlsoLikeElement != null) {

			NodeList nodeList = youMightAlsoLikeElement.getChildNodes();
			Element elementCampaignComponents = null;
			CampaignCarouselItem detailItem = null;

			// Each child node is cast to Element, so ItemsYouMightLike must hold only element
			// children. Items whose type resolves to null are dropped.
			for (int temp = 0; temp < nodeList.getLength(); temp++) {

				elementCampaignComponents = (Element) nodeList.item(temp);
				detailItem = new CampaignCarouselItem(elementCampaignComponents);

				if (detailItem.getType() != null) {
					this.youMightLikeItems.add(detailItem);
				}
			}
		}

		this.type = CampaignItemType.fromString(Util.getElementValue(element, "Type"));
	}

	public CampaignContentItemBase(Parcel in) {
		// Get the base element
		super(in);

		this.carouselImagePath = in.readString();
		this.carouselTitle = in.readString();
		this.mainTitle = in.readString();
		this.videoUrl = in.readString();
		this.mainImage = in.readString();
		this.shareText = in.readString();
		this.smallImage = in.readString();
		this.youMightLikeTitle = in.readString();

		// Get items you might like
		in.readTypedList(this.youMightLikeItems, CampaignCarouselItem.CREATOR);

		// Type and then description are read last, matching writeToParcel rather than the XML
		// reading order; moving either read breaks the round trip.
		this.type = CampaignItemType.fromString(in.readString());
		this.description = in.readString();
	}

	public CampaignItemType getType() {
		return this.type;
	}

	public List<CampaignCarouselItem> getYouMightLikeItems() {
		return this.youMightLikeItems;
	}

	public String getCarouselImagePath() {
		return this.carouselImagePath;
	}

	public String getCarouselTitle() {
		return this.carouselTitle;
	}

	public String getMainTitle() {
		return this.mainTitle;
	}

	public String getMainImage() {
		return this.mainImage;
	}

	public String getSmallImage() {
		return this.smallImage;
	}

	public String getShareText() {
		return this.shareText;
	}

	public String getYouMightLikeTitle() {
		return this.youMightLikeTitle;
	}

	public String getVideoUrl() {
		return this.videoUrl;
	}

	public String getDescription() {
		return this.description;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);

		dest.writeString(this.carouselImagePath);
		dest.writeString(this.carouselTitle);
		dest.writeString(this.mainTitle);
		dest.writeString(this.videoUrl);
		dest.writeString(this.mainImage);
		dest.writeString(this.shareText);
		dest.writeString(this.smallImage);
		dest.writeString(this.youMightLikeTitle);

		// Save Items you might like
		dest.writeTypedList(this.youMightLikeItems);

		// A null type is written as "", which fromString turns back into null after logging.
		dest.writeString(this.type != null ? this.type.toString() : "");
		dest.writeString(this.description);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Returns "_" plus the main title with each space replaced by an underscore; otherwise "_"
	 * plus the content id; otherwise an empty string. Example: "Win A Car" gives "_Win_A_Car", and
	 * an empty title with content id "17" gives "_17". Only plain spaces are replaced, since the
	 * pattern is a single space.
	 */
	public String getTagName() {
		String result = "";

		if (!Util.isNullOrEmpty(this.mainTitle)) {
			result = "_" + this.mainTitle.replaceAll(" ", "_");

		} else if (!Util.isNullOrEmpty(getContentId())) {
			result = "_" + getContentId();
		}

		return result;
	}
}
