/*
 * Holds a customer's balances and reward points, the time they were last refreshed, and optional
 * airtime details. It is filled from an XML element stamped with the server time, from explicit
 * values, or left empty with the device clock as the refresh time. Setters let callers update each
 * value afterwards.
 */
package co.uk.brironor.mobileapp.model;

import co.uk.brironor.mobileapp.model.airtime.AirTime;
import co.uk.brironor.mobileapp.util.Util;

import org.w3c.dom.Element;

public class WalletBalance
{
	private float rewardBalance;
	private int rewardPoints;
	private float giftCardBalance;
	private float walletBalance;
	private float totalBalance;
	/**
	 * Milliseconds since the epoch. The no-arg constructor takes it from the device clock, while
	 * the element constructor uses the server time passed in.
	 */
	private long lastRefreshed;
	private boolean walletAccount;
	private AirTime airTime;

	public WalletBalance()
	{
		this.lastRefreshed = System.currentTimeMillis();
	}
	
	public WalletBalance(Element element, long currentServerTime)
	{
		rewardBalance = Util.getElementFloatValue(element, "RewardBalance");
		rewardPoints = Util.getElementIntValue(element, "RewardPoints");
		giftCardBalance = Util.getElementFloatValue(element, "GiftCardBalance");
		walletBalance = Util.getElementFloatValue(element, "WalletBalance");
		totalBalance = Util.getElementFloatValue(element, "TotalBalance");
		this.lastRefreshed = currentServerTime;
		// Any AccountType other than LOYALTYSCHEME, compared ignoring case, counts as a wallet
		// account; "loyaltyscheme" gives false.
		this.walletAccount = !Util.getElementValue(element, "AccountType").equalsIgnoreCase("LOYALTYSCHEME");
		// airTime stays null when the element has no Airtime child.
		Element airtimeElement = Util.getFirstElement(element, "Airtime");
		if(airtimeElement != null) {
			airTime = new AirTime(airtimeElement);
		}
	}
	
	/**
	 * This constructor never sets airTime, so getAirTime returns null for objects built this way.
	 */
	public WalletBalance(float rewardBalance, int rewardPoints, float giftCardBalance, float walletBalance, float totalBalance, long lastRefreshed, boolean walletAccount)
	{
		this.rewardBalance = rewardBalance;
		this.giftCardBalance = giftCardBalance;
		this.walletBalance = walletBalance;
		this.totalBalance = totalBalance;
		this.lastRefreshed = lastRefreshed;
		this.rewardPoints = rewardPoints;
		this.walletAccount = walletAccount;
	}
	
	public long getLastRefreshed()
	{
		return lastRefreshed;
	}

	public void setLastRefreshed(long lastRefreshed)
	{
		this.lastRefreshed = lastRefreshed;
	}

	public float getRewardBalance()
	{
		return rewardBalance;
	}

	public void setRewardBalance(float rewardBalance)
	{
		this.rewardBalance = rewardBalance;
	}

	public int getRewardPoints()
	{
		return rewardPoints;
	}

	public void setRewardPoints(int rewardPoints)
	{
		this.rewardPoints = rewardPoints;
	}

	public float getGiftCardBalance()
	{
		return giftCardBalance;
	}

	public void setGiftCardBalance(float giftCardBalance)
	{
		this.giftCardBalance = giftCardBalance;
	}

	public float getWalletBalance()
	{
		return walletBalance;
	}

	public void setWalletBalance(float walletBalance)
	{
		this.walletBalance = walletBalance;
	}

	public float getTotalBalance()
	{
		return totalBalance;
	}

	public void setTotalBalance(float totalBalance)
	{
		this.totalBalance = totalBalance;
	}

	public void setWalletAccount(boolean walletAccount)
	{
		this.walletAccount = walletAccount;
	}

	public boolean isWalletAccount()
	{
		return walletAccount;
	}

	public AirTime getAirTime()
	{
		return airTime;
	}
}
