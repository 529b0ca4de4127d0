/*
 * Models one credit entry of the airtime history together with the debits drawn against it, loaded
 * from an XML transaction element or from a Parcel. The XML constructor reads the scalar fields
 * and converts both dates to epoch milliseconds, using -1 when a date is missing. It then builds
 * one AirTimeDebitTransaction per child of the DebitTransactions element. writeToParcel and the
 * Parcel constructor must keep the same field order, ending with the typed debit list that the
 * AirTimeDebitTransaction CREATOR rebuilds.
 */
package co.uk.brironor.mobileapp.model.airtime;

import android.os.Parcel;
import android.os.Parcelable;

import co.uk.brironor.mobileapp.util.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AirTimeCreditTransaction implements Serializable, Parcelable {

	private String Id;
	private String debitHeader;
	private String debitFooter;
	private String description;
	private long date;
	private long expiryDate;

	/**
	 * Initialised empty so the XML path can append to it and the Parcel path can read into it. It
	 * stays empty when no DebitTransactions element is found.
	 */
	private List<AirTimeDebitTransaction> debits = new ArrayList<AirTimeDebitTransaction>();

	public AirTimeCreditTransaction() {
		// default constructor
	}

	public AirTimeCreditTransaction(Element transactionElement) {
		// The defaults passed to the helper are "-1" for Id and empty strings for header, footer
		// and description.
		this.Id = Util.getElementValue(transactionElement, "Id", "-1");
		this.debitHeader = Util.getElementValue(transactionElement, "DebitHeader", "");
		this.debitFooter = Util.getElementValue(transactionElement, "DebitFooter", "");
		this.description = Util.getChildElementValue(transactionElement, "Description", "");

		Date date = Util.getElementDateValue(transactionElement, "Date", "yyyy-MM-dd'T'HH:mm:ss", null);
		// -1 marks a date the helper returned as null; expiryDate below follows the same rule.
		this.date = date != null ? date.getTime() : -1;

		// try and get the expiry date
		Date expiryDate = Util.getElementDateValue(transactionElement, "ExpiryDate", "yyyy-MM-dd'T'HH:mm:ss",
				null);
		this.expiryDate = expiryDate != null ? expiryDate.getTime() : -1;

		// Find all the debits and add them to the list
		Element debitElement = Util.getFirstElement(transactionElement, "DebitTransactions");

		if (debitElement != null) {
			NodeList debitList = debitElement.getChildNodes();
			Element currentElement = null;
			AirTimeDebitTransaction currentTransaction = null;
			// Every child node is cast to Element, so DebitTransactions must contain only element
			// children. Each child becomes one debit, kept in document order.
			for (int index = 0; index < debitList.getLength(); index++) {
				currentElement = (Element) debitList.item(index);
				currentTransaction = new AirTimeDebitTransaction(currentElement);
				this.debits.add(currentTransaction);
			}
		}
	}

	/**
	 * Mirrors the writeToParcel order: Id, header, footer, description, date, expiryDate, then the
	 * debit list.
	 */
	public AirTimeCreditTransaction(Parcel in) {
		this.Id = in.readString();
		this.debitHeader = in.readString();
		this.debitFooter = in.readString();

		this.description = in.readString();
		this.date = in.readLong();
		this.expiryDate = in.readLong();

		in.readTypedList(this.debits, AirTimeDebitTransaction.CREATOR);
	}

	public String getId() {
		return this.Id;
	}

	public String getDebitFooter() {
		return this.debitFooter;
	}

	public String getDebitHeader() {
		return this.debitHeader;
	}

	public String getDescription() {
		return this.description;
	}

	public List<AirTimeDebitTransaction> getDebits() {
		return this.debits;
	}

	public long getDate() {
		return this.date;
	}

	public long getExpiryDate() {
		return this.expiryDate;
	}

	public static final Parcelable.Creator<AirTimeCreditTransaction> CREATOR = new Parcelable.Creator<AirTimeCreditTransaction>() {

		@Override
		public AirTimeCreditTransaction createFromParcel(Parcel in) {
			return new AirTimeCreditTransaction(in);
		}

		@Override
		public AirTimeCreditTransaction[] newArray(int size) {
			return new AirTimeCreditTransaction[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.Id);
		dest.writeString(this.debitHeader);
		dest.writeString(this.debitFooter);

		dest.writeString(this.description);
		dest.writeLong(this.date);
		dest.writeLong(this.expiryDate);

		dest.writeTypedList(this.debits);
	}
}
