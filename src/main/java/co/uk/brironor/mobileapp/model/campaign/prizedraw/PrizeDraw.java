/*
 * Holds one prize draw campaign item: its open and close dates, status, result texts for losing,
 * runner-up and winning entries, terms content and a reminders flag. An instance is built either
 * from an XML element, reading each field from a named child, or from an Android Parcel.
 * writeToParcel writes the fields after the base class's own, and the Parcel constructor must read
 * them back in exactly that order, so any added field needs matching entries in both places.
 */
package co.uk.brironor.mobileapp.model.campaign.prizedraw;

import android.os.Parcel;

import co.uk.brironor.mobileapp.model.campaign.CampaignContentItemBase;
import co.uk.brironor.mobileapp.util.Util;

import java.util.Date;

import org.w3c.dom.Element;

public class PrizeDraw extends CampaignContentItemBase {
	
	/**
	 * Lets Android rebuild a PrizeDraw from a Parcel by delegating to the Parcel constructor.
	 */
	public static final Creator<PrizeDraw> CREATOR = new Creator<PrizeDraw>() {
		public PrizeDraw createFromParcel(Parcel in) {
			return new PrizeDraw(in);
		}

		public PrizeDraw[] newArray(int size) {
			return new PrizeDraw[size];
		}
	};
	
	private Date startDate;
	private Date endDate;
	private PrizeDrawStatus status;
	private String losingDisplayText;
	private String runnerUpDisplayText;
	private String runnerUpShareText;
	private String winningDisplayText;
	private String winningShareText;
	private String termsLink;
	private String termsText;
	private String termsTitle;
	private String termsButtonText;
	private boolean remindersDisabled;

	/**
	 * Both dates get the current time as their last argument, where Promotion passes null;
	 * writeToParcel calls getTime on both, so it needs them non-null. Status stays null when the
	 * Status text is missing or is not an exact constant name.
	 */
	public PrizeDraw(Element prizeDrawNode) {
		super(prizeDrawNode);
		startDate = Util.getElementDateValue(prizeDrawNode, "StartDate",
				"yyyy-MM-dd'T'HH:mm:ss", new Date());
		endDate = Util.getElementDateValue(prizeDrawNode, "EndDate",
				"yyyy-MM-dd'T'HH:mm:ss", new Date());
		status = PrizeDrawStatus.fromString(Util.getElementValue(
				prizeDrawNode, "Status"));
		losingDisplayText = Util.getElementValue(prizeDrawNode, "LosingDisplayText");
		runnerUpDisplayText = Util.getElementValue(prizeDrawNode, "RunnerUpDisplayText");
		runnerUpShareText = Util.getElementValue(prizeDrawNode, "RunnerUpShareText");
		winningDisplayText = Util.getElementValue(prizeDrawNode, "WinningDisplayText");
		winningShareText = Util.getElementValue(prizeDrawNode, "WinningShareText");
		termsLink = Util.getElementValue(prizeDrawNode, "TermsLink");
		termsText = Util.getElementValue(prizeDrawNode, "TermsText");
		termsTitle = Util.getElementValue(prizeDrawNode, "TermsTitle");
		termsButtonText = Util.getElementValue(prizeDrawNode, "TermsButtonText");
		remindersDisabled = Util.getElementBooleanValue(prizeDrawNode, "RemindersDisabled", true);
	}

	/**
	 * Reads fields in the same order writeToParcel writes them, after the base class has consumed
	 * its part; the dates come back from epoch milliseconds.
	 */
	public PrizeDraw(Parcel in) {
		super(in);
		startDate = new Date(in.readLong());
		endDate = new Date(in.readLong());
		status = PrizeDrawStatus.fromString(in.readString());
		losingDisplayText = in.readString();
		runnerUpDisplayText = in.readString();
		runnerUpShareText = in.readString();
		winningDisplayText = in.readString();
		winningShareText = in.readString();
		termsLink = in.readString();
		termsText = in.readString();
		termsTitle = in.readString();
		termsButtonText = in.readString();
		// The flag travels as an int, 1 for true and 0 for false.
		remindersDisabled = in.readInt() == 1;
	}

	public PrizeDrawStatus getStatus() {
		return status;
	}

	public Date getStartDate() {
		return startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public String getLosingDisplayText() {
		return losingDisplayText;
	}

	public String getRunnerUpDisplayText() {
		return runnerUpDisplayText;
	}

	public String getWinningDisplayText() {
		return winningDisplayText;
	}

	public String getWinningShareText() {
		return winningShareText;
	}

	public String getRunnerUpShareText() {
		return runnerUpShareText;
	}

	public String getTermsButtonText() {
		return termsButtonText;
	}

	public String getTermsTitle() {
		return termsTitle;
	}

	public String getTermsText() {
		return termsText;
	}

	public String getTermsLink() {
		return termsLink;
	}
	
	public boolean isRemindersDisabled() {
		return remindersDisabled;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeLong(startDate.getTime());
		dest.writeLong(endDate.getTime());
		// A null status is written as a null string, which fromString turns back into null on
		// reading.
		dest.writeString(status != null ? status.toString() : null);
		dest.writeString(losingDisplayText);
		dest.writeString(runnerUpDisplayText);
		dest.writeString(runnerUpShareText);
		dest.writeString(winningDisplayText);
		dest.writeString(winningShareText);
		dest.writeString(termsLink);
		dest.writeString(termsText);
		dest.writeString(termsTitle);
		dest.writeString(termsButtonText);
		dest.writeInt(remindersDisabled ? 1 : 0);
	}

	@Override
	public int describeContents() {
		return 0;
	}

}
