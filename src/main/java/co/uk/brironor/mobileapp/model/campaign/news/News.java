/*
 * Holds a news item's publish date, author, links and find-out-more button settings on top of the
 * shared campaign fields, parsed from an API XML element or restored from a parcel. The parcel
 * holds the base fields, then the CMS URL, external URL, author, button label, the show flag as 1
 * or 0, and last the publish date in epoch milliseconds, and the parcel constructor must read them
 * in exactly that order.
 */
package co.uk.brironor.mobileapp.model.campaign.news;

import android.os.Parcel;
import android.os.Parcelable;

import co.uk.brironor.mobileapp.model.campaign.CampaignContentItemBase;
import co.uk.brironor.mobileapp.util.Util;

import java.util.Date;

import org.w3c.dom.Element;

/**
 * A class that represents the data in a news item
 */
public class News extends CampaignContentItemBase {

    private Date publishDate;
    private String author;
    private String cmsUrl;
    private String externalUrl;
    private String findOutMoreButtonLabel;
    private boolean showFindOutMore;

    public News(Element element) {
        super(element);

        // Null is passed as the fallback, which GameInfoContentItem's getters also report as the
        // value when the date is not set.
        publishDate = Util.getElementDateValue(element, "Date", "yyyy-MM-dd'T'HH:mm:ss", null);

        cmsUrl = Util.getChildElementValue(element, "CmsUrl");
        externalUrl = Util.getChildElementValue(element, "ExternalUrl");
        author = Util.getChildElementValue(element, "Author");
        // A missing label falls back to "FIND OUT MORE", and a missing ShowFindOutMore flag
        // defaults to true, so the button shows unless the API turns it off.
        findOutMoreButtonLabel = Util.getElementValue(element, "FindOutMoreButtonLabel", "FIND OUT MORE");
        showFindOutMore = Util.getElementBooleanValue(element, "ShowFindOutMore", true);
    }

    public News(Parcel in) {
        super(in);

        cmsUrl = in.readString();
        externalUrl = in.readString();
        author = in.readString();
        findOutMoreButtonLabel = in.readString();
        showFindOutMore = in.readInt() == 1;

        // -1 is the value writeToParcel uses for a null date, so it maps back to null; any other
        // value is epoch milliseconds, for example 0 gives midnight on 1 January 1970 UTC.
        long publishTimeLong = in.readLong();
        if (publishTimeLong == -1) {
            publishDate = null;
        } else {
            publishDate = new Date(publishTimeLong);
        }


    }

    public Date getPublishDate() {
        return publishDate;
    }

    public String getAuthor() {
        return author;
    }

    public String getCmsUrl() {
        return cmsUrl;
    }

    public String getExternalUrl() {
        return externalUrl;
    }

    public String getFindOutMoreButtonLabel() {
        return findOutMoreButtonLabel;
    }

    public boolean isShowFindOutMore() {
        return showFindOutMore;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(cmsUrl);
        dest.writeString(externalUrl);
        dest.writeString(author);
        dest.writeString(findOutMoreButtonLabel);
        dest.writeInt(showFindOutMore ? 1 : 0);
        dest.writeLong(publishDate == null ? -1 : publishDate.getTime());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<News> CREATOR = new Parcelable.Creator<News>() {

        @Override
        public News createFromParcel(Parcel source) {
            return new News(source);
        }

        @Override
        public News[] newArray(int size) {
            return new News[size];
        }
    };

    /**
     * Returns the same instance as the static CREATOR field.
     */
    public static Parcelable.Creator<News> getCREATOR() {
        return CREATOR;
    }
}
