/*
 * Holds one promotion campaign item: its availability window, status, how it is redeemed,
 * redemption texts and terms content. It is built from an XML element or from an Android Parcel.
 * writeToParcel emits the fields after the base class's own, in the order the Parcel constructor
 * reads them.
 */
package co.uk.brironor.mobileapp.model.campaign.promotion;

import android.os.Parcel;

import co.uk.brironor.mobileapp.model.campaign.CampaignContentItemBase;
import co.uk.brironor.mobileapp.util.Util;

import java.util.Date;

import org.w3c.dom.Element;

public class Promotion extends CampaignContentItemBase {

	/**
	 * Lets Android recreate a Promotion from a Parcel through the Parcel constructor.
	 */
	public static final Creator<Promotion> CREATOR = new Creator<Promotion>() {
		@Override
		public Promotion createFromParcel(Parcel in) {
			return new Promotion(in);
		}
		
		@Override
		public Promotion[] newArray(int size) {
			return new Promotion[size];
		}
	};
	
	private Date availableFrom;
	private Date availableTo;
	private PromotionStatus status;
	private PromotionType promotionType;
	private String redeemContent;
	private String redeemSubText;
	private String redeemTitle;
	private String termsLink;
	private String termsText;
	private String termsTitle;

	/**
	 * Unlike PrizeDraw, the availability dates may stay null, so getters and writeToParcel must
	 * allow for that.
	 */
	public Promotion(Element promotionNode) {
		super(promotionNode);
		availableFrom = Util.getElementDateValue(promotionNode,
				"AvailableFrom", "yyyy-MM-dd'T'HH:mm:ss", null);
		availableTo = Util.getElementDateValue(promotionNode,
				"AvailableTo", "yyyy-MM-dd'T'HH:mm:ss", null);

		status = PromotionStatus.fromString(Util.getElementValue(
				promotionNode, "Status"));
		promotionType = PromotionType.fromString(Util.getElementValue(
				promotionNode, "PromotionType"));

		redeemContent = Util.getElementValue(promotionNode, "RedeemContent");
		redeemSubText = Util.getElementValue(promotionNode, "RedeemSubtext");
		redeemTitle = Util.getElementValue(promotionNode, "RedeemTitle");
		termsLink = Util.getElementValue(promotionNode, "TermsLink");
		termsText = Util.getElementValue(promotionNode, "TermsText");
		termsTitle = Util.getElementValue(promotionNode, "TermsTitle");
	}
	
	public Promotion(Parcel in) {
		super(in);
		// -1 stands for an absent date, matching what writeToParcel writes for null.
		long millis =in.readLong();
		availableFrom = millis != -1 ? new Date(millis) :null;
		millis = in.readLong();
		availableTo = millis != -1 ? new Date(millis) :null;
		// A status or type written as an empty string makes valueOf fail inside fromString, which
		// logs the error and returns null, so a missing value comes back as null.
		status = PromotionStatus.fromString(in.readString());
		promotionType = PromotionType.fromString(in.readString());
		redeemContent = in.readString();
		redeemSubText = in.readString();
		redeemTitle = in.readString();
		termsLink = in.readString();
		termsText = in.readString();
		termsTitle = in.readString();
	}

	/**
	 * Exposes the same creator as the CREATOR field.
	 */
	public static Creator<Promotion> getCREATOR() {
		return CREATOR;
	}

	public PromotionStatus getStatus() {
		return status;
	}

	public PromotionType getPromotionType() {
		return promotionType;
	}

	public Date getAvailableFrom() {
		return availableFrom;
	}

	public Date getAvailableTo() {
		return availableTo;
	}

	public String getRedeemContent() {
		return redeemContent;
	}

	public String getRedeemSubText() {
		return redeemSubText;
	}

	public String getRedeemTitle() {
		return redeemTitle;
	}

	public String getTermsLink() {
		return termsLink;
	}

	public String getTermsText() {
		return termsText;
	}

	public String getTermsTitle() {
		return termsTitle;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		// Null dates become -1 because writeLong cannot carry null.
		dest.writeLong(availableFrom != null ? availableFrom.getTime() : -1);
		dest.writeLong(availableTo != null ? availableTo.getTime() : -1);
		// Null enums are written as empty strings rather than null; the Parcel constructor shows
		// how these read back.
		dest.writeString(status != null ? status.toString() : "");
		dest.writeString(promotionType != null ? promotionType.toString() : "");
		dest.writeString(redeemContent);
		dest.writeString(redeemSubText);
		dest.writeString(redeemTitle);
		dest.writeString(termsLink);
		dest.writeString(termsText);
		dest.writeString(termsTitle);
	}

	@Override
	public int describeContents() {
		return 0;
	}

}
