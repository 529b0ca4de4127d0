package co.uk.brironor.mobileapp.model.campaign.game;

import android.os.Parcel;
import android.os.Parcelable;

import co.uk.brironor.mobileapp.model.campaign.CampaignContentItemBase;
import co.uk.brironor.mobileapp.util.Util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Game information details
 */
public class GameInfoContentItem extends CampaignContentItemBase {

    /**
     * Status is null when the Status element is missing or names no known constant.
     */
    private GameInfoStatus status;
    private Date buyDate;
    private Date preOrderDate;
    private String priceRange;
    private String rewardPointRange;
    /**
     * Initialised here so both constructors start with an empty list rather than null. The parcel
     * constructor relies on this because readTypedList fills an existing list.
     */
    private List<PlatformUrl> platformUrls = new ArrayList<>();
    private String buyButtonText;
    private String preOrderButtonText;
    private String comingSoonButtonText;
    private boolean remindersDisabled;

    /**
     * Construct the object from an XML element
     * @param element an XML element containing the content from the API
     */
    public GameInfoContentItem(Element element) {
        super(element);
        // Dates are null when absent. The parcel form stores null as -1.
        buyDate = Util.getElementDateValue(element, "BuyDate", "yyyy-MM-dd'T'HH:mm:ss",null);
        preOrderDate = Util.getElementDateValue(element, "PreorderDate", "yyyy-MM-dd'T'HH:mm:ss", null);
        priceRange = Util.getElementValue(element, "PriceRange");
        rewardPointRange = Util.getElementValue(element, "RewardPointRange");
        status = GameInfoStatus.fromString(Util.getElementValue(element, "Status"));

        Element urlListElement = Util.getFirstElement(element, "McommUrls");
        if(urlListElement != null) {
            NodeList urlNodeList = urlListElement.getChildNodes();
            for(int i = 0; i < urlNodeList.getLength(); i++) {
                // Each child of McommUrls is read as one PlatformUrl entry.
                PlatformUrl platformUrl = new PlatformUrl((Element)urlNodeList.item(i));
                // Entries whose platform is missing or unrecognised are dropped, so every kept
                // entry has a non-null platform.
                if(platformUrl.getPlatform() != null) {
                    platformUrls.add(platformUrl);
                }
            }
        }

        // The button labels fall back to these fixed defaults when the element is absent.
        comingSoonButtonText = Util.getElementValue(element, "ComingSoonButtonText", "COMING SOON");
        preOrderButtonText = Util.getElementValue(element, "PreorderButtonText", "PRE-ORDER");
        buyButtonText = Util.getElementValue(element, "BuyButtonText", "BUY NOW");

        // Reminders count as disabled unless the element is present and says otherwise.
        remindersDisabled = Util.getElementBooleanValue(element, "RemindersDisabled", true);
    }

    /**
     * Construct the object from a parcel
     * @param input a parcel containing the content
     */
    public GameInfoContentItem(Parcel input) {
        // Fields must be read in exactly the order writeToParcel writes them: both dates, the two
        // ranges, status, the three button texts, the reminders flag, then the platform list. Any
        // reordering shifts every later value.
        super(input);
        buyDate = dateFromTime(input.readLong());
        preOrderDate = dateFromTime(input.readLong());
        priceRange = input.readString();
        rewardPointRange = input.readString();
        // A null status is written as "". On read, fromString rejects the empty string, logs it
        // and returns null, so null survives the round trip.
        this.status = GameInfoStatus.fromString(input.readString());
        this.buyButtonText = input.readString();
        this.preOrderButtonText = input.readString();
        this.comingSoonButtonText = input.readString();
        this.remindersDisabled = input.readInt() == 1;

        input.readTypedList(this.platformUrls, PlatformUrl.CREATOR);
    }

    /**
     * Utility method to convert from timelong to date
     * @param timeLong the timelong
     * @return the date or null if -1
     */
    private Date dateFromTime(long timeLong) {
        return timeLong == -1 ? null : new Date(timeLong);
    }

    /**
     * Get the status of the game
     * @return the status as an enum
     */
    public GameInfoStatus getStatus() { return status;}

    /**
     * Get the buy date of the game
     * @return the buy date or null if not set
     */
    public Date getBuyDate() {
        return buyDate;
    }

    /**
     * Get the pre-order date of the game
     * @return the pre-order date or null if not set
     */
    public Date getPreOrderDate() {
        return preOrderDate;
    }

    /**
     * Get the price range
     * @return the price range - can be text
     */
    public String getPriceRange() {
        return priceRange;
    }

    /**
     * Get the text of the reward point - can be text
     * @return the reward point range
     */
    public String getRewardPointRange() {
        return rewardPointRange;
    }

    /**
     * Get the list of platform urls - will be empty list not null if not set
     * @return the list of platform urls
     */
    public List<PlatformUrl> getPlatformUrls() {
        // This returns the backing list itself, so changes made by a caller alter this item.
        return platformUrls;
    }

    /**
     * Get the buy button text - will default to "BUY NOW" if not set
     * @return the buy button text
     */
    public String getBuyButtonText() {
        return buyButtonText;
    }

    /**
     * Get the pre-order button text - will default to "PRE-ORDER" if not set
     * @return the pre-order button text
     */
    public String getPreOrderButtonText() {
        return preOrderButtonText;
    }

    /**
     * Get the coming soon button Text - will default to "COMING SOON" if not set
     * @return the coming soon button text
     */
    public String getComingSoonButtonText() {
        return comingSoonButtonText;
    }

    /**
     * Check if reminders are disabled
     * @return true if reminders are disabled, false otherwise
     */
    public boolean isRemindersDisabled() {
        return remindersDisabled;
    }

    /**
     * Get a list of platform urls that match the status.
     * So if its PREORDER then get a list of links that have a pre-order url
     * @return a list of platform urls
     */
    public List<PlatformUrl> getPlatformUrlsForStatus() {
        // A fresh list is built on each call. For COMING_SOON or a null status it is always empty.
        List<PlatformUrl> urls = new ArrayList<>();
        for(PlatformUrl url : platformUrls) {
            if(status == GameInfoStatus.PREORDER && !Util.isNullOrEmpty(url.getPreOrderUrl())) {
                urls.add(url);
            } else if(status == GameInfoStatus.AVAILABLE && !Util.isNullOrEmpty(url.getBuyUrl())) {
                urls.add(url);
            }
        }
        return urls;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest,flags);
        // -1 marks a missing date. dateFromTime turns it back into null.
        dest.writeLong(buyDate != null ? buyDate.getTime() : -1);
        dest.writeLong(preOrderDate != null ? preOrderDate.getTime() : -1);
        dest.writeString(priceRange);
        dest.writeString(rewardPointRange);
        dest.writeString(status != null ? status.toString() : "");
        dest.writeString(buyButtonText);
        dest.writeString(preOrderButtonText);
        dest.writeString(comingSoonButtonText);
        dest.writeInt(remindersDisabled ? 1 : 0);
        dest.writeTypedList(platformUrls);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<GameInfoContentItem> CREATOR = new Parcelable.Creator<GameInfoContentItem>() {
        @Override
        public GameInfoContentItem createFromParcel(Parcel source) {
            return new GameInfoContentItem(source);
        }

        @Override
        public GameInfoContentItem[] newArray(int size) {
            return new GameInfoContentItem[size];
        }
    };
}
