/*
 * Represents one debit against an airtime credit: an id, a description and an epoch-millisecond
 * date. It can be built directly, from an XML debit element, or from a Parcel. writeToParcel
 * writes the three fields in the order the Parcel constructor reads them.
 */
package co.uk.brironor.mobileapp.model.airtime;

import android.os.Parcel;
import android.os.Parcelable;

import co.uk.brironor.mobileapp.util.Util;

import java.io.Serializable;
import java.util.Date;

import org.w3c.dom.Element;

public class AirTimeDebitTransaction implements Serializable, Parcelable {

	private String Id;
	private String description;
	private long date;

	public AirTimeDebitTransaction() {
		// default constructor
	}

	/**
	 * Takes the date as epoch milliseconds, the same unit the other constructors store.
	 */
	public AirTimeDebitTransaction(String Id, String description, long date) {
		this.Id = Id;
		this.description = description;
		this.date = date;
	}

	/**
	 * The helper defaults are "-1" for Id and an empty description, and the date becomes -1 when
	 * the date helper returns null.
	 */
	public AirTimeDebitTransaction(Element debitElement) {
		this.Id = Util.getElementValue(debitElement, "Id", "-1");
		this.description = Util.getElementValue(debitElement, "Description", "");

		Date date = Util.getElementDateValue(debitElement, "Date", "yyyy-MM-dd'T'HH:mm:ss", null);
		this.date = date != null ? date.getTime() : -1;
	}

	/**
	 * Reads Id, description, then date, which is the order writeToParcel uses.
	 */
	public AirTimeDebitTransaction(Parcel in) {
		this.Id = in.readString();
		this.description = in.readString();
		this.date = in.readLong();
	}

	public String getId() {
		return this.Id;
	}

	public String getDescription() {
		return this.description;
	}

	public long getDate() {
		return this.date;
	}

	public static final Parcelable.Creator<AirTimeDebitTransaction> CREATOR = new Parcelable.Creator<AirTimeDebitTransaction>() {

		@Override
		public AirTimeDebitTransaction createFromParcel(Parcel in) {
			return new AirTimeDebitTransaction(in);
		}

		@Override
		public AirTimeDebitTransaction[] newArray(int size) {
			return new AirTimeDebitTransaction[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.Id);
		dest.writeString(this.description);
		dest.writeLong(this.date);
	}
}
