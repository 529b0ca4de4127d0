/*
 * Holds an airtime account snapshot: balance, token counts and token expiry. It is built either
 * from a parsed XML element or from a Parcel. The XML path derives balanceToExpire from the values
 * it reads and leaves the transaction list empty, so a caller fills it through setTransctions.
 * writeToParcel writes fields in the same order the Parcel constructor reads them, and the nested
 * credit transactions go through their own CREATOR.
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

public class AirTime implements Serializable, Parcelable {

	private float balance;
	private float balanceToExpire;
	private int tokens;
	private int tokensToExpire;
	private long expiryDate;

	/**
	 * Starts as an empty list so the Parcel constructor can read typed entries straight into it.
	 */
	private List<AirTimeCreditTransaction> transctions = new ArrayList<AirTimeCreditTransaction>();

	// default constructor
	public AirTime() {
		// default constructor
	}

	/**
	 * Reads Balance, Tokens and TokensToExpire with 0 as the fallback. If tokens is non-zero but
	 * balance is 0, tokens / balance becomes float infinity, so balanceToExpire comes out as 0
	 * instead of throwing.
	 */
	public AirTime(Element element) {

		this.balance = Util.getElementFloatValue(element, "Balance", 0f);
		this.tokens = Util.getElementIntValue(element, "Tokens", 0);
		this.tokensToExpire = Util.getElementIntValue(element, "TokensToExpire", 0);

		Date expiryDate = Util.getElementDateValue(element, "TokenExpiryDate", "yyyy-MM-dd'T'HH:mm:ss", null);
		// Stored as epoch milliseconds, or -1 when the date helper returns null, so callers must
		// test for -1 before formatting.
		this.expiryDate = expiryDate != null ? expiryDate.getTime() : -1;

		// Derived, not read from the XML: expiring tokens divided by tokens per unit of balance.
		// Example: 200 tokens, balance 10.0 and 50 expiring give 50 / (200 / 10) = 2.5. With no
		// tokens nothing can expire, so it is 0.
		this.balanceToExpire = this.tokens == 0 ? 0 : (float) this.tokensToExpire / ((float) this.tokens / this.balance);
	}

	/**
	 * Reads in exactly the writeToParcel order: balance, tokens, tokensToExpire, balanceToExpire,
	 * expiryDate, then the list. Changing one side alone shifts every later value, and
	 * balanceToExpire is read back rather than recomputed.
	 */
	public AirTime(Parcel in) {
		this.balance = in.readFloat();
		this.tokens = in.readInt();
		this.tokensToExpire = in.readInt();
		this.balanceToExpire = in.readFloat();
		this.expiryDate = in.readLong();

		in.readTypedList(this.transctions, AirTimeCreditTransaction.CREATOR);
	}

	public void setTransctions(List<AirTimeCreditTransaction> transctions) {
		this.transctions = transctions;
	}

	public List<AirTimeCreditTransaction> getTransctions() {
		return this.transctions;
	}

	public float getBalance() {
		return this.balance;
	}

	public float getBalanceToExpire() {
		return this.balanceToExpire;
	}

	public int getTokens() {
		return this.tokens;
	}

	public int getTokensToExpire() {
		return this.tokensToExpire;
	}

	public long getExpiryDate() {
		return this.expiryDate;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeFloat(this.balance);
		dest.writeInt(this.tokens);
		dest.writeInt(this.tokensToExpire);
		dest.writeFloat(this.balanceToExpire);
		dest.writeLong(this.expiryDate);

		dest.writeTypedList(this.transctions);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<AirTime> CREATOR = new Parcelable.Creator<AirTime>() {

		@Override
		public AirTime createFromParcel(Parcel in) {
			return new AirTime(in);
		}

		@Override
		public AirTime[] newArray(int size) {
			return new AirTime[size];
		}
	};

}
